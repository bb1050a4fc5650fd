/*
 * Response wrapper with an int code and a message, whose DataBean holds a single list of UserBase
 * under the name day and nothing else.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MBRankResultInfo {
    private DataBean data;
    private int code;
    private String message;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public static class DataBean {
        private List<UserBase> day;

        public List<UserBase> getDay() {
            return day;
        }
    }
}
