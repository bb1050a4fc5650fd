package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Pairs a code with a list of QInfo entries, which may be null.
 */
public class ServiceqqResult {
    private List<QInfo> data;
    private int code;

    public List<QInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
