/*
 * Wraps a list of CommentData with no status code, unlike AnchorDetailResult.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorDetailPraiseResult {
    private List<CommentData> data;

    public List<CommentData> getData() {
        return data;
    }
}
