package com.ixvavel.sixninexiu.bean;

/**
 * Describes one anchor taking part in a PK: identity, room, domain, total and avatar. uid is a
 * String while rid and roomtype are ints.
 */
public class PKAnchorInfo {
    private String uid;
    private int rid;
    private String nickname;
    private int roomtype;
    private Domain domain;
    /**
     * Kept as a String, and the only field with a setter, so a running total can be replaced in
     * place as it changes.
     */
    private String totalprice;
    private String headimage;

    public String getUid() {
        return uid;
    }

    public int getRid() {
        return rid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRoomtype() {
        return roomtype;
    }

    public Domain getDomain() {
        return domain;
    }

    public String getTotalprice() {
        return totalprice;
    }

    public void setTotalprice(String totalprice) {
        this.totalprice = totalprice;
    }

    public String getHeadimage() {
        return headimage;
    }
}
