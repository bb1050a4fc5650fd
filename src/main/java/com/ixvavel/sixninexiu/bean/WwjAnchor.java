/*
 * Read-only serializable entry of the WwjAnchorResp list: image, rid, name and userCount as text,
 * plus an int status.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class WwjAnchor implements Serializable {
    private String image;
    private String rid;
    private String name;
    private String userCount;
    private int status;

    public String getImage() {
        return image;
    }

    public String getRid() {
        return rid;
    }

    public String getName() {
        return name;
    }

    public String getUserCount() {
        return userCount;
    }

    public int getStatus() {
        return status;
    }
}
