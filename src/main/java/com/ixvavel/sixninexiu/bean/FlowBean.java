/*
 * Holds five values that are read through getters only. Nothing in the class assigns them, so the
 * ints default to 0 and the Strings to null unless filled from outside.
 */
package com.ixvavel.sixninexiu.bean;

public class FlowBean {
    private int geograp;
    private String productPrice;
    private String packType;
    private int recommond;
    private String productId;

    public int getGeograp() {
        return geograp;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getPackType() {
        return packType;
    }

    public int getRecommond() {
        return recommond;
    }

    public String getProductId() {
        return productId;
    }
}
