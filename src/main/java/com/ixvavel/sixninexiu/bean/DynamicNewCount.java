/*
 * Envelope of code, message and a DataBean that holds count.
 */
package com.ixvavel.sixninexiu.bean;

public class DynamicNewCount {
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
        /**
         * count is a String, so testing it for zero or doing arithmetic on it needs
         * Integer.parseInt, which throws on null or non-digit text.
         */
        private String count;

        public String getCount() {
            return count;
        }
    }
}
