package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable anchor profile that combines room details, counters, flags, rankings and two nested
 * lists. Many flags are ints rather than booleans: isplay, is_friend, is_love, isfollow, is_black,
 * isTop and ispush. Counts such as usercount, guardcount and follow_num are strings, while
 * fanscount and winnum are ints, so callers must parse or compare each value according to its
 * type. Only some fields have setters; the rest change only through reflection or deserialization.
 */
public class AnchorInfo implements Serializable {
    private String phonehallposter;
    private String nickname;
    private String rid;
    /**
     * usercount is text, so numeric use requires parsing plus handling of null or non-numeric
     * values; the same holds for guardcount and follow_num.
     */
    private String usercount;
    /**
     * status is an int here, whereas AdviseAnchorInfo keeps a field of the same name as a string.
     */
    private int status;
    private String uid;
    private int label;
    private String publicnotice;
    private int fanscount;
    private int tag;
    private int winnum;
    private String headimage120;
    /**
     * roomType defaults to 0 when not supplied, and setRoomType replaces it directly with no range
     * check.
     */
    private int roomType;
    private int creditLevel;
    private String headimage;
    /**
     * isplay and the other int flags (is_friend, is_love, isfollow, is_black, isTop, ispush) read
     * as 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int isplay;
    private int is_friend;
    private int is_love;
    private String province;
    private String mobileliveimg;
    private int isfollow;
    private String image;
    /**
     * credit is a string while creditLevel is an int; they are separate fields, and neither is
     * derived from the other here.
     */
    private String credit;
    private String city;
    private int is_black;
    private String familyBadge;
    private String opentime;
    private int dan;
    private int grade;
    /**
     * timeLength is a long defaulting to 0; the class fixes no unit.
     */
    private long timeLength;
    private int isTop;
    private String ownernickname;
    private String mobilelivetitle;
    private String guardcount;
    private String follow_num;
    /**
     * getGuardList and getTaskBadge return the stored references, so a caller that mutates them
     * changes this object's lists. Both are null when never set. Serializing an instance writes
     * these lists too, so it succeeds only when the list implementations and their GuardEntity and
     * TaskBadge elements are serializable.
     */
    private List<GuardEntity> guardList;
    private List<TaskBadge> taskBadge;
    private String accountid;
    private int ispush;

    public String getPhonehallposter() {
        return phonehallposter;
    }

    public void setPhonehallposter(String phonehallposter) {
        this.phonehallposter = phonehallposter;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getUsercount() {
        return usercount;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLabel() {
        return label;
    }

    public String getPublicnotice() {
        return publicnotice;
    }

    public int getFanscount() {
        return fanscount;
    }

    public int getTag() {
        return tag;
    }

    public int getWinnum() {
        return winnum;
    }

    public String getHeadimage120() {
        return headimage120;
    }

    public void setHeadimage120(String headimage120) {
        this.headimage120 = headimage120;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getCreditLevel() {
        return creditLevel;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public int getIsplay() {
        return isplay;
    }

    public void setIsplay(int isplay) {
        this.isplay = isplay;
    }

    public int getIs_friend() {
        return is_friend;
    }

    public int getIs_love() {
        return is_love;
    }

    public String getProvince() {
        return province;
    }

    public String getMobileliveimg() {
        return mobileliveimg;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCredit() {
        return credit;
    }

    public String getCity() {
        return city;
    }

    public int getIs_black() {
        return is_black;
    }

    public void setIs_black(int is_black) {
        this.is_black = is_black;
    }

    public String getFamilyBadge() {
        return familyBadge;
    }

    public String getOpentime() {
        return opentime;
    }

    public int getDan() {
        return dan;
    }

    public int getGrade() {
        return grade;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public int getIsTop() {
        return isTop;
    }

    public String getOwnernickname() {
        return ownernickname;
    }

    public void setOwnernickname(String ownernickname) {
        this.ownernickname = ownernickname;
    }

    public String getMobilelivetitle() {
        return mobilelivetitle;
    }

    public String getGuardcount() {
        return guardcount;
    }

    public String getFollow_num() {
        return follow_num;
    }

    public List<GuardEntity> getGuardList() {
        return guardList;
    }

    public List<TaskBadge> getTaskBadge() {
        return taskBadge;
    }

    public String getAccountid() {
        return accountid;
    }

    public int getIspush() {
        return ispush;
    }

    public void setIspush(int ispush) {
        this.ispush = ispush;
    }
}
