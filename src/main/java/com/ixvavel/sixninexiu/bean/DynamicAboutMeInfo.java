/*
 * Read-only entry that ties a Dynamic to who acted (uid, nickname, headimage, guardgid,
 * uididentity) and whom it targets (touid, tonickname), with the content and addtime as a long.
 */
package com.ixvavel.sixninexiu.bean;

public class DynamicAboutMeInfo {
    private Dynamic dynamicInfo;
    private String tonickname;
    /**
     * touid is an int while uid in the same class is a String, so comparing them needs a
     * conversion such as String.valueOf(touid).
     */
    private int touid;
    private String content;
    private String headimage;
    private long addtime;
    private String nickname;
    private String uid;
    private int guardgid;
    private int uididentity;

    public Dynamic getDynamicInfo() {
        return dynamicInfo;
    }

    public String getTonickname() {
        return tonickname;
    }

    public int getTouid() {
        return touid;
    }

    public String getContent() {
        return content;
    }

    public String getHeadimage() {
        return headimage;
    }

    public long getAddtime() {
        return addtime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUid() {
        return uid;
    }

    public int getGuardgid() {
        return guardgid;
    }

    public int getUididentity() {
        return uididentity;
    }
}
