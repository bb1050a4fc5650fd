/*
 * Holds a gift's display values, all as Strings: icon URL, receiver name, credit, count, name and
 * valuse. Because credit and count are text, any arithmetic on them needs parsing first.
 */
package com.ixvavel.sixninexiu.bean;

public class Gift {
    private String iconUrl;
    private String receiveName;
    private String credit;
    private String giftCount;
    private String giftName;
    private String valuse;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(String giftCount) {
        this.giftCount = giftCount;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    /**
     * valuse has a setter but no getter, so it can be stored here but not read back through this
     * class.
     */
    public void setValuse(String valuse) {
        this.valuse = valuse;
    }
}
