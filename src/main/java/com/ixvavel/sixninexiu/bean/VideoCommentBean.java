/*
 * Read-only response for a video's comments: the outer object holds a DataBean with the comment
 * list and a total commentCount kept as a string. Each CommentListBean gives the author's
 * nickname, uid, head image, content, add time and tonickname.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class VideoCommentBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CommentListBean> commentList;
        /**
         * The count is a separate text field, so nothing here makes it match commentList.size().
         */
        private String commentCount;

        public List<CommentListBean> getCommentList() {
            return commentList;
        }

        public String getCommentCount() {
            return commentCount;
        }

        public static class CommentListBean {
            private String nickname;
            private String uid;
            /**
             * isanchor is the only int in an entry; uid and addtime stay strings.
             */
            private int isanchor;
            private String headimage;
            private String content;
            private String addtime;
            private String tonickname;

            public String getNickname() {
                return nickname;
            }

            public String getUid() {
                return uid;
            }

            public int getIsanchor() {
                return isanchor;
            }

            public String getHeadimage() {
                return headimage;
            }

            public String getContent() {
                return content;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getTonickname() {
                return tonickname;
            }
        }
    }
}
