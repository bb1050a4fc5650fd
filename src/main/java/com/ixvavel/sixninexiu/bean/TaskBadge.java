/*
 * Read-only serializable record of one task badge, with a url, a description, sur_time text and an
 * int status; UserBase holds a list of these.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class TaskBadge implements Serializable {
    private String url;
    private String desc;
    private String sur_time;
    private int status;

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }

    public String getSur_time() {
        return sur_time;
    }

    public int getStatus() {
        return status;
    }
}
