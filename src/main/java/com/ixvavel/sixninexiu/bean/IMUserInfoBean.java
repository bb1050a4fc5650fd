/*
 * Response wrapper with a code, a message and a DataBean describing one user: nickname, uid,
 * portrait, remark_name and three int flags.
 */
package com.ixvavel.sixninexiu.bean;

public class IMUserInfoBean {
    private DataBean data;
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private String nickname;
        /**
         * is_friend, is_anchor and is_black are ints, not booleans, so callers compare them
         * against specific values. This class assigns none of them, so each reads 0 unless filled
         * from outside.
         */
        private int is_friend;
        private String uid;
        private String portrait;
        private int is_anchor;
        private String remark_name;
        private int is_black;

        public String getNickname() {
            return nickname;
        }

        public int getIs_friend() {
            return is_friend;
        }

        public String getUid() {
            return uid;
        }

        public String getPortrait() {
            return portrait;
        }

        public int getIs_anchor() {
            return is_anchor;
        }

        public String getRemark_name() {
            return remark_name;
        }

        public int getIs_black() {
            return is_black;
        }
    }
}
