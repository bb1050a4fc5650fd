package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a code and a list of DataBean rows. Each row holds an avatar, a nickname, a uid, an int
 * outtime and an int isFollow.
 */
public class SoundsRoomRankInfo {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * outtime and isFollow are the only settable fields. This lets a row's remaining time or
     * follow state change in place without rebuilding the list.
     */
    public static class DataBean {
        private String headimage;
        private int outtime;
        private String nickname;
        private String uid;
        private int isFollow;

        public String getHeadimage() {
            return headimage;
        }

        public int getOuttime() {
            return outtime;
        }

        public void setOuttime(int outtime) {
            this.outtime = outtime;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUid() {
            return uid;
        }

        public int getIsFollow() {
            return isFollow;
        }

        public void setIsFollow(int isFollow) {
            this.isFollow = isFollow;
        }
    }
}
