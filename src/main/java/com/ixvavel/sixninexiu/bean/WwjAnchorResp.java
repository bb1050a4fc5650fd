/*
 * Response wrapper with a code, a message and the WwjAnchor list in data.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class WwjAnchorResp {
    private List<WwjAnchor> data;
    private int code;
    private String message;

    public List<WwjAnchor> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
