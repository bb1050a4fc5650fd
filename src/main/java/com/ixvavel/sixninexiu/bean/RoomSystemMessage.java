package com.ixvavel.sixninexiu.bean;

/**
 * Holds one message with a url, a title and an id, all Strings and read-only.
 */
public class RoomSystemMessage {
    private String url;
    private String title;
    private String id;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }
}
