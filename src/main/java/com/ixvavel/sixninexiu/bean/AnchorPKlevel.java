/*
 * Nests a PK ranking response: a code and a DataBean that holds the anchor's own standing and a
 * ranked list. AnchorDataBean carries the anchor's rank text and an AnchorDanBean with dan, grade
 * and star. AnchorRankBean entries carry nickname, dan, grade and star, and every level may be
 * null when absent.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorPKlevel {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private AnchorDataBean anchorData;
        private List<AnchorPKlevel.DataBean.AnchorRankBean> anchorRank;

        public AnchorDataBean getAnchorData() {
            return anchorData;
        }

        public List<AnchorPKlevel.DataBean.AnchorRankBean> getAnchorRank() {
            return anchorRank;
        }

        public static class AnchorRankBean {
            private String nickname;
            private String dan;
            private String grade;
            /**
             * star is an int in AnchorRankBean but a string in AnchorDanBean, so comparing a list
             * entry with the anchor's own star needs a conversion.
             */
            private int star;

            public String getNickname() {
                return nickname;
            }

            public String getDan() {
                return dan;
            }

            public String getGrade() {
                return grade;
            }

            public int getStar() {
                return star;
            }
        }

        public static class AnchorDataBean {
            /**
             * anchorRank is a single string here, distinct from the anchorRank list in DataBean
             * that shares its name.
             */
            private String anchorRank;
            private AnchorDanBean anchorDan;

            public String getAnchorRank() {
                return anchorRank;
            }

            public AnchorDanBean getAnchorDan() {
                return anchorDan;
            }

            public static class AnchorDanBean {
                private String dan;
                private String grade;
                private String star;

                public String getDan() {
                    return dan;
                }

                public String getGrade() {
                    return grade;
                }

                public String getStar() {
                    return star;
                }
            }
        }
    }
}
