/*
 * Read-only response for a user's profile page: a code plus a UserBean holding portrait, names,
 * counts, follow state, sex, area and a BadgeInfoBean. Unlike UserBase, ids and levels here are
 * mostly strings; only is_follow is an int and vipid a long.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class UserPageInfoBean {
    private UserBean data;
    private int code;

    public UserBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * Static nested class, so it can be built on its own; it is a separate shape from UserBase,
     * and nothing here converts between the two.
     */
    public static class UserBean {
        private String portrait;
        private String nickname;
        private String accountid;
        /**
         * wealthlevel, fansNum, followNum and diffNextWealth are text, so numeric comparisons on
         * them need parsing first.
         */
        private String wealthlevel;
        private String fansNum;
        private String followNum;
        private int is_follow;
        private BadgeInfoBean badgeInfo;
        private long vipid;
        private String sex;
        private String area;
        /**
         * uid is a String here, whereas UserBase keeps uid as a long.
         */
        private String uid;
        private String diffNextWealth;

        public String getPortrait() {
            return portrait;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAccountid() {
            return accountid;
        }

        public String getWealthlevel() {
            return wealthlevel;
        }

        public String getFansNum() {
            return fansNum;
        }

        public String getFollowNum() {
            return followNum;
        }

        public int getIs_follow() {
            return is_follow;
        }

        public BadgeInfoBean getBadgeInfo() {
            return badgeInfo;
        }

        public long getVipid() {
            return vipid;
        }

        public String getSex() {
            return sex;
        }

        public String getArea() {
            return area;
        }

        public String getUid() {
            return uid;
        }

        public String getDiffNextWealth() {
            return diffNextWealth;
        }

        /**
         * Badges arrive as two plain string lists, not as the Badge or TaskBadge objects UserBase
         * holds.
         */
        public static class BadgeInfoBean {
            private List<String> badge;
            private List<String> taskBadge;

            public List<String> getBadge() {
                return badge;
            }

            public List<String> getTaskBadge() {
                return taskBadge;
            }
        }
    }
}
