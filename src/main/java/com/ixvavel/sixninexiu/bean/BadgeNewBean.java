/*
 * Serializable badge with id, name, status and url. These fields can be set here but have no
 * getters, so their values leave the object only through serialization or reflection.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class BadgeNewBean implements Serializable {
    private String id;
    private String name;
    private int status;
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
