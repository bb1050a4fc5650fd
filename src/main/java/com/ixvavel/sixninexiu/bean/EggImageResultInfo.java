/*
 * Envelope that pairs a code with one EggImageResult under data.
 */
package com.ixvavel.sixninexiu.bean;

public class EggImageResultInfo {
    private EggImageResult data;
    private int code;

    public EggImageResult getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
