package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps three Nobel lists under a public DataBean. Any of the lists, or data itself, may be null.
 */
public class NobelInfo {
    public DataBean data;

    public static class DataBean {
        public List<Nobel> guardlist;
        public List<Nobel> nbuytimelist;
        public List<Nobel> hbuytimelist;
    }
}
