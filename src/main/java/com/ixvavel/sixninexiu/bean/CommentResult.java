/*
 * Carries only a numeric code and a message, with no payload.
 */
package com.ixvavel.sixninexiu.bean;

public class CommentResult {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
