/*
 * Response wrapper whose data holds a list of RoomListBean entries, each with status, timestr,
 * follownum, headimage, nickname, level, rid and roomtype. Entries are reached through
 * getData().getList(). Both data and the list read null unless filled from outside, since nothing
 * here assigns them.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MyManagerRoomInfo {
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
        private List<RoomListBean> list;

        public List<RoomListBean> getList() {
            return list;
        }

        /**
         * Every field here is a String, including follownum, level and status, so counts and
         * levels must be parsed before they are compared or summed. For example, comparing "10"
         * and "9" as text puts "10" first.
         */
        public static class RoomListBean {
            private String status;
            private String timestr;
            private String follownum;
            private String headimage;
            private String nickname;
            private String level;
            private String rid;
            private String roomtype;

            public String getStatus() {
                return status;
            }

            public String getTimestr() {
                return timestr;
            }

            public String getFollownum() {
                return follownum;
            }

            public String getHeadimage() {
                return headimage;
            }

            public String getNickname() {
                return nickname;
            }

            public String getLevel() {
                return level;
            }

            public String getRid() {
                return rid;
            }

            public String getRoomtype() {
                return roomtype;
            }
        }
    }
}
