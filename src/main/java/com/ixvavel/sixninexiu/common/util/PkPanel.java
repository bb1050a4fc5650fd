/*
 * Shows a live PK panel of up to four anchors with their avatars, gift totals and a countdown. The
 * constructor binds the views, hides the panel and asks the server for the room's PK state. The
 * reply reaches the UI only through the handler: message 1 carries data for updatePk, message 2
 * hides the panel, and message 3 is the one-second countdown tick that re-posts itself. Callers
 * can later push new totals with updatePrice or restart the timer with startCountdown. Clicking an
 * anchor's slot asks the fragment to play that anchor's stream. A room-closing broadcast stops all
 * pending messages and unregisters the receiver.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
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
import com.ixvavel.sixninexiu.bean.PKData;
import com.ixvavel.sixninexiu.bean.PKResponse;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PkPanel extends BroadcastReceiverBase implements View.OnClickListener{

    
    /**
     * One slot per anchor, filled in list order. The current* fields are scratch pointers that
     * updateAnchor points at the slot it is working on.
     */
    private LinearLayout firstAnchorLayout;
    private LinearLayout secondAnchorLayout;
    private LinearLayout thirdAnchorLayout;
    private LinearLayout fourthAnchorLayout;
    LinearLayout currentLayout;

    private CircularImageView firstAnchorIcon;
    private CircularImageView secondAnchorIcon;
    private CircularImageView thirdAnchorIcon;
    private CircularImageView fourthAnchorIcon;
    CircularImageView currentIcon;

    private TextView firstAnchorValue;
    private TextView secondAnchorValue;
    private TextView thirdAnchorValue;
    private TextView fourthAnchorValue;
    TextView currentCountText;
    private TextView endTimeText;
    
    private ImageView qualifyingIcon;
    private ImageView richPkIcon;

    /**
     * Seconds left in the PK. The message-3 tick lowers it by one each second, and the panel
     * closes once it drops below zero.
     */
    private int remainTime;

    /**
     * The anchors from the latest PK data, in display order. Index i maps to slot i. hidePk
     * empties the list, which makes every later click and price update do nothing.
     */
    private List<PKAnchorInfo> pkAnchors=new ArrayList<PKAnchorInfo>();
    /**
     * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
     * builds this panel. All view updates from network callbacks and from the countdown go through
     * it.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case 1:
                    if(msg.obj != null){
                        PKData data = (PKData)msg.obj;
                        updatePk(data);
                    }else{
                        hidePk();
                    }
                    break;

                case 2:
                    hidePk();
                    break;
                case 3: {
					// Example: remainTime 2 shows 2, 1 and 0 on three ticks. On the next tick it
					// is -1, so the panel hides and the fragment closes the PK video.
					if (remainTime >= 0) {
						endTimeText.setText(CommonUtils.formatRemainTime(remainTime));
						remainTime--;
						// The tick re-posts itself, so only one chain may run at a time. updatePk
						// and startCountdown clear any pending message 3 before they post a new
						// one.
						handler.sendEmptyMessageDelayed(3, 1000l);
					} else {
						hidePk();
						pkListener.closePkVideo();
					}
				}
					break;
                default:
                    break;
            }
        }
    };
	private View pkView;
	private RoomInfo roomInfo;
    private PlayLiveFragment pkListener;

    public PkPanel(Activity context, View pkView, PlayLiveFragment pkListener, RoomInfo roomInfo){
        this.pkView = pkView;
        this.roomInfo=roomInfo;
		this.pkListener = pkListener;
		// The views must be bound before the request starts, because the response handler writes
		// to them. roomInfo must also be set first, since the request reads its rid.
		bindViews(this.pkView);
		requestPkState();
    }
    
    private void bindViews(View view){
        pkView.setVisibility(View.GONE);
        qualifyingIcon = (ImageView) view.findViewById(R.id.iv_qualifying);
        qualifyingIcon.setVisibility(View.GONE);
        richPkIcon = (ImageView) view.findViewById(R.id.iv_rich_pk);
        richPkIcon.setVisibility(View.GONE);

        firstAnchorLayout=(LinearLayout)view.findViewById(R.id.ll_pk_fristAnchor);
        firstAnchorIcon =(CircularImageView) view.findViewById(R.id.fristAnchor_icon);
        firstAnchorValue=(TextView)view.findViewById(R.id.fristAnchor_contributionvalue);

        secondAnchorLayout=(LinearLayout)view.findViewById(R.id.ll_pk_secondAnchor);
        secondAnchorIcon =(CircularImageView) view.findViewById(R.id.secondAnchor_icon);
        secondAnchorValue=(TextView)view.findViewById(R.id.secondAnchor_contributionvalue);

        thirdAnchorLayout=(LinearLayout)view.findViewById(R.id.ll_pk_thirdAnchor);
        thirdAnchorIcon =(CircularImageView) view.findViewById(R.id.thirdAnchor_icon);
        thirdAnchorValue=(TextView)view.findViewById(R.id.thirdAnchor_contributionvalue);

        fourthAnchorLayout=(LinearLayout)view.findViewById(R.id.ll_pk_fourthAnchor);
        fourthAnchorIcon =(CircularImageView) view.findViewById(R.id.fourthAnchor_icon);
        fourthAnchorValue=(TextView)view.findViewById(R.id.fourthAnchor_contributionvalue);

        endTimeText=(TextView)view.findViewById(R.id.tv_pk_endtime);

        firstAnchorLayout.setOnClickListener(this);
        secondAnchorLayout.setOnClickListener(this);
        thirdAnchorLayout.setOnClickListener(this);
        fourthAnchorLayout.setOnClickListener(this);
    }

	/**
	 * Applies a full PK state. The panel is hidden when there is no data or is_pk is 0. An empty
	 * user list returns without changing visibility or the stored anchors. Type 6 shows the
	 * iv_qualifying icon and type 8 shows the iv_rich_pk icon. The anchor list is then replaced
	 * and all four slots are refreshed, so unused slots go invisible. The countdown restarts from
	 * the server's remaining time.
	 */
	public void updatePk(PKData pkData){
		//是否开启PK
		if (pkData == null || pkData.getIs_pk() == 0) {
			pkView.setVisibility(View.GONE);
			return;
		}

		if(pkData.getUser() == null || pkData.getUser().size() <= 0){
			return;
		}

		if (pkData.getType() == 6) {
			qualifyingIcon.setVisibility(View.VISIBLE);
		}else {
			qualifyingIcon.setVisibility(View.GONE);
		}

        if (pkData.getType() == 8){
            richPkIcon.setVisibility(View.VISIBLE);
        }else {
            richPkIcon.setVisibility(View.GONE);
        }

		pkAnchors.clear();
		pkAnchors.addAll(pkData.getUser());

		pkView.setVisibility(View.VISIBLE);

		updateAnchor(0);
		updateAnchor(1);
		updateAnchor(2);
		updateAnchor(3);

		remainTime = pkData.getRemaintime();
		endTimeText.setText(CommonUtils.formatRemainTime(remainTime));

		// The immediate message 3 shows remainTime right away and then decrements it. Without
		// removeMessages, a second chain would make the timer run twice as fast.
		handler.removeMessages(3);
        handler.sendEmptyMessage(3);
	}

	/**
	 * 更新PK中每位主播的图片和得到的礼物价值总和。
	 */
	private void updateAnchor(int index) {
		switch (index) {
		case 0:
			currentLayout = firstAnchorLayout;
			currentIcon = firstAnchorIcon;
			currentCountText = firstAnchorValue;
			break;
		case 1:
			currentLayout = secondAnchorLayout;
			currentIcon = secondAnchorIcon;
			currentCountText = secondAnchorValue;
			break;
		case 2:
			currentLayout = thirdAnchorLayout;
			currentIcon = thirdAnchorIcon;
			currentCountText = thirdAnchorValue;
			break;
		case 3:
			currentLayout = fourthAnchorLayout;
			currentIcon = fourthAnchorIcon;
			currentCountText = fourthAnchorValue;
			break;
		}

		// 显示和更新每位主播的信息。
		if (index < pkAnchors.size()) {
			currentLayout.setVisibility(View.VISIBLE);
			// The icon's tag holds the URL it last loaded. The image is only requested again when
			// the anchor's head image changes, for example on a price update.
			if (!pkAnchors.get(index).getHeadimage().equals(currentIcon.getTag())) {
				ZalvoTiaApplication.displayImage(currentIcon, pkAnchors.get(index).getHeadimage());
				currentIcon.setTag(pkAnchors.get(index).getHeadimage());
			}
			currentCountText.setText(pkAnchors.get(index).getTotalprice() + "");
		} else {
			currentLayout.setVisibility(View.INVISIBLE);
		}
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_pk_fristAnchor:
                if (pkAnchors.size() > 0) {
                    // Clicking the anchor who owns this room does nothing.
                    if(roomInfo.getRid() == pkAnchors.get(0).getRid()){
                        return;
                    }
                    String url = buildStreamUrl(pkAnchors.get(0).getDomain());

                    // The same pattern repeats for each slot. A stream is started only when its
                    // URL differs from the last one requested. If video_flow is empty,
                    // buildStreamUrl returns "", which equals the initial lastStreamUrl, so
                    // nothing starts.
                    if (!lastStreamUrl.equals(url)) {
                        pkListener.startPk(pkAnchors.get(0), url);
                        lastStreamUrl = url;
                    }
                }
                break;


            case R.id.ll_pk_secondAnchor:
                if (pkAnchors.size() > 1) {
                    if(roomInfo.getRid() == pkAnchors.get(1).getRid()){
                        return;
                    }
                    String url = buildStreamUrl(pkAnchors.get(1).getDomain());

                    if (!lastStreamUrl.equals(url)) {
                        pkListener.startPk(pkAnchors.get(1), url);
                        lastStreamUrl = url;
                    }
                }
                break;
            case R.id.ll_pk_thirdAnchor: {
                if (pkAnchors.size() > 2) {
                    if(roomInfo.getRid() == pkAnchors.get(2).getRid()){
                        return;
                    }
                    String url = buildStreamUrl(pkAnchors.get(2).getDomain());

                    if (!lastStreamUrl.equals(url)) {
                        pkListener.startPk(pkAnchors.get(2), url);
                        lastStreamUrl = url;
                    }
                }
            }
                break;
            case R.id.ll_pk_fourthAnchor: {
                if (pkAnchors.size() > 3) {
                    if(roomInfo.getRid() == pkAnchors.get(3).getRid()){
                        return;
                    }

                    String url = buildStreamUrl(pkAnchors.get(3).getDomain());

                    if (!lastStreamUrl.equals(url)) {
                        pkListener.startPk(pkAnchors.get(3), url);
                        lastStreamUrl = url;
                    }
                }
            }
                break;
            default:
                break;
        }
    }

	/**
	 * The last stream URL handed to startPk. getEventBus resets it, so the next click starts a
	 * stream even if the URL is unchanged.
	 */
	private String lastStreamUrl = "";
	public void getEventBus(){
		lastStreamUrl="";
	}

    /**
     * Joins video_domain and video_flow. Returns an empty string when video_flow is empty.
     */
    private String buildStreamUrl(Domain domain){
        String share="";

                if(!TextUtils.isEmpty(domain.getVideo_flow())){
                    share=domain.getVideo_domain() + domain.getVideo_flow();
                }

        return share;
    }

	/**
	 * Subtracts one before posting, so the first displayed value is already time - 1. Example:
	 * time 3 shows 2, 1 and 0, then closes on the next tick.
	 */
	public void startCountdown(int time){
		handler.removeMessages(3);
		remainTime = time - 1;
		handler.sendEmptyMessage(3);
	}

	/**
	 * Looks up the first anchor whose uid, turned into a string, equals the given uid. It stores
	 * the new total and redraws only that slot. An unknown uid, or an empty list, changes nothing.
	 */
	public void updatePrice(String uid, String totalprice){
		int index = -1;
		String uidString = "";
		for (int i = 0; i < pkAnchors.size(); i++) {
			uidString = pkAnchors.get(i).getUid() + "";
			if (uid.equals(uidString)) {
				pkAnchors.get(i).setTotalprice(totalprice);
				index = i;
				break;
			}
		}

		if (index >= 0) {
			updateAnchor(index);
		}
	}

    /**
     * Unlike updatePk's early exit, this also empties the anchor list, so slot clicks and price
     * updates have no effect until new PK data arrives.
     */
    public void hidePk(){
        pkView.setVisibility(View.GONE);
        pkAnchors.clear();
	}

    private void requestPkState(){
		NSHttpClient httpclient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", roomInfo.getRid());
		// Every outcome becomes a handler message. A JSON syntax error yields a null response,
		// which turns into message 1 with null data and hides the panel, the same as a network
		// failure.
		httpclient.get("http://api.liveshow.example/v2/room_live/getRoomPkState", params, new BaseJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				onFailureResult(statusCode, headers, throwable, rawJsonData, (PKResponse) errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				onSuccessResult(statusCode, headers, rawJsonResponse, (PKResponse)response);
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parsePkResponse(rawJsonData, isFailure);
			}

			protected PKResponse parsePkResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				Gson gson = new GsonBuilder().create();
				PKResponse pkResponse  = null;
				try{
					pkResponse = gson.fromJson(rawJsonData, PKResponse.class);
				}catch (JsonSyntaxException e){
					e.printStackTrace();

				}
				return pkResponse;
			}

			public void onSuccessResult(int statusCode, Header[] headers, String rawJsonData, PKResponse pkResponse){
				Message msg = handler.obtainMessage();
				msg.obj = pkResponse == null ? null : pkResponse.getData();
				msg.what = 1;
				handler.sendMessage(msg);
			}

            public void onFailureResult(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKResponse pkResponse){
		        Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        });

	}

	@Override
	public void onReceive(String action, int errorCode, Bundle datas)
	{
		super.onReceive(action, errorCode, datas);
		// On the room-closing broadcast, all pending messages are dropped, including the countdown
		// tick, and then the receiver is unregistered.
		if ("action_closeing_liveroom".equals(action))
		{
			handler.removeCallbacksAndMessages(null);
			onReady();
		}
	}

	@Override
	public void configureFilter(IntentFilter filter)
	{
		super.configureFilter(filter);
		filter.addAction("action_closeing_liveroom");
	}

	@Override
	public void onReady()
	{
		// shouldRegister always returns true, so this always unregisters the base-class receiver
		// from the EventBus broadcast manager.
		if (shouldRegister()){
			EventBus.getInstance().getBroadcastManager().unregister(receiver);
		}
	}


	@Override
	public boolean shouldRegister()
	{
		return true;
	}
}
