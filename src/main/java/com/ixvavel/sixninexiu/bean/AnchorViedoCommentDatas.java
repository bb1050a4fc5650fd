/*
 * Response whose data block holds the comment list and an isowner flag.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorViedoCommentDatas {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AnchorViedoComment> commentList;
        /**
         * isowner is an int that reads 0 when absent, the same value as an explicit 0.
         */
        private int isowner;

        public List<AnchorViedoComment> getCommentList() {
            return commentList;
        }

        public int getIsowner() {
            return isowner;
        }
    }
}
