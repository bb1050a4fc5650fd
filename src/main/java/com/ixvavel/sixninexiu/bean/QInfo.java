package com.ixvavel.sixninexiu.bean;

/**
 * Describes one contact entry: a title, a comment, a limit_level int and a qq String. No field has
 * a setter.
 */
public class QInfo {
    private String title;
    private String comment;
    private int limit_level;
    private String qq;

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public int getLimit_level() {
        return limit_level;
    }

    public String getQq() {
        return qq;
    }
}
