/*
 * Describes one posted item: the poster in a nested InfoBean, the text content, a list of photos,
 * a short list of comments, the counters upnum, replynum and fanscount, the flags ispraise,
 * isfollow and isplay, and roomType and rid. Only upnum, replynum, ispraise, isfollow and
 * fanscount have setters, so these are the values a caller can update in place, while all others
 * stay as filled. The class, InfoBean, DynamicPhotoInfo and DynamicCommentSimple all implement
 * Serializable, so a whole item can pass through Java serialization as long as the List
 * implementations can too.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding or
 * removing a field therefore makes copies serialized earlier unreadable.
 */
public class Dynamic implements Serializable {
    private List<DynamicPhotoInfo> photo;
    private InfoBean info;
    private long dynamicid;
    private int upnum;
    private List<DynamicCommentSimple> comment;
    private String content;
    private int replynum;
    private int type;
    private int ispraise;
    private int isfollow;
    private long addtime;
    private int fanscount;
    private int isplay;
    private String roomType;
    private String rid;

    public List<DynamicPhotoInfo> getPhoto() {
        return photo;
    }

    public InfoBean getInfo() {
        return info;
    }

    public long getDynamicid() {
        return dynamicid;
    }

    public int getUpnum() {
        return upnum;
    }

    public void setUpnum(int upnum) {
        this.upnum = upnum;
    }

    public List<DynamicCommentSimple> getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public int getReplynum() {
        return replynum;
    }

    public void setReplynum(int replynum) {
        this.replynum = replynum;
    }

    public int getType() {
        return type;
    }

    public int getIspraise() {
        return ispraise;
    }

    public void setIspraise(int ispraise) {
        this.ispraise = ispraise;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public long getAddtime() {
        return addtime;
    }

    public int getFanscount() {
        return fanscount;
    }

    public void setFanscount(int fanscount) {
        this.fanscount = fanscount;
    }

    public int getIsplay() {
        return isplay;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getRid() {
        return rid;
    }

    public static class InfoBean implements Serializable {
        private String uid;
        private String headimage;
        private String nickname;
        private String creditLevel;

        public String getUid() {
            return uid;
        }

        public String getHeadimage() {
            return headimage;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCreditLevel() {
            return creditLevel;
        }
    }
}
