/*
 * Serializable record of a gift's settings: identifiers and counts (gid, tab, num), a name, a
 * price, a type, and a set of display and usage values. Only gid, tab, num, name, price, type and
 * restype can be both set and read. The remaining fields have setters only, so values stored in
 * them travel with the object when it is serialized but cannot be read back through this class.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class GiftInfo implements Serializable {
    /**
     * Each int field defaults to 0 and each String to null until its setter runs, so a price or
     * type of 0 can mean either a real zero or a value that was never set.
     */
    private int gid;
    private int tab;
    private int num;
    private String name;
    private int price;
    private int type;
    private int profit;
    private int newtab;
    private int restype;
    private int isshow;
    private long addtime;
    private String desc;
    private int streamer_num;
    private int streamer_level;
    private int x;
    private int y;
    private int target;
    private int usemeans;
    private int quantity;
    private int position;
    private String resource;

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getTab() {
        return tab;
    }

    public void setTab(int tab) {
        this.tab = tab;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * profit and newtab, like most fields below, have only setters; getRestype is the one getter
     * after this point.
     */
    public void setProfit(int profit) {
        this.profit = profit;
    }

    public void setNewtab(int newtab) {
        this.newtab = newtab;
    }

    public int getRestype() {
        return restype;
    }

    public void setRestype(int restype) {
        this.restype = restype;
    }

    public void setIsshow(int isshow) {
        this.isshow = isshow;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setStreamer_num(int streamer_num) {
        this.streamer_num = streamer_num;
    }

    public void setStreamer_level(int streamer_level) {
        this.streamer_level = streamer_level;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setUsemeans(int usemeans) {
        this.usemeans = usemeans;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
