package com.ixvavel.sixninexiu.bean;

/**
 * Wraps a SearchInfo payload, with no code field.
 */
public class SearchResultInfo {
    private SearchInfo data;

    public SearchInfo getData() {
        return data;
    }
}
