package com.ixvavel.sixninexiu.bean;

/**
 * Holds a public SignDataNew data, along with a private code and message that are exposed through
 * getters.
 */
public class SignInfoNew {
    public SignDataNew data;
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
