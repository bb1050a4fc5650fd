/*
 * Mutable state for a family audit dialog, with dotStatus, fontStatus and isClick as ints that
 * read 0 until set, and setGrade as a String.
 */
package com.ixvavel.sixninexiu.bean;

public class FamilyAuditDialogBean {
    private int dotStatus;
    private int fontStatus;
    private int isClick;
    /**
     * Because the field is named setGrade, its accessors are getSetGrade and setSetGrade, and the
     * bean property name stays setGrade.
     */
    private String setGrade;

    public int getDotStatus() {
        return dotStatus;
    }

    public void setDotStatus(int dotStatus) {
        this.dotStatus = dotStatus;
    }

    public int getFontStatus() {
        return fontStatus;
    }

    public void setFontStatus(int fontStatus) {
        this.fontStatus = fontStatus;
    }

    public int getIsClick() {
        return isClick;
    }

    public void setIsClick(int isClick) {
        this.isClick = isClick;
    }

    public String getSetGrade() {
        return setGrade;
    }

    public void setSetGrade(String setGrade) {
        this.setGrade = setGrade;
    }
}
