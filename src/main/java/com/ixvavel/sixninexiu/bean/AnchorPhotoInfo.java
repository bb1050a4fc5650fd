package com.ixvavel.sixninexiu.bean;

/**
 * One photo entry with an id and a thumbnail address.
 */
public class AnchorPhotoInfo {
    private long id;
    /**
     * select is the only mutable field; it starts false and changes through setSelect.
     */
    private boolean select;
    private String photothumburl;

    public long getId() {
        return id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getPhotothumburl() {
        return photothumburl;
    }
}
