package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the stand-in lists a room shows before (or beside) the real ones: the robot viewers the
 * chat server counts (robotoffset of the join reply) and the empty badge row of an unnamed user.
 * Robot viewers have uids below 10000000, the range the room screens treat as robots.
 */
public class BadgeListBuilder {

	/** avatar width of one viewer in the viewer row, in dp */
	private static final int VIEWER_WIDTH_DP = 40;
	private static final int MAX_ROBOTS = 200;

	/** badge urls of a user without a profile: none */
	public List<String> build() {
		return new ArrayList<String>();
	}

	/** as many robot viewers as fit in a row of the given width (px) */
	public List<UserBase> build(int width) {
		int each = ZalvoTiaApplication.applicationContext == null ? VIEWER_WIDTH_DP
				: CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, VIEWER_WIDTH_DP);
		int count = each <= 0 ? 0 : width / each;
		return buildRobotUsers(count);
	}

	/** count robot viewers, uid 1..count, lowest wealth level */
	public ArrayList<UserBase> buildRobotUsers(int count) {
		ArrayList<UserBase> users = new ArrayList<UserBase>();
		int n = Math.max(0, Math.min(count, MAX_ROBOTS));
		for (int i = 1; i <= n; i++) {
			UserBase user = new UserBase(i, "游客" + (1000 + i));
			user.setWealthlevel(0);
			user.setHeadimage120("");
			users.add(user);
		}
		return users;
	}
}
