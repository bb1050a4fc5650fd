/*
 * Wraps a list of Strings, returned as-is by getData.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MicMuteResultInfo {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
