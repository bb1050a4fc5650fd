/*
 * Pairs an int code with a list of Videos, both read-only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MicroVideoAttentionBean {
    private List<Videos> data;
    private int code;

    public List<Videos> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
