/*
 * Envelope of code, message and a list of Dynamic items, where getData returns the stored list, so
 * changes made through that list change this object.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DynamicResultInfo {
    private List<Dynamic> data;
    private int code;
    private String message;

    public List<Dynamic> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
