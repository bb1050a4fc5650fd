/*
 * Holds count as a String and isGetLover as an int, both read-only.
 */
package com.ixvavel.sixninexiu.bean;

public class GetLoverInfo {
    private String count;
    private int isGetLover;

    public String getCount() {
        return count;
    }

    public int getIsGetLover() {
        return isGetLover;
    }
}
