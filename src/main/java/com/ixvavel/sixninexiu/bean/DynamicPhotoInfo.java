/*
 * Serializable photo entry for a Dynamic. thumbw and thumbh read 0 when missing, so any integer
 * ratio thumbw / thumbh must guard against a zero divisor, which throws ArithmeticException.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class DynamicPhotoInfo implements Serializable {
    private int thumbw;
    private int thumbh;
    private String photothumburl;

    public int getThumbw() {
        return thumbw;
    }

    public int getThumbh() {
        return thumbh;
    }

    public String getPhotothumburl() {
        return photothumburl;
    }
}
