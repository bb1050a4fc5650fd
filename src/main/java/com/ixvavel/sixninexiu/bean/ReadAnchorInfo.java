package com.ixvavel.sixninexiu.bean;

/**
 * Describes one anchor entry. artistuid is an int, while rid, usercount and roomType are Strings.
 * issubscribe is the only mutable field, so subscribe and unsubscribe actions can update the entry
 * in place.
 */
public class ReadAnchorInfo {
    private int artistuid;
    private String opentime;
    private boolean issubscribe;
    private String nickname;
    private String creditlevel;
    private String headimage;
    private String rid;
    private String usercount;
    private String publicnotice;
    private String roomType;

    public int getArtistuid() {
        return artistuid;
    }

    public String getOpentime() {
        return opentime;
    }

    /**
     * Because the field is a boolean named issubscribe, its getter is isIssubscribe rather than
     * getIssubscribe. Anything resolving accessors by name must use that form.
     */
    public boolean isIssubscribe() {
        return issubscribe;
    }

    public void setIssubscribe(boolean issubscribe) {
        this.issubscribe = issubscribe;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreditlevel() {
        return creditlevel;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getRid() {
        return rid;
    }

    public String getUsercount() {
        return usercount;
    }

    public String getPublicnotice() {
        return publicnotice;
    }

    public String getRoomType() {
        return roomType;
    }
}
