/*
 * Serializable summary of one video, with an image address, a title and view, hot and reply counts
 * kept as text.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class AnchorVideo implements Serializable {
    private String imageurl;
    /**
     * id can be set through setId but has no getter here; it defaults to 0.
     */
    private int id;
    private String video_title;
    private String viewnum;
    private String videoHot;
    private String replynum;

    public String getImageurl() {
        return imageurl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getViewnum() {
        return viewnum;
    }

    public String getVideoHot() {
        return videoHot;
    }

    public String getReplynum() {
        return replynum;
    }
}
