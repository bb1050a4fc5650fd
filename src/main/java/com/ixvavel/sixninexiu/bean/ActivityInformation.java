/*
 * Poster data for one activity: its id, type, current and total generation, poster image and
 * background, and an open type. Being Serializable, it can be put into an Intent or Bundle.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class shape, and changing
 * the fields changes that id.
 */
public class ActivityInformation implements Serializable {
    private int curGeneration;
    private String posterurl;
    private int id;
    private int activity_type;
    private int openType;
    private String posterbg;
    private int totalGeneration;

    public int getCurGeneration() {
        return curGeneration;
    }

    public void setCurGeneration(int curGeneration) {
        this.curGeneration = curGeneration;
    }

    public String getPosterurl() {
        return posterurl;
    }

    public void setPosterurl(String posterurl) {
        this.posterurl = posterurl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActivity_type(int activity_type) {
        this.activity_type = activity_type;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getPosterbg() {
        return posterbg;
    }

    public void setPosterbg(String posterbg) {
        this.posterbg = posterbg;
    }

    public void setTotalGeneration(int totalGeneration) {
        this.totalGeneration = totalGeneration;
    }
}
