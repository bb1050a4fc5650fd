/*
 * Announcement response: a code plus a list of entries, each with version, title, subtitle,
 * content, button name and link, all as strings.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnnouncementBean {
    private List<DataBean> data;
    private int code;

    public List<DataBean> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        /**
         * version is text, so comparing versions through it compares strings unless the caller
         * parses them first.
         */
        private String version;
        private String title;
        private String subtitle;
        private String content;
        private String btname;
        private String link;

        public String getVersion() {
            return version;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getContent() {
            return content;
        }

        public String getBtname() {
            return btname;
        }

        public String getLink() {
            return link;
        }
    }
}
