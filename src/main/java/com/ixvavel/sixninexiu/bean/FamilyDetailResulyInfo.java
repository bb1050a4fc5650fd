/*
 * Carries a family detail reply: a code plus a DataBean that joins a FamilyInfoData, a
 * UserFamilyDataInfoData, the leader's wealth, nickname and headimage in LeaderInfoBean, two lists
 * of Strings and an isApply String.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class FamilyDetailResulyInfo {
    private DataBean data;
    private int code;

    public DataBean getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public static class DataBean {
        /**
         * anchorList and memberList hold plain Strings, not objects. Their getters return the
         * stored lists, so changing a returned list changes this bean, and both are null when
         * absent.
         */
        private List<String> anchorList;
        private List<String> memberList;
        /**
         * isApply is text, so checks on it must use equals and not ==, because two equal Strings
         * need not be the same object.
         */
        private String isApply;
        private UserFamilyDataInfoData userFamilyinfo;
        private FamilyInfoData familyInfo;
        private LeaderInfoBean leaderInfo;

        public List<String> getAnchorList() {
            return anchorList;
        }

        public List<String> getMemberList() {
            return memberList;
        }

        public String getIsApply() {
            return isApply;
        }

        public UserFamilyDataInfoData getUserFamilyinfo() {
            return userFamilyinfo;
        }

        public FamilyInfoData getFamilyInfo() {
            return familyInfo;
        }

        public LeaderInfoBean getLeaderInfo() {
            return leaderInfo;
        }

        public static class LeaderInfoBean {
            private String wealth;
            private String nickname;
            private String headimage;

            public String getWealth() {
                return wealth;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadimage() {
                return headimage;
            }
        }
    }
}
