/*
 * Holds a list of MusicInfo with an int code and a message, all readable through getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MusicInfoResult {
    private List<MusicInfo> data;
    private int code;
    private String message;

    public List<MusicInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
