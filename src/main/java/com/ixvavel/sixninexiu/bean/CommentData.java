/*
 * Holds one comment: who wrote it (nickname, uid, headimage), its content, and whom it answers
 * (touid, tonickname, toguardgid, toisowner), with two time values kept in different forms,
 * addtime as a String and curtime as a long. Getters return each field exactly as held and setters
 * overwrite it with no checks, so a String never set reads back as null and a number never set
 * reads back as 0.
 */
package com.ixvavel.sixninexiu.bean;

public class CommentData {
    private String nickname;
    private String content;
    /**
     * uid and touid are longs here but Strings in DynamicCommentSimple, so moving a value from
     * here into that class needs String.valueOf.
     */
    private long uid;
    private int guardgid;
    private long commentid;
    private String headimage;
    private int isowner;
    private int toguardgid;
    private int toisowner;
    private String addtime;
    private long curtime;
    private long touid;
    private String tonickname;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getGuardgid() {
        return guardgid;
    }

    public long getCommentid() {
        return commentid;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public int getIsowner() {
        return isowner;
    }

    public int getToguardgid() {
        return toguardgid;
    }

    public void setToguardgid(int toguardgid) {
        this.toguardgid = toguardgid;
    }

    public int getToisowner() {
        return toisowner;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public long getCurtime() {
        return curtime;
    }

    public void setCurtime(long curtime) {
        this.curtime = curtime;
    }

    public long getTouid() {
        return touid;
    }

    public void setTouid(long touid) {
        this.touid = touid;
    }

    public String getTonickname() {
        return tonickname;
    }

    public void setTonickname(String tonickname) {
        this.tonickname = tonickname;
    }
}
