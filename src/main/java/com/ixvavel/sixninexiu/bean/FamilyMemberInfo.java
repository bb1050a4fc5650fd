/*
 * Carries one family member's values, all as Strings. Only mtype and mTypeName have setters. The
 * class is Serializable, so it can be written whole through Java serialization.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class FamilyMemberInfo implements Serializable {
    private String mtype;
    private String mTypeName;
    private String uid;
    private String nickname;
    private String headimage;
    private String wealth;

    public String getMtype() {
        return mtype;
    }

    public void setMtype(String mtype) {
        this.mtype = mtype;
    }

    public String getmTypeName() {
        return mTypeName;
    }

    public void setmTypeName(String mTypeName) {
        this.mTypeName = mTypeName;
    }

    /**
     * uid, nickname, headimage and wealth have no setters in this class, so they stay null unless
     * assigned from outside.
     */
    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getWealth() {
        return wealth;
    }
}
