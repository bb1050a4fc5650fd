/*
 * One entry of a grand PK anchor list, with uid, accountid, nickname and headimage, plus giftId
 * and fbadge.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxePKGrandPkAnchor {
    private String nickname;
    /**
     * giftId and fbadge are the only fields with setters, so they are the only values a caller can
     * change on an existing entry.
     */
    private String giftId;
    private String fbadge;
    private String headimage;
    private String accountid;
    private long uid;

    public String getNickname() {
        return nickname;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getFbadge() {
        return fbadge;
    }

    public void setFbadge(String fbadge) {
        this.fbadge = fbadge;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getAccountid() {
        return accountid;
    }

    public long getUid() {
        return uid;
    }
}
