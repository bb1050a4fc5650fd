/*
 * Wraps only a list of AdviseAnchorInfo, with no code or message field.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AdviseAnchorListResult {
    private List<AdviseAnchorInfo> data;

    public List<AdviseAnchorInfo> getData() {
        return data;
    }
}
