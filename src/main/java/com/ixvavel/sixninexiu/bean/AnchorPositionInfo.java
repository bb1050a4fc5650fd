/*
 * Wraps only a list of AnchorInfo; the list is returned as stored and may be null.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorPositionInfo {
    private List<AnchorInfo> data;

    public List<AnchorInfo> getData() {
        return data;
    }
}
