/*
 * One history record with a time text, an outer id and name, an inner id and name, and a win id
 * and name, each with a getter and a setter.
 */
package com.ixvavel.sixninexiu.bean;

public class ZodiacHistoryItem {
    private int outer_id;
    private String time;
    private String outer_name;
    private int inner_id;
    private String inner_name;
    /**
     * The win id is a String while outer_id and inner_id are ints, so matching it against them
     * needs a conversion such as String.valueOf(outer_id).
     */
    private String winId;
    private String winName;

    public int getOuter_id() {
        return outer_id;
    }

    public void setOuter_id(int outer_id) {
        this.outer_id = outer_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOuter_name() {
        return outer_name;
    }

    public void setOuter_name(String outer_name) {
        this.outer_name = outer_name;
    }

    public int getInner_id() {
        return inner_id;
    }

    public void setInner_id(int inner_id) {
        this.inner_id = inner_id;
    }

    public String getInner_name() {
        return inner_name;
    }

    public void setInner_name(String inner_name) {
        this.inner_name = inner_name;
    }

    public String getWinId() {
        return winId;
    }

    public void setWinId(String winId) {
        this.winId = winId;
    }

    public String getWinName() {
        return winName;
    }

    public void setWinName(String winName) {
        this.winName = winName;
    }
}
