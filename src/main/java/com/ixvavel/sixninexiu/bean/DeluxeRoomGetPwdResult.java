/*
 * Envelope whose data holds one password String, returned as stored and null when absent.
 */
package com.ixvavel.sixninexiu.bean;

public class DeluxeRoomGetPwdResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String password;

        public String getPassword() {
            return password;
        }
    }
}
