/*
 * Mutable, serializable record of micNickname, micUid, micRid and isFollow, each with a getter and
 * a setter.
 */
package com.ixvavel.sixninexiu.bean;

import java.io.Serializable;

public class VoiceMicInfo implements Serializable {
    private String micNickname;
    /**
     * micUid and micRid are ints here, while UserBase keeps uid as a long.
     */
    private int micUid;
    private int micRid;
    private int isFollow;

    public String getMicNickname() {
        return micNickname;
    }

    public void setMicNickname(String micNickname) {
        this.micNickname = micNickname;
    }

    public int getMicUid() {
        return micUid;
    }

    public void setMicUid(int micUid) {
        this.micUid = micUid;
    }

    public int getMicRid() {
        return micRid;
    }

    public void setMicRid(int micRid) {
        this.micRid = micRid;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
