package com.ixvavel.sixninexiu.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.bean.VideoRoomBean;

import java.io.Serializable;

/**
 * The overlay page of VideoShowActivity: author, counts, like, comment, follow, share, download
 * and delete/report for the video the activity is playing. It is MvPlayFragment (the page of the
 * recommended feed) hosted once over the activity's vertical pager: the activity owns the player
 * and the page covers, and rebinds this page with bindVideoInfo whenever another video comes up.
 */
public class MicroVideoRoomFragment extends MvPlayFragment {

	/** The argument MvPlayFragment reads its first video from. */
	private static final String ARG_VIDEO = "mv";

	private Animation recordAnimation;

	/**
	 * Takes VideoShowActivity's arguments: the video under VIDEO_SHOW_DATA, either a list item
	 * (Videos) or the play info of an earlier playVideo reply (VideoRoomBean.VideoInfo), the page
	 * index and "from". The video is handed on as the VideoInfo MvPlayFragment reads.
	 */
	@Override
	public void setArguments(Bundle args) {
		if (args != null) {
			args.putSerializable(ARG_VIDEO, toVideoInfo(args.getSerializable(VideoShowActivity.VIDEO_SHOW_DATA)));
		}
		super.setArguments(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The activity shows each page's own cover under the player, so this page keeps none.
		View cover = root.findViewById(R.id.iv_cover);
		if (cover != null) {
			cover.setVisibility(View.GONE);
		}
		// and lets the pager under it (cover, player) show through
		root.setBackgroundColor(Color.TRANSPARENT);
		startRecordRotation(root);
		return passSwipesToPager(root);
	}

	@Override
	public void onDestroyView() {
		if (recordAnimation != null) {
			recordAnimation.cancel();
		}
		super.onDestroyView();
	}

	/** Shows info, the play info of the video now current in the activity. */
	public void bindVideoInfo(VideoRoomBean.VideoInfo info) {
		if (info == null) {
			return;
		}
		if (getView() == null) {
			// Not built yet: onCreateView binds the arguments' video.
			if (getArguments() != null) {
				getArguments().putSerializable(ARG_VIDEO, info);
			}
			return;
		}
		bindVideo(info);
	}

	/** Closes the comment popup and face panel and brings the side bars back (page change). */
	public void dismissPanels() {
		if (getView() != null) {
			hidePanels();
		}
	}

	public boolean isFaceVisible() {
		return isFaceShowing();
	}

	public void closeFacePanel() {
		hideFacePanel();
	}

	/**
	 * The page lies over the activity's pager. Its own gestures (buttons, double tap to like,
	 * flings) work as in MvPlayFragment, and every touch is also handed to the pager, so a
	 * vertical swipe moves on to the next video.
	 */
	private View passSwipesToPager(View root) {
		if (getActivity() == null) {
			return root;
		}
		final View pager = getActivity().findViewById(R.id.view_pager);
		if (pager == null) {
			return root;
		}
		if (root.getParent() instanceof ViewGroup) {
			((ViewGroup) root.getParent()).removeView(root);
		}
		FrameLayout frame = new FrameLayout(getActivity()) {
			private final int[] framePos = new int[2];
			private final int[] pagerPos = new int[2];

			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				getLocationOnScreen(framePos);
				pager.getLocationOnScreen(pagerPos);
				MotionEvent copy = MotionEvent.obtain(event);
				copy.offsetLocation(framePos[0] - pagerPos[0], framePos[1] - pagerPos[1]);
				pager.dispatchTouchEvent(copy);
				copy.recycle();
				super.dispatchTouchEvent(event);
				return true;
			}
		};
		frame.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return frame;
	}

	private void startRecordRotation(View root) {
		View record = root.findViewById(R.id.iv_music_record);
		if (record == null || getActivity() == null) {
			return;
		}
		if (recordAnimation == null) {
			recordAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.short_video_record_rotate_animation);
			recordAnimation.setInterpolator(new LinearInterpolator());
		}
		record.startAnimation(recordAnimation);
	}

	/** A list item (Videos) carries the same named fields as the play info, so it maps over. */
	private static VideoRoomBean.VideoInfo toVideoInfo(Serializable video) {
		if (video instanceof VideoRoomBean.VideoInfo) {
			return (VideoRoomBean.VideoInfo) video;
		}
		Gson gson = new GsonBuilder().create();
		VideoRoomBean.VideoInfo info = null;
		try {
			info = video == null ? null : gson.fromJson(gson.toJsonTree(video), VideoRoomBean.VideoInfo.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return info != null ? info : gson.fromJson("{}", VideoRoomBean.VideoInfo.class);
	}
}
