/*
 * Serializable family entry for a hall list, where membernum, anchornum and yearRank are ints and
 * every other field is a String. fid, fname, fbackground, fbadge, membernum, anchornum and
 * nickname have both a getter and a setter, while yearRank and id only have getters.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or removing a field changes the one the runtime
 * derives and breaks reading older serialized copies.
 */
public class FamilyHallInfo implements Serializable {
    private String fid;
    private String uid;
    private String fname;
    private String fbackground;
    private String fbadge;
    private String fnotic;
    private int membernum;
    private int anchornum;
    private String nickname;
    private String addtime;
    private String value;
    /**
     * yearRank has no setter, so an instance created in code keeps yearRank at 0.
     */
    private int yearRank;
    private String id;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFbackground() {
        return fbackground;
    }

    public void setFbackground(String fbackground) {
        this.fbackground = fbackground;
    }

    public String getFbadge() {
        return fbadge;
    }

    public void setFbadge(String fbadge) {
        this.fbadge = fbadge;
    }

    public void setFnotic(String fnotic) {
        this.fnotic = fnotic;
    }

    public int getMembernum() {
        return membernum;
    }

    public void setMembernum(int membernum) {
        this.membernum = membernum;
    }

    public int getAnchornum() {
        return anchornum;
    }

    public void setAnchornum(int anchornum) {
        this.anchornum = anchornum;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getYearRank() {
        return yearRank;
    }

    public String getId() {
        return id;
    }
}
