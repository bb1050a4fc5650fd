package com.ixvavel.sixninexiu.bean;

/**
 * Describes one song with original, songname, time, status and nickname, all Strings with getters
 * and setters. status and time are Strings, so comparing them numerically requires parsing.
 */
public class SongEntity {
    private String original;
    private String songname;
    private String time;
    private String status;
    private String nickname;

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getSongname() {
        return songname;
    }

    public void setSongname(String songname) {
        this.songname = songname;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
