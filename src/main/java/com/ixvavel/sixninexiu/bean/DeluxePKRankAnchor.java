/*
 * One ranking row with an int uid, nickname, a value, a gid and a nested ClevelBean.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxePKRankAnchor {
    private int uid;
    private ClevelBean clevel;
    private String nickname;
    /**
     * value is kept as a String, so sorting rows by it as text puts "9" after "10" unless it is
     * parsed to a number first.
     */
    private String value;
    private String gid;

    public int getUid() {
        return uid;
    }

    public ClevelBean getClevel() {
        return clevel;
    }

    public String getNickname() {
        return nickname;
    }

    public String getValue() {
        return value;
    }

    public String getGid() {
        return gid;
    }

    public static class ClevelBean {
        private String level;

        public String getLevel() {
            return level;
        }
    }
}
