/*
 * Groups the values of one DeluxePK record: pktype, limit, an on_off String, a giftId and five
 * lists of entry types. Only getters exist, so the fields can be filled only through reflection.
 * Each list getter returns the stored reference, which is null when the list was never filled.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DeluxePKDateInfo {
    private int pktype;
    private int limit;
    private String on_off;
    private List<DeluxePKRankAnchor> rankAnchor;
    private String giftId;
    private List<DeluxePKGrandPkAnchor> grandPkAnchor;
    /**
     * rankLimitAnchor uses the same DeluxePKRankAnchor type as rankAnchor, so rows in both lists
     * have the same fields.
     */
    private List<DeluxePKRankAnchor> rankLimitAnchor;
    private List<DeluxePKRankFamily> familyRank;
    private List<DeluxePKGrandPkFamily> grandPkFamily;

    public int getPktype() {
        return pktype;
    }

    public int getLimit() {
        return limit;
    }

    public String getOn_off() {
        return on_off;
    }

    public List<DeluxePKRankAnchor> getRankAnchor() {
        return rankAnchor;
    }

    public String getGiftId() {
        return giftId;
    }

    public List<DeluxePKGrandPkAnchor> getGrandPkAnchor() {
        return grandPkAnchor;
    }

    public List<DeluxePKRankAnchor> getRankLimitAnchor() {
        return rankLimitAnchor;
    }

    public List<DeluxePKRankFamily> getFamilyRank() {
        return familyRank;
    }

    public List<DeluxePKGrandPkFamily> getGrandPkFamily() {
        return grandPkFamily;
    }
}
