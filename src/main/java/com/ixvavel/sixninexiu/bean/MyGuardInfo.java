/*
 * Response wrapper with a code, a message and a list of DataBean entries, each holding fbadge,
 * nickname, headimage, wealthlevel, level and gid as Strings.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MyGuardInfo {
    private List<DataBean> data;
    private int code;
    private String message;

    public List<DataBean> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Unlike GuardEntity, this DataBean has no uid and no equals override, so two entries are
     * equal only when they are the same object.
     */
    public static class DataBean {
        private String fbadge;
        private String nickname;
        private String headimage;
        private String wealthlevel;
        private String level;
        private String gid;

        public String getFbadge() {
            return fbadge;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimage() {
            return headimage;
        }

        public String getWealthlevel() {
            return wealthlevel;
        }

        public String getLevel() {
            return level;
        }

        public String getGid() {
            return gid;
        }
    }
}
