/*
 * Shows a live room's guard list under an "(online/total)" count, in a panel capped at three
 * fifths of the screen height. onCreateView inflates the layout once and reuses it on later calls.
 * onActivityCreated then reads the "guardList" argument, counts guards whose online flag is 1 and,
 * in initViews, hands the list to GuardListAdapter2. playExitAnimation slides the panel out, hides
 * it and posts an event asking for the chat and footer views to be shown.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.GuardListAdapter2;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.event.EventBus;

import java.io.Serializable;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GuardListFragment extends BaseLazyFragment{
	private ListView guardListView;
	private List<GuardEntity>guards;
	private TextView onlineCountView;
	private int onlineCount = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated only on the first call; later calls return the same view, so state already set
		// on it persists.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.live_guard_list_layout, null);;
		}
		return rootView;
	}
	
	@SuppressLint({ "HandlerLeak", "RtlHardcoded" })
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		// countOnline and initViews both read this list, so the "guardList" argument must be
		// present for them to run.
		Serializable serializable = arguments.getSerializable("guardList");
		if (null != serializable) {
			this.guards = (List<GuardEntity>)serializable;
		}
		// Counted before initViews, which prints onlineCount in the header.
		countOnline(guards);
		initViews(getView());
	}

	/** 计算守护在线人数 */
	private void countOnline(List<GuardEntity> list2) {
		onlineCount = 0;
		for (int i = 0; i < list2.size(); i++) {
			// Only an online value of exactly 1 counts; for example, flags 1, 0, 1 give 2.
			if (1 == list2.get(i).getOnline()) {
				onlineCount++;
			}
		}
	}
	
	private void initViews(View rootView){
		guardListView = (ListView) rootView.findViewById(R.id.mbop_guard_list_lv);
		rootView.findViewById(R.id.click_guard_list);
		LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.ll_guard_list_View);
		onlineCountView = (TextView) rootView.findViewById(R.id.tv_online_num);
		onlineCountView.setText("("+ onlineCount + "/" + guards.size() + ")");
		int screenHeight = ZalvoTiaApplication.getScreenHeight(getActivity());
		/** 设置守护列表高度占屏幕上限 */
		int maxHeight = (screenHeight * 3) / 5;
		ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
		layoutParams.height = maxHeight;
		linearLayout.setLayoutParams(layoutParams);
		// Reveals the view kept in the field from onCreateView, the same view getView passed in.
		this.rootView.setVisibility(View.VISIBLE);
		GuardListAdapter2 adapter = new GuardListAdapter2(getActivity(), guards,LayoutInflater.from(getActivity()));
		if(null != adapter){
			guardListView.setAdapter(adapter);
		}
	}
	
	
	
	private void playExitAnimation(Context context) {
		Animation loadAnimation = AnimationUtils.loadAnimation(context,R.anim.activity_games_bottom_out);
		loadAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation){}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				rootView.setVisibility(View.GONE);
				EventBus.getInstance().post("action_show_chat_and_footer_view", EventBus.DEFAULT_CODE, null);
			}
		});
		rootView.startAnimation(loadAnimation);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
}
