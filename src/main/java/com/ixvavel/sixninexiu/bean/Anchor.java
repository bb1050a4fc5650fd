/*
 * Mutable, serializable description of an anchor's room. Most fields have a getter and a setter.
 * total, detail, roomType, audice and roomTag have only setters here, so their values leave the
 * object only through serialization or reflection. Apart from the int roomType and the long time,
 * every field is a string.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * Every field is a String or a primitive, so Java serialization of an instance needs nothing
 * beyond this class.
 */
public class Anchor implements Serializable {
    private String roomId;
    private String uid;
    private String nickName;
    /**
     * isPlay is text rather than a boolean, so its meaning depends on the exact string stored and
     * compared by callers.
     */
    private String isPlay;
    private String credit;
    private String avatar120;
    private String weath;
    private String hostImage;
    private String userNum;
    private String total;
    private String detail;
    private String publicnotice;
    /**
     * roomType reads 0 when never set, and setRoomType stores any int without a range check.
     */
    private int roomType;
    /**
     * time is a long that defaults to 0 when unset; this class fixes no unit for it.
     */
    private long time;
    private String audice;
    private String roomTag;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(String isPlay) {
        this.isPlay = isPlay;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getAvatar120() {
        return avatar120;
    }

    public void setAvatar120(String avatar120) {
        this.avatar120 = avatar120;
    }

    public String getWeath() {
        return weath;
    }

    public void setWeath(String weath) {
        this.weath = weath;
    }

    public String getHostImage() {
        return hostImage;
    }

    public void setHostImage(String hostImage) {
        this.hostImage = hostImage;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getPublicnotice() {
        return publicnotice;
    }

    public void setPublicnotice(String publicnotice) {
        this.publicnotice = publicnotice;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setAudice(String audice) {
        this.audice = audice;
    }

    public void setRoomTag(String roomTag) {
        this.roomTag = roomTag;
    }
}
