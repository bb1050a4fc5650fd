/*
 * Response wrapper with a code, a message and one AnchorVideoDetailsData payload.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorVideoDetailsDatas {
    private AnchorVideoDetailsData data;
    private int code;
    private String message;

    public AnchorVideoDetailsData getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
