/*
 * Pairs an int code with a list of MusicType entries, both read-only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MusicTypeResult {
    private List<MusicType> data;
    private int code;

    public List<MusicType> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
