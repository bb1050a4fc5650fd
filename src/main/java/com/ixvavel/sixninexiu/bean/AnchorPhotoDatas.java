/*
 * Wraps only a list of AnchorPhotoInfo, with no code or message.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorPhotoDatas {
    private List<AnchorPhotoInfo> data;

    public List<AnchorPhotoInfo> getData() {
        return data;
    }
}
