/*
 * Result with a numeric code, a message and a data part whose list holds ActivityInfo entries;
 * neither data nor the list is initialised here, so either can be null.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class ActivitiesResult {
    private int code;
    private ActivitiesResult.ActivitesData data;
    private String message;

    public int getCode() {
        return code;
    }

    public ActivitiesResult.ActivitesData getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class ActivitesData {
        private List<ActivityInfo> list;

        public List<ActivityInfo> getList() {
            return list;
        }
    }
}
