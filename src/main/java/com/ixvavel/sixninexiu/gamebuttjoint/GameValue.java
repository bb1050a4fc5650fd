package com.ixvavel.sixninexiu.gamebuttjoint;

/** Values of the plug-in games. */
public class GameValue {

	/** Package name of the downloadable GuoDong game installed as a plug-in. */
	public static final String GUODONG_APK_PACKNAME = "com.guodong.game";

	private GameValue() {
	}
}
