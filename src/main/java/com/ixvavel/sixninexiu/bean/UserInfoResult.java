/*
 * Response wrapper pairing a numeric code with one UserBase in data.
 */
package com.ixvavel.sixninexiu.bean;

public class UserInfoResult {
    private UserBase data;
    private int code;

    public UserBase getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
