package com.ixvavel.sixninexiu.bean;

/**
 * Holds a shareTitle, a shareUrl and a shareContent, all Strings. Each has a getter and a setter,
 * so the values can be filled or adjusted before they are used.
 */
public class ShareAdvertise {
    private String shareTitle;
    private String shareUrl;
    private String shareContent;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }
}
