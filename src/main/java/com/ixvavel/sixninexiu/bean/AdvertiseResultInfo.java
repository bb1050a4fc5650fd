/*
 * Wraps a list of AdvertiseInfo with a code and a message; without setters, unset fields read as
 * null or 0.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AdvertiseResultInfo {
    private List<AdvertiseInfo> data;
    private int code;
    private String message;

    public List<AdvertiseInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
