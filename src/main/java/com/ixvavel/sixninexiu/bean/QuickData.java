package com.ixvavel.sixninexiu.bean;

import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class QuickData implements Comparable<QuickData> {
    private String pinyin;
    private String name;

    public QuickData(String name) {
        this.name = name;
        // The index bar and the section headers use the upper-case initial (pinyin initial for Chinese).
        this.pinyin = CommonUtils.getFirstCase(name);
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getName() {
        return name;
    }

    /**
     * Cities sort by their initial letter, then by name.
     */
    @Override
    public int compareTo(QuickData other) {
        int c = pinyin.compareTo(other.pinyin);
        if (c != 0) {
            return c;
        }
        return name.compareTo(other.name);
    }
}
