/*
 * Response wrapper with a code, a message and the list of BlackItem entries.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class BlackListResultInfo {
    private List<BlackItem> data;
    private int code;
    private String message;

    public List<BlackItem> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
