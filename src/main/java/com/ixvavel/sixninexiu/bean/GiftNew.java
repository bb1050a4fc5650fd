/*
 * Serializable gift record that keeps every value as a String, including num, rate and the ids.
 * The first six fields have both getters and setters; id, gid and rate have setters only.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class GiftNew implements Serializable {
    /**
     * num is a String, so numeric use needs parsing, and a null or non-numeric value will fail at
     * that point rather than here.
     */
    private String num;
    private String giftname;
    private String gifttype;
    private String awardtype;
    private String giftimg;
    private String contday;
    private String id;
    private String gid;
    private String rate;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGifttype() {
        return gifttype;
    }

    public void setGifttype(String gifttype) {
        this.gifttype = gifttype;
    }

    public String getAwardtype() {
        return awardtype;
    }

    public void setAwardtype(String awardtype) {
        this.awardtype = awardtype;
    }

    public String getGiftimg() {
        return giftimg;
    }

    public void setGiftimg(String giftimg) {
        this.giftimg = giftimg;
    }

    public String getContday() {
        return contday;
    }

    public void setContday(String contday) {
        this.contday = contday;
    }

    /**
     * id, gid and rate can be stored but have no getter in this class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
