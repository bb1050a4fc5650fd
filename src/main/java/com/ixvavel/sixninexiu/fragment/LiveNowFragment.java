package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.R;

/**
 * The room's coin panel (LiveFloatPanel tab 4, opened from the coin count of a live room): who
 * gave the most to the anchor in this live, with the top three on a podium. It is the anchor's
 * fan rank page (MbRankFragment, room/getroomfans, the day list) shown inside the room's slide-up
 * panel, so it takes the room as "rid" and has no back button of its own.
 */
public class LiveNowFragment extends MbRankFragment {

	@Override
	public void setArguments(Bundle args) {
		if (args != null && !args.containsKey("roomId") && args.containsKey("rid")) {
			args.putString("roomId", args.getString("rid"));
		}
		super.setArguments(args);
	}

	@Override
	protected boolean containTitleBar() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// The panel closes by a tap outside it; a back button here would close the room.
		View back = root.findViewById(R.id.left_btn);
		if (back != null) {
			back.setVisibility(View.GONE);
		}
		return root;
	}

	@Override
	public String getFragmentTag() {
		return "直播间本场贡献";
	}
}
