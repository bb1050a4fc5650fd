/*
 * One advert entry held as strings: an id, title, link URL, picture URL and description. Title,
 * link and picture can be both read and written, the id only written and the description only read
 * through the accessors shown.
 */
package com.ixvavel.sixninexiu.bean;

public class AdvertiseInfo {
    private String id;
    private String focus_title;
    private String focus_link_url;
    private String focus_pic_url;
    private String focus_desc;

    public void setId(String id) {
        this.id = id;
    }

    public String getFocus_title() {
        return focus_title;
    }

    public void setFocus_title(String focus_title) {
        this.focus_title = focus_title;
    }

    public String getFocus_link_url() {
        return focus_link_url;
    }

    public void setFocus_link_url(String focus_link_url) {
        this.focus_link_url = focus_link_url;
    }

    public String getFocus_pic_url() {
        return focus_pic_url;
    }

    public void setFocus_pic_url(String focus_pic_url) {
        this.focus_pic_url = focus_pic_url;
    }

    public String getFocus_desc() {
        return focus_desc;
    }
}
