/*
 * Holds barrage data as a map from string keys to lists of strings.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;
import java.util.Map;

public class AnchorVideoBarrageDatas {
    private Map<String,List<String>> data;

    public Map<String,List<String>> getData() {
        return data;
    }
}
