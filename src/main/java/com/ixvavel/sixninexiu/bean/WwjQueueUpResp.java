/*
 * Reply holding a status code, a list of users and a message text; it has getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class WwjQueueUpResp {
    private int code;
    private List<UserBase> data;
    private String message;

    public int getCode() {
        return code;
    }

    public List<UserBase> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
