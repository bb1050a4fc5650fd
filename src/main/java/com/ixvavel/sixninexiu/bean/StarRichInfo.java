package com.ixvavel.sixninexiu.bean;

/**
 * Describes one ranked user. uid, totalprice, credit_level, wealth_level and star are longs, while
 * nickname, headimage and wealth are Strings.
 */
public class StarRichInfo {
    /**
     * Can be set but has no getter in this class. The same holds for wealth and star.
     */
    private long uid;
    /**
     * Stored as a long, so large totals do not overflow as they would in an int above
     * 2,147,483,647.
     */
    private long totalprice;
    private String nickname;
    private String headimage;
    private String wealth;
    private long credit_level;
    private long wealth_level;
    private long star;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(long totalprice) {
        this.totalprice = totalprice;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public void setWealth(String wealth) {
        this.wealth = wealth;
    }

    public long getCredit_level() {
        return credit_level;
    }

    public void setCredit_level(long credit_level) {
        this.credit_level = credit_level;
    }

    public long getWealth_level() {
        return wealth_level;
    }

    public void setWealth_level(long wealth_level) {
        this.wealth_level = wealth_level;
    }

    public void setStar(long star) {
        this.star = star;
    }
}
