/*
 * Holds four separate Family lists named day, week, month and all. Each setter stores the given
 * ArrayList reference itself and each getter returns it, so callers share the list object rather
 * than a copy.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class FamilyRankData {
    /**
     * Each list field is null until it is assigned.
     */
    private ArrayList<Family> day;
    private ArrayList<Family> week;
    private ArrayList<Family> month;
    private ArrayList<Family> all;

    public ArrayList<Family> getDay() {
        return day;
    }

    public void setDay(ArrayList<Family> day) {
        this.day = day;
    }

    public ArrayList<Family> getWeek() {
        return week;
    }

    public void setWeek(ArrayList<Family> week) {
        this.week = week;
    }

    public ArrayList<Family> getMonth() {
        return month;
    }

    public void setMonth(ArrayList<Family> month) {
        this.month = month;
    }

    public ArrayList<Family> getAll() {
        return all;
    }

    public void setAll(ArrayList<Family> all) {
        this.all = all;
    }
}
