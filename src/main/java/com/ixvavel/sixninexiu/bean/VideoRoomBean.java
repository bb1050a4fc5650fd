/*
 * Response wrapper for one video: a numeric code plus a VideoInfo describing the clip, its author,
 * media urls, share text and counters. VideoInfo is serializable on its own while the outer
 * wrapper is not, so only the inner record can go through Java serialization. The only VideoInfo
 * field with a setter is isfollow, so it is the one value that can be changed in place.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class VideoRoomBean {
    private VideoRoomBean.VideoInfo data;
    private int code;

    public VideoRoomBean.VideoInfo getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Static nested, so a VideoInfo can be created and serialized without a VideoRoomBean around
     * it.
     */
    public static class VideoInfo implements Serializable {
        private int videoid;
        /**
         * uid is a long here, matching UserBase, while rid, topicid and id are strings.
         */
        private long uid;
        private String nickname;
        private String actitle;
        /**
         * w and h are ints, while the counts below are strings.
         */
        private int w;
        private int h;
        private String videourl;
        private String desc;
        private String headimage;
        private String musicname;
        private String sharetitle;
        private int source;
        private int live;
        /**
         * viewnum, replynum, likenum and sharenum are text, so arithmetic on them needs parsing;
         * islike and isfollow are ints.
         */
        private String viewnum;
        private String replynum;
        private String likenum;
        private int islike;
        private int isfollow;
        private String sharenum;
        private String imageurl;
        private String shareurl;
        private String topicid;
        private String rid;
        private String id;

        public int getVideoid() {
            return videoid;
        }

        public long getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getActitle() {
            return actitle;
        }

        public int getW() {
            return w;
        }

        public int getH() {
            return h;
        }

        public String getVideourl() {
            return videourl;
        }

        public String getDesc() {
            return desc;
        }

        public String getHeadimage() {
            return headimage;
        }

        public String getMusicname() {
            return musicname;
        }

        public String getSharetitle() {
            return sharetitle;
        }

        public int getSource() {
            return source;
        }

        public int getLive() {
            return live;
        }

        public String getViewnum() {
            return viewnum;
        }

        public String getReplynum() {
            return replynum;
        }

        public String getLikenum() {
            return likenum;
        }

        public int getIslike() {
            return islike;
        }

        public int getIsfollow() {
            return isfollow;
        }

        /**
         * Changes only this VideoInfo; any other object describing the same video keeps its old
         * value.
         */
        public void setIsfollow(int isfollow) {
            this.isfollow = isfollow;
        }

        public String getSharenum() {
            return sharenum;
        }

        public String getImageurl() {
            return imageurl;
        }

        public String getShareurl() {
            return shareurl;
        }

        public String getTopicid() {
            return topicid;
        }

        public String getRid() {
            return rid;
        }

        public String getId() {
            return id;
        }
    }
}
