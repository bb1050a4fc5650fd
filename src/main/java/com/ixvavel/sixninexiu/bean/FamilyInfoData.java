/*
 * Read-only family data with fname, fdesc, fnotic, fbackground, id, fbadge and anchornum, all kept
 * as Strings.
 */
package com.ixvavel.sixninexiu.bean;

public class FamilyInfoData {
    private String fname;
    private String fdesc;
    private String fnotic;
    private String fbackground;
    private String id;
    private String fbadge;
    /**
     * anchornum is a String here but an int in Family and FamilyHallInfo, so copying it across
     * needs Integer.parseInt, which throws on null or non-digit text.
     */
    private String anchornum;

    public String getFname() {
        return fname;
    }

    public String getFdesc() {
        return fdesc;
    }

    public String getFnotic() {
        return fnotic;
    }

    public String getFbackground() {
        return fbackground;
    }

    public String getId() {
        return id;
    }

    public String getFbadge() {
        return fbadge;
    }

    public String getAnchornum() {
        return anchornum;
    }
}
