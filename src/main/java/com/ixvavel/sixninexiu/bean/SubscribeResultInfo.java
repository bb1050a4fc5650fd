package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a list of SubscribeAnchorInfo, with no code field.
 */
public class SubscribeResultInfo {
    private List<SubscribeAnchorInfo> data;

    public List<SubscribeAnchorInfo> getData() {
        return data;
    }
}
