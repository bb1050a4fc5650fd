/*
 * Read-only car entry with type, name, price, image url, yearly price and id. price and year_price
 * are ints that read 0 when absent.
 */
package com.ixvavel.sixninexiu.bean;

public class Car {
    private int type;
    private String name;
    private int price;
    private String imgurl;
    private int year_price;
    private String id;

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPrice() {
        return price;
    }

    public String getImgurl() {
        return imgurl;
    }

    public int getYear_price() {
        return year_price;
    }

    public String getId() {
        return id;
    }
}
