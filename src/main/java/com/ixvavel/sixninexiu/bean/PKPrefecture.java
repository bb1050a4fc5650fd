package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Holds two separate AnchorInfo lists, pkRoom and pkShowRoom. Either may be null.
 */
public class PKPrefecture {
    private List<AnchorInfo> pkRoom;
    private List<AnchorInfo> pkShowRoom;

    public List<AnchorInfo> getPkRoom() {
        return pkRoom;
    }

    public List<AnchorInfo> getPkShowRoom() {
        return pkShowRoom;
    }
}
