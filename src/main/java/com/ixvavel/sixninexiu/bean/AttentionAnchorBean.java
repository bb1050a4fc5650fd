/*
 * Followed-anchor list response with a code and a message. Its nested AnchorInfo is a separate,
 * smaller type than the package-level AnchorInfo class. Inside this file the name resolves to the
 * nested type, so getData returns nested entries.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AttentionAnchorBean {
    private List<AnchorInfo> data;
    private int code;
    private String message;

    public List<AnchorInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * isfollow is the only field with a setter, which lets a caller change follow state on an
     * entry in place. status and creditlevel are strings while anchor is an int.
     */
    public static class AnchorInfo {
        private String uid;
        private String livetitle;
        private int isfollow;
        private String status;
        private String headimage;
        private String nickname;
        private String creditlevel;
        private int anchor;

        public String getUid() {
            return uid;
        }

        public String getLivetitle() {
            return livetitle;
        }

        public int getIsfollow() {
            return isfollow;
        }

        public void setIsfollow(int isfollow) {
            this.isfollow = isfollow;
        }

        public String getStatus() {
            return status;
        }

        public String getHeadimage() {
            return headimage;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCreditlevel() {
            return creditlevel;
        }

        public int getAnchor() {
            return anchor;
        }
    }
}
