/*
 * Response wrapper with a code, a message and a DataBean that groups AnchorInfo lists under
 * fourteen separate keys. These run from room666 and room999 through excelRecommend, recommend and
 * newRecommend, the pkAnchor and pkShow lists, and category lists such as sing and dance. Each
 * list is read through its own getter, and nothing here merges or checks them against each other.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.ArrayList;
import java.util.List;

public class MoreTypeResultInfo {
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
     * Every list starts null and stays null unless assigned from outside, since the class has no
     * setters or constructor.
     */
    public static class DataBean {
        private List<AnchorInfo> room666;
        private List<AnchorInfo> room999;
        private List<AnchorInfo> excelRecommend;
        private List<AnchorInfo> recommend;
        private List<AnchorInfo> newRecommend;
        private List<AnchorInfo> pkAnchor;
        private List<AnchorInfo> pkShow;
        /**
         * hot alone is declared as ArrayList rather than List, so getHot hands back the concrete
         * type, and anything assigned to it must be an ArrayList.
         */
        private ArrayList<AnchorInfo> hot;
        private List<AnchorInfo> sound;
        private List<AnchorInfo> sing;
        private List<AnchorInfo> dance;
        private List<AnchorInfo> chat;
        private List<AnchorInfo> feature;
        private List<AnchorInfo> instrument;

        public List<AnchorInfo> getRoom666() {
            return room666;
        }

        public List<AnchorInfo> getRoom999() {
            return room999;
        }

        public List<AnchorInfo> getExcelRecommend() {
            return excelRecommend;
        }

        public List<AnchorInfo> getRecommend() {
            return recommend;
        }

        public List<AnchorInfo> getNewRecommend() {
            return newRecommend;
        }

        public List<AnchorInfo> getPkAnchor() {
            return pkAnchor;
        }

        public List<AnchorInfo> getPkShow() {
            return pkShow;
        }

        public ArrayList<AnchorInfo> getHot() {
            return hot;
        }

        public List<AnchorInfo> getSound() {
            return sound;
        }

        public List<AnchorInfo> getSing() {
            return sing;
        }

        public List<AnchorInfo> getDance() {
            return dance;
        }

        public List<AnchorInfo> getChat() {
            return chat;
        }

        public List<AnchorInfo> getFeature() {
            return feature;
        }

        public List<AnchorInfo> getInstrument() {
            return instrument;
        }
    }
}
