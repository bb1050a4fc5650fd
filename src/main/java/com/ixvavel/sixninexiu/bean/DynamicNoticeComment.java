package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DynamicNoticeComment {
    private List<CommentInfo> data;
    private int code;

    public List<CommentInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class CommentInfo {
        private int type;
        private String subjectTitle;
        private String addtime;
        private Videos videoInfo;
        private Videos MVInfo;
        private DynamicInfoBean dynamicInfo;
        private String uid;
        private String content;
        private String nickname;
        private String headimage;
        private String subjectImg;
        private int passive;
        private int isAnchor;

        public int getType() {
            return type;
        }

        public String getSubjectTitle() {
            return subjectTitle;
        }

        public String getAddtime() {
            return addtime;
        }

        public Videos getVideoInfo() {
            return videoInfo;
        }

        public Videos getMVInfo() {
            return MVInfo;
        }

        public DynamicInfoBean getDynamicInfo() {
            return dynamicInfo;
        }

        public String getUid() {
            return uid;
        }

        public String getContent() {
            return content;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimage() {
            return headimage;
        }

        public String getSubjectImg() {
            return subjectImg;
        }

        public int getPassive() {
            return passive;
        }

        public int getIsAnchor() {
            return isAnchor;
        }

        public static class DynamicInfoBean {
            private String dynamicid;

            public String getDynamicid() {
                return dynamicid;
            }
        }
    }
}
