/*
 * Pairs an int code with a list of GuardEntity, whose equality depends on uid alone.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class GuardResultInfo {
    private int code;
    private List<GuardEntity> data;

    public int getCode() {
        return code;
    }

    public List<GuardEntity> getData() {
        return data;
    }
}
