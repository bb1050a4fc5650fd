package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Wraps a code and a DataBean that holds a list of PK entries.
 */
public class PKListBean {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        /**
         * May be null, since nothing in this class initialises it.
         */
        private List<PklistBean> pklist;

        public List<PklistBean> getPklist() {
            return pklist;
        }

        /**
         * One PK entry. type is an int, while the nickname, duration, time and id are all Strings,
         * so durations and times must be parsed before any arithmetic.
         */
        public static class PklistBean {
            private int type;
            private String srcnickname;
            private String duration;
            private String pktime;
            private String pkid;

            public int getType() {
                return type;
            }

            public String getSrcnickname() {
                return srcnickname;
            }

            public String getDuration() {
                return duration;
            }

            public String getPktime() {
                return pktime;
            }

            public String getPkid() {
                return pkid;
            }
        }
    }
}
