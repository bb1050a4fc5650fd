package com.ixvavel.sixninexiu.bean;

/**
 * Holds an award GiftNew and a chestStatus int, each with a getter and a setter.
 */
public class SignResultData {
    private GiftNew award;
    private int chestStatus;

    public GiftNew getAward() {
        return award;
    }

    public void setAward(GiftNew award) {
        this.award = award;
    }

    public int getChestStatus() {
        return chestStatus;
    }

    public void setChestStatus(int chestStatus) {
        this.chestStatus = chestStatus;
    }
}
