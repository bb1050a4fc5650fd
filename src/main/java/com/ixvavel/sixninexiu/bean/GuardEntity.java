/*
 * Serializable guard record whose identity is its long uid alone. equals and hashCode use only
 * uid, so two entries with the same uid but different names or levels count as equal in lists,
 * sets and maps.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class GuardEntity implements Serializable {
    private String nickname;
    private String headimage;
    private String url;
    private int online;
    private String level;
    private String gid;
    private String fbadge;
    private String wealthlevel;
    private long uid;

    public GuardEntity() {
    }

    public GuardEntity(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getUrl() {
        return url;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getLevel() {
        return level;
    }

    public String getGid() {
        return gid;
    }

    public String getFbadge() {
        return fbadge;
    }

    public String getWealthlevel() {
        return wealthlevel;
    }

    /**
     * Guards are looked up in lists by uid alone (indexOf(new GuardEntity(uid))).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof GuardEntity)) {
            return false;
        }
        return uid == ((GuardEntity) o).uid;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit uid into an int by XOR of its high and low halves, the same way
        // Long.hashCode does; for example, uid 5 gives 5 ^ 0 = 5.
        return (int) (uid ^ (uid >>> 32));
    }
}
