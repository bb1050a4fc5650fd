package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.GuardEntity;

import java.util.Comparator;

/**
 * Orders of guard lists. Online guards (online 1) come before offline ones (2).
 */
public class GuardComparators {

	/** room audience guard tab: online first, then the higher guard level */
	private static final Comparator<GuardEntity> BY_ONLINE_LEVEL = new Comparator<GuardEntity>() {
		@Override
		public int compare(GuardEntity a, GuardEntity b) {
			int c = compareAsc(online(a), online(b));
			if (c != 0) return c;
			return compareAsc(num(b.getLevel()), num(a.getLevel()));
		}
	};

	/** guard list: online first, then the higher guard type (gid), then the higher level */
	private static final Comparator<GuardEntity> BY_ONLINE_TYPE_LEVEL = new Comparator<GuardEntity>() {
		@Override
		public int compare(GuardEntity a, GuardEntity b) {
			int c = compareAsc(online(a), online(b));
			if (c != 0) return c;
			c = compareAsc(num(b.getGid()), num(a.getGid()));
			if (c != 0) return c;
			return compareAsc(num(b.getLevel()), num(a.getLevel()));
		}
	};

	public static Comparator<GuardEntity> getComparator() {
		return BY_ONLINE_LEVEL;
	}

	public static Comparator<GuardEntity> getGuardComparator() {
		return BY_ONLINE_TYPE_LEVEL;
	}

	/** 1 online, anything else after it */
	private static int online(GuardEntity g) {
		return g.getOnline() == 1 ? 0 : 1;
	}

	private static long num(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int compareAsc(long x, long y) {
		return x < y ? -1 : (x == y ? 0 : 1);
	}
}
