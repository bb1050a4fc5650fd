package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Groups three badge lists: user and anchor lists of TaskBadge, and actBageList of Badge.
 * Serialization succeeds only if those element types are serializable.
 */
public class BadgesData implements Serializable {
    private List<TaskBadge> userBadgeList;
    private List<Badge> actBageList;
    private List<TaskBadge> anchorBadgeList;

    public List<TaskBadge> getUserBadgeList() {
        return userBadgeList;
    }

    public List<Badge> getActBageList() {
        return actBageList;
    }

    public List<TaskBadge> getAnchorBadgeList() {
        return anchorBadgeList;
    }
}
