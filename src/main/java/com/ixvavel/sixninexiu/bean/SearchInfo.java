package com.ixvavel.sixninexiu.bean;

import java.util.List;

/**
 * Holds a search result: an int count and two AnchorInfo lists, list and recommend. count is
 * stored separately, so it need not equal list.size().
 */
public class SearchInfo {
    private int count;
    private List<AnchorInfo> list;
    private List<AnchorInfo> recommend;

    public int getCount() {
        return count;
    }

    public List<AnchorInfo> getList() {
        return list;
    }

    public List<AnchorInfo> getRecommend() {
        return recommend;
    }
}
