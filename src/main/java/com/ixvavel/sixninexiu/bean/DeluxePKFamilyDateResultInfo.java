/*
 * Envelope whose data holds a single list named grandPkFamilyAnchor.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class DeluxePKFamilyDateResultInfo {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The list holds DeluxePKGrandPkAnchor entries, the same type DeluxePKDateInfo uses for
         * grandPkAnchor.
         */
        private List<DeluxePKGrandPkAnchor> grandPkFamilyAnchor;

        public List<DeluxePKGrandPkAnchor> getGrandPkFamilyAnchor() {
            return grandPkFamilyAnchor;
        }
    }
}
