/*
 * Read-only pair of a family id fid and an mtype string.
 */
package com.ixvavel.sixninexiu.bean;

public class UserFamilyDataInfoData {
    private String fid;
    private String mtype;

    public String getFid() {
        return fid;
    }

    public String getMtype() {
        return mtype;
    }
}
