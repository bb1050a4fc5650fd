package com.ixvavel.sixninexiu.bean;

/**
 * Wraps a code with a DataBean whose only value is the integer status.
 */
public class PKStatusInfo {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int status;

        public int getStatus() {
            return status;
        }
    }
}
