/*
 * Read-only record of string attributes for one advised anchor: status, ids, room type and image
 * addresses, all kept as text.
 */
package com.ixvavel.sixninexiu.bean;

public class AdviseAnchorInfo {
    /**
     * status and room_type are strings rather than numbers, so callers that compare them must
     * compare text and handle null when a value is absent.
     */
    private String status;
    private String artist_id;
    private String room_type;
    private String rid;
    private String phonehallposter;
    private String headimage;
    private String headimage120;
    private String uid;

    public String getStatus() {
        return status;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public String getRoom_type() {
        return room_type;
    }

    public String getRid() {
        return rid;
    }

    public String getPhonehallposter() {
        return phonehallposter;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getHeadimage120() {
        return headimage120;
    }

    public String getUid() {
        return uid;
    }
}
