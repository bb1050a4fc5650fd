/*
 * Envelope that pairs a code with one AnchorInfo under data.
 */
package com.ixvavel.sixninexiu.bean;

public class DynamicAnchorInfo {
    private AnchorInfo data;
    private int code;

    public AnchorInfo getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
