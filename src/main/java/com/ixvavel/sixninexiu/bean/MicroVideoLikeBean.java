/*
 * Pairs an int code with a DataBean whose only value, likenum, is a String, so a count must be
 * parsed before any arithmetic.
 */
package com.ixvavel.sixninexiu.bean;

public class MicroVideoLikeBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String likenum;

        public String getLikenum() {
            return likenum;
        }
    }
}
