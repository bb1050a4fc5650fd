/*
 * One family ranking row that matches DeluxePKRankAnchor, except that fname and fbadge take the
 * place of nickname and clevel.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxePKRankFamily {
    private int uid;
    private String fname;
    private String fbadge;
    private String value;
    private String gid;

    public int getUid() {
        return uid;
    }

    public String getFname() {
        return fname;
    }

    public String getFbadge() {
        return fbadge;
    }

    public String getValue() {
        return value;
    }

    public String getGid() {
        return gid;
    }
}
