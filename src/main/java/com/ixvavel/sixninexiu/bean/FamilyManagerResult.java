/*
 * Holds a list of FamilyManagerAuditData entries, returned as-is by getData.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FamilyManagerResult {
    private List<FamilyManagerAuditData> data;

    public List<FamilyManagerAuditData> getData() {
        return data;
    }
}
