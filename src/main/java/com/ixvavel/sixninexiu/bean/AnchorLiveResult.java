/*
 * Response wrapper that pairs a code and a message with a single AnchorLiveInfo payload.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorLiveResult {
    private AnchorLiveInfo data;
    private int code;
    private String message;

    public AnchorLiveInfo getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
