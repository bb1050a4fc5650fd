/*
 * Response whose data block holds ranklist, a list of AnchorVideoHot entries.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorVideoHotDatas {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AnchorVideoHot> ranklist;

        public List<AnchorVideoHot> getRanklist() {
            return ranklist;
        }
    }
}
