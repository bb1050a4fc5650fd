package com.ixvavel.sixninexiu.bean;

/**
 * Holds thumbUrl, shareUrl, shareTitle and shareContent as Strings. None has a setter, so values
 * stay as delivered.
 */
public class SharePhoneLive {
    private String thumbUrl;
    private String shareUrl;
    private String shareTitle;
    private String shareContent;

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareContent() {
        return shareContent;
    }
}
