package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DynamicNoticeComment {
    private List<CommentInfo> data;
    private int code;

    public List<CommentInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /** A comment notice: a praise notice plus whether the user was the one answered (passive). */
    public static class CommentInfo extends PraiesMeBean.PraiesMe {
        private int passive;

        public int getPassive() {
            return passive;
        }
    }
}
