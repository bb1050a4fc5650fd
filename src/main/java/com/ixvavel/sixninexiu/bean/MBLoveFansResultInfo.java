/*
 * Pairs an int code with one MBLoveFansResult payload, both read-only.
 */
package com.ixvavel.sixninexiu.bean;

public class MBLoveFansResultInfo {
    private int code;
    private MBLoveFansResult data;

    public int getCode() {
        return code;
    }

    public MBLoveFansResult getData() {
        return data;
    }
}
