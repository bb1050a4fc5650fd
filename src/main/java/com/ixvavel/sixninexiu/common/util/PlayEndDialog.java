/*
 * Shows a full-screen dialog when a live show ends. It displays the anchor's avatar, name and
 * follower count and a follow button, and loads a grid of recommended anchors. show() stores the
 * activity, fragment and anchor data, builds a new dialog and fills it. Anchor fields come from
 * roomInfo when present and otherwise from anchorInfo. Following goes through FollowHelper, whose
 * callback updates the button and follower count and posts a broadcast. Leaving, picking a
 * recommended anchor, or failing to load the recommendations all go through dismissAndNotify,
 * which closes the dialog and exits the room when the fragment is an MbLiveRoomFragment.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.adapter.AnchorAdapter2;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AdviseAnchorInfo;
import com.ixvavel.sixninexiu.bean.AdviseAnchorListResult;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

import org.apache.http.Header;

public class PlayEndDialog implements View.OnClickListener
{
    private Activity activity;
    private Fragment fragment;

    private View dialogView;
    private AlertDialog dialog;

    /**
     * When both are set, roomInfo takes priority for the avatar, name, follower count, follow
     * state and follow target.
     */
    private RoomInfo roomInfo;		// 当前直播间主播的信息。
    private AnchorInfo anchorInfo;	// 房间信息为空时使用的主播信息。

    private static PlayEndDialog instance;

    private FollowHelper attentionManager;

    private TextView payAttentionButton;
    private ImageView backButton;
    private TextView stayButton;
    private TextView exitButton;
    private CircularImageView anchorIcon;
    private TextView anchorName;
    private TextView fansCountText;
    private ImageView adviseIcon;
    private GridView adviseGrid;

    /**
     * The follower count at the time the dialog was filled. A successful follow shows this value
     * plus one but does not change the field.
     */
    private int fansCount;	// 粉丝数。
    private boolean followed;

    /**
     * Does nothing when the activity is null or finishing, when the fragment is null, or while the
     * previous dialog is still showing. Otherwise a new AlertDialog replaces the old one.
     */
    public void show(Activity activity, RoomInfo roomInfo, AnchorInfo anchorInfo, Fragment fragment)
    {
        if (activity == null)
        {
            return;
        }
        if (activity != null && activity.isFinishing())
        {
            return;
        }
        if (fragment == null)
        {
            return;
        }
        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                return;
            }
        }

        this.activity = activity;
        this.roomInfo = roomInfo;
        this.fragment = fragment;
        this.anchorInfo = anchorInfo;
        dialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
        if (!dialog.isShowing())
        {
            // The window is sized and its content set only after show(), so the inflated layout
            // replaces the content AlertDialog installs when shown. The height is the screen
            // height minus the status bar.
            dialog.show();
        }
        dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity), 
        		ZalvoTiaApplication.getScreenHeight(activity) - ZalvoTiaApplication.getStatusBarHeight(activity));
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        dialogView = LayoutInflater.from(activity).inflate(R.layout.play_end_layout, null);
        window.setContentView(dialogView);

        bindViews(dialogView);

        fillContent();
    }

    private void bindViews(View dialogView)
    {
        anchorIcon = (CircularImageView)dialogView.findViewById(R.id.anchor_icon);
        anchorName = (TextView)dialogView.findViewById(R.id.anchor_name);
        fansCountText = (TextView)dialogView.findViewById(R.id.fans_count);
        adviseGrid = (GridView)dialogView.findViewById(R.id.gv_advise_anchor);
        int screenHeight = ZalvoTiaApplication.getScreenHeight(activity);
        // On screens shorter than 1280 pixels, only two recommended anchors are shown, so the grid
        // loses one vertical spacing and is halved. Example: a height of 400 with a spacing of 20
        // becomes (400 - 20) / 2 = 190.
        if(screenHeight<1280){
            ViewGroup.LayoutParams lp = adviseGrid.getLayoutParams();
            lp.height = lp.height - CommonUtils.convertDimension(activity,activity.getResources().getDimension(R.dimen.play_end_gv_vspacing));
            lp.height = lp.height/2;
        }



        payAttentionButton = (TextView)dialogView.findViewById(R.id.pay_attention_btn);
        stayButton = (TextView)dialogView.findViewById(R.id.stay_btn);
        exitButton = (TextView)dialogView.findViewById(R.id.exit_btn);
        backButton = (ImageView)dialogView.findViewById(R.id.back_btn);

        dialogView.findViewById(R.id.play_end_background).setOnClickListener(this);
        // The content area takes clicks and ignores them, so taps inside the panel don't reach the
        // background, whose click dismisses the dialog.
        dialogView.findViewById(R.id.play_end_centent).setOnClickListener(this);
        payAttentionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    private void fillContent()
    {
    	// 房间信息和列表项信息为空时返回。
		if (roomInfo == null && anchorInfo == null) {
			return;
		}

		attentionManager = new FollowHelper();

		// The recommendation request starts before the text is filled, and its result arrives
		// asynchronously.
		loadAdviseAnchors();
		
		String anchorIconUrl = roomInfo == null ? anchorInfo.getHeadimage120()
				: roomInfo.getHeadimage();
		ZalvoTiaApplication.displayImage(anchorIcon, anchorIconUrl);

		String nickName = roomInfo == null ? anchorInfo.getNickname()
				: roomInfo.getNickname();
		anchorName.setText(nickName);

		fansCount = roomInfo == null ? anchorInfo.getFanscount() : roomInfo
				.getFans_count();
		fansCountText.setText("关注人数：" + fansCount);

		if (roomInfo != null) {
			followed = roomInfo.isfollow();
		} else {
			followed = anchorInfo.getIsfollow() == 1;
		}
		payAttentionButton.setVisibility(View.VISIBLE);
		updateFollowButton(followed);
	
    }

    /**
     * Only acts on a successful follow. Because fansCount is left unchanged, repeated callbacks
     * keep showing the same count plus one.
     */
    private FollowHelper.FollowListener followCallback = new FollowHelper.FollowListener()
    {
        @Override
        public void onFollowChanged(boolean isFollow)
        {
            if (isFollow)
            {
                followed = true;
                updateFollowButton(true);
                fansCountText.setText("关注人数：" + (fansCount + 1));
                
                // 关注后通知广播事件。
                EventBus.getInstance().post("action_attention_success", EventBus.DEFAULT_CODE, null);
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.play_end_background:
            case R.id.stay_btn:
            case R.id.back_btn:
                dialog.dismiss();
                break;
            case R.id.play_end_centent:
                break;

            case R.id.pay_attention_btn:
            	
            	// 已关注时无需处理。
            	if (followed) {
            		return;
            	}
            	
                // Order of guards: an already-followed anchor is ignored first, then rapid repeat
                // taps, then logged-out users, who get a toast.
                if (CommonUtils.isFastClick())
                {
                    return;
                }
                if (ZalvoTiaApplication.mUserBase == null)
                {
                    CommonUtils.showToast("登陆后才可以进行此项设置！");
                    return;
                }
                
                if (roomInfo != null) {
                	attentionManager.sendFollow(activity, "" + roomInfo.getArtistuid(), false, followCallback);
                } else if (anchorInfo != null) {
                	attentionManager.sendFollow(activity, anchorInfo.getUid(), false, followCallback);
                } else {
                	return;
                }
                
                break;
                
            case R.id.exit_btn:
            	dismissAndNotify();
                break;
            default:
                break;
        }
    }
    
    public void dismissAndNotify() {
    	dialog.dismiss();
    	
    	// Exiting the room only applies to MbLiveRoomFragment. For any other fragment the dialog
    	// just closes.
    	if (fragment instanceof MbLiveRoomFragment) {
    	    ((MbLiveRoomFragment) fragment).exitRoom();
    	}
    }

    /**
     * 加载推荐主播。
     */
    public void loadAdviseAnchors() {
		// Asks the server for four random recommended anchors. A JSON syntax error shows a parse
		// toast and gives a null result, so the grid stays empty. A network failure shows a
		// timeout toast and closes the dialog through dismissAndNotify, which also exits the room.
		NSHttpClient.getInstance().get("http://api.liveshow.example/v2/main/shuffleRecommend?num=4", new RequestParams(), new BaseJsonHttpResponseHandler()
		{
			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response)
			{
				onSuccessResult(statusCode, headers, rawJsonResponse, (AdviseAnchorListResult) response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse)
			{
				onFailureResult(statusCode, headers, throwable, rawJsonData, (AdviseAnchorListResult) errorResponse);
			}

			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseAdviseResponse(rawJsonData, isFailure);
			}

			protected AdviseAnchorListResult parseAdviseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				Gson gson = new GsonBuilder().create();
				AdviseAnchorListResult result  = null;
				try{
					result = gson.fromJson(rawJsonData, AdviseAnchorListResult.class);
				}catch (JsonSyntaxException e){
					e.printStackTrace();
					ToastUtils.showToast(activity,"数据解析异常");
				}
				return result;
			}
			
			public void onSuccessResult(int statusCode, Header[] headers, String rawJsonData, AdviseAnchorListResult response)
			{
				// A null or empty list leaves the grid unchanged.
				if(response != null && response.getData() != null && response.getData().size() > 0) {
					// 显示推荐主播。
					showAdviseAnchors(response.getData());
				}
			}

			public void onFailureResult(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AdviseAnchorListResult errorResponse)
			{
				ToastUtils.showToast(activity,"网络连接超时");
				dismissAndNotify();
			}
        });
	}
    
    private void showAdviseAnchors(List<AdviseAnchorInfo> adviseAnchorList) {
	    if (activity == null) {
            return;
        }
	    if (activity.isFinishing()) {
	        return;
        }
        int screenHeight = ZalvoTiaApplication.getScreenHeight(activity) ;
        List<AdviseAnchorInfo> adviseAnchorLists = null;
		// Matches the grid height that bindViews halved. Math.min keeps subList in range when
		// fewer than two anchors come back.
		if(screenHeight<1280){
			// 最多显示两个推荐主播。
            adviseAnchorLists = adviseAnchorList.subList(0, Math.min(2, adviseAnchorList.size()));
		}else{
			adviseAnchorLists = adviseAnchorList;
		}
        AnchorAdapter2 adapter = new AnchorAdapter2(activity, adviseAnchorLists, LayoutInflater.from(activity));
        adviseGrid.setAdapter(adapter);
		adviseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AdviseAnchorInfo adviseAnch = (AdviseAnchorInfo) adviseGrid.getAdapter().getItem(position);
				// Status "1" opens that anchor's live room from a new AnchorInfo, closing this
				// dialog first. Any other status opens the anchor's personal home page, using
				// artist_id when it is not empty and uid otherwise.
				if(TextUtils.equals(adviseAnch .getStatus(),"1")){
					AnchorInfo info = new AnchorInfo();
					info.setRoomType(Integer.valueOf(adviseAnch.getRoom_type()));
					info.setStatus(Integer.valueOf(adviseAnch.getStatus()));
					info.setRid(adviseAnch.getRid());
					info.setPhonehallposter(adviseAnch.getPhonehallposter());
					info.setHeadimage(adviseAnch.getHeadimage());
					info.setHeadimage120(adviseAnch.getHeadimage120());
					dismissAndNotify();
					CommonUtils.startLiveRoom(activity,info);
				}else{
					// 进入个人主页。
					Intent intent = new Intent(activity, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					String uid = "";
					if(TextUtils.isEmpty(adviseAnch.getArtist_id())){
						uid = adviseAnch.getUid();
					}else{
						uid  = adviseAnch.getArtist_id();
					}
					bundle.putString("uid", uid);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					dismissAndNotify();
				}
			}
        });
	}
    
    /**
     * The button keeps its visibility. Only the text and background change between the followed
     * and not-followed states.
     */
    private void updateFollowButton(boolean follow) {
    	if (follow) {
    		payAttentionButton.setText("已关注");
			payAttentionButton.setBackgroundResource(R.drawable.play_end_have_attention_btn);
		} else {
			payAttentionButton.setText("加关注");
			payAttentionButton.setBackgroundResource(R.drawable.play_end_pay_attention_btn);
		}
    }
}
