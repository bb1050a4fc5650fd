package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * Holds a url, a title, a content and an image, all Strings with getters and setters. The class is
 * Serializable, and since every field is a String, instances can be written with Java
 * serialization.
 */
public class ShareInfo implements Serializable {
    private String url;
    private String title;
    private String content;
    private String image;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
