/*
 * Read-only user entry with uid, name, acttime and portrait as Strings, and isAnchor as an int
 * that reads 0 when absent.
 */
package com.ixvavel.sixninexiu.bean;

public class DynamicNoticeUserBean {
    private String uid;
    private String name;
    /**
     * acttime is text, so sorting entries by it follows character order unless it is parsed first.
     */
    private String acttime;
    private String portrait;
    private int isAnchor;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getActtime() {
        return acttime;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getIsAnchor() {
        return isAnchor;
    }
}
