/*
 * Read-only pair of a time string and an int status.
 */
package com.ixvavel.sixninexiu.bean;

public class TimePeriod {
    private String time;
    private int status;

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
