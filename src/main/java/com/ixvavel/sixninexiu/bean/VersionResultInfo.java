/*
 * Response wrapper with a numeric code and a list of Version entries from the game package.
 */
package com.ixvavel.sixninexiu.bean;

import com.ixvavel.sixninexiu.game.Version;
import java.util.List;

public class VersionResultInfo {
    private int code;
    private List<Version> data;

    public int getCode() {
        return code;
    }

    public List<Version> getData() {
        return data;
    }
}
