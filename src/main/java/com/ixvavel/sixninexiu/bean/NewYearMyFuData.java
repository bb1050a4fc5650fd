/*
 * Pairs an integer code and a message with a NewYearMyFuDataInfo payload. Nothing in this class
 * assigns the three fields, so until they are filled from outside they read as null, 0 and null.
 */
package com.ixvavel.sixninexiu.bean;

public class NewYearMyFuData {
    private NewYearMyFuDataInfo data;
    private int code;
    private String message;

    public NewYearMyFuDataInfo getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
