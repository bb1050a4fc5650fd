package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

/**
 * Holds red packet values: a downtime int, a String key, a count and a status. The class is
 * Serializable, and since its fields are only ints and a String, instances can be written with
 * Java serialization.
 */
public class RedPacket implements Serializable {
    /**
     * Stored as an int. Every field has a setter, so a countdown can be decremented in place.
     */
    private int redbag_downtime;
    private String redbag_key;
    private int redbag_count;
    private int redbag_status;

    public int getRedbag_downtime() {
        return redbag_downtime;
    }

    public void setRedbag_downtime(int redbag_downtime) {
        this.redbag_downtime = redbag_downtime;
    }

    public String getRedbag_key() {
        return redbag_key;
    }

    public void setRedbag_key(String redbag_key) {
        this.redbag_key = redbag_key;
    }

    public int getRedbag_count() {
        return redbag_count;
    }

    public void setRedbag_count(int redbag_count) {
        this.redbag_count = redbag_count;
    }

    public void setRedbag_status(int redbag_status) {
        this.redbag_status = redbag_status;
    }
}
