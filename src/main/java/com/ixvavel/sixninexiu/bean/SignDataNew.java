package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Holds the state of a sign-in calendar. It carries a list map from String keys to Integer values,
 * an awardList map from String keys to lists of GiftNew, statuses, a continueDay count, a
 * repSignMoney String and a level. chestStatus, signStatus and continueDay have setters, so a
 * successful sign-in can be reflected locally without reloading.
 */
public class SignDataNew implements Serializable {
    private int chestStatus;
    /**
     * Values are boxed Integers. Looking up an absent key yields null, and unboxing that null into
     * an int throws NullPointerException.
     */
    private Map<String,Integer> list;
    private String monthDay;
    private int signStatus;
    /**
     * Maps each String key to an ArrayList of GiftNew. A key with no entry returns null rather
     * than an empty list.
     */
    private Map<String,ArrayList<GiftNew>> awardList;
    private String get;
    private int continueDay;
    private String repSignMoney;
    private int level;
    /**
     * Public with no accessors, so it is read and written directly.
     */
    public String date;

    public int getChestStatus() {
        return chestStatus;
    }

    public void setChestStatus(int chestStatus) {
        this.chestStatus = chestStatus;
    }

    public Map<String,Integer> getList() {
        return list;
    }

    public String getMonthDay() {
        return monthDay;
    }

    public int getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public Map<String,ArrayList<GiftNew>> getAwardList() {
        return awardList;
    }

    public String getGet() {
        return get;
    }

    public int getContinueDay() {
        return continueDay;
    }

    public void setContinueDay(int continueDay) {
        this.continueDay = continueDay;
    }

    public String getRepSignMoney() {
        return repSignMoney;
    }

    public int getLevel() {
        return level;
    }
}
