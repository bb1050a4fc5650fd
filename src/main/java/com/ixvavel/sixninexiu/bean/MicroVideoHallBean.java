/*
 * Holds a list of Videos together with an int code and a message, all exposed through getters
 * only.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MicroVideoHallBean {
    private List<Videos> data;
    private int code;
    private String message;

    public List<Videos> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
