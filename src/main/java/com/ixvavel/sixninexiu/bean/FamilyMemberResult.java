/*
 * Wraps one FamilyData object, returned unchanged by getData.
 */
package com.ixvavel.sixninexiu.bean;

public class FamilyMemberResult {
    private FamilyData data;

    public FamilyData getData() {
        return data;
    }
}
