package com.ixvavel.sixninexiu.bean;

/**
 * Carries one entry of a purchasable list, with money, type, name and gid as public Strings. The
 * fields hostImage and nobelHostName are private.
 */
public class Nobel {
    /**
     * Public fields can be read and written directly as well as through their accessors. type,
     * name and gid have setters but no getters, so code reads them through these fields.
     */
    public String money;
    public String type;
    public String name;
    public String gid;
    private String hostImage;
    private String nobelHostName;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getHostImage() {
        return hostImage;
    }

    public void setHostImage(String hostImage) {
        this.hostImage = hostImage;
    }

    public void setNobelHostName(String nobelHostName) {
        this.nobelHostName = nobelHostName;
    }
}
