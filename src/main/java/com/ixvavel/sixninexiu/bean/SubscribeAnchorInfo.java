package com.ixvavel.sixninexiu.bean;

/**
 * Describes one followed anchor. followuid, nickname, status, creditlevel, headimage and rid have
 * both getters and setters. is_love and roomType can only be read, and usercount can only be set.
 */
public class SubscribeAnchorInfo {
    private String followuid;
    private String nickname;
    /**
     * An int, unlike the String fields around it, so callers compare it numerically.
     */
    private int is_love;
    private String status;
    private String creditlevel;
    private String headimage;
    /**
     * Kept as a String here, whereas PKAnchorResult holds rid as a long, so matching the two
     * requires a conversion.
     */
    private String rid;
    private String usercount;
    private String roomType;

    public String getFollowuid() {
        return followuid;
    }

    public void setFollowuid(String followuid) {
        this.followuid = followuid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getIs_love() {
        return is_love;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreditlevel() {
        return creditlevel;
    }

    public void setCreditlevel(String creditlevel) {
        this.creditlevel = creditlevel;
    }

    public String getHeadimage() {
        return headimage;
    }

    public void setHeadimage(String headimage) {
        this.headimage = headimage;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setUsercount(String usercount) {
        this.usercount = usercount;
    }

    public String getRoomType() {
        return roomType;
    }
}
