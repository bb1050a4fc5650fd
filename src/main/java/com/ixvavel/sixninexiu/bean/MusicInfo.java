/*
 * Read-only record of one track: id, musicUrl, name and singer, all Strings with no setters.
 */
package com.ixvavel.sixninexiu.bean;

public class MusicInfo {
    private String id;
    private String musicUrl;
    private String name;
    private String singer;

    public String getId() {
        return id;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public String getName() {
        return name;
    }

    public String getSinger() {
        return singer;
    }
}
