package com.ixvavel.sixninexiu.bean;

/**
 * Wraps a single PKData payload.
 */
public class PKResponse {
    private PKData data;

    public PKData getData() {
        return data;
    }
}
