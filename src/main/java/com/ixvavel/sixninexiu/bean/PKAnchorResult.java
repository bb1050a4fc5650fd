package com.ixvavel.sixninexiu.bean;

/**
 * Holds the outcome of a PK for one side: an integer result, success and failure counts, and the
 * display details of the anchor. is_bhouse and failnum are the only fields with setters, so those
 * two can be adjusted locally after the result is received.
 */
public class PKAnchorResult {
    private int result;
    private int is_bhouse;
    private int succnum;
    private int failnum;
    private String headimage;
    private String nickname;
    private String totalprice;
    /**
     * A long here, whereas PKAnchorInfo keeps rid as an int, so comparing the two needs a widening
     * conversion.
     */
    private long rid;

    public int getResult() {
        return result;
    }

    public int getIs_bhouse() {
        return is_bhouse;
    }

    public void setIs_bhouse(int is_bhouse) {
        this.is_bhouse = is_bhouse;
    }

    public int getSuccnum() {
        return succnum;
    }

    public int getFailnum() {
        return failnum;
    }

    public void setFailnum(int failnum) {
        this.failnum = failnum;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public long getRid() {
        return rid;
    }
}
