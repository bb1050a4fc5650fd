package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a list of ReadAnchorInfo, with no code field.
 */
public class ReadResultInfo {
    private List<ReadAnchorInfo> data;

    public List<ReadAnchorInfo> getData() {
        return data;
    }
}
