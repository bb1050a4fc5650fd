package com.ixvavel.sixninexiu.bean;

/**
 * Pairs a code with a NativeVideo payload.
 */
public class ShareVideoResult {
    private int code;
    private NativeVideo data;

    public int getCode() {
        return code;
    }

    public NativeVideo getData() {
        return data;
    }
}
