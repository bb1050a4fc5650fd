/*
 * Wraps a list of LiveCar entries, returned as-is by getData.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class LiveCarResultInfo {
    private List<LiveCar> data;

    public List<LiveCar> getData() {
        return data;
    }
}
