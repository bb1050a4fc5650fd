/*
 * Holds two Strings, id and mtype, readable through getters only.
 */
package com.ixvavel.sixninexiu.bean;

public class MusicType {
    private String id;
    private String mtype;

    public String getId() {
        return id;
    }

    public String getMtype() {
        return mtype;
    }
}
