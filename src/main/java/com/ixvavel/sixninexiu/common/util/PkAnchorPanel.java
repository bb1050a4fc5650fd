/*
 * Drives the PK panel of a live room: it asks the server for the room's PK state, fills up to four
 * anchor slots from the answer and counts the remaining time down once a second. All timed and
 * network work goes through one Handler: server results arrive as messages 1 and 2, message 3
 * re-posts itself each second for the countdown, and messages 4 and 5 hide or show the follow
 * button. Taps on a slot switch the stream to that anchor through the LiveChatFragment and fetch
 * that anchor's follow state. lastDomain holds the stream URL last switched to, so the same stream
 * is not started twice. A broadcast saying the room is closing drops every pending message and
 * unregisters the receiver.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Domain;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.PKAttentionResult;
import com.ixvavel.sixninexiu.bean.PKData;
import com.ixvavel.sixninexiu.bean.PKResponse;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * PK主播数据管控面板 <br>
 * Note:该类的方法只能在主线程中操作
 */
public class PkAnchorPanel extends BroadcastReceiverBase implements View.OnClickListener{

	/**
	 * Root of the four-slot panel; hidden until PK data with anchors arrives.
	 */
	private View pkView;
	private Context context;
	private RoomInfo roomInfo;
	private LiveChatFragment pkListener;
	/**
	 * Anchors of the current PK in slot order; index 0 to 3 maps to the first to fourth slot, and
	 * hidePk empties it.
	 */
	private List<PKAnchorInfo> anchorList = new ArrayList<PKAnchorInfo>();

	private LinearLayout firstAnchorLayout,secondAnchorLayout,thirdAnchorLayout,fourthAnchorLayout;
	private CircularImageView firstAnchorIcon,secondAnchorIcon,thirdAnchorIcon,fourthAnchorIcon;
	private TextView firstAnchorContribution,secondAnchorContribution,thirdAnchorContribution,fourthAnchorContribution;
	private TextView endTimeView;
	private TextView anchorNicknameView,anchorAttentionView;
	private ImageView firstAnchorVoiceOn,firstAnchorMute;
	private ImageView secondAnchorVoiceOn,secondAnchorMute;
	private ImageView thirdAnchorVoiceOn,thirdAnchorMute;
	private ImageView fourthAnchorVoiceOn,fourthAnchorMute;
	private ImageView closePkIcon;
	/**
	 * Working fields that updateAnchorSlot points at one slot's views before filling them.
	 */
	LinearLayout currentAnchorLayout;
	CircularImageView currentAnchorIcon;
	TextView currentContributionView;
	/**
	 * Seconds left in the PK; the message-3 tick shows it, then decrements it.
	 */
	private int remainTime;
	private ImageView qualifyingIcon;
	/**
	 * Anchor that the follow and nickname taps act on; set by switchAnchor and by a multi-voice
	 * update.
	 */
	private PKAnchorInfo currentAnchor;
	private LinearLayout anchorInfoRoot;
	private int micMode = 0; //1 开启多人语音互动



	/**
	 * Message codes: 1 carries the PKData loaded by loadPkState, 2 is a load failure, 3 is the
	 * one-second countdown tick, 4 hides and 5 shows the follow button.
	 */
	private Handler pkHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A successful request with no data body means there is no PK to show, so the
				// panel is cleared.
				if(msg.obj!=null)
				{
					PKData data = (PKData) msg.obj;
					onPkDataUpdated(data);
				}
				else {
					hidePk();
				}
				break;
			case 2:
				hidePk();
				break;
			case 3:
				// Example: remainTime 2 shows 2, 1 and 0 a second apart; the next tick finds -1
				// and ends the PK view.
				if(remainTime>=0)
				{
					String time = CommonUtils.formatTime(remainTime);
					endTimeView.setText(time);
					remainTime--;
					pkHandler.sendEmptyMessageDelayed(3, 1000);
				}
				else {
					hidePk();
					// At the end of the countdown the chat panel is restored and every voice icon
					// and the anchor info bar are hidden.
					pkListener.openChatPanel(null);
					showVoiceIcon(0);
					hideAnchorInfo();
				}
				break;
			case 4:
				if(anchorAttentionView!=null)
					anchorAttentionView.setVisibility(View.GONE);
				break;
			case 5:
				if(anchorAttentionView!=null)
					anchorAttentionView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Views must be bound before loadPkState, whose callback writes to them through the Handler.
	 */
	public PkAnchorPanel(Activity activity,View pkView,LiveChatFragment listener,RoomInfo roomInfo, View anchorInfo)
	{
		this.pkView = pkView;
		this.roomInfo = roomInfo;
		pkListener = listener;
		this.context = activity;
		bindViews(this.pkView,anchorInfo);
		loadPkState();
	}

	private void bindViews(View view, View anchorInfo)
	{
		// Both the panel and the anchor info bar start hidden; onPkDataUpdated and showAnchorInfo
		// make them visible.
		view.setVisibility(View.GONE);
		qualifyingIcon = (ImageView) view.findViewById(R.id.iv_qualifying);
		closePkIcon = (ImageView)anchorInfo.findViewById(R.id.iv_close_pk);
		anchorNicknameView = (TextView) anchorInfo.findViewById(R.id.tv_pk_anchor_nickname);
		anchorAttentionView = (TextView) anchorInfo.findViewById(R.id.tv_pk_anchor_attention);
		anchorInfoRoot = (LinearLayout) anchorInfo.findViewById(R.id.ll_anchor_info_root);
		anchorInfoRoot.setVisibility(View.GONE);
		firstAnchorLayout = (LinearLayout)view.findViewById(R.id.ll_pk_fristAnchor);
		firstAnchorIcon = (CircularImageView)view.findViewById(R.id.fristAnchor_icon);
		firstAnchorContribution = (TextView)view.findViewById(R.id.fristAnchor_contributionvalue);
		secondAnchorLayout = (LinearLayout)view.findViewById(R.id.ll_pk_secondAnchor);
		secondAnchorIcon = (CircularImageView)view.findViewById(R.id.secondAnchor_icon);
		secondAnchorContribution = (TextView)view.findViewById(R.id.secondAnchor_contributionvalue);
		thirdAnchorLayout = (LinearLayout)view.findViewById(R.id.ll_pk_thirdAnchor);
		thirdAnchorIcon = (CircularImageView)view.findViewById(R.id.thirdAnchor_icon);
		thirdAnchorContribution = (TextView)view.findViewById(R.id.thirdAnchor_contributionvalue);
		fourthAnchorLayout = (LinearLayout)view.findViewById(R.id.ll_pk_fourthAnchor);
		fourthAnchorIcon = (CircularImageView)view.findViewById(R.id.fourthAnchor_icon);
		fourthAnchorContribution = (TextView)view.findViewById(R.id.fourthAnchor_contributionvalue);
		endTimeView = (TextView)view.findViewById(R.id.tv_pk_endtime);

		firstAnchorVoiceOn = (ImageView)view.findViewById(R.id.fristAnchor_voice_on);
		firstAnchorMute = (ImageView)view.findViewById(R.id.fristAnchor_mute);
		secondAnchorVoiceOn = (ImageView)view.findViewById(R.id.secondAnchor_voice_on);
		secondAnchorMute = (ImageView)view.findViewById(R.id.secondAnchor_mute);
		thirdAnchorVoiceOn = (ImageView)view.findViewById(R.id.thirdAnchor_voice_on);
		thirdAnchorMute = (ImageView)view.findViewById(R.id.thirdAnchor_mute);
		fourthAnchorVoiceOn = (ImageView)view.findViewById(R.id.fourthAnchor_voice_on);
		fourthAnchorMute = (ImageView)view.findViewById(R.id.fourthAnchor_mute);

		firstAnchorVoiceOn.setOnClickListener(this);
		firstAnchorMute.setOnClickListener(this);
		secondAnchorVoiceOn.setOnClickListener(this);
		secondAnchorMute.setOnClickListener(this);
		thirdAnchorVoiceOn.setOnClickListener(this);
		thirdAnchorMute.setOnClickListener(this);
		fourthAnchorVoiceOn.setOnClickListener(this);
		fourthAnchorMute.setOnClickListener(this);
		firstAnchorLayout.setOnClickListener(this);
		secondAnchorLayout.setOnClickListener(this);
		thirdAnchorLayout.setOnClickListener(this);
		fourthAnchorLayout.setOnClickListener(this);
		closePkIcon.setOnClickListener(this);
		anchorAttentionView.setOnClickListener(this);
		anchorNicknameView.setOnClickListener(this);
	}

	public void onPkDataUpdated(PKData pkData) {
		// micMode is reset on every update and only set again when the data lists anchors, so an
		// update without anchors also lets autoSwitchAnchor run.
		micMode = 0;
		if(pkData ==null||pkData.getIs_pk()==0){
			pkView.setVisibility(View.GONE);
			return;
		}
		// Type 6 shows the qualifying badge; any other type hides it.
		if(pkData.getType()==6){
			qualifyingIcon.setVisibility(View.VISIBLE);
		}else{
			qualifyingIcon.setVisibility(View.GONE);
		}
		// Data with is_pk set but an empty user list leaves the panel and slots as they were.
		if(pkData.getUser()!=null&&pkData.getUser().size()>0)
		{
			anchorList.clear();
			anchorList.addAll(pkData.getUser());
			micMode = pkData.getIsMic();
			pkView.setVisibility(View.VISIBLE);
			// Each of the four slots is refreshed; slots past the list size are made invisible.
			updateAnchorSlot(0);
			updateAnchorSlot(1);
			updateAnchorSlot(2);
			updateAnchorSlot(3);
			remainTime = pkData.getRemaintime();
			String time = CommonUtils.formatTime(remainTime);
			endTimeView.setText(time);
			// Removing any pending tick first keeps a single countdown running, so repeated
			// updates do not speed it up.
			pkHandler.removeMessages(3);
			pkHandler.sendEmptyMessage(3);

			// In multi-voice mode the slots stop taking taps, the second anchor becomes the
			// current one and group gift effects are turned off.
			if (pkData.getIsMic() == 1 && anchorList.size() > 1) {//开启多人语音互动
				firstAnchorLayout.setClickable(false);
				secondAnchorLayout.setClickable(false);
				thirdAnchorLayout.setClickable(false);
				fourthAnchorLayout.setClickable(false);
				currentAnchor = anchorList.get(1);
				loadFollowState(anchorList.get(1));
				showAnchorInfo(anchorList.get(1));
				closePkIcon.setVisibility(View.GONE);
				pkListener.setGroupGiftEffectsEnabled(false);
			} else {
				// Slot taps are off only after a multi-voice update: turn its gift effects back on
				// then, and leave them as startPk set them otherwise.
				if (!firstAnchorLayout.isClickable())
					pkListener.setGroupGiftEffectsEnabled(true);
				firstAnchorLayout.setClickable(true);
				secondAnchorLayout.setClickable(true);
				thirdAnchorLayout.setClickable(true);
				fourthAnchorLayout.setClickable(true);
			}

			
		}
	}
	/**
	 * Only indexes 0 to 3 pick a slot; the caller must keep to that range.
	 */
	private void updateAnchorSlot(int index) {

		switch (index) {
		case 0:
			currentAnchorLayout = firstAnchorLayout;
			currentAnchorIcon = firstAnchorIcon;
			currentContributionView = firstAnchorContribution;
			break;
		case 1:
			currentAnchorLayout = secondAnchorLayout;
			currentAnchorIcon = secondAnchorIcon;
			currentContributionView = secondAnchorContribution;
			break;
		case 2:
			currentAnchorLayout = thirdAnchorLayout;
			currentAnchorIcon = thirdAnchorIcon;
			currentContributionView = thirdAnchorContribution;
			break;
		case 3:
			currentAnchorLayout = fourthAnchorLayout;
			currentAnchorIcon = fourthAnchorIcon;
			currentContributionView = fourthAnchorContribution;
			break;
		default:
			break;
		}

		if(index<anchorList.size())
		{

			currentAnchorLayout.setVisibility(View.VISIBLE);
			// The image URL is kept as the view's tag, so a slot reloads its avatar only when the
			// anchor's head image changes.
			if(!anchorList.get(index).getHeadimage().equals(currentAnchorIcon.getTag())){
				ZalvoTiaApplication.displayImage(currentAnchorIcon, anchorList.get(index).getHeadimage());
				currentAnchorIcon.setTag(anchorList.get(index).getHeadimage());
			}
			currentContributionView.setText(""+anchorList.get(index).getTotalprice());


		}
		else {
			// INVISIBLE rather than GONE keeps the slot's space, so the other slots do not move.
			currentAnchorLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pk_anchor_attention:
			if(CommonUtils.isFastClick())
				return;
			pkListener.followPkAnchor(v, currentAnchor);
			StatsTracker.recordEventAndSend("920002");
			break;
		case R.id.tv_pk_anchor_nickname:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showPkAnchorCard(currentAnchor);
			StatsTracker.recordEventAndSend("920001");
			break;
		case R.id.ll_pk_fristAnchor:
			if(ZalvoTiaApplication.mUserBase==null)
			{
				CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
				return;
			}
			if(CommonUtils.isFastClick())
				return;
			if(anchorList.size()>0)
			{
				// Tapping the anchor whose room is already open does nothing.
				if(roomInfo.getRid()==anchorList.get(0).getRid()){
					return;
				}
				String url = buildStreamUrl(anchorList.get(0).getDomain());
				// A tap on an anchor whose stream URL equals lastDomain leaves the stream running
				// and skips the follow lookup, but still shows the close icon.
				if(!lastDomain.equals(url)){
					switchAnchor(anchorList.get(0), url);
					lastDomain = url;					
					showVoiceIcon(11);
					loadFollowState(anchorList.get(0));
					StatsTracker.recordEventAndSend("920004");
				}
				closePkIcon.setVisibility(View.VISIBLE);
			}
			break;
		// Closing returns to the chat panel and hides the close icon, the info bar and all voice
		// icons; the PK panel itself stays visible.
		case R.id.iv_close_pk:
			if(CommonUtils.isFastClick())
				return;
			StatsTracker.recordEventAndSend("9284 ");
			pkListener.openChatPanel(v);
			closePkIcon.setVisibility(View.GONE);
			anchorInfoRoot.setVisibility(View.GONE);
			showVoiceIcon(0);
			break;
		case R.id.fristAnchor_voice_on:
			// The voice-on icon opens the chat bar and swaps itself for the same slot's mute icon;
			// the mute icon reverses both.
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(true);
			showVoiceIcon(10);
			break;
		case R.id.fristAnchor_mute:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(false);
			
			showVoiceIcon(11);
			break;
		case R.id.ll_pk_secondAnchor:
			if(ZalvoTiaApplication.mUserBase==null)
			{
				CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
				return;
			}
			if(CommonUtils.isFastClick())
				return;
			if(anchorList.size()>1)
			{
				if(roomInfo.getRid()==anchorList.get(1).getRid()){
					return;
				}
				String url = buildStreamUrl(anchorList.get(1).getDomain());
				if(!lastDomain.equals(url))
				{
					switchAnchor(anchorList.get(1), url);
					lastDomain = url;
					showVoiceIcon(21);
					loadFollowState(anchorList.get(1));
					StatsTracker.recordEventAndSend("920004");
				}
			}
			break;
		case R.id.secondAnchor_voice_on:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(true);
			showVoiceIcon(20);
			break;
		case R.id.secondAnchor_mute:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(false);
			showVoiceIcon(21);
			break;
		case R.id.ll_pk_thirdAnchor:
			if(ZalvoTiaApplication.mUserBase==null)
			{
				CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
				return;
			}
			if(CommonUtils.isFastClick())
				return;
			if(anchorList.size()>2)
			{
				if(roomInfo.getRid()==anchorList.get(2).getRid()){
					return;
				}
				String url = buildStreamUrl(anchorList.get(2).getDomain());
				if(!lastDomain.equals(url))
				{
					switchAnchor(anchorList.get(2), url);
					lastDomain = url;					
					showVoiceIcon(31);
				}
				// For the third and fourth slots the follow state is loaded and the event recorded
				// even when the stream was not switched.
				loadFollowState(anchorList.get(2));
				StatsTracker.recordEventAndSend("920004");
			}
			break;
		case R.id.thirdAnchor_voice_on:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(true);
			showVoiceIcon(30);
			break;
		case R.id.thirdAnchor_mute:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(false);
			
			showVoiceIcon(31);
			break;
		case R.id.ll_pk_fourthAnchor:
			if(ZalvoTiaApplication.mUserBase==null)
			{
				CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_more));
				return;
			}
			if(CommonUtils.isFastClick())
				return;
			if(anchorList.size()>3)
			{
				if(roomInfo.getRid()==anchorList.get(3).getRid()){
					return;
				}
				String url = buildStreamUrl(anchorList.get(3).getDomain());
				if(!lastDomain.equals(url))
				{
					switchAnchor(anchorList.get(3), url);
					lastDomain = url;					
					showVoiceIcon(41);
				}
				loadFollowState(anchorList.get(3));
				StatsTracker.recordEventAndSend("920004");
			}
			break;
		case R.id.fourthAnchor_voice_on:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(true);
			showVoiceIcon(40);
			break;
		case R.id.fourthAnchor_mute:
			if(CommonUtils.isFastClick())
				return;
			pkListener.showChatBar(false);
			showVoiceIcon(41);
			break;

		default:
			break;
		}

	}

	/**
	 * Fetches whether the user follows the anchor's room; a null anchor makes no request.
	 */
	private void loadFollowState(PKAnchorInfo anchorInfo)
	{
		if(anchorInfo==null)
			return;
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", anchorInfo.getRid());
		String url = "http://api.liveshow.example/v2/room_userlist/getFollowData";
		client.get(url, params, new BaseJsonHttpResponseHandler<PKAttentionResult>() {
			@Override
			protected PKAttentionResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				PKAttentionResult pkAttentionResult = null;
				try {
					pkAttentionResult = gson.fromJson(rawJsonData,PKAttentionResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// A parse error shows a toast and hands null to onSuccess, which then does
					// nothing.
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
					return null;
				}
				return pkAttentionResult;
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2, PKAttentionResult result) {
				// Any code other than 200 leaves the follow button as it is.
				if(result==null||result.getCode()!=200)
					return;
				// isFollow 1 hides the follow button; any other value shows it, both through the
				// Handler 500 ms later.
				if(result.getData().getIsFollow()==1)
				{
					pkHandler.sendEmptyMessageDelayed(4, 500);

				}else {
					pkHandler.sendEmptyMessageDelayed(5, 500);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,String rawJsonData, PKAttentionResult res) {
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
			}
		});
	}
	
	/**
	 * Tens digit picks the slot and units digit the icon: for example 21 shows the second slot's
	 * voice-on icon and 20 its mute icon; any other value, such as 0, leaves all icons hidden.
	 */
	public void showVoiceIcon(int index)
	{
		hideAllVoiceIcons();
		switch (index) {
		case 10:
			firstAnchorMute.setVisibility(View.VISIBLE);
			break;
		case 11:
			firstAnchorVoiceOn.setVisibility(View.VISIBLE);
			break;
		case 20:
			secondAnchorMute.setVisibility(View.VISIBLE);
			break;
		case 21:
			secondAnchorVoiceOn.setVisibility(View.VISIBLE);
			break;
		case 30:
			thirdAnchorMute.setVisibility(View.VISIBLE);
			break;
		case 31:
			thirdAnchorVoiceOn.setVisibility(View.VISIBLE);
			break;
		case 40:
			fourthAnchorMute.setVisibility(View.VISIBLE);
			break;
		case 41:
			fourthAnchorVoiceOn.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	
	private void hideAllVoiceIcons()
	{
		firstAnchorVoiceOn.setVisibility(View.GONE);
		firstAnchorMute.setVisibility(View.GONE);
		secondAnchorVoiceOn.setVisibility(View.GONE);
		secondAnchorMute.setVisibility(View.GONE);
		thirdAnchorVoiceOn.setVisibility(View.GONE);
		thirdAnchorMute.setVisibility(View.GONE);
		fourthAnchorVoiceOn.setVisibility(View.GONE);
		fourthAnchorMute.setVisibility(View.GONE);
	}

	/**
	 * Sets the target for later follow and card taps, asks the fragment to play the anchor's
	 * stream, then shows the info bar.
	 */
	public void switchAnchor(PKAnchorInfo anchorInfo,String url) {
		currentAnchor = anchorInfo;
		pkListener.startPk(anchorInfo, url);
		showAnchorInfo(anchorInfo);
	}


	public void showAnchorInfo(PKAnchorInfo anchorInfo){
		anchorInfoRoot.setVisibility(View.VISIBLE);
		closePkIcon.setVisibility(View.VISIBLE);
		// A null anchor still shows the bar and close icon but keeps the previous nickname.
		if(anchorInfo==null)
			return;
		anchorNicknameView.setText(anchorInfo.getNickname());
	}



	public void hideAnchorInfo()
	{
		anchorInfoRoot.setVisibility(View.GONE);
		closePkIcon.setVisibility(View.GONE);
	}
	/**
	 * Clearing lastDomain lets the next tap on the same stream switch to it again.
	 */
	public void resetDomain() {
		lastDomain = "";
	}
	private String lastDomain = "";
	public boolean isAutoSwitch = false;
	
	/**
	 * Joins the video domain and the flow; when the flow is empty, the result is empty whatever
	 * the domain is.
	 */
	private String buildStreamUrl(Domain domain) {
		String url ="";
		if(!TextUtils.isEmpty(domain.getVideo_flow()))
			url = domain.getVideo_domain()+domain.getVideo_flow();
		return url;
	}
	public void startCountdown(int remainSecond) {
		pkHandler.removeMessages(3);
		// One is taken off because the first tick runs at once: a call with 60 shows 59 first.
		remainTime = remainSecond-1;
		pkHandler.sendEmptyMessage(3);
	}



	/**
	 * Finds the first anchor whose uid, turned into a string, equals uid, stores the new total and
	 * redraws only that slot; an unknown uid changes nothing, and a null uid throws
	 * NullPointerException.
	 */
	public void updateContribution(String uid, String totalprice) {
		int pos = -1;
		for (int i = 0; i < anchorList.size(); i++) {
			PKAnchorInfo anchorInfo = anchorList.get(i);
			if(uid.equals(anchorInfo.getUid()+""))
			{
				pos = i;
				anchorInfo.setTotalprice(totalprice);
				break;
			}
		}
		if(pos>=0)
			updateAnchorSlot(pos);
		
	}


	/** Shows the PK panel again while a PK with anchors is on. */
	public void show() {
		if (anchorList.size() > 0) {
			pkView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Emptying the list keeps show() from bringing the panel back until new PK data fills it.
	 */
	public void hidePk() {
		pkView.setVisibility(View.GONE);
		anchorList.clear();
		showVoiceIcon(0);
		hideAnchorInfo();
	}

	/**
	 * Both outcomes are posted to the Handler, so the panel is changed only from the Handler's
	 * thread; invalid JSON yields a null response, which also ends as message 1 with no data.
	 */
	public void loadPkState()
	{
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", roomInfo.getRid());
		String url = "http://api.liveshow.example/v2/room_live/getRoomPkState";
		client.get(url, params, new BaseJsonHttpResponseHandler<PKResponse>(){

			@Override
			protected PKResponse parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				Gson gson=new GsonBuilder().create();
				PKResponse pkInfo = null;
				try{
					pkInfo = gson.fromJson(rawJsonData, PKResponse.class);
				}catch(JsonSyntaxException e){
					e.printStackTrace();
				}
				return pkInfo;
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					PKResponse response) {

				Message msg = pkHandler.obtainMessage();
				PKData data = null;
				if(response!=null)
					data = response.getData();
				msg.obj =data;
				msg.what=1;
				pkHandler.sendMessage(msg);
				
			}
			// A failed request hides the panel through message 2.
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, PKResponse arg4) {
				
				Message msg = pkHandler.obtainMessage();
				msg.what=2;
				pkHandler.sendMessage(msg);
			}

		});
	}
	
	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		super.onReceive(action, resultCode, data);
		if("action_closeing_liveroom".equals(action))
		{
			// Removing all callbacks and messages stops the countdown and any pending
			// follow-button change before unregistering.
			pkHandler.removeCallbacksAndMessages(null);
			onReady();
		}
	}
	
	@Override
	public void configureFilter(IntentFilter filter) {
		super.configureFilter(filter);		
		filter.addAction("action_closeing_liveroom");
	}

	/**
	 * shouldRegister always returns true here, so this always unregisters the receiver from the
	 * EventBus broadcast manager.
	 */
	@Override
	public void onReady() {
		if (shouldRegister()) {
			EventBus.getInstance().getBroadcastManager().unregisterReceiver(receiver);
		}
	}

    /**
     * Returns to the chat view and hides the info bar and voice icons, but keeps the anchor list
     * and leaves the countdown running.
     */
    public void resetPk() {
        pkListener.openChatPanel(null);
        hideAnchorInfo();
        hideAllVoiceIcons();
    }

	/**
	 * Does nothing in multi-voice mode, or when every listed anchor belongs to the room already
	 * open.
	 */
	public void autoSwitchAnchor() {
		if(micMode==1)
			return;
		if(anchorList.size()>0)
		{
			PKAnchorInfo anchor = null;
			int index = 0;
			// Picks the first anchor whose rid differs from the current room; index records its
			// slot for the voice icon.
			for (int i = 0; i < anchorList.size(); i++) {
				if(roomInfo.getRid()!=anchorList.get(i).getRid()){
					anchor = anchorList.get(i);
					index = i;
					break;
				}
			}
			if(anchor!=null)
			{
				String url = buildStreamUrl(anchor.getDomain());
				if(!lastDomain.equals(url)){
					switchAnchor(anchor, url);
					lastDomain = url;					
					// Example: index 1 gives 20, which shows the second slot's mute icon, unlike a
					// tap on that slot, which shows its voice-on icon.
					showVoiceIcon((index+1)*10);
					loadFollowState(anchor);
					// Marks that the current switch was made here and not by a tap.
					isAutoSwitch = true;
				}
				closePkIcon.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Returning true makes the receiver register, and onReady checks this same method before
     * unregistering.
     */
    @Override
    public boolean shouldRegister() {
        return true;
    }
}
