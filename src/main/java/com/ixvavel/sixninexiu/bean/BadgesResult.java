/*
 * Response wrapper that pairs a code with one BadgesData payload.
 */
package com.ixvavel.sixninexiu.bean;

public class BadgesResult {
    private BadgesData data;
    private int code;

    public BadgesData getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
