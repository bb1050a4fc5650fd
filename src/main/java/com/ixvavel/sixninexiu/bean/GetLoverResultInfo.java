/*
 * Pairs an int code with one GetLoverInfo payload, both read-only.
 */
package com.ixvavel.sixninexiu.bean;

public class GetLoverResultInfo {
    private GetLoverInfo data;
    private int code;

    public GetLoverInfo getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
