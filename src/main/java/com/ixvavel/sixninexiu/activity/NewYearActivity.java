/*
 * Runs a card-collecting event screen. On creation it sizes the strip items, builds the avatar
 * image options, binds the views, prepares a media player and requests the user's cards. When that
 * request succeeds, getMyFu fills fudata and myFuDataInfo. fillData then binds the horizontal
 * strip, and showFuView draws the selected card's panel, whose look depends on the event state and
 * on how many of that card are held. From the panel the user can open a friends sheet to ask for
 * or give the selected card, compose the cards into one, follow or hear the recommended anchor, or
 * claim a prize once the event has ended. isShowFriends is shared by both click paths: while the
 * sheet is open, any click only closes it.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FuAdapter;
import com.ixvavel.sixninexiu.adapter.FuGiveAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.FuBean;
import com.ixvavel.sixninexiu.bean.NewYearMyFuData;
import com.ixvavel.sixninexiu.bean.NewYearMyFuDataInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.im.FriendListBean;
import com.ixvavel.sixninexiu.im.SearchFriendFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * The activity is its own click listener, and every view bound in initView routes through onClick.
 */
public class NewYearActivity extends FragmentActivity implements View.OnClickListener{
	private ImageView back_btn;
	private HorizontalListView fu_recyleview;
	private TextView collectfu_done,tv_getprizice,tv_text_but,prizeNum,tv_gotocollect;
	private ImageView iv_showfu,iv_focus,iv_voice,iv_collectfu_help;
	private CircularImageView anthor_icon;
	private RelativeLayout rl_showfu,rl_gotocollect,rl_prizice;
	private View view_button_bg;
	/**
	 * Null until the first successful getMyFu, because fillData builds a fresh adapter on each
	 * load.
	 */
	FuAdapter newYearFuAdapter;
	/**
	 * Holds the cards shown in the strip. getMyFu clears and refills it, compositeFuServer and the
	 * gift callback change counts and insert entries in place, and fillData hands it to FuAdapter.
	 */
	private List<FuBean>fudata=new ArrayList<>();
	
	private DisplayImageOptions mOptions;
	
	/**
	 * Pixel width given to each strip item, computed once in onCreate.
	 */
	private int itmeWidth;
	private MediaPlayer mediaPlayer;
	private AnimationDrawable voiceAnimation;
	private FuBean currentFuBean;
	private LinearLayout ll_content;

	private ViewStub vs_friends;
	private ImageView composite_fu;
	private View vs_friendsView,add_friend;
	private ListView listview;
	private LinearLayout ll_noData;
	/**
	 * True while the friends sheet is visible; onClick and the strip's item click then do nothing
	 * but close the sheet.
	 */
	private boolean isShowFriends = false;
	/**
	 * Makes the sheet's bottom margin be set only once, on the first tap of tv_gotocollect, when
	 * layout is done and rl_gotocollect has a height.
	 */
	private boolean isLocation=false;
	FuGiveAdapter friendsAdapter;
	private NewYearMyFuDataInfo myFuDataInfo;
	private AlertDialog collectFuHelpDialog;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newyear_activity);
		// Splits the screen width, less CommonUtils.dip2px(this, 20), across five items; for
		// example, if that call returns 60 on a 1080-pixel-wide screen, each item gets (1080 - 60)
		// / 5 = 204 pixels.
		itmeWidth=(getResources().getDisplayMetrics().widthPixels-CommonUtils.dip2px(this, 20.0F))/5;
		mOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型  
		.showImageOnLoading(R.drawable.icon_default_avatar)
		.showImageForEmptyUri(R.drawable.icon_default_avatar)
		.showImageOnFail(R.drawable.icon_default_avatar)
		.showStubImage(R.drawable.icon_default_avatar)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)// 设置图片以如何的编码方式显示
		.build();
		// initView must run before initPlayer, which sets iv_voice's drawable. getMyFu runs last
		// because its callback draws into the bound views.
		initView();
		initPlayer();
		getMyFu();
	}
	
	/**
	 * Message 100 is first sent from onPrepared. While the greeting plays, it re-posts itself
	 * every second; once playback stops, it stops the voice animation.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
			    // keep polling while the greeting plays, then stop the animation
			    if(mediaPlayer != null && mediaPlayer.isPlaying()){
			    	mHandler.sendEmptyMessageDelayed(100, 1000);
			    	break;
			    }
			    if(voiceAnimation != null)
			    	voiceAnimation.stop();
				break;
			default:
				break;
			}
		};
	};
	
	private void initView() {
		ll_content=(LinearLayout) findViewById(R.id.ll_content);
		back_btn=(ImageView) findViewById(R.id.back_btn);
		collectfu_done=(TextView) findViewById(R.id.tv_collectfu_done);
		
		rl_showfu=(RelativeLayout) findViewById(R.id.rl_showfu);
		rl_gotocollect=(RelativeLayout) findViewById(R.id.rl_gotocollect);
		rl_prizice=(RelativeLayout) findViewById(R.id.rl_prizice);
		prizeNum=(TextView) findViewById(R.id.tv_prizecount);
		tv_getprizice=(TextView) findViewById(R.id.tv_getprizice);
		tv_text_but=(TextView) findViewById(R.id.tv_text_but);
		
		iv_showfu=(ImageView) findViewById(R.id.iv_showfu);
		tv_gotocollect=(TextView) findViewById(R.id.tv_gotocollect);
		view_button_bg=findViewById(R.id.view_button_bg);
		iv_collectfu_help=(ImageView) findViewById(R.id.iv_collectfu_help);
		
		anthor_icon=(CircularImageView) findViewById(R.id.anthor_icon);
		iv_focus=(ImageView) findViewById(R.id.iv_focus);
		iv_voice=(ImageView) findViewById(R.id.iv_voice);
		fu_recyleview=(HorizontalListView) findViewById(R.id.fu_recyleview);
		composite_fu=(ImageView) findViewById(R.id.composite_fu);
		// A ViewStub, inflated on first use by showFriendsView.
		vs_friends=(ViewStub) findViewById(R.id.vs_friends);
		
		// ll_content is included so that a tap on the background closes the friends sheet through
		// the isShowFriends check in onClick.
		ll_content.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		collectfu_done.setOnClickListener(this);
		rl_showfu.setOnClickListener(this);
		iv_showfu.setOnClickListener(this);
		tv_gotocollect.setOnClickListener(this);
		iv_collectfu_help.setOnClickListener(this);
		iv_focus.setOnClickListener(this);
		iv_voice.setOnClickListener(this);
		tv_getprizice.setOnClickListener(this);
		composite_fu.setOnClickListener(this);
	}

	

	/**
	 * Returns until getMyFu has stored the event data. It assumes at least one card came back,
	 * because position 0 is selected and shown straight away.
	 */
	private void fillData() {
		if(myFuDataInfo==null||fudata==null){
			return;
		}
		newYearFuAdapter = new FuAdapter(this, fudata);
		newYearFuAdapter.setItemWidth(itmeWidth);
		fu_recyleview.setAdapter(newYearFuAdapter);
		fu_recyleview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While the sheet is open, a tap on the strip only closes it and leaves the
				// selection unchanged.
				if(isShowFriends){
					goneFriendsView();
				}else{
					newYearFuAdapter.setSelectedPosition(position);
					newYearFuAdapter.notifyDataSetChanged();
					showFuView(fudata.get(position));
				}
			}
		});
		newYearFuAdapter.setSelectedPosition(0);
		newYearFuAdapter.notifyDataSetChanged();
		showFuView(fudata.get(0));
		
		String collectfu_done_text=getString(R.string.newyear_collectfu_done_text,  myFuDataInfo.getFudaoCount()+"");
		collectfu_done.setText(collectfu_done_text);

			// An isfollow of 0 shows the add-follow icon; any other value shows the followed icon.
			ZalvoTiaApplication.displayImage(anthor_icon, myFuDataInfo.getRecommendAnchor().getHeadimage(), mOptions);
			iv_focus.setImageResource(myFuDataInfo.getRecommendAnchor().getIsfollow()==0?R.drawable.newyear_add_focus:R.drawable.newyear_focus);

		// Runs after the strip is filled, because the check walks fudata.
		showOrHideComposite();
		
	}
	
	/**
	 * Shows the compose button only when actState is 1, every card in fudata has a count above
	 * zero, and no composed card (name 1) is already held. The loop returns at the first card that
	 * fails either test. For example, counts 1,2,1,1,1 for names 2 to 6 leave it visible; after
	 * composing, the name-1 card at the front hides it.
	 */
	private void showOrHideComposite(){
		if(myFuDataInfo.getActState()==1){
			composite_fu.setVisibility(View.VISIBLE);
		}else{
			composite_fu.setVisibility(View.INVISIBLE);
			return;
		}
		for (FuBean fuBean:fudata){
			if (fuBean.getNum()<=0){
				composite_fu.setVisibility(View.INVISIBLE);
				return;
			}
			// a composed card is already held
			if (fuBean.getName()==1&&fuBean.getNum()>0){
				composite_fu.setVisibility(View.INVISIBLE);
				return;
			}
		}
	}

	/**
	 * Stores bean as currentFuBean, which the friends sheet and gift callback later read. After
	 * the event (actState 2), a user with isPrize 1 sees the prize panel in place of the card
	 * panel.
	 */
	private void showFuView(FuBean bean){
		currentFuBean=bean;
		if(myFuDataInfo.getActState()==2){
			if(myFuDataInfo.getPrizeInfo().getIsPrize() == 1) {
				iv_collectfu_help.setVisibility(View.GONE);
				rl_showfu.setVisibility(View.GONE);
				rl_prizice.setVisibility(View.VISIBLE);
				prizeNum.setText(myFuDataInfo.getPrizeInfo().getRewardNum()+"");
				// An isSend of 1 means the reward was already sent, so the button shows its spent
				// art and the text says so.
				tv_getprizice.setBackgroundResource(myFuDataInfo.getPrizeInfo().getIsSend() == 1 ? R.drawable.getprizice_gone : R.drawable.getprizice_get);
				tv_text_but.setText(myFuDataInfo.getPrizeInfo().getIsSend() == 1 ? "九币已发放至账户" : "点击领取自动发放至账户");
				return;
			}
		}
		// Every element of the card panel is made visible again here, because a previous name-1
		// card may have hidden some of them.
		iv_collectfu_help.setVisibility(View.VISIBLE);
		rl_showfu.setVisibility(View.VISIBLE);
		rl_prizice.setVisibility(View.GONE);
		iv_showfu.setVisibility(View.VISIBLE);
		tv_gotocollect.setVisibility(View.VISIBLE);
		view_button_bg.setVisibility(View.VISIBLE);
		rl_showfu.setBackgroundResource(bean.getNum()>0?R.drawable.collectfu_showfu_bg:R.drawable.collectfu_showfu_not_bg);
		view_button_bg.setBackgroundResource(bean.getNum()>0?R.drawable.collectfu_showfu_bg3:R.drawable.collectfu_showfu_not_bg3);
		tv_gotocollect.setBackgroundResource(bean.getNum()>0?R.drawable.sendfor_friends:R.drawable.askfor_friends);
		// The name codes 1 to 6 pick the artwork. A held composed card (1) takes over the whole
		// panel background and hides the image and button. For codes 2 to 6 the art depends on
		// whether the count is above zero, and any other code leaves the previous image in place.
		switch (bean.getName()) {
		case 1:
			if(bean.getNum()>0){
				rl_showfu.setBackgroundResource(R.drawable.showfu_wufu);
				iv_showfu.setVisibility(View.INVISIBLE);
				tv_gotocollect.setVisibility(View.INVISIBLE);
				view_button_bg.setVisibility(View.INVISIBLE);
			}
			break;
		case 2:
			iv_showfu.setImageResource(bean.getNum()>0?R.drawable.showfu_pingan:R.drawable.showfu_pingan_not);
			break;
		case 3:
			iv_showfu.setImageResource(bean.getNum()>0?R.drawable.showfu_hexie:R.drawable.showfu_hexie_not);
			break;
		case 4:
			iv_showfu.setImageResource(bean.getNum()>0?R.drawable.showfu_xingwang:R.drawable.showfu_xingwang_not);
			break;
		case 5:
			iv_showfu.setImageResource(bean.getNum()>0?R.drawable.showfu_jingye:R.drawable.showfu_jingye_not);
			break;
		case 6:
			iv_showfu.setImageResource(bean.getNum()>0?R.drawable.showfu_jiuxiu:R.drawable.showfu_jiuxiu_not);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new dialog on each call unless one is already showing. Its content is set on the
	 * window after show(), because the dialog installs its own layout when first shown and would
	 * otherwise cover this one.
	 */
	public void showCollectFuHelp(){
		if(collectFuHelpDialog!=null&&collectFuHelpDialog.isShowing()){
			return;
		}
		collectFuHelpDialog = new AlertDialog.Builder(this).create();
		collectFuHelpDialog.show();
		collectFuHelpDialog.setCanceledOnTouchOutside(true);
		Window window = collectFuHelpDialog.getWindow();
		View view=LayoutInflater.from(this).inflate(R.layout.newyear_collectfuhelp_dialog, null);
		window.setContentView(view);
		ImageView collectfu_del=(ImageView) view.findViewById(R.id.collectfu_del);
		collectfu_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(collectFuHelpDialog!=null&&collectFuHelpDialog.isShowing()){
					collectFuHelpDialog.dismiss();
				}

			}
		});
		
	}
	/**
	 * Pending message-100 posts are dropped so the handler stops polling after destruction.
	 * Nulling mediaPlayer afterwards turns playUrl and the voice click into no-ops.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mHandler != null)
		mHandler.removeCallbacksAndMessages(null);
		if(mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if(mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/**
	 * Clicks are first absorbed by an open sheet and then debounced by CommonUtils.isFastClick
	 * before the view id is examined.
	 */
	@Override
	public void onClick(View v) {
		if(isShowFriends){
			goneFriendsView();
			return;
		}
		if(CommonUtils.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.iv_collectfu_help:
			showCollectFuHelp();
			break;
		case R.id.composite_fu:
			// An actState of 0 means not started and 2 means ended; only other states, in practice
			// 1, reach compositeFu.
			if(myFuDataInfo.getActState()==0){
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"集福活动未开始");
				return;
			}
			if(myFuDataInfo.getActState()==2){
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"集福活动已结束");
				return;
			}
			compositeFu();
			break;
		case R.id.iv_focus:
			// Follows only when not yet followed; this screen offers no unfollow. On a 200 result
			// the local flag and icon are updated without refetching.
			if(myFuDataInfo!=null&&myFuDataInfo.getRecommendAnchor().getIsfollow()==0){
				CommonUtils.followAnchor(this, myFuDataInfo.getRecommendAnchor().getUid(),ZalvoTiaApplication.mUserBase.getToken(), false,new CommonUtils.FollowResultCallback() {
					
					@Override
					public void onSuccess(BaseResultInfo resultInfo) {
						if(resultInfo!=null&&resultInfo.getCode() == 200){
							myFuDataInfo.getRecommendAnchor().setIsfollow(1);
							iv_focus.setImageResource(myFuDataInfo.getRecommendAnchor().getIsfollow()==0?R.drawable.newyear_add_focus:R.drawable.newyear_focus);
						}
					}
				},1);
			}
			break;
		case R.id.iv_voice:
			// Taps are ignored while the greeting is playing, so it is never restarted midway.
			if(myFuDataInfo!=null&&myFuDataInfo.getRecommendAnchor()!=null&&mediaPlayer!=null&&!mediaPlayer.isPlaying()){
				playUrl(myFuDataInfo.getRecommendAnchor().getHellosrc());
			}
			break;
		case R.id.tv_gotocollect:
			if(myFuDataInfo==null){
				return;
			}
			if(myFuDataInfo.getActState()==0){
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"集福活动未开始");
				return;
			}
			if(myFuDataInfo.getActState()==2){
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"集福活动已结束");
				return;
			}
			if (!isLocation){
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vs_friends.getLayoutParams();
				// Half of rl_gotocollect's height, so the sheet's bottom edge sits at that area's
				// middle.
				layoutParams.bottomMargin= rl_gotocollect.getHeight()/2;
				vs_friends.setLayoutParams(layoutParams);
				isLocation = true;
			}
			// Type 1 is used when the selected card's count is zero or less, type 2 otherwise; the
			// same test picks the askfor or sendfor button art in showFuView.
			showFriendsView(currentFuBean.getNum()<=0?1:2);
			break;
		case R.id.tv_getprizice:
			getprize();
			break;
		default:
			break;
		}
	}

	/**
	 * Playback is prepared asynchronously. Only onPrepared starts the audio, the voice animation
	 * and the message-100 polling, so a tap produces sound only once preparation finishes.
	 */
	public void initPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				if(voiceAnimation != null)
					voiceAnimation.start();
				mHandler.sendEmptyMessage(100);
			}
		});
		iv_voice.setImageResource(R.drawable.newyear_voice_anim);
		// The drawable set from newyear_voice_anim is cast to AnimationDrawable so the handler and
		// onPrepared can start and stop it.
		voiceAnimation = (AnimationDrawable) iv_voice.getDrawable();
	}
	
	/**
	 * reset() returns the player to its idle state so setDataSource is allowed even after an
	 * earlier greeting. prepareAsync returns at once, and on any caught exception the stack trace
	 * is printed and nothing plays.
	 */
	public void playUrl(String uri) {
		if(mediaPlayer == null) {
			return;
		}
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(uri);
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks every card locally before asking the server. A single count of zero or less blocks
	 * composing and shows a toast instead.
	 */
	private void compositeFu() {
		boolean composite=true;
		for (FuBean f:fudata){
			if (f.getNum()<=0){
				composite=false;
			}
		}
		if (composite){
			compositeFuServer();
		}else {
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"您还没有集齐五福，请集齐五福后再合成");
		}
	}

	/**
	 * 赠送福卡成功回调接口
	 */
	public abstract class SendFuCallBack{

		/**
		 * No-op by default. fetchFriends overrides it to take one from the given card's count and
		 * refresh the views.
		 */
		public void onSuccess(){

		}
	}
	/**
	 * A ViewStub can be inflated only once, so the inflated view and its children are cached in
	 * vs_friendsView. The friend list is refetched on every open, with type passed through to the
	 * adapter.
	 */
	public void showFriendsView(final int type) {
		if(vs_friendsView==null) {
			vs_friends.setLayoutResource(R.layout.asksendfor_friends);
			vs_friendsView=vs_friends.inflate();
			listview = (ListView) vs_friendsView.findViewById(R.id.listview);
			ll_noData=(LinearLayout) vs_friendsView.findViewById(R.id.ll_noData);
			add_friend=vs_friendsView.findViewById(R.id.add_friend);
		}
		fetchFriends(type);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		vs_friendsView.startAnimation(animation);
		vs_friendsView.setVisibility(View.VISIBLE);
		add_friend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewYearActivity.this, SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", SearchFriendFragment.class);
				startActivity(intent);
			}
		});
		isShowFriends = true;
	}

	/**
	 * Acts only when the sheet is inflated and visible, so repeated calls do not replay the exit
	 * animation.
	 */
	public void goneFriendsView() {
		if(vs_friendsView!=null&&vs_friendsView.getVisibility()==View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
			vs_friendsView.startAnimation(animation);
			vs_friendsView.setVisibility(View.GONE);
			isShowFriends = false;
		}
	}

	/**
	 * On code 200 with friends, binds a new FuGiveAdapter for the current card and type. An empty
	 * list only reveals ll_noData, leaving any earlier adapter in the list. A null response, from
	 * a parse failure, shows nothing beyond the parse toast.
	 */
	public void fetchFriends(final int type) {
		NSHttpClient.getInstance().get("https://api.liveshow.example/im/getfriendlist", null, new BaseJsonHttpResponseHandler<FriendListBean>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FriendListBean response) {
				if (response != null && response.getCode() == 200){
					List<FriendListBean.DataBean.FriendInfo> friendsListInfos = response.getData().getList();
					if(friendsListInfos != null && friendsListInfos.size() > 0){
						ll_noData.setVisibility(View.GONE);
						friendsAdapter = new FuGiveAdapter(NewYearActivity.this,type,currentFuBean,friendsListInfos,new SendFuCallBack() {
							@Override
							public void onSuccess() {
								// For example, giving away the last of a card takes its count from
								// 1 to 0. The panel is then redrawn with not-held art and the
								// sheet switches to type 1.
								currentFuBean.setNum(currentFuBean.getNum()-1);
								if(newYearFuAdapter!=null){
									newYearFuAdapter.notifyDataSetChanged();
								}
								if(currentFuBean.getNum()==0){
									showFuView(currentFuBean);
									friendsAdapter.setType(1);
									friendsAdapter.notifyDataSetChanged();
								}

							}
						});
						listview.setAdapter(friendsAdapter);
					}else{
						ll_noData.setVisibility(View.VISIBLE);
					}
				}else{
					if(response != null){
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"错误码："+response.getCode()+" "+response.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FriendListBean errorResponse) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!请重试!");
			}


			// Returns null on malformed JSON after a toast, so onSuccess sees a null response and
			// changes nothing.
			@Override
			protected FriendListBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				FriendListBean newyearMyFuData = null;
				try {
					newyearMyFuData = gson.fromJson(rawJsonData, FriendListBean.class);
				} catch (JsonSyntaxException e) {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "好友列表数据解析出错");
					e.printStackTrace();
				}
				return newyearMyFuData;
			}
		});
	}
	/**
	 * Replaces fudata with the server's cards and then calls fillData.
	 */
	public void getMyFu() {
		NSHttpClient.getInstance().get("http://www.liveshow.example/activity/activity_year2018_fu/getMyFuInfo", null, new BaseJsonHttpResponseHandler<NewYearMyFuData>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, NewYearMyFuData response) {
				if (response != null && response.getCode() == 200&&response.getData()!=null){
					myFuDataInfo=response.getData();
					fudata.clear();
					List<FuBean>fudata2=response.getData().getFuInfo();
					// drop the composed card while none is held
					for (FuBean bean:fudata2){
						// The loop breaks right after remove(), because removing from a list
						// during a for-each and then continuing would throw
						// ConcurrentModificationException.
						if(bean.getName()==1&&bean.getNum()==0){
							fudata2.remove(bean);
							break;
						}
					}
					fudata.addAll(fudata2);
					fillData();
				}else{
					if(response != null){
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"错误码："+response.getCode()+" "+response.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, NewYearMyFuData errorResponse) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!请重试!");
			}


			@Override
			protected NewYearMyFuData parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				NewYearMyFuData newyearMyFuData = null;
				try {
					newyearMyFuData = gson.fromJson(rawJsonData, NewYearMyFuData.class);
				} catch (JsonSyntaxException e) {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "我的福卡数据解析出错");
					e.printStackTrace();
				}
				return newyearMyFuData;
			}
		});
	}
	/**
	 * On code 200 this mirrors the server result locally, without refetching. It takes one from
	 * each card other than name 1, inserts a composed card with count 1 at the front, selects it
	 * and re-runs the compose check. For example, counts 2,1,1,3,1 become 1,0,0,2,0, with the new
	 * card first.
	 */
	private void compositeFuServer() {
		NSHttpClient.getInstance().post("http://www.liveshow.example/activity/activity_year2018_fu/setComposeFuDao", null, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				if (response != null && response.getCode() == 200){
					for (FuBean bean:fudata){
						if(bean.getName()!=1){
							bean.setNum(bean.getNum()-1);
						}
					}
					FuBean bean=new FuBean();
					bean.setName(1);
					bean.setNum(1);
					fudata.add(0,bean);
					newYearFuAdapter.setSelectedPosition(0);
					newYearFuAdapter.notifyDataSetChanged();
					showFuView(fudata.get(0));
					showOrHideComposite();
				}else{
					if(response != null){
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"错误码："+response.getCode()+" "+response.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!请重试!");
			}


			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo newyearMyFuData = null;
				try {
					newyearMyFuData = gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "五福合成数据解析出错");
					e.printStackTrace();
				}
				return newyearMyFuData;
			}
		});
	}
	/**
	 * On code 200 this marks the reward as sent and redraws the button and text with the same
	 * rules as showFuView. The local update is skipped if event data was never loaded.
	 */
	public void getprize() {
			NSHttpClient.getInstance().post("http://www.liveshow.example/activity/activity_year2018_fu/extractRedPacket", null, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
					if (response != null && response.getCode() == 200){
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"红包领取成功，请在包裹里面查看");
						if(myFuDataInfo!=null){
							myFuDataInfo.getPrizeInfo().setIsSend(1);
							tv_getprizice.setBackgroundResource(myFuDataInfo.getPrizeInfo().getIsSend() == 1 ? R.drawable.getprizice_gone : R.drawable.getprizice_get);
							tv_text_but.setText(myFuDataInfo.getPrizeInfo().getIsSend() == 1 ? "九币已发放至账户" : "点击领取自动发放至账户");
						}
					}else{
						if(response != null){
							ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"错误码："+response.getCode()+" "+response.getMessage());
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接出错!请重试!");
				}


				@Override
				protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
					Gson gson = new GsonBuilder().create();
					BaseResultInfo newyearMyFuData = null;
					try {
						newyearMyFuData = gson.fromJson(rawJsonData, BaseResultInfo.class);
					} catch (JsonSyntaxException e) {
						ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "五福合成数据解析出错");
						e.printStackTrace();
					}
					return newyearMyFuData;
				}
			});


	}
}
