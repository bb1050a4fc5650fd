package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Pairs a code with a list of SongEntity, which may be null.
 */
public class SongListResultInfo {
    private List<SongEntity> data;
    private int code;

    public List<SongEntity> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }
}
