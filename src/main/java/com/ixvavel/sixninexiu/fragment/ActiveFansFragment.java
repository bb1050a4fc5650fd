/*
 * Shows a live room's true-love fan panel. It fetches the room's love-fans data over HTTP, stores
 * it in loveFans and loveRankUsers, and lets updateView pick one of four layouts: an anchor view
 * when the response has no user block, a user below the 20-point threshold, a user at exactly 20
 * who has not joined, and a member with rank and progress. A single-thread scheduler posts
 * banner-advance messages to pagerHandler, which moves the ViewPager on the main thread. onDestroy
 * sets isDestroyed, stops the scheduler and drops queued messages. Clicks open promotion pages and
 * the joined-anchors list, toggle a note popup, send the join request and edit the group title.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FansRankAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.MBLoveFansResult;
import com.ixvavel.sixninexiu.bean.MBLoveFansResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.callback.InputCallback;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.CustomViewPager;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;
import com.ixvavel.sixninexiu.view.PopupHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class ActiveFansFragment extends BaseLazyFragment implements View.OnClickListener{
	
	private FrameLayout progressLayout;
	private TextView progressText;
	private CircularImageView headIcon;
	private TextView usernameView;
	private TextView fansCountView;
	private TextView groupNameView;
	private View rootView;
	private TextView loveActiveTitleView,anchorRankView; //真爱粉丝团
	private LinearLayout myRankLayout;
	private TextView myRankView;    //真爱榜排名
	private ListView fansListView;  //真爱榜数据显示
	/**
	 * Last payload from a 200 response. It stays null until the first successful load, and
	 * joinTrueLove's success path returns early while it is null.
	 */
	MBLoveFansResult loveFans; //服务器返回数据
	private LinearLayout loadingLayout;//数据加载效果
	private LinearLayout noDataLayout;//数据加载无数据效果
	private RelativeLayout joinTrueLoveLayout;//参与“加入真爱团”的布局
	private LinearLayout anchorRankLayout; //主播信息头部布局
	private LinearLayout anchorRankContentLayout;
	private TextView nicknameView; //主播昵称
	private TextView anchorRankTextView; //主播粉丝团排名
	private TextView loginDaysView; //已访问天数
	private TextView updateSpeedView;
	private TextView myLevelView; //我当前的等级
	private TextView trueLoveRankView; //主播的排名 
	private TextView myFansCountView;  //粉丝团人数
	
	private CustomViewPager viewPager;
	private BannerAdapter bannerAdapter;
	
	/**
	 * Backing list for FansRankAdapter. It is refilled in place only when a response carries a
	 * rank list, so a response without one keeps the previous entries.
	 */
	private List<UserBase> loveRankUsers = new ArrayList<>();
	private RelativeLayout anchorEditLayout;
	private MyRoundCornerProgressBar progressBar;
	/**
	 * Set in onDestroy and reset in initViews. updateView checks it so that a network callback
	 * arriving after destroy does not write to views.
	 */
	private boolean isDestroyed = false;
	
	
	/**
	 * Created in initViews and shut down in onDestroy. Each updateView call for a user in either
	 * non-member branch schedules another repeating BannerSwitchTask on it.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * Written on the scheduler thread by BannerSwitchTask and read on the main thread by
	 * pagerHandler.
	 */
	private int currentBannerIndex = 0;
	private LinearLayout noOneLoveYouLayout;
	private ImageView noteIcon;
	private View notePopupView;
	private PopupHelper notePopupHolder;
	private ImageView editGroupTitleIcon;
	private TextView groupTitleView;
	private TextView joinGroupView;
	private FrameLayout contentLayout;
	private LinearLayout userTrueLoveLayout;
	private LinearLayout anchorTrueLoveLayout;
	private LinearLayout priorityLayout;
	private String roomId;
	private LinearLayout trueLoveListLayout;
	/**
	 * Filled once, when the note popup is first built. toggleNotePopup uses them to place the
	 * popup beside its anchor.
	 */
	private int popupWidth;
	private int popupHeight;
	private PopupWindow notePopupWindow;
	
	//线程池
	ThreadPoolExecutor threadPool ;
	/**
	 * With a bounded queue of 50, ThreadPoolExecutor starts threads beyond the 2 core ones only
	 * when that queue is full, up to 20. Extra threads idle for 30 seconds are then released.
	 */
	private static final int CORE_POOL_SIZE = 2;//核心线程数
	private static final int MAX_POOL_SIZE = 20;//最大线程数
	private static final long KEEP_ALIVE_SECONDS =30;//线程存活时间
	
	/**
	 * Local drawables shown by BannerAdapter. The array length is the page count.
	 */
	private int[] bannerImages = new int[]{
			R.drawable.true_love_ad_2,
			R.drawable.true_love_ad_3,
	};
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
	 * the fragment. BannerSwitchTask sends what == 1, and the pager then animates to
	 * currentBannerIndex.
	 */
	private Handler pagerHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				viewPager.setCurrentItem(currentBannerIndex, true);
				break;
			default:
				break;
			}
			
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached. When the view is created again after onDestroyView, the
		// same rootView is returned, and views are not re-bound and data is not reloaded.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.mblive_activefans_layout, null);
			initViews();
			loadLoveFans();
		}
		
		return rootView;
	}
	
	@SuppressLint("HandlerLeak") @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Must be called before onCreateView, because loadLoveFans reads roomId as the view is first
	 * created. joinTrueLove sends the same value.
	 */
	public void setRoomId(String roomId){
		this.roomId = roomId;
	}
	
	/**
	 * Requires rootView to be inflated already. Besides binding views and listeners, it builds the
	 * banner adapter, the scheduler and the thread pool that the rest of the fragment uses.
	 */
	private void initViews() {
		isDestroyed = false;
		priorityLayout = (LinearLayout) rootView.findViewById(R.id.fans_priority);
		fansListView = (ListView) rootView.findViewById(R.id.mbop_activefans_lv);
		loadingLayout= (LinearLayout) rootView.findViewById(R.id.ll_loading);
		noDataLayout= (LinearLayout) rootView.findViewById(R.id.ll_nodata);
		loveActiveTitleView= (TextView) rootView.findViewById(R.id.tv_loveactive_title);
		anchorRankLayout= (LinearLayout) rootView.findViewById(R.id.ll_anchor_rank);
		anchorRankView= (TextView) rootView.findViewById(R.id.tv_anchoranchorlovefans_rang);
		nicknameView= (TextView) rootView.findViewById(R.id.tv_title_nickname);
		loveActiveTitleView.setOnClickListener(this);
		anchorRankView.setOnClickListener(this);
		userTrueLoveLayout= (LinearLayout) rootView.findViewById(R.id.ll_user_true_love);
		anchorTrueLoveLayout= (LinearLayout) rootView.findViewById(R.id.ll_anchor_true_love);
		anchorRankTextView= (TextView) rootView.findViewById(R.id.tv_anchor_rank);
		myFansCountView= (TextView) rootView.findViewById(R.id.tv_my_fans_count);
		LinearLayout activeFansView = (LinearLayout) rootView.findViewById(R.id.ll_activefans_view);
		int height = ZalvoTiaApplication.getScreenHeight(getActivity());
		// The list area is given three fifths of the screen height. For example, a 1920 px screen
		// gives 1920 * 3 / 5 = 1152 px.
		height = height * 3 / 5;
		ViewGroup.LayoutParams layoutParams = activeFansView.getLayoutParams();
		layoutParams.height = height;
		activeFansView.setLayoutParams(layoutParams);
		rootView.setVisibility(View.VISIBLE);
		headIcon = (CircularImageView) rootView.findViewById(R.id.mb_lovefans_icon);
		usernameView = (TextView) rootView.findViewById(R.id.tv_username);
		progressLayout = (FrameLayout) rootView.findViewById(R.id.fl_progress);
		progressBar = (MyRoundCornerProgressBar) rootView.findViewById(R.id.pb_loveactive_progress);
		fansCountView = (TextView) rootView.findViewById(R.id.tv_fans_count);
		trueLoveRankView = (TextView) rootView.findViewById(R.id.tv_true_love_anchor_rank);
		myLevelView = (TextView) rootView.findViewById(R.id.tv_my_level);
		loginDaysView = (TextView) rootView.findViewById(R.id.tv_login_days);
		updateSpeedView = (TextView) rootView.findViewById(R.id.tv_update_speed);
		progressText = (TextView) rootView.findViewById(R.id.tv_progress);
		myRankLayout = (LinearLayout) rootView.findViewById(R.id.ll_my_rank);
		// Hidden until updateView decides whether the viewer has a rank to show.
		myRankLayout.setVisibility(View.GONE);
		joinTrueLoveLayout = (RelativeLayout) rootView.findViewById(R.id.ll_join_true_love);
		anchorRankContentLayout = (LinearLayout) rootView.findViewById(R.id.ll_anchor_rank_content);
		joinTrueLoveLayout.setOnClickListener(this);
		groupTitleView = (TextView) rootView.findViewById(R.id.tv_group_title);
		viewPager = (CustomViewPager) rootView.findViewById(R.id.pager);
		anchorEditLayout = (RelativeLayout) rootView.findViewById(R.id.rl_anchor_edit);
		noteIcon = (ImageView) rootView.findViewById(R.id.iv_note);
		myRankView = (TextView) rootView.findViewById(R.id.tv_my_rank);
		noOneLoveYouLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_one_love_you);
		// toggleNotePopup inflates its own copy of this same layout for the PopupWindow.
		notePopupView = LayoutInflater.from(getActivity()).inflate(R.layout.true_love_note_popup_view, null);
		notePopupHolder = new PopupHelper(notePopupView);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_content);
		trueLoveListLayout =  (LinearLayout) rootView.findViewById(R.id.true_love_list_layout);
		editGroupTitleIcon = (ImageView) rootView.findViewById(R.id.iv_edit_group_title);
		joinGroupView =  (TextView) rootView.findViewById(R.id.tv_join_group);
		editGroupTitleIcon.setOnClickListener(this);
		trueLoveListLayout.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
		noteIcon.setOnClickListener(this);
		bannerAdapter = new BannerAdapter();
		viewPager.setmPager(viewPager);
		viewPager.setAdapter(bannerAdapter);
		// Single thread, so banner ticks never run concurrently with each other.
		scheduler = Executors.newSingleThreadScheduledExecutor();
		BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(50);
		threadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, workQueue);
	}
	
	/**
	 * Sends a GET with rid and uid. A 200 response is stored and rendered through updateView. Any
	 * transport failure shows the no-data layout. joinTrueLove calls this method again after a
	 * successful join to refresh the panel.
	 */
	private void loadLoveFans() {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		// Requires a logged-in user, since getUid is called directly on
		// ZalvoTiaApplication.mUserBase.
		params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
		String LOVEFANS_URL = "http://api.liveshow.example/v2/room_live/getLoveFans";
		client.get(LOVEFANS_URL, params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, Object arg4) {
				@SuppressWarnings("unchecked")
				MBLoveFansResultInfo mbLoveFansResultInfo = (MBLoveFansResultInfo) arg4;
				handleFailure(arg0, arg1, arg2, arg3, mbLoveFansResultInfo);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					Object arg3) {
				@SuppressWarnings("unchecked")
				MBLoveFansResultInfo mbLoveFansResultInfo = (MBLoveFansResultInfo) arg3;
				handleSuccess(arg0, arg1, arg2, mbLoveFansResultInfo);
			}

			@Override
			protected Object parseResponse(String arg0, boolean arg1)
					throws Throwable {
				return parseBody(arg0, arg1);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			// Malformed JSON is caught and turned into null instead of an exception, so
			// handleSuccess receives null and ignores it.
			protected MBLoveFansResultInfo parseBody(String arg0, boolean arg1)
					throws Throwable {
				Gson gson = new GsonBuilder().create();
				MBLoveFansResultInfo changeResult = null;
				try {
					changeResult = gson.fromJson(arg0, MBLoveFansResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return changeResult;
			}
			
			public void handleSuccess(int statusCode, Header[] headers,
					String responseString, MBLoveFansResultInfo response) {
				// A null body or any code other than 200 leaves the screen as it was.
				if (response != null && response.getCode() == 200) {
					loveFans = response.getData();
					updateView();
				}
			}
			
			public void handleFailure(int statusCode, Header[] headers,
					Throwable throwable, String errorResponse,
					MBLoveFansResultInfo response) {
				//加载数据为空
				noDataLayout.setVisibility(View.VISIBLE);
			}

		});
	}
	
	/**
	 * Returns quietly if nothing has loaded or the fragment is destroyed. A response with no user
	 * is taken as the anchor viewing their own group. Otherwise the user's score picks the branch:
	 * below 20, exactly 20 and not joined, or anything else. The adapter and anchor header are
	 * refreshed after every branch.
	 */
	private void updateView(){
		if (loveFans != null) {
			if (isDestroyed) {
				return;
			}
			if (loveFans.getLove_rank() != null) {
				loveRankUsers.clear();
				loveRankUsers.addAll(loveFans.getLove_rank());				
			}
			// No user block means the anchor layout: fan count, group title, edit controls and the
			// anchor's rank, with no progress bar.
			if (loveFans.getUser() == null) {
				if (loveFans.getAnchor() != null) {
					fansCountView.setVisibility(View.VISIBLE);
					progressText.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
					myRankLayout.setVisibility(View.VISIBLE);
					joinTrueLoveLayout.setVisibility(View.GONE);
					// Concatenating with an empty string passes a String, so the int is not taken
					// for a resource id by setText(int).
					fansCountView.setText(""+ loveFans.getAnchor().getFans());
					ZalvoTiaApplication.displayImage(headIcon, loveFans.getAnchor().getHeadimage120());
					usernameView.setVisibility(View.GONE);
					groupTitleView.setText(loveFans.getAnchor().getGroupnick());
				} 
				fansListView.setVisibility(View.VISIBLE);
				anchorRankLayout.setVisibility(View.VISIBLE);
				anchorRankContentLayout.setVisibility(View.GONE);
				anchorEditLayout.setVisibility(View.VISIBLE);
				anchorTrueLoveLayout.setVisibility(View.VISIBLE);
				userTrueLoveLayout.setVisibility(View.GONE);
				if (loveFans.getAnchor() != null) {
					myFansCountView.setText(""+ loveFans.getAnchor().getFans());
					anchorRankTextView.setText(""+loveFans.getAnchor().getRank());
				}
				// An empty rank list shows the "no one loves you" placeholder instead of the list.
				if (loveRankUsers.size() > 0) {
					noOneLoveYouLayout.setVisibility(View.GONE);
				}else {
					noOneLoveYouLayout.setVisibility(View.VISIBLE);
				}
			}else {
				// Below the 20-point threshold, the banner ads and priority info replace the rank
				// list, and the join button uses the grey style.
				if (loveFans.getUser().getScore() < 20) {
					progressLayout.setVisibility(View.VISIBLE);
					fansCountView.setVisibility(View.VISIBLE);
					myRankLayout.setVisibility(View.GONE);
					fansCountView.setText(""+ loveFans.getAnchor().getFans());
					long loveNumber = 0;
					// When the server gives no next score, the target becomes score + 20000. For
					// example, a score of 12 shows "12" against "20012".
					if (loveFans.getUser().getNextScore() == 0) {
						loveNumber = loveFans.getUser().getScore() + 20000;
					}else {
						loveNumber = loveFans.getUser().getNextScore();
					}
					progressText.setText(getActivity().getString(R.string.mblive_loveactive_count_3, loveFans.getUser().getScore()+"", loveNumber+""));
					// Progress toward the 20-point threshold. For example, a score of 13 gives 13
					// * 100 / 20 = 65.
					progressBar.setProgress(loveFans.getUser().getScore() * 100 / 20);
					progressText.setVisibility(View.VISIBLE);
					joinTrueLoveLayout.setVisibility(View.VISIBLE);
					joinGroupView.setBackgroundResource(R.drawable.shape_mblive_true_love_btn_grey);
					//主播广告，5秒切换
					if (scheduler != null && !scheduler.isShutdown()) {
						// First switch after 2 seconds, then one every 5 seconds.
						scheduler.scheduleAtFixedRate(new BannerSwitchTask(), 2L, 5L, TimeUnit.SECONDS);
					}
					fansListView.setVisibility(View.GONE);
					priorityLayout.setVisibility(View.VISIBLE);
				}else if (loveFans.getUser().getScore() == 20 && loveFans.getUser().getIsLove() == 0) {
					progressLayout.setVisibility(View.VISIBLE);
					fansCountView.setVisibility(View.VISIBLE);
					myRankLayout.setVisibility(View.GONE);
					fansCountView.setText(""+ loveFans.getAnchor().getFans());
					joinTrueLoveLayout.setVisibility(View.VISIBLE);
					progressBar.setProgress(loveFans.getUser().getScore() * 100 / 20);
					long loveNumber = 0;
					if (loveFans.getUser().getNextScore() == 0) {
						loveNumber = loveFans.getUser().getScore() + 20000;
					}else {
						loveNumber = loveFans.getUser().getNextScore();
					}
					progressText.setText(getActivity().getString(R.string.mblive_loveactive_count_3, loveFans.getUser().getScore()+"", loveNumber+""));
					if (scheduler != null && !scheduler.isShutdown()) {
						scheduler.scheduleAtFixedRate(new BannerSwitchTask(), 2L, 5L, TimeUnit.SECONDS);
					}
					fansListView.setVisibility(View.GONE);
					priorityLayout.setVisibility(View.VISIBLE);
					joinGroupView.setBackgroundResource(R.drawable.shape_mblive_true_love_btn);
				}else {
					progressLayout.setVisibility(View.VISIBLE);
					fansCountView.setVisibility(View.VISIBLE);
					myRankLayout.setVisibility(View.VISIBLE);
					fansCountView.setText(""+ loveFans.getAnchor().getFans());
					progressText.setVisibility(View.VISIBLE);
					joinTrueLoveLayout.setVisibility(View.GONE);
					long loveNumber = 0;
					if (loveFans.getUser().getNextScore() == 0) {
						loveNumber = loveFans.getUser().getScore() + 20000;
					}else {
						loveNumber = loveFans.getUser().getNextScore();
					}
					progressText.setText(getActivity().getString(R.string.mblive_loveactive_count_3, loveFans.getUser().getScore()+"", loveNumber+""));
					// Progress toward the next level in integer arithmetic. A score of 45 with
					// nextScore 50 gives 4500 / 50 = 90. With nextScore 0 the target is 20045, and
					// 4500 / 20045 gives 0.
					progressBar.setProgress((int) (loveFans.getUser().getScore()*100 / loveNumber));
					if (loveRankUsers.size() > 0) {
						noDataLayout.setVisibility(View.GONE);
					}else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					fansListView.setVisibility(View.VISIBLE);
					priorityLayout.setVisibility(View.GONE);
					myRankView.setText(""+loveFans.getUser().getRank_num());
				}
				// Shared by all three user branches: anchor avatar and name, plus the user's login
				// days, multiplier and love level.
				ZalvoTiaApplication.displayImage(headIcon, loveFans.getAnchor().getHeadimage120());
				usernameView.setText(loveFans.getAnchor().getNickname());
				anchorRankLayout.setVisibility(View.VISIBLE);
				loginDaysView.setText(""+loveFans.getUser().getLoginNum());
				updateSpeedView.setText(""+loveFans.getUser().getMultiple());
				myLevelView.setText(""+loveFans.getUser().getLoveLevel());
			}
			// A new adapter is created on each update, wrapping the same loveRankUsers list.
			FansRankAdapter fansRankAdapter = new FansRankAdapter(getActivity(), loveRankUsers);
			fansListView.setAdapter(fansRankAdapter);
			if (loveFans.getAnchor() != null) {
				// An empty or null nickname clears the header instead of leaving old text.
				if (TextUtils.isEmpty(loveFans.getAnchor().getNickname())) {
					nicknameView.setText("");
				}else {
					nicknameView.setText(""+loveFans.getAnchor().getNickname());
				}
				trueLoveRankView.setText(""+loveFans.getAnchor().getRank());
			}
		}
		
	}
	
	/**
	 * Runs on the scheduler thread, stepping the index 0 → 1 → 2 → 0. It changes no views itself
	 * and sends a message, so the pager is moved by pagerHandler on its Looper thread.
	 */
	private class BannerSwitchTask implements Runnable{

		@Override
		public void run() {
			if ((currentBannerIndex < Integer.MAX_VALUE) && (currentBannerIndex < (2))) {
				currentBannerIndex++;
			} else {
				currentBannerIndex = 0;
			}
			Message msg = pagerHandler.obtainMessage();
			msg.what =1;
			msg.sendToTarget();
		}

	}

	/**
	 * Dispatches by view id. contentLayout is registered but has no case, so its clicks reach
	 * default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_loveactive_title: //直播间真爱榜推广
			intent = new Intent(getActivity(), AdvertiseActivity.class);
			intent.putExtra("url", "http://www.liveshow.example/activity/activity_trueLove");
			intent.putExtra("title", "");
			intent.putExtra("advertiseMentTitle", "");
			startActivity(intent);
			break;
		case R.id.tv_anchoranchorlovefans_rang: //直播间主播真爱粉丝团排行榜推广
			intent = new Intent(getActivity(), AdvertiseActivity.class);
			intent.putExtra("url", "http://www.liveshow.example/activity/activity_trueLove?tab=1");
			intent.putExtra("title", "主播真爱粉丝榜");
			intent.putExtra("advertiseMentTitle", "主播真爱粉丝榜");
			startActivity(intent);
			break;
		case R.id.iv_note: //笔记
			toggleNotePopup(v);
			break;
		case R.id.ll_join_true_love: //参与加入真爱粉丝团活动
			joinTrueLove();
			break;
		case R.id.iv_edit_group_title: //编辑真爱团名
			showEditGroupTitleDialog(v);
			break;			
		case R.id.true_love_list_layout: //我的真爱主播
			intent = new Intent(getActivity(), SubPageActivity.class);
			// The fragment class to host is passed under the "CLASSFRAMENT" key.
			intent.putExtra("CLASSFRAMENT", TrueLoveFragment.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends a GET with rid and uid. On code 200 it marks the cached user as joined, reloads the
	 * panel and shows a congratulation toast. Other codes show the server message only if there is
	 * one. Transport failures show nothing.
	 */
	private void joinTrueLove() {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", roomId);
		params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
		String JOINLOVE_URL = "http://api.liveshow.example/v2/room_live/loveFans"; 
		client.get(JOINLOVE_URL, params, new BaseJsonHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, Object arg4) {
				@SuppressWarnings("unchecked")
				BaseResultInfo mbLoveFansResultInfo = (BaseResultInfo) arg4;
				handleFailure(arg0, arg1, arg2, arg3, mbLoveFansResultInfo);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					Object arg3) {
				@SuppressWarnings("unchecked")
				BaseResultInfo mbLoveFansResultInfo = (BaseResultInfo) arg3;
				handleSuccess(arg0, arg1, arg2, mbLoveFansResultInfo);
			}

			@Override
			protected Object parseResponse(String arg0, boolean arg1)
					throws Throwable {
				return parseBody(arg0, arg1);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}

			protected BaseResultInfo parseBody(String arg0, boolean arg1)
					throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo changeResult = null;
				try {
					changeResult = gson.fromJson(arg0, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return changeResult;
			}
			
			public void handleSuccess(int statusCode, Header[] headers,
					String responseString, BaseResultInfo response) {
				String msg;
				if (response != null) {
					if (response.getCode() == 200) {
						if (loveFans == null) {
							return;
						}
						// The local flag is set before the reload, so the cached data already
						// counts as joined until the fresh response replaces loveFans.
						loveFans.getUser().setIsLove(1);
						loadLoveFans();
						msg = "恭喜您成为主播的真爱粉丝！";
					}else  {
						if (!TextUtils.isEmpty(response.getMessage())) {
							msg = response.getMessage().toString();
						}else {
							return;
						}
					}
					CommonUtils.showToast(msg);
				}
			}
			
			public void handleFailure(int statusCode, Header[] headers,
					Throwable throwable, String errorResponse,
					BaseResultInfo response) {
			}

		});
	}

	
	/**
	 * Each page is inflated for its position and added to the container, and the same view is
	 * returned as the page key, which is why isViewFromObject compares by identity.
	 */
	public class BannerAdapter extends PagerAdapter {
		
		public ImageLoader imageLoader = null;
		public DisplayImageOptions displayOptions ;

		public BannerAdapter() {
			
			imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
			// The later cacheInMemory(false) replaces the earlier true, so this configuration
			// caches nothing in memory or on disk.
			displayOptions = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.advertise_banner_moren).showImageForEmptyUri(R.drawable.advertise_banner_moren)
			.showImageOnFail(R.drawable.advertise_banner_moren).showStubImage(R.drawable.advertise_banner_moren)
			.cacheInMemory(true).cacheInMemory(false).cacheOnDisk(false).build();
		}
		
		@Override
		public int getCount() {
			return bannerImages != null ? bannerImages.length : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createItemView(container, position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		public View createItemView(ViewGroup container, int position) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.ns_activefans_ad_pageitem, container, false);
			ImageView adIcon = (ImageView) view.findViewById(R.id.icon);
			adIcon.setImageResource(bannerImages[position]);
			container.addView(view);
			return view;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page when notifyDataSetChanged
			// is called.
			return PagerAdapter.POSITION_NONE;
		}
		
	}
	
	/**
	 * The flag is set first so that late callbacks reaching updateView bail out. The event is
	 * posted to show the chat and footer. shutdownNow stops future banner ticks, and removing
	 * pending messages keeps an already-queued tick from moving the pager.
	 */
	@Override
	public void onDestroy() {
		isDestroyed = true;
		EventBus.getInstance().post("action_show_chat_and_footer_view"); //显示聊天和底部栏
		LogUtil2.d("ActiveFans","onDestroy  initFillView   isOnDestroy = "+isDestroyed);
		super.onDestroy();
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdownNow();
		}
		if (pagerHandler != null) {
			pagerHandler.removeCallbacksAndMessages(null);
		}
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
	
	/**
	 * An empty entry only shows a toast and sends nothing. The soft keyboard is hidden after both
	 * confirm and cancel.
	 */
	public void showEditGroupTitleDialog(View v) {
		CommonUtils.showInputDialog(getActivity(),"",new InputCallback() {
			@Override
			public void onConfirm(String text) {
				if (TextUtils.isEmpty(text)) {
					CommonUtils.showToast("您还没有输入真爱团呢!");
				}else {
					setGroupTitle(text);
				}
				CommonUtils.hideSoftInput(ZalvoTiaApplication.applicationContext);
			}

			@Override
			public void onCancel() {
				CommonUtils.hideSoftInput(ZalvoTiaApplication.applicationContext);
			}
		});
	}
	
	/**
	 * Sends a GET with the new title. On code 200 the header shows the new title, and the server's
	 * message is toasted whatever the code. The empty check repeats the dialog's so that direct
	 * calls are guarded too.
	 */
	private void setGroupTitle(final String groupTitle) {
		if (TextUtils.isEmpty(groupTitle)) {
			return;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("title", groupTitle);
		String GROUP_TITLE_URL = "http://api.liveshow.example/ucenter/lovefans/setGroupFans";
		client.get(GROUP_TITLE_URL, params, new BaseJsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, Object arg4) {
				@SuppressWarnings("unchecked")
				BaseResultInfo mbLoveFansResultInfo = (BaseResultInfo) arg4;
				handleFailure(arg0, arg1, arg2, arg3, mbLoveFansResultInfo);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					Object arg3) {
				@SuppressWarnings("unchecked")
				BaseResultInfo mbLoveFansResultInfo = (BaseResultInfo) arg3;
				handleSuccess(arg0, arg1, arg2, mbLoveFansResultInfo);
			}

			@Override
			protected Object parseResponse(String arg0, boolean arg1)
					throws Throwable {
				return parseBody(arg0, arg1);
			}
			
			public void handleSuccess(int statusCode, Header[] headers,
					String responseString, BaseResultInfo response) {
				if (response != null) {
					if (response.getCode() == 200) {
						groupTitleView.setText(groupTitle);
					}
					ToastUtils.showShortToast(getActivity(), response.getMessage());
				}
			}
			
			public void handleFailure(int statusCode, Header[] headers,
					Throwable throwable, String errorResponse, 
					BaseResultInfo response) {
				ToastUtils.showShortToast(getActivity(), "");
			}
			protected BaseResultInfo parseBody(String arg0, boolean arg1)
					throws Throwable {
				Gson gson = new GsonBuilder().create();
				BaseResultInfo changeResult = null;
				try {
					changeResult = gson.fromJson(arg0, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return changeResult;
			}
		});
	}
	
	/**
	 * Builds the popup lazily on first use and afterwards only toggles it. The background drawable
	 * and outside-touchable flag let a touch outside dismiss it.
	 */
	private void toggleNotePopup(View v) {
		if (notePopupWindow == null) {
			LayoutInflater layoutInflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View popupView = layoutInflater.inflate(R.layout.true_love_note_popup_view, null, false);
			notePopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			notePopupWindow.setBackgroundDrawable(new BitmapDrawable());
			notePopupWindow.setOutsideTouchable(true);
			notePopupWindow.setTouchable(true);
			// Measuring with 0, 0 means an unspecified spec, giving the content's natural size,
			// and 20 px is added to the width.
			popupView.measure(0, 0);
			popupWidth = popupView.getMeasuredWidth() + 20;
			popupHeight = popupView.getMeasuredHeight();
			notePopupWindow.getContentView();
		}
		if (notePopupWindow.isShowing()) {
			notePopupWindow.dismiss();
		}else {
			int height = v.getHeight();
			// Places the popup to the left of the anchor and roughly centred on it vertically. For
			// example, a 100 x 60 popup (width 120 after the added 20) beside a 40 px icon gets
			// offsets -120 and -(60 + 40) / 2 = -50.
			notePopupWindow.showAsDropDown(v,-popupWidth,-(popupHeight + height)/2);
		}
	}

}
