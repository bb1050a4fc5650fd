/*
 * Envelope of code, message and a list of DynamicAboutMeInfo, where getData returns the stored
 * list itself or null if it was never filled.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DynamicAboutMeInfoResult {
    private List<DynamicAboutMeInfo> data;
    private int code;
    private String message;

    public List<DynamicAboutMeInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
