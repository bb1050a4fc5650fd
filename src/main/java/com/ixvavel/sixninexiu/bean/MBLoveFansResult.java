/*
 * Groups a UserBean (score, nextScore, isLove and rank strings), an AnchorBean (fans,
 * headimage120, groupnick, rank, nickname) and a love_rank list of UserBase. The nested classes
 * are static, so each can be built on its own.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class MBLoveFansResult {
    private UserBean user;
    private AnchorBean anchor;
    private List<UserBase> love_rank;

    public UserBean getUser() {
        return user;
    }

    public AnchorBean getAnchor() {
        return anchor;
    }

    public List<UserBase> getLove_rank() {
        return love_rank;
    }

    /**
     * rank_num, loginNum, multiple and loveLevel are Strings, while score and nextScore are ints,
     * so their gap can be computed directly: score 30 and nextScore 50 leave 20.
     */
    public static class UserBean {
        private int score;
        private int nextScore;
        private int isLove;
        private String rank_num;
        private String loginNum;
        private String multiple;
        private String loveLevel;

        public int getScore() {
            return score;
        }

        public int getNextScore() {
            return nextScore;
        }

        public int getIsLove() {
            return isLove;
        }

        /**
         * isLove is the only UserBean field with a setter, so callers can update it in place.
         */
        public void setIsLove(int isLove) {
            this.isLove = isLove;
        }

        public String getRank_num() {
            return rank_num;
        }

        public String getLoginNum() {
            return loginNum;
        }

        public String getMultiple() {
            return multiple;
        }

        public String getLoveLevel() {
            return loveLevel;
        }
    }

    public static class AnchorBean {
        private String fans;
        private String headimage120;
        private String groupnick;
        private String rank;
        private String nickname;

        public String getFans() {
            return fans;
        }

        public String getHeadimage120() {
            return headimage120;
        }

        public String getGroupnick() {
            return groupnick;
        }

        public String getRank() {
            return rank;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
