/*
 * Response shape with a code, a message and a single Dynamic object rather than a list.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorDynamicDetailResult {
    private int code;
    private Dynamic data;
    private String message;

    public int getCode() {
        return code;
    }

    public Dynamic getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
