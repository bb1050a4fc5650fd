/*
 * Holds a list of VideoRoomBean.VideoInfo, the type nested inside VideoRoomBean, together with a
 * message and an int code, all read-only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MicroVideoRecommendBean {
    private List<VideoRoomBean.VideoInfo> data;
    private String message;
    private int code;

    public List<VideoRoomBean.VideoInfo> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
