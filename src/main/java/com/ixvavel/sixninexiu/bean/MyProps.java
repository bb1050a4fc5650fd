/*
 * Holds one prop entry with counts and flags as ints (stocktype, isactive, deadLine, num, typeTag,
 * status, carStatus, zscar, viplevel) and ids, names, image URL and price as Strings. Only
 * isactive and num have setters, so they are the two values callers can change in place.
 */
package com.ixvavel.sixninexiu.bean;

public class MyProps {
    private int stocktype;
    private int isactive;
    private int deadLine;
    private int num;
    private String imgurl;
    private String gid;
    private String giftname;
    private int typeTag;
    private String id;
    private String carname;
    private int status;
    private int carStatus;
    private int zscar;
    private int viplevel;
    private String price;

    public int getStocktype() {
        return stocktype;
    }

    public int getIsactive() {
        return isactive;
    }

    public void setIsactive(int isactive) {
        this.isactive = isactive;
    }

    public int getDeadLine() {
        return deadLine;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getGid() {
        return gid;
    }

    public String getGiftname() {
        return giftname;
    }

    public int getTypeTag() {
        return typeTag;
    }

    public String getId() {
        return id;
    }

    public String getCarname() {
        return carname;
    }

    public int getStatus() {
        return status;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public int getZscar() {
        return zscar;
    }

    public int getViplevel() {
        return viplevel;
    }

    /**
     * price is a String while num is an int, so a total needs price parsed first; for example,
     * price "20" with num 3 gives 60.
     */
    public String getPrice() {
        return price;
    }
}
