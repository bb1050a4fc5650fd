/*
 * Live statistics for an anchor: a credit level block, exchange and live-time figures kept as
 * strings, and two lists of SuperFans.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorLiveInfo {
    private CreditLevelBean creditLevel;
    private String canExchangeTokencoin;
    private String dayLiveTimeLength;
    private String monthLiveDay;
    private List<SuperFans> guardList;
    private List<SuperFans> roomFans;

    public CreditLevelBean getCreditLevel() {
        return creditLevel;
    }

    public String getCanExchangeTokencoin() {
        return canExchangeTokencoin;
    }

    public String getDayLiveTimeLength() {
        return dayLiveTimeLength;
    }

    public String getMonthLiveDay() {
        return monthLiveDay;
    }

    public List<SuperFans> getGuardList() {
        return guardList;
    }

    public List<SuperFans> getRoomFans() {
        return roomFans;
    }

    /**
     * Nested holder for the current level, the next level and the credit needed to reach it, kept
     * as strings, plus livelevelrate.
     */
    public static class CreditLevelBean {
        private String livelevel;
        private String nextLivelevel;
        private String nextLevelCredit;
        /**
         * livelevelrate is the only numeric field in this block and reads 0.0 when absent; the
         * class fixes no scale for it.
         */
        private double livelevelrate;

        public String getLivelevel() {
            return livelevel;
        }

        public String getNextLivelevel() {
            return nextLivelevel;
        }

        public String getNextLevelCredit() {
            return nextLevelCredit;
        }

        public double getLivelevelrate() {
            return livelevelrate;
        }
    }
}
