package com.ixvavel.sixninexiu.im.pinyin;

/**
 * A group entry of the contact list, sorted by its index letter (GroupPinyinComparator).
 */
public class Group {
    private String letters;

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }
}
