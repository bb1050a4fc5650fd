/*
 * Envelope whose data holds a single userFamily and a familyList, both built from FamilyHallInfo.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FamilyHallResultInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * userFamily and familyList share the FamilyHallInfo type, and either one is null when
         * absent.
         */
        private FamilyHallInfo userFamily;
        private List<FamilyHallInfo> familyList;

        public FamilyHallInfo getUserFamily() {
            return userFamily;
        }

        public List<FamilyHallInfo> getFamilyList() {
            return familyList;
        }
    }
}
