package com.ixvavel.sixninexiu.bean;

/**
 * One entry of a video's hot ranking, holding a head image, nickname, score and wealth level, all
 * as strings.
 */
public class AnchorVideoHot {
    private String headimage;
    private String nickname;
    private String score;
    private String wealthlevel;

    public String getHeadimage() {
        return headimage;
    }

    public String getNickname() {
        return nickname;
    }

    public String getScore() {
        return score;
    }

    public String getWealthlevel() {
        return wealthlevel;
    }
}
