/*
 * Response whose data block splits anchors into follow and recommend lists. Both lists use the
 * package-level AnchorInfo, not the nested type in AttentionAnchorBean.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AttentionRecommendedResultInfo {
    private DataBean data;
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private List<AnchorInfo> follow;
        private List<AnchorInfo> recommend;

        public List<AnchorInfo> getFollow() {
            return follow;
        }

        public List<AnchorInfo> getRecommend() {
            return recommend;
        }
    }
}
