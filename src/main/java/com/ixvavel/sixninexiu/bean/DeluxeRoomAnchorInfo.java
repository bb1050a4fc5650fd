/*
 * Holds a room anchor's profile as separate values with plain accessors: identity values (uid,
 * accountid, nickname, headimage, identity), rid, mic, the video_flow, video_linedown and
 * video_lineup values, and a run of account and item values such as credit, wealth, vipId and
 * carName. Every field is a String except visiable, a boolean, and is_love, an int, so any
 * number-like value must be parsed before arithmetic. Setters overwrite a field with no checks and
 * getters return it as held, so any String never set reads as null.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxeRoomAnchorInfo {
    /**
     * uid is a String here but a long in CommentData, so matching the two needs
     * Long.parseLong(uid), which throws NumberFormatException when uid is null or not a number.
     */
    private String uid;
    private String video_linedown;
    private String mic;
    private String nickname;
    private String accountid;
    /**
     * isfollow is text here but an int on Dynamic, and equals compares characters, so "1" and "01"
     * count as different values.
     */
    private String isfollow;
    /**
     * visiable is read through isVisiable, the JavaBean form for boolean getters, and stays false
     * until it is set.
     */
    private boolean visiable;
    /**
     * credit is text, so comparing two anchors by it needs parsing first; as Strings, "9" sorts
     * after "10".
     */
    private String credit;
    private String video_flow;
    /**
     * is_love is the only int field, so it reads 0 rather than null when never set.
     */
    private int is_love;
    private String managerlevel;
    private String os;
    private String headimage;
    private String identity;
    private String wealth;
    /**
     * rid is a String, as it is on Dynamic, so the two can be matched with equals and no
     * conversion.
     */
    private String rid;
    private String weight;
    private String time;
    private String money;
    private String tokencoin;
    private String vipId;
    private String viplevel;
    private String vipName;
    private String carId;
    private String carName;
    private String guardId;
    private String guardName;
    private String loverCard;
    private String stealthCard;
    private String star;
    private String badge;
    private String video_lineup;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVideo_linedown() {
        return video_linedown;
    }

    public void setVideo_linedown(String video_linedown) {
        this.video_linedown = video_linedown;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccountid() {
        return accountid;
    }

    public void setAccountid(String accountid) {
        this.accountid = accountid;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public boolean isVisiable() {
        return visiable;
    }

    public void setVisiable(boolean visiable) {
        this.visiable = visiable;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getVideo_flow() {
        return video_flow;
    }

    public void setVideo_flow(String video_flow) {
        this.video_flow = video_flow;
    }

    public int getIs_love() {
        return is_love;
    }

    public void setIs_love(int is_love) {
        this.is_love = is_love;
    }

    public String getManagerlevel() {
        return managerlevel;
    }

    public void setManagerlevel(String managerlevel) {
        this.managerlevel = managerlevel;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getWealth() {
        return wealth;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTokencoin(String tokencoin) {
        this.tokencoin = tokencoin;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public void setViplevel(String viplevel) {
        this.viplevel = viplevel;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setGuardId(String guardId) {
        this.guardId = guardId;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public void setLoverCard(String loverCard) {
        this.loverCard = loverCard;
    }

    public void setStealthCard(String stealthCard) {
        this.stealthCard = stealthCard;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setVideo_lineup(String video_lineup) {
        this.video_lineup = video_lineup;
    }
}
