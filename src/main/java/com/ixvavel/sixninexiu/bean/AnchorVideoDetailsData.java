/*
 * Details for one video page: the anchor, praise and fan state, a hot value, gifts, a share link
 * and a VideoBean carrying the video's id.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorVideoDetailsData {
    private AnchorInfo anchorinfo;
    /**
     * praised and isfans are the only fields with setters, so they are the only ones callers can
     * change after the object is filled.
     */
    private int praised;
    private String videoHot;
    private boolean isfans;
    private List<GiftInfo> giftlist;
    private VideoBean video;
    private String shareurl;

    public AnchorInfo getAnchorinfo() {
        return anchorinfo;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public String getVideoHot() {
        return videoHot;
    }

    public boolean isIsfans() {
        return isfans;
    }

    public void setIsfans(boolean isfans) {
        this.isfans = isfans;
    }

    public List<GiftInfo> getGiftlist() {
        return giftlist;
    }

    public VideoBean getVideo() {
        return video;
    }

    public String getShareurl() {
        return shareurl;
    }

    /**
     * VideoBean holds only a long id, which reads as 0 when absent.
     */
    public static class VideoBean {
        private long id;

        public long getId() {
            return id;
        }
    }
}
