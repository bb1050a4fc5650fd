/*
 * Read-only response shape for a list of anchors: the outer object holds a DataBean, which holds a
 * list of AnchorList entries. Each entry carries head image, nickname, love level, represent title
 * and uid as strings, with represent, rid and status as ints.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class TrueLoveAnchor {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TrueLoveAnchor.DataBean.AnchorList> list;

        public List<TrueLoveAnchor.DataBean.AnchorList> getList() {
            return list;
        }

        /**
         * Static nested class, so an entry can be created without any TrueLoveAnchor or DataBean
         * instance around it.
         */
        public static class AnchorList {
            private String headimage;
            private String represent_title;
            private String nickname;
            /**
             * lovelevel is text here, while represent below is an int.
             */
            private String lovelevel;
            private int represent;
            private int rid;
            private int status;
            private String uid;

            public String getHeadimage() {
                return headimage;
            }

            public String getRepresent_title() {
                return represent_title;
            }

            public String getNickname() {
                return nickname;
            }

            public String getLovelevel() {
                return lovelevel;
            }

            public int getRepresent() {
                return represent;
            }

            public int getRid() {
                return rid;
            }

            public int getStatus() {
                return status;
            }

            public String getUid() {
                return uid;
            }
        }
    }
}
