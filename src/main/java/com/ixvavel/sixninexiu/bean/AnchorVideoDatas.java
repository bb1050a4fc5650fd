/*
 * Response whose data block wraps a list of AnchorVideo; either level may be null when absent.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class AnchorVideoDatas {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<AnchorVideo> video;

        public List<AnchorVideo> getVideo() {
            return video;
        }
    }
}
