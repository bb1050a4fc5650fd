/*
 * Wraps a reply result as a code, a message and a nested DataBean holding replynum.
 */
package com.ixvavel.sixninexiu.bean;

public class CommentReplyBean {
    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        /**
         * replynum is text here but an int on Dynamic, so storing it there needs Integer.parseInt,
         * which throws on null or non-digit text.
         */
        private String replynum;

        public String getReplynum() {
            return replynum;
        }
    }
}
