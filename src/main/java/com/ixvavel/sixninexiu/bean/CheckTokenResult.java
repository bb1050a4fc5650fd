/*
 * Response whose data block holds a single token string; either level may be null.
 */
package com.ixvavel.sixninexiu.bean;

public class CheckTokenResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}
