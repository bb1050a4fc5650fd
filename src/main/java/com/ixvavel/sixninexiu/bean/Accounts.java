/*
 * A list of Account entries plus a length kept as a string; the length is its own field, not
 * computed from the list, so the two are set separately.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;

public class Accounts {
    private ArrayList<Account> accounts;
    private String length;

    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(ArrayList<Account> accounts) {
        this.accounts = accounts;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
