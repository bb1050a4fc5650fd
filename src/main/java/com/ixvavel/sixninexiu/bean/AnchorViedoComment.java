/*
 * One video comment with nickname, tonickname, head image, text, times and two identifiers.
 */
package com.ixvavel.sixninexiu.bean;

public class AnchorViedoComment {
    private String nickname;
    private String tonickname;
    private String headimage;
    private String content;
    private String times;
    /**
     * id is a string while uid is a long, so the comment id and the user id use different types.
     */
    private String id;
    private long uid;

    public String getNickname() {
        return nickname;
    }

    public String getTonickname() {
        return tonickname;
    }

    public String getHeadimage() {
        return headimage;
    }

    public String getContent() {
        return content;
    }

    public String getTimes() {
        return times;
    }

    public String getId() {
        return id;
    }

    public long getUid() {
        return uid;
    }
}
