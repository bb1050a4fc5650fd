package com.ixvavel.sixninexiu.common.util;

/**
 * Work done once a room screen is set up: the stream addresses depend on the speed-test and Qiniu
 * IP lists, so they are fetched when the app has none yet.
 */
public class RoomInitHelper {

	public static void init() {
		if (RtmpUrlHelper.speedIps == null || RtmpUrlHelper.speedIps.length == 0) {
			RtmpUrlHelper.initChinaNetIps();
		}
		if (RtmpUrlHelper.qiniuIps.isEmpty()) {
			RtmpUrlHelper.initQiniuIps();
		}
	}
}
