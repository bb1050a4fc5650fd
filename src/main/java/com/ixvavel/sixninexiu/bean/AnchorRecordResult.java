/*
 * Response wrapper that holds a code, a message and one AnchorRecord as its payload.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorRecordResult {
    private int code;
    private AnchorRecord data;
    private String message;

    public int getCode() {
        return code;
    }

    public AnchorRecord getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
