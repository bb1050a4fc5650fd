/*
 * Plain data holder for one cached friend. IMUserInfoManager.friendOf fills it through the
 * no-argument constructor and setters from one entry of the im/getfriendlist reply, FriendDao
 * stores and loads it keyed by uid, and userInfoOf turns it into the name and portrait the IM
 * shows. The class checks nothing itself. Strings set by friendOf are never null, because firstOf
 * turns a missing key into "", and an int field missing from the reply becomes 0.
 */
package com.ixvavel.sixninexiu.im.db;

/**
 * A friend of the signed-in user, kept in the local greenDAO table FRIEND (see FriendDao), keyed by uid.
 */
public class Friend {
    /**
     * friendOf returns null instead of a Friend when the entry has no uid, so a Friend it builds
     * always has a non-empty key.
     */
    private String uid;
    private String nickname;
    private String portrait;
    private int wealthlevel;
    /**
     * When non-empty, it wins over nickname both for the name the IM shows and for first_case.
     */
    private String remark_name;
    private int is_black;
    /**
     * friendOf sets this to CommonUtils.getFirstCase of the remark name, or of the nickname when
     * the remark is empty. Later calls to setRemark_name or setNickname do not recompute it.
     */
    private String first_case;
    private int is_anchor;
    private int accountid;
    private String familyBadge;
    private String fid;
    /**
     * friendOf reads this from "vipid", or from "vipId" when "vipid" is absent.
     */
    private int vipid;
    private String rid;

    public Friend() {
    }

    /**
     * Takes first_case exactly as given; nothing here derives it from the names.
     */
    public Friend(String uid, String nickname, String portrait, int wealthlevel, String remark_name, int is_black,
            String first_case, int is_anchor, int accountid, String familyBadge, String fid, int vipid, String rid) {
        this.uid = uid;
        this.nickname = nickname;
        this.portrait = portrait;
        this.wealthlevel = wealthlevel;
        this.remark_name = remark_name;
        this.is_black = is_black;
        this.first_case = first_case;
        this.is_anchor = is_anchor;
        this.accountid = accountid;
        this.familyBadge = familyBadge;
        this.fid = fid;
        this.vipid = vipid;
        this.rid = rid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getWealthlevel() {
        return wealthlevel;
    }

    public void setWealthlevel(int wealthlevel) {
        this.wealthlevel = wealthlevel;
    }

    public String getRemark_name() {
        return remark_name;
    }

    public void setRemark_name(String remark_name) {
        this.remark_name = remark_name;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public String getFirst_case() {
        return first_case;
    }

    public void setFirst_case(String first_case) {
        this.first_case = first_case;
    }

    public int getIs_anchor() {
        return is_anchor;
    }

    public void setIs_anchor(int is_anchor) {
        this.is_anchor = is_anchor;
    }

    public int getAccountid() {
        return accountid;
    }

    public void setAccountid(int accountid) {
        this.accountid = accountid;
    }

    public String getFamilyBadge() {
        return familyBadge;
    }

    public void setFamilyBadge(String familyBadge) {
        this.familyBadge = familyBadge;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getVipid() {
        return vipid;
    }

    public void setVipid(int vipid) {
        this.vipid = vipid;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
