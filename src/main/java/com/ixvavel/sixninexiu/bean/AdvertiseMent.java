/*
 * One advert record with read-only fields: ad_type, rid, title, a link URL, icon and picture URLs,
 * and show_icon as an int whose values are not checked here.
 */
package com.ixvavel.sixninexiu.bean;

public class AdvertiseMent {
    private String ad_type;
    private String rid;
    private String title;
    private String link_url;
    private int show_icon;
    private String icon_url;
    private String pic_url;

    public String getAd_type() {
        return ad_type;
    }

    public String getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public String getLink_url() {
        return link_url;
    }

    public int getShow_icon() {
        return show_icon;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getPic_url() {
        return pic_url;
    }
}
