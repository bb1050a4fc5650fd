/*
 * Groups a titled list of Car entries. Both fields are settable, and the list is stored and
 * returned as the same reference, so changes made through either side are shared.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class CarDatas {
    private ArrayList<Car> data1;
    private String title;

    public ArrayList<Car> getData1() {
        return data1;
    }

    public void setData1(ArrayList<Car> data1) {
        this.data1 = data1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
