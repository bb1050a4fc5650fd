/*
 * Read-only black-list entry with status, images, notice, levels, counts, room details and
 * nickname.
 */
package com.ixvavel.sixninexiu.bean;

public class BlackItem {
    private int status;
    private String headimage;
    private String publicnotice;
    private String uid;
    /**
     * isanchor, status and room_type are ints that read 0 when absent, while wealthlevel,
     * creditlevel and usercount are strings that need parsing for numeric use.
     */
    private int isanchor;
    private String wealthlevel;
    /**
     * timeLength is a long with no unit fixed here.
     */
    private long timeLength;
    private String usercount;
    private String creditlevel;
    private int room_type;
    private String rid;
    private String phonehallposter;
    private String nickName;

    public int getStatus() {
        return status;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getPublicnotice() {
        return publicnotice;
    }

    public String getUid() {
        return uid;
    }

    public int getIsanchor() {
        return isanchor;
    }

    public String getWealthlevel() {
        return wealthlevel;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public String getUsercount() {
        return usercount;
    }

    public String getCreditlevel() {
        return creditlevel;
    }

    public int getRoom_type() {
        return room_type;
    }

    public String getRid() {
        return rid;
    }

    public String getPhonehallposter() {
        return phonehallposter;
    }

    public String getNickName() {
        return nickName;
    }
}
