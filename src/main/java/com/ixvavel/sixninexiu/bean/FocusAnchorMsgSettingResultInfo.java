/*
 * Pairs an int code and a message with a list of AnchorInfo entries, all exposed through getters
 * only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FocusAnchorMsgSettingResultInfo {
    private List<AnchorInfo> data;
    private int code;
    private String message;

    public List<AnchorInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
