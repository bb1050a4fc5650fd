package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Pairs a code with a list of PlaySongEntity, which may be null.
 */
public class PlaySongListResultInfo {
    private List<PlaySongEntity> data;
    private int code;

    public List<PlaySongEntity> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
