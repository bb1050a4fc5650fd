/*
 * Serializable holder of a message text and a gid string, each with a getter and a setter; both
 * stay null until set.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class ZodiacGiftInfo implements Serializable {
    private String message;
    private String gid;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
