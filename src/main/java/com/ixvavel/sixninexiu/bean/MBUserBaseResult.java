/*
 * Pairs an int code with a DataBean holding two separate UserBase lists, user and manager. Nothing
 * here links the two lists or removes duplicates between them.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MBUserBaseResult {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        private List<UserBase> user;
        private List<UserBase> manager;

        public List<UserBase> getUser() {
            return user;
        }

        public List<UserBase> getManager() {
            return manager;
        }
    }
}
