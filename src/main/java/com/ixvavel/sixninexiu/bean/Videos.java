/*
 * Serializable summary of one video for lists: image and video urls, size w and h, author nickname
 * and head image, view and up counts, topic and activity fields. Unlike VideoRoomBean.VideoInfo,
 * topicid is an int here while viewnum stays a string.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class Videos implements Serializable {
    private String imageurl;
    private int videoid;
    private String viewnum;
    private int w;
    private String headimage;
    private int h;
    private String type;
    private String nickname;
    private String videourl;
    /**
     * upnum is an int, unlike the string viewnum above it.
     */
    private int upnum;
    private String actitle;
    private int topicid;
    private int source;
    private String video_title;
    private int isAct;

    public String getImageurl() {
        return imageurl;
    }

    public int getVideoid() {
        return videoid;
    }

    public String getViewnum() {
        return viewnum;
    }

    public int getW() {
        return w;
    }

    public String getHeadimage() {
        return headimage;
    }

    public int getH() {
        return h;
    }

    public String getType() {
        return type;
    }

    public String getNickname() {
        return nickname;
    }

    public String getVideourl() {
        return videourl;
    }

    public int getUpnum() {
        return upnum;
    }

    /**
     * The only setter in this class, so upnum is the one value that can change after the object is
     * filled.
     */
    public void setUpnum(int upnum) {
        this.upnum = upnum;
    }

    public String getActitle() {
        return actitle;
    }

    public int getTopicid() {
        return topicid;
    }

    public int getSource() {
        return source;
    }

    public String getVideo_title() {
        return video_title;
    }

    public int getIsAct() {
        return isAct;
    }
}
