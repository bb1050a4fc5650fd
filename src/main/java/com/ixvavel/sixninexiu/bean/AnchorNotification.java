/*
 * Mutable, serializable notification about an anchor's room that holds sender, room and message
 * details. Most fields have both accessors, but audice, roomtag, title, avatar and wealth have
 * only setters here. time and status are strings, while messageId and room_type are ints.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * All fields are strings or primitives, so Java serialization of an instance needs nothing beyond
 * this class.
 */
public class AnchorNotification implements Serializable {
    private String hostimage;
    private String status;
    private String roomid;
    private String name;
    /**
     * messageId defaults to 0 when never set, so a real id of 0 cannot be told apart from an unset
     * one.
     */
    private int messageId;
    private int room_type;
    private String body;
    private String audice;
    private String roomtag;
    private String uid;
    /**
     * time is text here, unlike the long time in Anchor, so ordering by it compares strings unless
     * it is parsed first.
     */
    private String time;
    private String title;
    /**
     * clicked is a string, so any read state it records must be compared as text rather than as a
     * boolean.
     */
    private String clicked;
    private String avatar;
    private String wealth;

    public String getHostimage() {
        return hostimage;
    }

    public void setHostimage(String hostimage) {
        this.hostimage = hostimage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public int getRoom_type() {
        return room_type;
    }

    public void setRoom_type(int room_type) {
        this.room_type = room_type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAudice(String audice) {
        this.audice = audice;
    }

    public void setRoomtag(String roomtag) {
        this.roomtag = roomtag;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClicked() {
        return clicked;
    }

    public void setClicked(String clicked) {
        this.clicked = clicked;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }
}
