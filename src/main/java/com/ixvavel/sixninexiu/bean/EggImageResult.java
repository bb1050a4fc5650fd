/*
 * Holds three read-only Strings, eggpatha, eggpathb and eggpathc, each returned as stored or null.
 */
package com.ixvavel.sixninexiu.bean;

public class EggImageResult {
    private String eggpatha;
    private String eggpathb;
    private String eggpathc;

    public String getEggpatha() {
        return eggpatha;
    }

    public String getEggpathb() {
        return eggpathb;
    }

    public String getEggpathc() {
        return eggpathc;
    }
}
