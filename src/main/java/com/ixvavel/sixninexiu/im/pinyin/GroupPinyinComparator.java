/*
 * Orders Group objects by their getLetters() string: equal strings tie, "@" sorts ahead of every
 * other value, "#" sorts after every other value, and all remaining values fall back to
 * String.compareTo; getInstance creates one shared comparator on its first call.
 */
package com.ixvavel.sixninexiu.im.pinyin;

import java.util.Comparator;

public class GroupPinyinComparator implements Comparator<Group> {
    public static GroupPinyinComparator instance;

    public static GroupPinyinComparator getInstance() {
        if (instance == null) {
            instance = new GroupPinyinComparator();
        }
        return instance;
    }

    @Override
    public int compare(Group o1, Group o2) {
        if (o1.getLetters().equals(o2.getLetters())) {
            return 0;
        } else if (o1.getLetters().equals("@")
                || o2.getLetters().equals("#")) {
            return -1;
        } else if (o1.getLetters().equals("#")
                || o2.getLetters().equals("@")) {
            return 1;
        } else {
            // Plain code-unit order, so "A" vs "C" returns 'A' - 'C' = -2 and any uppercase letter
            // precedes any lowercase one.
            return o1.getLetters().compareTo(o2.getLetters());
        }
    }

}
