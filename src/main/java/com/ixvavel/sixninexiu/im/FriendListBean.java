/*
 * Shape of a friend-list reply: a status code and message, plus data wrapping a list of friends,
 * each with a nickname and a uid. The fields have getters but no setters.
 */
package com.ixvavel.sixninexiu.im;

import java.util.List;

public class FriendListBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null until something fills it, so callers check it before iterating.
         */
        private List<FriendInfo> list;

        public List<FriendInfo> getList() {
            return list;
        }

        public static class FriendInfo {
            private String nickname;
            private String uid;

            public String getNickname() {
                return nickname;
            }

            public String getUid() {
                return uid;
            }
        }
    }
}
