package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * Holds four String values: status, succnum, day and paycoin. The class implements Serializable,
 * and every field is a String, so instances can be written with Java serialization.
 */
public class PKBlackHouse implements Serializable {
    private String status;
    private String succnum;
    private String day;
    private String paycoin;

    public String getStatus() {
        return status;
    }

    public String getSuccnum() {
        return succnum;
    }

    public String getDay() {
        return day;
    }

    public String getPaycoin() {
        return paycoin;
    }
}
