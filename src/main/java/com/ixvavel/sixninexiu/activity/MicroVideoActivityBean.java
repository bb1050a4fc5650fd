/*
 * Read-only holder of a reply's code and its data: actitle, bannerurl and desc, each exposed only
 * by a getter; nothing here sets them.
 */
package com.ixvavel.sixninexiu.activity;

public class MicroVideoActivityBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String actitle;
        private String bannerurl;
        private String desc;

        public String getActitle() {
            return actitle;
        }

        public String getBannerurl() {
            return bannerurl;
        }

        public String getDesc() {
            return desc;
        }
    }
}
