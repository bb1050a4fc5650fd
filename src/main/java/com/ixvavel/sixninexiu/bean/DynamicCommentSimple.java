/*
 * Short comment form used in Dynamic's comment list, with a writer (uid, nickname, guardgid,
 * isowner), a target (touid, tonickname, toguardgid, toisowner) and content. It implements
 * Serializable so that a serialized Dynamic can carry it, and setters let a caller build one field
 * by field.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class DynamicCommentSimple implements Serializable {
    private String nickname;
    /**
     * uid and touid are Strings here but longs in CommentData, so filling this form from a
     * CommentData needs String.valueOf(getUid()).
     */
    private String uid;
    private int toisowner;
    /**
     * guardgid has no setter, so an instance built through setters alone keeps guardgid at 0.
     */
    private int guardgid;
    private String tonickname;
    private String touid;
    private String content;
    private int isowner;
    private int toguardgid;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getToisowner() {
        return toisowner;
    }

    public void setToisowner(int toisowner) {
        this.toisowner = toisowner;
    }

    public int getGuardgid() {
        return guardgid;
    }

    public String getTonickname() {
        return tonickname;
    }

    public void setTonickname(String tonickname) {
        this.tonickname = tonickname;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsowner() {
        return isowner;
    }

    public void setIsowner(int isowner) {
        this.isowner = isowner;
    }

    public int getToguardgid() {
        return toguardgid;
    }

    public void setToguardgid(int toguardgid) {
        this.toguardgid = toguardgid;
    }
}
