/*
 * Read-only entry holding giftId, fbadge and fid as Strings, with no setters.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxePKGrandPkFamily {
    private String giftId;
    private String fbadge;
    private String fid;

    public String getGiftId() {
        return giftId;
    }

    public String getFbadge() {
        return fbadge;
    }

    public String getFid() {
        return fid;
    }
}
