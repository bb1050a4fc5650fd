/*
 * Response wrapper with a numeric code, a message and a DataBean whose timelist holds TimePeriod
 * entries; nothing here assigns them, so they stay null until filled.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class TimePeriodResult {
    private int code;
    private DataBean data;
    private String message;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private List<TimePeriod> timelist;

        public List<TimePeriod> getTimelist() {
            return timelist;
        }
    }
}
