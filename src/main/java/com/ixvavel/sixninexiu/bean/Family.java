/*
 * Mutable family record with nickname, fname, fbackground, fbadge, avatar, fid and identity as
 * Strings, and membernum, anchornum and level as ints. Every field has a setter that applies no
 * checks, so an instance can be built or edited one field at a time.
 */
package com.ixvavel.sixninexiu.bean;

public class Family {
    private String nickname;
    private String fbackground;
    private String fid;
    private String fname;
    private String fbadge;
    /**
     * membernum, anchornum and level are ints here, but FamilyInfoData keeps anchornum as a
     * String, so copying from there needs Integer.parseInt, which throws on null or non-digit
     * text.
     */
    private int membernum;
    private int anchornum;
    private int level;
    private String avatar;
    /**
     * identity is a String, as in FamilyManagerAuditData, so the two can be compared with equals
     * directly.
     */
    private String identity;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFbackground() {
        return fbackground;
    }

    public void setFbackground(String fbackground) {
        this.fbackground = fbackground;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFbadge() {
        return fbadge;
    }

    public void setFbadge(String fbadge) {
        this.fbadge = fbadge;
    }

    public int getMembernum() {
        return membernum;
    }

    public void setMembernum(int membernum) {
        this.membernum = membernum;
    }

    public int getAnchornum() {
        return anchornum;
    }

    public void setAnchornum(int anchornum) {
        this.anchornum = anchornum;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
