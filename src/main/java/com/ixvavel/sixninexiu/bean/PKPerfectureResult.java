package com.ixvavel.sixninexiu.bean;

/**
 * Pairs a code and a message with a PKPrefecture payload.
 */
public class PKPerfectureResult {
    private int code;
    private PKPrefecture data;
    private String message;

    public int getCode() {
        return code;
    }

    public PKPrefecture getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
