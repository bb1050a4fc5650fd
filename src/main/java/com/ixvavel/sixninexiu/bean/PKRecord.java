package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Holds a code and, unlike the DataBean wrappers in this package, a list of PkRecordInfo placed
 * directly in data.
 */
public class PKRecord {
    private List<PKRecord.PkRecordInfo> data;
    private int code;

    public List<PKRecord.PkRecordInfo> getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * One PK record. pkresult, pktime and length are Strings. pkuid lists the participants, each
     * carrying only an avatar.
     */
    public static class PkRecordInfo {
        private String pkresult;
        private String pktime;
        private String length;
        private List<PKRecord.PkRecordInfo.PkuidBean> pkuid;

        public String getPkresult() {
            return pkresult;
        }

        public String getPktime() {
            return pktime;
        }

        public String getLength() {
            return length;
        }

        public List<PKRecord.PkRecordInfo.PkuidBean> getPkuid() {
            return pkuid;
        }

        /**
         * Participant entry holding only headimage. Any other identity field must come from
         * another bean.
         */
        public static class PkuidBean {
            private String headimage;

            public String getHeadimage() {
                return headimage;
            }
        }
    }
}
