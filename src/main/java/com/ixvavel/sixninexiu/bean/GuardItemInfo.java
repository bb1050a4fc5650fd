/*
 * Wraps a list of GuardItem entries, returned as-is by getData.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class GuardItemInfo {
    private List<GuardItem> data;

    public List<GuardItem> getData() {
        return data;
    }
}
