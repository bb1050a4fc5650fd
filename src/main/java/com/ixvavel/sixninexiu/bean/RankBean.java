package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

/**
 * Holds four Anchor lists, one each for dayRank, weekRank, monthRank and superRank. Each has a
 * getter and a setter. The setters store the given ArrayList reference without copying, so later
 * changes to that list are visible through the matching getter.
 */
public class RankBean {
    private ArrayList<Anchor> dayRank;
    private ArrayList<Anchor> weekRank;
    private ArrayList<Anchor> monthRank;
    private ArrayList<Anchor> superRank;

    public ArrayList<Anchor> getDayRank() {
        return dayRank;
    }

    public void setDayRank(ArrayList<Anchor> dayRank) {
        this.dayRank = dayRank;
    }

    public ArrayList<Anchor> getWeekRank() {
        return weekRank;
    }

    public void setWeekRank(ArrayList<Anchor> weekRank) {
        this.weekRank = weekRank;
    }

    public ArrayList<Anchor> getMonthRank() {
        return monthRank;
    }

    public void setMonthRank(ArrayList<Anchor> monthRank) {
        this.monthRank = monthRank;
    }

    public ArrayList<Anchor> getSuperRank() {
        return superRank;
    }

    public void setSuperRank(ArrayList<Anchor> superRank) {
        this.superRank = superRank;
    }
}
