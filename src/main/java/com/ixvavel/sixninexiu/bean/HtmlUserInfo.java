package com.ixvavel.sixninexiu.bean;

public class HtmlUserInfo {
    private String rid;

    public String getRid() {
        return rid;
    }
}
