package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Envelope of code, message and a list of FamilyActivities, each holding a link String and a
 * poster String.
 */
public class FamilyActivityBean {
    private List<FamilyActivities> data;
    private int code;
    private String message;

    public List<FamilyActivities> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Entries have no setters, so link and poster stay null unless they are filled through
     * reflection.
     */
    public static class FamilyActivities {
        private String link;
        private String poster;

        public String getLink() {
            return link;
        }

        public String getPoster() {
            return poster;
        }
    }
}
