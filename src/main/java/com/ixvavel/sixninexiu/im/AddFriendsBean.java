/*
 * Plain holder for one friend-request entry: the sender's RongIM UserInfo, the request text and
 * its extra, an int message id, and an anchor marker kept as a String. Its getter and setter pairs
 * only read and write these fields.
 */
package com.ixvavel.sixninexiu.im;

import io.rong.imlib.model.UserInfo;

public class AddFriendsBean {
    private UserInfo userInfo;
    private String extra;
    private String content;
    private int msgid;
    private String isAnchor;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getIsAnchor() {
        return isAnchor;
    }

    public void setIsAnchor(String isAnchor) {
        this.isAnchor = isAnchor;
    }
}
