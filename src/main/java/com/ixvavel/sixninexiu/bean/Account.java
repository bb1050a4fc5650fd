/*
 * Read-only record of one account entry: id, bit, profit and price, all held as strings and
 * exposed through getters only.
 */
package com.ixvavel.sixninexiu.bean;

public class Account {
    private String accountid;
    private String bit;
    private String profit;
    private String price;

    public String getAccountid() {
        return accountid;
    }

    public String getBit() {
        return bit;
    }

    public String getProfit() {
        return profit;
    }

    public String getPrice() {
        return price;
    }
}
