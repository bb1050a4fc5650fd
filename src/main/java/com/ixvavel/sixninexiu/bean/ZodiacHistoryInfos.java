/*
 * Reply wrapping a status code and a list of ZodiacHistoryItem records, with getters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class ZodiacHistoryInfos {
    private ArrayList<ZodiacHistoryItem> data;
    private int code;

    public ArrayList<ZodiacHistoryItem> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
