/*
 * Read-only entry with anchor fields (anchor_nickname, rid, anchor_isplay, room_type), a guard
 * type and due time as ints, and guard_status, gid and uid as Strings. Only guardType and dueTime
 * are numeric; the flags and ids are text, so checks on them compare Strings.
 */
package com.ixvavel.sixninexiu.bean;

public class GuardItem {
    private String anchor_nickname;
    private String rid;
    private String anchor_isplay;
    private int dueTime;
    private String headimage;
    private int guardType;
    private String room_type;
    private String url;
    private String guard_status;
    private String gid;
    private String uid;

    public String getAnchor_nickname() {
        return anchor_nickname;
    }

    public String getRid() {
        return rid;
    }

    public String getAnchor_isplay() {
        return anchor_isplay;
    }

    public int getDueTime() {
        return dueTime;
    }

    public String getHeadimage() {
        return headimage;
    }

    public int getGuardType() {
        return guardType;
    }

    public String getRoom_type() {
        return room_type;
    }

    public String getUrl() {
        return url;
    }

    public String getGuard_status() {
        return guard_status;
    }

    public String getGid() {
        return gid;
    }

    public String getUid() {
        return uid;
    }
}
