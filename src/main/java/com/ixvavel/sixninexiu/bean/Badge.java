/*
 * Serializable badge with an id and a url, both read-only here.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class Badge implements Serializable {
    private String url;
    private String id;

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }
}
