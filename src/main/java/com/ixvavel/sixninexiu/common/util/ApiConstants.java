package com.ixvavel.sixninexiu.common.util;

import android.os.Environment;

import com.ixvavel.sixninexiu.R;

import java.io.File;

/**
 * Shared constants: the live-room face icons and the live-room send URLs.
 * Face n (1-based) is written in text as "[#imgface" + n + "#]"; faces 1-87 are for everyone, the
 * faces from 88 on are VIP faces.
 */
public class ApiConstants {

	/** The faces for everyone: [#imgface1#] .. [#imgface87#]. */
	public static final int[] liveFaceIconsFirst = {
			R.drawable.imgface1, R.drawable.imgface2, R.drawable.imgface3, R.drawable.imgface4, R.drawable.imgface5, R.drawable.imgface6,
			R.drawable.imgface7, R.drawable.imgface8, R.drawable.imgface9, R.drawable.imgface10, R.drawable.imgface11, R.drawable.imgface12,
			R.drawable.imgface13, R.drawable.imgface14, R.drawable.imgface15, R.drawable.imgface16, R.drawable.imgface17, R.drawable.imgface18,
			R.drawable.imgface19, R.drawable.imgface20, R.drawable.imgface21, R.drawable.imgface22, R.drawable.imgface23, R.drawable.imgface24,
			R.drawable.imgface25, R.drawable.imgface26, R.drawable.imgface27, R.drawable.imgface28, R.drawable.imgface29, R.drawable.imgface30,
			R.drawable.imgface31, R.drawable.imgface32, R.drawable.imgface33, R.drawable.imgface34, R.drawable.imgface35, R.drawable.imgface36,
			R.drawable.imgface37, R.drawable.imgface38, R.drawable.imgface39, R.drawable.imgface40, R.drawable.imgface41, R.drawable.imgface42,
			R.drawable.imgface43, R.drawable.imgface44, R.drawable.imgface45, R.drawable.imgface46, R.drawable.imgface47, R.drawable.imgface48,
			R.drawable.imgface49, R.drawable.imgface50, R.drawable.imgface51, R.drawable.imgface52, R.drawable.imgface53, R.drawable.imgface54,
			R.drawable.imgface55, R.drawable.imgface56, R.drawable.imgface57, R.drawable.imgface58, R.drawable.imgface59, R.drawable.imgface60,
			R.drawable.imgface61, R.drawable.imgface62, R.drawable.imgface63, R.drawable.imgface64, R.drawable.imgface65, R.drawable.imgface66,
			R.drawable.imgface67, R.drawable.imgface68, R.drawable.imgface69, R.drawable.imgface70, R.drawable.imgface71, R.drawable.imgface72,
			R.drawable.imgface73, R.drawable.imgface74, R.drawable.imgface75, R.drawable.imgface76, R.drawable.imgface77, R.drawable.imgface78,
			R.drawable.imgface79, R.drawable.imgface80, R.drawable.imgface81, R.drawable.imgface82, R.drawable.imgface83, R.drawable.imgface84,
			R.drawable.imgface85, R.drawable.imgface86, R.drawable.imgface87
	};

	/** The VIP faces: [#imgface88#] on. */
	public static final int[] liveFaceIconsTail = {
			R.drawable.imgface88, R.drawable.imgface89, R.drawable.imgface90, R.drawable.imgface91, R.drawable.imgface92, R.drawable.imgface93,
			R.drawable.imgface94, R.drawable.imgface95, R.drawable.imgface96, R.drawable.imgface97, R.drawable.imgface98, R.drawable.imgface99,
			R.drawable.imgface100, R.drawable.imgface101, R.drawable.imgface102, R.drawable.imgface103, R.drawable.imgface104, R.drawable.imgface105,
			R.drawable.imgface106, R.drawable.imgface107, R.drawable.imgface108
	};

	/** liveFaceIconsFirst followed by liveFaceIconsTail: face n is liveFaceIconsFull[n - 1]. */
	public static final int[] liveFaceIconsFull = concat(liveFaceIconsFirst, liveFaceIconsTail);

	/** Folder (ending in "/") for files the app keeps on external storage, e.g. the splash adverts. */
	public static final String appStorageDir = Environment.getExternalStorageDirectory().getPath() + "/ZalvoTia/";

	static {
		new File(appStorageDir).mkdirs();
	}

	private static final String ROOM_HOST = "https://api.liveshow.example";

	/** Sends a gift in a live room. */
	public static final String sendGiftUrl = ROOM_HOST + "/send/sendGift";
	/** The signed-in user's stock (backpack) gifts. */
	public static final String userGiftUrl = ROOM_HOST + "/send/getUserGift";
	/** Sends hearts ("lover") to the anchor. */
	public static final String sendLoverUrl = ROOM_HOST + "/send/sendLover";
	/** Sends a loudspeaker (all-rooms broadcast) message. */
	public static final String sendLoudspeakerUrl = ROOM_HOST + "/send/sendLoudspeaker";
	/** Sends a flying word (barrage) message. */
	public static final String sendFlywordUrl = ROOM_HOST + "/send/sendFlyword";
	/** Sends the voice-room star vote. */
	public static final String sendVoiceStarUrl = ROOM_HOST + "/send/sendVoiceStar";
	/** The guard kinds on sale. */
	public static final String getGuardUrl = ROOM_HOST + "/user/getGuardList";

	private static int[] concat(int[] a, int[] b) {
		int[] result = new int[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	private ApiConstants() {
	}
}
