package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a code and a list of PraiesMe entries. Each entry describes one item: who acted (uid,
 * nickname, headimage, isAnchor), when (addtime), the text content, and the subject (title and
 * image). It can carry a videoInfo, an MVInfo or a dynamicInfo. No field has a setter, so the
 * entries are read-only through this class.
 */
public class PraiesMeBean {
    private List<PraiesMe> data;
    private int code;

    public List<PraiesMe> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class PraiesMe {
        private int type;
        private String subjectTitle;
        private String addtime;
        /**
         * videoInfo and MVInfo share the Videos type. The class does not tie either one to a
         * particular type value, so readers should null-check both before use.
         */
        private Videos videoInfo;
        private Videos MVInfo;
        /**
         * Nested bean carrying only dynamicid. The whole object may be null when an entry has no
         * such information.
         */
        private DynamicInfoBean dynamicInfo;
        private String uid;
        private String content;
        private String nickname;
        private String headimage;
        private String subjectImg;
        /**
         * An int rather than a boolean, so callers compare it against a number.
         */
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
