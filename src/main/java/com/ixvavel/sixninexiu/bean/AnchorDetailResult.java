/*
 * Carries a list of CommentData together with an integer response code.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorDetailResult {
    private List<CommentData> data;
    private int code;

    public List<CommentData> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
