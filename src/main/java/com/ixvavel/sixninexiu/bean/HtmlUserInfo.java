package com.ixvavel.sixninexiu.bean;

/** What an H5 page gets from the app bridge's getUserData (CommonUtils.getHtmlUserInfo): the room and the signed-in user. */
public class HtmlUserInfo {
    private String rid;
    private String imei;
    private int os;
    private String uid;
    private String token;
    private String nickname;
    private String headimage;
    private int wealthlevel;

    public String getRid() {
        return rid;
    }

    public String getUid() {
        return uid;
    }
}
