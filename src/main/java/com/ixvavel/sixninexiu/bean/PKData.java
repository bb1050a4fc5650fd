/*
 * Holder for isMic, type, is_pk, remaintime and a list of PKAnchorInfo, with plain accessors.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class PKData {


    private int isMic = 0;

    private int type;

    /**
     * is_pk and user are public, so code can read or write them directly as well as through their
     * accessors.
     */
    public int is_pk;

    private int remaintime;

    public List<PKAnchorInfo> user;

    public int getIsMic() {
        return isMic;
    }

    public void setIsMic(int isMic) {
        this.isMic = isMic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIs_pk() {
        return is_pk;
    }

    public void setIs_pk(int is_pk) {
        this.is_pk = is_pk;
    }

    public int getRemaintime() {
        return remaintime;
    }

    public void setRemaintime(int remaintime) {
        this.remaintime = remaintime;
    }

    public List<PKAnchorInfo> getUser() {
        return user;
    }

    public void setUser(List<PKAnchorInfo> user) {
        this.user = user;
    }
}
