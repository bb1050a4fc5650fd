/*
 * Groups the data for one activity view: a recommended anchor, prize details, an integer actState,
 * a count and a list of FuBean entries. Only the two nested beans expose setters, and only for one
 * field each. Callers can therefore flip follow and send flags in place after the data arrives,
 * while every other value stays as delivered.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class NewYearMyFuDataInfo {
    private RecommendAnchorBean recommendAnchor;
    private PrizeInfoBean prizeInfo;
    private int actState;
    /**
     * Held as a String rather than a number, so callers must parse it before doing arithmetic.
     * Parsing a null or non-numeric value fails.
     */
    private String fudaoCount;
    /**
     * May be null, since nothing here initialises it. Callers iterating it should check first.
     */
    private List<FuBean> fuInfo;

    public RecommendAnchorBean getRecommendAnchor() {
        return recommendAnchor;
    }

    public PrizeInfoBean getPrizeInfo() {
        return prizeInfo;
    }

    public int getActState() {
        return actState;
    }

    public String getFudaoCount() {
        return fudaoCount;
    }

    public List<FuBean> getFuInfo() {
        return fuInfo;
    }

    /**
     * Describes one recommended anchor. isfollow is its only mutable field, so a follow action can
     * update the shown state without replacing the bean.
     */
    public static class RecommendAnchorBean {
        private String headimage;
        private int isfollow;
        private String uid;
        private String hellosrc;

        public String getHeadimage() {
            return headimage;
        }

        public int getIsfollow() {
            return isfollow;
        }

        public void setIsfollow(int isfollow) {
            this.isfollow = isfollow;
        }

        public String getUid() {
            return uid;
        }

        public String getHellosrc() {
            return hellosrc;
        }
    }

    /**
     * Describes the prize state. isSend is the only field with a setter, so the sent flag can be
     * updated locally once a send succeeds, while isPrize and rewardNum keep their received
     * values.
     */
    public static class PrizeInfoBean {
        private int isPrize;
        private String rewardNum;
        private int isSend;

        public int getIsPrize() {
            return isPrize;
        }

        public String getRewardNum() {
            return rewardNum;
        }

        public int getIsSend() {
            return isSend;
        }

        public void setIsSend(int isSend) {
            this.isSend = isSend;
        }
    }
}
