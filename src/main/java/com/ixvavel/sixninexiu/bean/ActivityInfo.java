/*
 * One activity entry with a state number, a picture, a title and a link, all readable through
 * getters only.
 */
package com.ixvavel.sixninexiu.bean;

public class ActivityInfo {
    private int state;
    private String pic;
    private String title;
    private String url;

    public int getState() {
        return state;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
