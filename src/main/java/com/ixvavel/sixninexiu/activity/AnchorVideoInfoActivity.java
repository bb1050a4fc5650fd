package com.ixvavel.sixninexiu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;

import java.io.Serializable;

/**
 * Full-screen host of an anchor's replay video: shows the Fragment class of the extra
 * "CLASSFRAMENT" (VideoInfoFragment: player, barrage, comments, gifts) with the "bundle" extra as
 * its arguments, and gives it the back key so it can stop the player before the screen closes.
 * The video comes as "videoInfo" in the bundle, either a Videos item or an AnchorVideo (id,
 * title, cover) from the anchor's video grid or a web page; the latter is handed on as the Videos
 * item the fragment reads.
 */
public class AnchorVideoInfoActivity extends SubPageActivity {

	public static final String VIDEO_INFO = "videoInfo";

	@Override
	protected void onCreate(Bundle arg0) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			Serializable video = bundle.getSerializable(VIDEO_INFO);
			if (video != null && !(video instanceof Videos)) {
				bundle.putSerializable(VIDEO_INFO, toVideos(video));
				getIntent().putExtra("bundle", bundle);
			}
		}
		super.onCreate(arg0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main);
			if (fragment instanceof VideoInfoFragment) {
				return ((VideoInfoFragment) fragment).onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** An AnchorVideo names the video's id "id"; a Videos item names it "videoid". */
	private static Videos toVideos(Serializable video) {
		Gson gson = new GsonBuilder().create();
		try {
			JsonObject tree = gson.toJsonTree(video).getAsJsonObject();
			if (!tree.has("videoid") && tree.has("id")) {
				tree.add("videoid", tree.get("id"));
			}
			return gson.fromJson(tree, Videos.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return null;
	}
}
