/*
 * Pairs an integer code with an ArrayList of AdvertiseMent entries; no member here assigns either
 * field.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class AdvertiseMentResult {
    private ArrayList<AdvertiseMent> data;
    private int code;

    public ArrayList<AdvertiseMent> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
