/*
 * Holder for isMic, is_pk and a list of PKAnchorResult, with plain accessors; is_pk and pkresult
 * are also public.
 */
package com.ixvavel.sixninexiu.bean;

import java.util.List;

public class PKResult {

    private int isMic = 0;

    public int is_pk;

    public List<PKAnchorResult> pkresult;

    public int getIsMic() {
        return isMic;
    }

    public void setIsMic(int isMic) {
        this.isMic = isMic;
    }

    public int getIs_pk() {
        return is_pk;
    }

    public void setIs_pk(int is_pk) {
        this.is_pk = is_pk;
    }

    public List<PKAnchorResult> getPkresult() {
        return pkresult;
    }

    public void setPkresult(List<PKAnchorResult> pkresult) {
        this.pkresult = pkresult;
    }
}
