package com.ixvavel.sixninexiu.bean;

/**
 * Holds one entry with a long endtime, a nickname and an avatar, plus wealth_level and totalprice.
 * wealth_level and totalprice are Strings, so numeric use needs parsing.
 */
public class SuperFans {
    /**
     * A long, so it fits values beyond the int range, such as epoch milliseconds.
     */
    private long endtime;
    private String nickname;
    private String headimage;
    private String wealth_level;
    private String totalprice;

    public long getEndtime() {
        return endtime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getWealth_level() {
        return wealth_level;
    }

    public String getTotalprice() {
        return totalprice;
    }
}
