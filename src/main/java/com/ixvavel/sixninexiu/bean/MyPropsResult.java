/*
 * Response wrapper with a code, a message and a DataBean that keeps MyProps entries in three
 * separate lists: carlist, viplist and giftlist.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MyPropsResult {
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

    /**
     * All three lists share the MyProps type, so which list an entry came from is known only from
     * the getter used.
     */
    public static class DataBean {
        private List<MyProps> carlist;
        private List<MyProps> viplist;
        private List<MyProps> giftlist;

        public List<MyProps> getCarlist() {
            return carlist;
        }

        public List<MyProps> getViplist() {
            return viplist;
        }

        public List<MyProps> getGiftlist() {
            return giftlist;
        }
    }
}
