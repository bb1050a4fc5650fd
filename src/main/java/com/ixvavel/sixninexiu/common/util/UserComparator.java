package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.Comparator;

/**
 * Order of the room audience: the server's weight first, then VIP, guard and wealth (all highest
 * first); equal users stay by uid.
 */
public class UserComparator implements Comparator<UserBase> {

	private static final UserComparator INSTANCE = new UserComparator();

	public static UserComparator getInstance() {
		return INSTANCE;
	}

	@Override
	public int compare(UserBase a, UserBase b) {
		if (a == b) return 0;
		if (a == null) return 1;
		if (b == null) return -1;
		int c = compareDesc(a.getWeight(), b.getWeight());
		if (c != 0) return c;
		c = compareDesc(a.getVipId(), b.getVipId());
		if (c != 0) return c;
		c = compareDesc(a.getGuardId(), b.getGuardId());
		if (c != 0) return c;
		c = compareDesc(a.getWealth(), b.getWealth());
		if (c != 0) return c;
		return a.getUid() < b.getUid() ? -1 : (a.getUid() == b.getUid() ? 0 : 1);
	}

	private static int compareDesc(long x, long y) {
		return x > y ? -1 : (x == y ? 0 : 1);
	}
}
