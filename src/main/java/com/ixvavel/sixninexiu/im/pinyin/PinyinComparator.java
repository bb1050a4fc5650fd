/*
 * Supplies one lazily created shared comparator that orders Friend objects by the string returned
 * from getFirst_case().
 */
package com.ixvavel.sixninexiu.im.pinyin;

import com.ixvavel.sixninexiu.im.db.Friend;

import java.util.Comparator;

/**
 * 按拼音首字母比较好友，"@" 排在最前，"#" 排在最后
 */
public class PinyinComparator implements Comparator<Friend> {
	public static PinyinComparator instance;

	public static PinyinComparator getInstance() {
		if (instance == null) {
			instance = new PinyinComparator();
		}
		return instance;
	}

	@Override
	public int compare(Friend arg0, Friend arg1) {

		// Checked before the "@" and "#" tests so that two "@" keys, or two "#" keys, compare as 0
		// instead of -1.
		if (arg0.getFirst_case().equals(arg1.getFirst_case())) {
			return 0;
		} else if (arg0.getFirst_case().equals("@")
				|| arg1.getFirst_case().equals("#")) {
			return -1;
		} else if (arg0.getFirst_case().equals("#")
				|| arg1.getFirst_case().equals("@")) {
			return 1;
		} else {
			// Code-unit order, so "B" vs "D" gives -2 and uppercase precedes lowercase.
			return arg0.getFirst_case().compareTo(arg1.getFirst_case());
		}

	}

}
