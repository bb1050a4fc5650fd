package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a code and a DataBean holding two ranking lists, one for thisweek and one for preweek.
 */
public class PKRank {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * One ranking row. price and winnum are Strings, so sorting or summing them needs parsing
     * first, because String order would put "10" before "9".
     */
    public static class PkRankInfo {
        private String nickname;
        private String price;
        private String winnum;
        private String headimage;

        public String getNickname() {
            return nickname;
        }

        public String getPrice() {
            return price;
        }

        public String getWinnum() {
            return winnum;
        }

        public String getHeadimage() {
            return headimage;
        }
    }

    /**
     * Keeps the two ranking lists apart, so this week's and last week's rows are never mixed in
     * one list.
     */
    public static class DataBean {
        private List<PKRank.PkRankInfo> thisweek;
        private List<PKRank.PkRankInfo> preweek;

        public List<PKRank.PkRankInfo> getThisweek() {
            return thisweek;
        }

        public List<PKRank.PkRankInfo> getPreweek() {
            return preweek;
        }
    }
}
