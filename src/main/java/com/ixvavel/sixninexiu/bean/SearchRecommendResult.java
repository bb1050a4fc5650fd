package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Pairs a code with a list of AnchorInfo.
 */
public class SearchRecommendResult {
    private int code;
    private List<AnchorInfo> data;

    public int getCode() {
        return code;
    }

    public List<AnchorInfo> getData() {
        return data;
    }
}
