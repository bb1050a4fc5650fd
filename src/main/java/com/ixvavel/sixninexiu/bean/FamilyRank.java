/*
 * Wraps a single FamilyRankData, which holds the day, week, month and all Family lists.
 */
package com.ixvavel.sixninexiu.bean;

public class FamilyRank {
    private FamilyRankData data;

    public FamilyRankData getData() {
        return data;
    }
}
