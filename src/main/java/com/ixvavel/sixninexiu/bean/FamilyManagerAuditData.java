/*
 * Read-only entry of a family audit list with uid, nickname, headimage, fname, identity, level and
 * applytime_formate, all kept as Strings.
 */
package com.ixvavel.sixninexiu.bean;

public class FamilyManagerAuditData {
    private String level;
    private String uid;
    private String identity;
    private String headimage;
    /**
     * applytime_formate is a String, so sorting entries by it follows character order, which
     * matches time order only if the text format does.
     */
    private String applytime_formate;
    private String fname;
    private String nickname;

    public String getLevel() {
        return level;
    }

    public String getUid() {
        return uid;
    }

    public String getIdentity() {
        return identity;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getApplytime_formate() {
        return applytime_formate;
    }

    public String getFname() {
        return fname;
    }

    public String getNickname() {
        return nickname;
    }
}
