/*
 * Read-only holder of a nickname, a uid and three long amounts (allPrice, money, tokencoin). The
 * long fields can hold values beyond the int range, and nothing here assigns them.
 */
package com.ixvavel.sixninexiu.bean;

public class GameUserInfo {
    private String nickname;
    private long allPrice;
    private String uid;
    private long money;
    private long tokencoin;

    public String getNickname() {
        return nickname;
    }

    public long getAllPrice() {
        return allPrice;
    }

    public String getUid() {
        return uid;
    }

    public long getMoney() {
        return money;
    }

    public long getTokencoin() {
        return tokencoin;
    }
}
