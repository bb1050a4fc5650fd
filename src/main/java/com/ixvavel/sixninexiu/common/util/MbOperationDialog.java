/*
 * Shows a full-screen dialog with the profile and actions for a person picked in a live room: an
 * anchor card (level, city, fans, guards, follow and friend buttons), a viewer card (wealth level,
 * family, badges, manager tools) or a PK opponent card. showOperationDialog or showPkAnchorDialog
 * inflates the layout, binds one layer, fills it from the data passed in and starts a fetch. The
 * fetch callbacks store results in shared fields such as userBase, anchorInfo, roomInfo and
 * blackState, then post a numeric message so messageHandler redraws. All clicks go through
 * onClick, and report, kick and blacklist popups are built lazily and cached.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ReportActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.adapter.BadgeAdapter;
import com.ixvavel.sixninexiu.adapter.GuardGridAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.Badge;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.MBUserInfo;
import com.ixvavel.sixninexiu.bean.PKAnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.callback.VisibilityListener;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播间主播与用户信息的操作对话框
 */
public class MbOperationDialog extends BroadcastReceiverBase implements View.OnClickListener
{
	private static final int ANCHOR_OPEN_FLAG = 1;
	private static final int USER_OPEN_FLAG = 2;
	/**
	 * Message codes for messageHandler: the guard-list pair calls setGuardListVisible with true or
	 * false, and MSG_REFRESH_FANS rewrites the fans count from roomInfo.
	 */
	private static final int MSG_SHOW_GUARD_LIST = 9;
	private static final int MSG_HIDE_GUARD_LIST = 10;
	private static final int MSG_REFRESH_FANS = 11;
	/**
	 * Delay in milliseconds between a successful follow or unfollow and the fans-count refresh
	 * message.
	 */
	private static final int FOLLOW_REFRESH_DELAY_MS = 300;

	public static final String		TAG					= "MBOperationManager";
	public static final int ROLE_NONE		= 0;
	public static final int ROLE_USER		= 1;
	public static final int ROLE_ANCHOR	= 2;

	/**
	 * 房间用户列表
	 */
	public static final int SOURCE_USER_LIST			= 1;
	/**
	 * 主播列表
	 */
	public static final int SOURCE_ANCHOR_LIST		= 2;
	/**
	 * Passed as type to showOperationDialog. With this source the kick, ban and manager row is
	 * hidden for viewers. Only SOURCE_USER_LIST makes the set-manager button clickable in
	 * updateManagerView.
	 */
	public static final int SOURCE_MANAGE_LIST		= 3;
	/**
	 * The LOCATION_ values are passed as userType: LOCATION_PK and LOCATION_FRIEND open the anchor
	 * layer and set isAnchorView, and LOCATION_GUARD opens the viewer layer. sendFriendRequest
	 * reuses 4 and 5 to choose whose uid is sent.
	 */
	public static final int LOCATION_PK = 4;
	public static final int LOCATION_GUARD = 5;
	public static final int LOCATION_FRIEND=6;

	/**
	 * The dialog built by the latest show call. It is replaced on each call and dismissed by
	 * message 6, getEventBus, the guard buttons and the mystery-notice link.
	 */
	private AlertDialog						dialog;
	private UserBase					userBase;
	/**
	 * Live room host that receives chat actions. When it is null, fetch-result messages 0, 2 and 3
	 * are ignored, and the public chat, gift and guard-list actions stop early.
	 */
	private LiveRoomHost		chatController;
	/**
	 * Room mode given by the caller; 0 selects the add-user path for chat actions, and any other
	 * value the select-then-kickUser or blockUser path. This is separate from
	 * RoomInfo.getRoomType().
	 */
	private int								roomType;
	private Activity	activity;
	/** 加载中Dialog */
	private Dialog	loadingDialog;
	/**
	 * Holds one of the SOURCE_ values and is read again when the manager button and PK anchor
	 * buttons are configured.
	 */
	private int								sourceType;	// for updating manager button text
	private CloseListener	closeListener;
	/** 私聊 **/
	private TextView								privateChatView;
	/**
	 * One of the LOCATION_ values. bindViews reads it to choose which layer to bind, so it has to
	 * be assigned before bindViews runs.
	 */
	private int								userType;
	/**
	 * Room id passed to showOperationDialog. It is sent as rid for kick, ban and manager requests.
	 * When it equals "666" or "999", the chat, gift, anchor action and friend controls of the
	 * viewer card are hidden. Because equals is called on it directly, it must be non-null on the
	 * viewer path.
	 */
	private String									specialCode;
	/**
	 * Uid string from the caller, shown as the account text when the fetched profile has an empty
	 * nickname.
	 */
	private String									uidText;
	/**
	 * Anchor details, first from the caller and then replaced by fetchAnchorInfo. Supplies the
	 * guard list, the friend flag and the rank data copied into public-chat targets.
	 */
	private AnchorInfo						anchorInfo;
	/**
	 * Anchor fetched by fetchPkAnchorInfo for the PK card. Message 14 fills the card only once
	 * both this and pkAnchor are set.
	 */
	private AnchorInfo						opponentAnchor;
	private ImageView anchorLevelIcon;
	private ImageView anchorLevelNextIcon;
	private ImageView						levelIconThird;
	private TextView								upgradeTipsView;

	/** 主播等级等信息控件 */
	private TextView								cityView, noticeView, fansCountView, openTimeView, followButton,
			publicChatButton, privateChatButton,homepageButton, moreGuardButton, beGuardButton, jumpRoomButton, pkHomepageButton;
	private LinearLayout						locationLayout, anchorInfoLayout,anchorOperationLayout,guardListLayout,pkOperationLayout,noGuardLayout;
	private GridView guardGrid;
	private MyRoundCornerProgressBar upgradeProgressBar;
	/** 底部分割线 **/
	private View									splitLine1, splitLine2,splitLine3;
	/**
	 * Written into userBase when the refreshed profile has an empty nickname.
	 */
	private String defaultNickname;
	/**
	 * PK opponent summary passed to showPkAnchorDialog; used for the avatar, name, jump-room and
	 * PK homepage actions.
	 */
	private PKAnchorInfo					pkAnchor;
	// 是否显示PK对手主播信息
	private boolean isPk;
	/** 用户等级等图标 */
	private ImageView						heartIcon, superCountIcon;
	private LinearLayout					userNameLayout, manageLayout, commonLayer, anchorLayer, badgeLayout, friendLayout;
	private TextView								hintView, accountView;
	/** 家族渲染tag显示 */
	private TextView								familyView, familyBadgeView, familyTitleView;
	private TextView								statusView;
	/** 公屏发言 **/
	private TextView								publicChatView;
	private TextView								kickoutView, banSpeakView, setManagerView;
	/** 房间号 **/
	private TextView								roomIdView;
	/** 横向荣誉勋章控件 */
	private HorizontalListView					badgeListView;
	private LinearLayout					commonInfoLayout;
	/** 隐身卡提示控件 */
	private TextView								mysteryNoticeView;
	private LinearLayout anchorInfoContainer;
	/** 引导层视图 */
	private View									guidanceView;
	private LinearLayout					guidanceLayout;	// 引导层布局
	private ImageView							guidanceOkButton;

	private View									popupView;
	private PopupWindow						reportPopup;
	private TextView								pushBlacklistView;
	private TextView								reportItemView;
	private TextView								cancelView;
	private LinearLayout					popupLayout;
	private TextView								deleteVideoView, saveVideoView;

	private View									kickoutPopupView;
	private PopupWindow						kickoutPopup;

	private DismissListener	dismissListener;

	/** 用户或主播头像 */
	private CircularImageView				anchorIcon;
	private ImageView backButton;
	private TextView								anchorNameView, userNameView, addFriendsView, delFriendsView,anchorAddFriendView,anchorDelFriendView;
	private TextView reportView;
	private TextView sendGiftView;
	private ImageView						levelView;
	private View bottomView;
	private RoomInfo					roomInfo;
	/** 显示主播信息时为true，显示用户信息时为false */
	private boolean							isAnchorView		= false;

	/**
	 * Block relation taken from the last user or anchor fetch. With 1, follow and private chat
	 * offer to remove the other side from the blacklist instead of acting, and the report button
	 * skips the block option. With 2 they show a toast that the other side has blocked us. Any
	 * other value lets the action proceed.
	 */
	private int blackState = 0;

	/**
	 * Guards of the current anchor, refilled by updateGuardList. The grid shows at most three, and
	 * the more button hands the whole list to the host.
	 */
	private ArrayList<GuardEntity>	guardList					= new ArrayList<GuardEntity>();
	/** 用户荣誉勋章数据 */
	private List<String>						badgeUrls			= new ArrayList<String>();
	/**
	 * Values for the nBackState argument of the update methods: anchorTypeNone is the first fill
	 * from passed-in data, and anchorTypeOne is the redraw after a fetch result.
	 */
	private final int								anchorTypeNone		= 0;
	private final int								anchorTypeOne			= 1;

	/** 用户是否为机器人 **/
	private boolean									isRobot						= false;

	/**
	 * When true, the fragment-closing broadcast also unregisters this receiver, after a 500 ms
	 * delay.
	 */
	private boolean	closeOnFragmentClose	= false;

	/**
	 * Turns message codes into view updates on the looper this Handler was created on. Codes 0 and
	 * 3 come from fetchUserInfo, 2 from fetchAnchorInfo and 14 from fetchPkAnchorInfo. Codes 4 to
	 * 6 come from postUserRight, 7 and 8 from setRoomManager, and 11 from follow changes.
	 */
	Handler	messageHandler	= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Successful user fetch: userBase already holds the fetched profile, so the redraw
			// branch of updateUserInfo draws from it.
			case 0:
				if (chatController != null)
				{
					updateUserInfo(activity, userBase, LOCATION_GUARD, anchorTypeOne);
				}
				break;
			// Successful anchor fetch: applyAnchorInfo has already copied the data into roomInfo,
			// which the redraw branch of updateRoomInfo reads.
			case 2:
				if (chatController != null)
				{
					updateRoomInfo(activity, anchorTypeOne);
				}
				break;
			// Failed or empty user fetch: passing null to the redraw branch changes nothing, so
			// the placeholder from the first fill stays.
			case 3:
				if (chatController != null)
				{
					updateUserInfo(activity, null, LOCATION_GUARD, anchorTypeOne);
				}
				break;
			// Ban and unban results relabel the button with the action now available.
			case 4:
				banSpeakView.setText("恢复发言");
				break;
			case 5:
				banSpeakView.setText("禁言");
				break;
			// Kick succeeded, so the dialog for the removed user is closed.
			case 6:
				if (dialog != null&&dialog.isShowing())
				{
					//关闭弹窗
					dialog.dismiss();
				}
				break;
			// Manager change results relabel the button with the opposite action.
			case 7:
				setManagerView.setText("取消管理");
				break;
			case 8:
				setManagerView.setText("设为管理");
				break;
			case MSG_SHOW_GUARD_LIST:
				setGuardListVisible(true);
				break;
			case MSG_HIDE_GUARD_LIST:
				setGuardListVisible(false);
				break;
			// Runs a moment after a follow change; reads the count stored in roomInfo.
			case MSG_REFRESH_FANS:
				LogUtil2.i("sch", "刷新关注人数");
				if (!TextUtils.isEmpty(roomInfo.getFans_count() + ""))
				{
					fansCountView.setText(roomInfo.getFans_count() + "");
				}
				break;
			// PK opponent loaded; both the summary and the fetched anchor must exist before
			// updatePkAnchorInfo can compare them.
			case 14:
				if (opponentAnchor == null || pkAnchor == null)
					break;
				updatePkAnchorInfo(activity,pkAnchor);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the result of followManager.sendFollow. On a follow it relabels the button, posts
	 * an attention event, adds a refresh event for room types 8 and 10, stores the flag and
	 * schedules the fans refresh. On an unfollow only the label and flag change. Nothing happens
	 * when the anchor layer was not bound, because followButton is then null.
	 */
	private FollowHelper.FollowListener				followCallback		= new FollowHelper.FollowListener()
	{
		@Override
		public void onFollowChanged(boolean isFollowed)
		{
			if (followButton != null)
			{
				if (isFollowed)
				{
					followButton.setText("已关注");
					EventBus.getInstance().post("action_attention_success", EventBus.DEFAULT_CODE, null);
					if (roomInfo != null && (roomInfo.getRoomType() == 8 || roomInfo.getRoomType() == 10))
					{
						EventBus.getInstance().post("action_refersh", EventBus.DEFAULT_CODE, null);
					}
					// roomInfo is non-null here because the follow click starts sendFollow only
					// after checking it.
					roomInfo.setIsfollow(true);
					messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_FANS, FOLLOW_REFRESH_DELAY_MS);
				} else
				{
					followButton.setText("关注");
					roomInfo.setIsfollow(false);
				}
			}
		}
	};

	/**
	 * Receives the result of the blacklist request started in showBlacklistDialog; a failure
	 * changes nothing. For an anchor card it marks the room as unfollowed and blocked and asks the
	 * close listener to close. For a viewer card it only flags userBase as blocked.
	 */
	private LiveGiftEffects.BlacklistCallback					blackCallback		= new LiveGiftEffects.BlacklistCallback()
	{
		@Override
		public void onResult(boolean bSucc)
		{
			if (!bSucc)
				return;
			if (isAnchorView && roomInfo != null)
			{
				roomInfo.setIsfollow(false);
				roomInfo.setIsBlack(1);
				if (closeListener != null)
				{
					closeListener.onCloseRequested();
				}
			} else if (!isAnchorView && userBase != null)
			{
				userBase.setIs_black(1);
			}
		}
	};

	/** 用户荣誉勋章链接前缀 */
	private String									badgeUrlPrefix		= "http://static.live.example/public/img/badge/";
	/** 用户荣誉勋章链接后缀 */
	private String									badgeUrlSuffix		= "_B.png";

	/**
	 * Sends follow requests; its result arrives in followCallback.
	 */
	private FollowHelper followManager = new FollowHelper();

	/**
	 * Avatar loading options: RGB_565 stores two bytes per pixel instead of four, images are kept
	 * in memory and subsampled by an integer factor, and placeholders cover loading, an empty uri
	 * and failure.
	 */
	private DisplayImageOptions			imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
			.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.mbop_headimage_default).showImageOnFail(R.drawable.anthor_moren)
			.showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

	/**
	 * Opens the dialog for an anchor or a viewer. Without a logged-in user it starts the login
	 * screen and returns without a dialog. type is a SOURCE_ value and userType a LOCATION_ value;
	 * together they choose the layer, whether manager tools show and which fetch runs. Each call
	 * builds a new AlertDialog and resets the per-call fields.
	 */
	public void showOperationDialog(Activity activity, int type, int userType, RoomInfo roomInfo, UserBase userBase,
			String roomId, String uid, CloseListener closeListener, AnchorInfo anchorInfo, String defaultNickName,
			LiveRoomHost host, int roomType)
	{
		this.chatController = host;
		this.roomType = roomType;
		// Clears the PK mode a previous showPkAnchorDialog may have set, so avatar clicks take the
		// normal path.
		isPk = false;

		if (ZalvoTiaApplication.mUserBase == null)
		{
			// 登录
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);

			return;
		}
		// 检查本次传入的房间信息
		if (roomInfo != null && roomInfo.getRoomType() == 8)
		{
			// For room type 8 the card is for the person on the mic. If that nickname is empty or
			// the string "0", no dialog is shown.
			String nickname = roomInfo.getVoiceMicInfo().getMicNickname();
			if (TextUtils.isEmpty(nickname))
				return;
			if (nickname.equals("0"))
				return;
		}
		if (activity.isFinishing())
			return;

		// isAnchorView decides how blacklist results and avatar clicks are handled later.
		if (userType == LOCATION_PK || userType == LOCATION_FRIEND){
			isAnchorView = true;
		}else {
			isAnchorView = false;
		}

		this.closeListener = closeListener;

		// The dialog is shown before its window gets the custom layout, so AlertDialog's own
		// content setup has already run and the layout set below replaces it. The window is then
		// sized to the full screen width and height.
		dialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
		if (!dialog.isShowing())
		{
			dialog.show();
		}
		dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity), ZalvoTiaApplication.getScreenHeight(activity));

		Window dialogWindow = dialog.getWindow();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		// Dropping the dismiss listener on close means a later dialog needs setDismissListener
		// again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface arg0)
			{
				if (dismissListener != null)
				{
					dismissListener = null;
				}
			}
		});
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_anchor_info, null);
		// 设置ContentView
		dialogWindow.setContentView(v);
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// Per-call fields are stored before bindViews, which reads userType, roomInfo and
		// specialCode.
		this.activity = activity;
		sourceType = type;
		this.userType = userType;
		this.roomInfo = roomInfo;
		this.userBase = userBase;
		this.specialCode = roomId;
		uidText = uid;
		this.anchorInfo = anchorInfo;
		defaultNickname = defaultNickName;
		// Robot profiles are flagged here so fetchUserInfo skips them.
		if (userBase != null && userBase.isRobot())
			isRobot = true;
		else
			isRobot = false;

		// Both lists are cleared so data from an earlier opening of this instance is not shown.
		badgeUrls.clear();
		guardList.clear();
		// 绑定控件
		bindViews(v);

		// Every source routes LOCATION_PK and LOCATION_FRIEND to the anchor path. Under
		// SOURCE_USER_LIST only LOCATION_GUARD reaches the viewer path, and any other userType
		// fills nothing; the other two sources send every remaining userType to the viewer path.
		// The sources differ in whether the manager row is shown.
		switch (type)
		{
		case SOURCE_USER_LIST:
			// Anchor card: drawn at once from roomInfo, then refreshed by fetchAnchorInfo using
			// the room id.
			if (userType == LOCATION_PK)
			{
				// 显示主播信息
				updateRoomInfo(this.activity, anchorTypeNone);
				// 开始刷新主播数据
				fetchAnchorInfo(activity, roomId);
			} else if(userType == LOCATION_GUARD){
				manageLayout.setVisibility(View.VISIBLE);
				// With a userBase and an empty uid, the known profile is drawn at once and
				// refetched by its own uid. Otherwise a blank card is drawn and the profile is
				// fetched by the uid string.
				if (userBase != null && TextUtils.isEmpty(uid))
				{
					updateUserInfo(this.activity, userBase, LOCATION_GUARD, anchorTypeNone);
					fetchUserInfo(activity, userBase.getUid() + "", roomId);
				} else
				{
					updateUserInfo(this.activity, null, LOCATION_GUARD, anchorTypeNone);
					fetchUserInfo(activity, uid, roomId);
				}
			}else if(userType == LOCATION_FRIEND)//好友
			{
				// Friend path: draws the mic user's data and fetches anchor info by the mic rid,
				// so roomInfo and its voice-mic info must be non-null here.
				updateVoiceRoomInfo(this.activity, anchorTypeNone);
				fetchAnchorInfo(activity, this.roomInfo.getVoiceMicInfo().getMicRid()+"");
			}
			break;
		case SOURCE_ANCHOR_LIST:
			if (userType == LOCATION_PK)
			{
				updateRoomInfo(this.activity, anchorTypeNone);
				fetchAnchorInfo(activity, roomId);
			} else if(userType == LOCATION_FRIEND){//好友
				updateVoiceRoomInfo(this.activity, anchorTypeNone);
				fetchAnchorInfo(activity, this.roomInfo.getVoiceMicInfo().getMicRid()+"");
			}else
			{
				// Opened from the anchor list: the kick, ban and manager row is shown.
				manageLayout.setVisibility(View.VISIBLE);
				if (userBase != null && TextUtils.isEmpty(uid))
				{
					updateUserInfo(this.activity, userBase, LOCATION_GUARD, anchorTypeNone);
					fetchUserInfo(activity, userBase.getUid() + "", roomId);
				} else
				{
					updateUserInfo(this.activity, null, LOCATION_GUARD, anchorTypeNone);
					fetchUserInfo(activity, uid, roomId);
				}
			}
			break;
		case SOURCE_MANAGE_LIST:
			if (userType == LOCATION_PK)
			{
				updateRoomInfo(this.activity, anchorTypeNone);
				fetchAnchorInfo(activity, roomId);
			} else if(userType == LOCATION_FRIEND){//好友
				updateVoiceRoomInfo(this.activity, anchorTypeNone);
				fetchAnchorInfo(activity, this.roomInfo.getVoiceMicInfo().getMicRid()+"");
			}
			else
			{
				// Opened from the manager list: the kick, ban and manager row is hidden.
				manageLayout.setVisibility(View.GONE);
				if (userBase != null && TextUtils.isEmpty(uid))
				{
					updateUserInfo(this.activity, userBase, LOCATION_GUARD, anchorTypeNone);
					fetchUserInfo(activity, userBase.getUid() + "", roomId);
				} else
				{
					updateUserInfo(this.activity, null, LOCATION_GUARD, anchorTypeNone);
					fetchUserInfo(activity, uid, roomId);
				}
			}
			break;
		}
	}

	/**
	 * Opens the card for the PK opponent. The summary supplies the avatar and name at once.
	 * fetchPkAnchorInfo then loads full anchor data into opponentAnchor, and message 14 fills the
	 * rest. isPk makes avatar clicks open the opponent's homepage.
	 */
	public void showPkAnchorDialog(final Activity activity, PKAnchorInfo pk)
	{

		this.pkAnchor = pk;
		isPk = true;
		if (ZalvoTiaApplication.mUserBase == null)
		{
			// 登录
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return;
		}

		if (!activity.isFinishing())
		{
			if(pk == null)return;
			dialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
			if (!dialog.isShowing())
			{
				dialog.show();
			}
			dialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(activity), ZalvoTiaApplication.getScreenHeight(activity));

			Window dialogWindow = dialog.getWindow();
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface arg0)
				{
					if (dismissListener != null)
					{
						dismissListener = null;
					}
				}
			});
			dialogWindow.setWindowAnimations(R.style.dialogWindowAnim); // 添加动画
			View v = LayoutInflater.from(activity).inflate(R.layout.dialog_anchor_info, null);
			// 设置ContentView
			dialogWindow.setContentView(v);
			dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			this.activity = activity;
			// bindViews chooses its layer from the userType field, which this method does not set.
			// With userType still at its initial 0, it binds the anchor layer that the PK card
			// uses.
			bindViews(v);
			ZalvoTiaApplication.displayImage(anchorIcon, pk.getHeadimage(), imageOptions);
			anchorNameView.setText(pk.getNickname());
			// Called before the fetch. While opponentAnchor is still null, it only swaps the
			// anchor action row for the PK row.
			updatePkAnchorInfo(this.activity, pk);
			fetchPkAnchorInfo(activity,pk.getRid());
		}
	}

	/**
	 * PK对手主播信息
	 * 
	 * @param context
	 * @param info
	 */
	public void updatePkAnchorInfo(Context context, PKAnchorInfo info)
	{

		// The PK action row replaces the normal anchor row even when the checks below return
		// early. Details are filled only when the fetched anchor's uid differs from the summary's
		// uid.
		anchorOperationLayout.setVisibility(View.GONE);
		pkOperationLayout.setVisibility(View.VISIBLE);
		if(opponentAnchor == null)return;
		if(info == null)return;
		if(opponentAnchor.getUid().equals(info.getUid()))return;
		ZalvoTiaApplication.displayImage(anchorIcon, opponentAnchor.getHeadimage(), imageOptions);
		reportView.setVisibility(View.VISIBLE);
		anchorNameView.setText(opponentAnchor.getNickname());
		updateLevelIcons(opponentAnchor.getCreditLevel());
		updateUpgradeProgress(opponentAnchor.getCredit() + "");
		locationLayout.setVisibility(View.VISIBLE);
		// Empty city falls back to the country name plus province. For example, an empty city with
		// province "X" shows "中国 X", and empty values for both show "中国 ".
		if (TextUtils.isEmpty(opponentAnchor.getCity()))
		{
			if (TextUtils.isEmpty(opponentAnchor.getProvince()))
				cityView.setText("中国 ");
			else
				cityView.setText("中国 " + opponentAnchor.getProvince());
		} else
		{
			cityView.setText(opponentAnchor.getCity());
		}
		// The room id comes from the PK summary, and the other details from opponentAnchor.
		roomIdView.setText(context.getResources().getString(R.string.mbop_roomid, "" + info.getRid()));
		if (!TextUtils.isEmpty(opponentAnchor.getPublicnotice()))
			noticeView.setText(opponentAnchor.getPublicnotice());
		
		if (!TextUtils.isEmpty(opponentAnchor.getFanscount() + ""))
			fansCountView.setText(opponentAnchor.getFanscount() + "");
		if (!TextUtils.isEmpty(opponentAnchor.getOpentime()))
			openTimeView.setText(opponentAnchor.getOpentime().replace(":", ": "));
		pkHomepageButton.setOnClickListener(this);
	}

	/**
	 * Asked to close the hosting screen after an anchor has been blacklisted.
	 */
	public interface CloseListener
	{
		public void onCloseRequested();
	}

	/**
	 * Looks up the views of one layer only: the viewer layer for LOCATION_GUARD and the anchor
	 * layer otherwise. Fields of the other layer keep what they held, so code for one layer must
	 * not touch views of the other. Back, report, avatar, jump-room and PK homepage are bound in
	 * both cases, and the guide overlay is scheduled when it is enabled.
	 */
	private void bindViews(View view)
	{
		guidanceView = view.findViewById(R.id.operation_guidance);
		guidanceLayout = (LinearLayout) view.findViewById(R.id.ll_operation_guidance);
		anchorInfoContainer = (LinearLayout) view.findViewById(R.id.mb_anchor_info_ll);
		guidanceOkButton = (ImageView) view.findViewById(R.id.iv_guidance_ok);

		backButton = (ImageView) view.findViewById(R.id.iv_back);
		reportView = (TextView) view.findViewById(R.id.tv_report);
		anchorIcon = (CircularImageView) view.findViewById(R.id.anchor_icon);

		commonLayer = (LinearLayout) view.findViewById(R.id.ll_common_layer);
		anchorLayer = (LinearLayout) view.findViewById(R.id.ll_anchor_layer);
		// 判断打开的是用户信息还是主播信息
		if (userType == LOCATION_GUARD)
		{
			commonLayer.setVisibility(View.VISIBLE);
			anchorLayer.setVisibility(View.GONE);

			userNameLayout = (LinearLayout) view.findViewById(R.id.ll_user_name);
			levelView = (ImageView) view.findViewById(R.id.anchor_level);

			heartIcon = (ImageView) view.findViewById(R.id.anchor_heart);
			superCountIcon = (ImageView) view.findViewById(R.id.anchor_supercount);
			userNameView = (TextView) view.findViewById(R.id.user_name);
			addFriendsView = (TextView) view.findViewById(R.id.tv_add_friends);
			delFriendsView = (TextView) view.findViewById(R.id.tv_del_friends);
			friendLayout = (LinearLayout) view.findViewById(R.id.ll_friend);
			accountView = (TextView) view.findViewById(R.id.mbop_account_content);
			familyView = (TextView) view.findViewById(R.id.mbop_family_tv);
			familyBadgeView = (TextView) view.findViewById(R.id.mbop_family_badge);
			familyTitleView = (TextView) view.findViewById(R.id.mbop_family_title);
			badgeLayout = (LinearLayout) view.findViewById(R.id.ll_badge_view);
			badgeListView = (HorizontalListView) view.findViewById(R.id.hlv_badge_list);
			publicChatView = (TextView) view.findViewById(R.id.tv_public_chat);
			privateChatView = (TextView) view.findViewById(R.id.tv_privatechat);
			sendGiftView = (TextView) view.findViewById(R.id.tv_send_gift);
			anchorOperationLayout = (LinearLayout) view.findViewById(R.id.ll_anchor_operation);
			pkOperationLayout = (LinearLayout) view.findViewById(R.id.ll_pk_anchor_operation);
			// For room ids "666" and "999", all chat, gift, anchor action and friend controls of
			// the viewer card are hidden.
			if (specialCode.equals("666") || specialCode.equals("999"))
			{
				publicChatView.setVisibility(View.GONE);
				privateChatView.setVisibility(View.GONE);
				sendGiftView.setVisibility(View.GONE);
				anchorOperationLayout.setVisibility(View.GONE);
				delFriendsView.setVisibility(View.GONE);
				addFriendsView.setVisibility(View.GONE);
				friendLayout.setVisibility(View.GONE);
			} 
			pkOperationLayout = (LinearLayout) view.findViewById(R.id.ll_pk_anchor_operation);

			manageLayout = (LinearLayout) view.findViewById(R.id.ll_manage);
			kickoutView = (TextView) view.findViewById(R.id.tv_kickout_mbroom);
			banSpeakView = (TextView) view.findViewById(R.id.tv_ban_to_post);
			setManagerView = (TextView) view.findViewById(R.id.tv_set_manager);

			commonInfoLayout = (LinearLayout) view.findViewById(R.id.common_info_view);
			mysteryNoticeView = (TextView) view.findViewById(R.id.tv_mystery_notice);
		} else
		{
			commonLayer.setVisibility(View.GONE);
			anchorLayer.setVisibility(View.VISIBLE);

			anchorNameView = (TextView) view.findViewById(R.id.anchor_name);
			anchorLevelIcon = (ImageView) view.findViewById(R.id.iv_anchor_level);
			anchorLevelNextIcon = (ImageView) view.findViewById(R.id.iv_anchor_level_next);
			upgradeProgressBar = (MyRoundCornerProgressBar) view.findViewById(R.id.pb_anchor_uplevel_progress);
			upgradeTipsView = (TextView) view.findViewById(R.id.tv_progress_tips);
			anchorAddFriendView = (TextView) view.findViewById(R.id.tv_anchor_add_friend);
			anchorDelFriendView = (TextView) view.findViewById(R.id.tv_anchor_del_friend);

			locationLayout = (LinearLayout) view.findViewById(R.id.mbop_location_ll);
			cityView = (TextView) view.findViewById(R.id.mbop_loction_city_tv);
			roomIdView = (TextView) view.findViewById(R.id.mbop_roomid);
			noticeView = (TextView) view.findViewById(R.id.mbop_anchor_notice);

			anchorInfoLayout = (LinearLayout) view.findViewById(R.id.ll_anchor_info);
			fansCountView = (TextView) view.findViewById(R.id.mbop_fans_num_tv);
			openTimeView = (TextView) view.findViewById(R.id.mbop_opentime_tv);

			anchorOperationLayout = (LinearLayout) view.findViewById(R.id.ll_anchor_operation);
			pkOperationLayout = (LinearLayout) view.findViewById(R.id.ll_pk_anchor_operation);
			
			followButton = (TextView) view.findViewById(R.id.tv_anchor_attention);
			publicChatButton = (TextView) view.findViewById(R.id.tv_public_chat_toanchor);
			privateChatButton = (TextView) view.findViewById(R.id.tv_privatechat_toanchor);
			homepageButton = (TextView) view.findViewById(R.id.tv_homepage);

			splitLine1 = view.findViewById(R.id.mbop_split_line1);
			splitLine2 = view.findViewById(R.id.mbop_split_line2);
			splitLine3 = view.findViewById(R.id.mbop_split_line3);
			guardListLayout = (LinearLayout) view.findViewById(R.id.ll_guard_list);
			guardGrid = (GridView) view.findViewById(R.id.gv_guard_list);
			moreGuardButton = (TextView) view.findViewById(R.id.mbop_more_guard_tv);
			noGuardLayout = (LinearLayout) view.findViewById(R.id.ll_no_guard);
			beGuardButton = (TextView) view.findViewById(R.id.mbop_be_guard_tv);
			// Room type 8 gets a reduced anchor card: the bottom spacer is shown, chat and friend
			// buttons and the split lines are hidden, and the homepage button is shown.
			if (roomInfo != null && roomInfo.getRoomType() == 8)
			{

				bottomView = view.findViewById(R.id.view_dialog_bottom);
				bottomView.setVisibility(View.VISIBLE);
				privateChatButton.setVisibility(View.GONE);
				publicChatButton.setVisibility(View.GONE);
				splitLine1.setVisibility(View.GONE);
				splitLine2.setVisibility(View.GONE);
				splitLine3.setVisibility(View.GONE);
				anchorAddFriendView.setVisibility(View.GONE);
				anchorDelFriendView.setVisibility(View.GONE);
				homepageButton.setVisibility(View.VISIBLE);
			}
		}
		jumpRoomButton = (TextView) view.findViewById(R.id.tv_jump_room);
		pkHomepageButton = (TextView) view.findViewById(R.id.tv_pk_homepage);

		jumpRoomButton.setOnClickListener(this);

		backButton.setOnClickListener(this);
		reportView.setOnClickListener(this);
		anchorIcon.setOnClickListener(this);

		// The guide overlay appears after 800 ms, once the layout has been measured, and is sized
		// to the measured height of the anchor info container. It is skipped if the dialog closed
		// in the meantime. Its OK button is routed to onClick, which turns the guide off.
		if (ZalvoTiaApplication.isShowGuidePicOperation())
		{
			messageHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					if (dialog != null && dialog.isShowing())
					{
						int height = anchorInfoContainer.getMeasuredHeight();
						guidanceOkButton.setOnClickListener(MbOperationDialog.this);
						guidanceView.setVisibility(View.VISIBLE);
						FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guidanceLayout.getLayoutParams();
						params.height = height;
						guidanceLayout.setLayoutParams(params);
					}
				}

			}, 800);
		}
	}

	/**
	 * Switches between the guard grid and the no-guard area and attaches the matching button
	 * listener. It needs the anchor layer bound and activity set, because it reads those views and
	 * resources directly.
	 */
	private void setGuardListVisible(boolean show)
	{
		anchorOperationLayout.setBackgroundColor(activity.getResources().getColor(R.color.white));
		if (show)
		{

			guardListLayout.setVisibility(View.VISIBLE);
			noGuardLayout.setVisibility(View.GONE);
			// 显示守护信息

			GuardGridAdapter adapter = new GuardGridAdapter(activity, trimGuardList(guardList), LayoutInflater.from(activity),roomInfo);
			// The grid receives at most three guards from trimGuardList, and the transparent
			// selector removes the pressed highlight.
			guardGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
			guardGrid.setAdapter(adapter);
			moreGuardButton.setOnClickListener(this);
		} else
		{
			guardListLayout.setVisibility(View.GONE);
			// Room type 8 shows neither the guard grid nor the prompt to become a guard.
			if (roomInfo != null && roomInfo.getRoomType() == 8)
			{
				noGuardLayout.setVisibility(View.GONE);
			} else
			{
				noGuardLayout.setVisibility(View.VISIBLE);
			}
			beGuardButton.setOnClickListener(this);
		}
	}

	/**
	 * Dismisses the current dialog if it is showing. Click handlers call it before moving to
	 * another page, popup or chat action.
	 */
	public void getEventBus()
	{
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * 用户信息
	 * 
	 * @param context
	 * @param nBackState
	 */
	public void updateUserInfo(Context context, UserBase base, int roomType, int nBackState)
	{
		// nBackState 0 is the first fill from the caller's userBase, and any other value is the
		// redraw after fetchUserInfo. A null base on the first fill draws a blank card without
		// report or friend controls.
		if(nBackState == 0)
		{
			if(base != null){
				reportView.setVisibility(View.VISIBLE);
				// Someone already blocked, or hidden by a stealth card, gets only the report
				// label; everyone else gets report-and-block.
				reportView.setText(base.getIs_black()==1||base.getStealthCard()==1?"举报":"举报拉黑");
				//隐身卡禁用查看主页
				if(base.getStealthCard()==1){
					// Stealth card: the empty uri makes the loader show the empty-uri default
					// avatar, and the friend row is hidden.
					ZalvoTiaApplication.displayImage(anchorIcon, "", imageOptions);
					friendLayout.setVisibility(View.GONE);
				}else{
					ZalvoTiaApplication.displayImage(anchorIcon, base.getHeadimage120(), imageOptions);
					friendLayout.setVisibility(View.VISIBLE);
					// Friend buttons appear only when the profile is not the logged-in user's own.
					// The check compares against the stored userBase uid.
					if(ZalvoTiaApplication.mUserBase.getUid()!=userBase.getUid()){
						if(base.getIs_friend()==1)
						{
							if(specialCode.equals("666")||specialCode.equals("999")){
								friendLayout.setVisibility(View.GONE);
								addFriendsView.setVisibility(View.GONE);
								delFriendsView.setVisibility(View.GONE);
							}else{
								addFriendsView.setVisibility(View.GONE);
								delFriendsView.setVisibility(View.VISIBLE);
							}
						}else{
							if(specialCode.equals("666")||specialCode.equals("999")){
								friendLayout.setVisibility(View.GONE);
								addFriendsView.setVisibility(View.GONE);
								delFriendsView.setVisibility(View.GONE);
							}else{
								addFriendsView.setVisibility(View.VISIBLE);
								delFriendsView.setVisibility(View.GONE);
							}
						}
					}else{
						friendLayout.setVisibility(View.GONE);
					}
				}	
				
				userNameView.setText(base.getNickname());
				CommonUtils.setWealthLevelIcon(base.getWealthlevel() + "", levelView);
				// An account id of seven or fewer characters gets the special icon and color. For
				// example, "1234567" shows the icon and "12345678" does not.
				if (!TextUtils.isEmpty(base.getAccountid()) && base.getAccountid().length() <= 7)
				{
					superCountIcon.setVisibility(View.VISIBLE);
					accountView.setTextColor(activity.getResources().getColor(R.color.mbop_accout_color));
				} else
				{
					superCountIcon.setVisibility(View.GONE);
				}
				if ("1".equals(base.getLoverCard()))
					heartIcon.setVisibility(View.VISIBLE);
				else
					heartIcon.setVisibility(View.GONE);
				accountView.setText(base.getAccountid());
				// Without a family badge, the family line reads none and the badge view is hidden.
				if (TextUtils.isEmpty(base.getFbadge()))
				{
					familyView.setText("家族： 无");
					familyBadgeView.setVisibility(View.GONE);
				} else
				{
				
					familyBadgeView.setText(base.getFbadge());
					if(!TextUtils.isEmpty(base.getMemberTitle())){
						CommonUtils.setMemberBadge(base.getMemberType(), familyTitleView, base.getMemberTitle());
					}
				}

				// fillBadgeUrls rebuilds badgeUrls from the userBase field. The adapter is set
				// only when at least one badge url exists.
				boolean ret = fillBadgeUrls();
				if (ret)
				{
					BadgeAdapter badgeAdapter = new BadgeAdapter(activity, badgeUrls);
					badgeListView.setAdapter(badgeAdapter);
				}

				// Action listeners are attached only when there is a profile, so the buttons of a
				// blank card stay inert.
				publicChatView.setOnClickListener(this);
				privateChatView.setOnClickListener(this);
				sendGiftView.setOnClickListener(this);
				delFriendsView.setOnClickListener(this);
				addFriendsView.setOnClickListener(this);
				kickoutView.setOnClickListener(this);
				// The ban button offers the action opposite to the current state: 0 means speaking
				// is allowed.
				banSpeakView.setText(base.getIsBanSpeak() == 0 ? "禁言" : "恢复发言");
				banSpeakView.setOnClickListener(this);
				updateManagerView();
			}else
			{
				// Blank placeholder while the profile is loading: no report button, default avatar
				// and no family.
				friendLayout.setVisibility(View.GONE);
				reportView.setVisibility(View.INVISIBLE);
				ZalvoTiaApplication.displayImage(anchorIcon, "", imageOptions);
				familyView.setText("家族： 无");
				familyBadgeView.setVisibility(View.GONE);
			}
		}
		else
		{
			// Redraw after a fetch. A null base changes nothing here, which keeps the placeholder
			// after a failed fetch.
			if (base != null)
			{
				reportView.setVisibility(View.VISIBLE);
				reportView.setText(base.getIs_black()==1||base.getStealthCard()==1?"举报":"举报拉黑");
				//设置点击监听
				publicChatView.setOnClickListener(this);
				privateChatView.setOnClickListener(this);
				sendGiftView.setOnClickListener(this);
				delFriendsView.setOnClickListener(this);
				addFriendsView.setOnClickListener(this);
				kickoutView.setOnClickListener(this);
				banSpeakView.setText(base.getIsBanSpeak() == 0 ? "禁言" : "恢复发言");
				banSpeakView.setOnClickListener(this);
				updateManagerView();
				// A profile without a nickname shows the caller's uid as its account. The badge
				// row is hidden, and userBase receives the default nickname for later chat
				// actions.
				if (TextUtils.isEmpty(base.getNickname()))
				{
					accountView.setText(uidText);
					badgeUrls = new BadgeListBuilder().build();
					badgeLayout.setVisibility(View.GONE);

					BadgeAdapter badgeAdapter = new BadgeAdapter(activity, badgeUrls);
					badgeListView.setAdapter(badgeAdapter);
					userBase.setNickname(defaultNickname);
				} else
				{
					friendLayout.setVisibility(View.VISIBLE);
					// The stealth state is copied onto userBase so later actions see it.
					userBase.setStealthState(base.getStealthCard());
					//隐身卡
					if(base.getStealthCard()==1){
						// Stealth card: a mystery avatar, name and level icon replace the real
						// ones. The info block is hidden but keeps its space, and the notice with
						// its shop link is shown.
						anchorIcon.setImageResource(R.drawable.mystery_head_icon);
						userNameView.setText("神秘人");
						levelView.setImageResource(R.drawable.mystery_level_icon);
						commonInfoLayout.setVisibility(View.INVISIBLE);
						mysteryNoticeView.setVisibility(View.VISIBLE);
						showMysteryNotice();
						friendLayout.setVisibility(View.GONE);
					}else{
						commonInfoLayout.setVisibility(View.VISIBLE);
						mysteryNoticeView.setVisibility(View.GONE);
						ZalvoTiaApplication.displayImage(anchorIcon, base.getHeadimage120(), imageOptions);
						userNameView.setText(base.getNickname());
						CommonUtils.setWealthLevelIcon(base.getWealthlevel() + "", levelView);
						if("1".equals(base.getLoverCard()))
							heartIcon.setVisibility(View.VISIBLE);
						else
							heartIcon.setVisibility(View.GONE);
						if(ZalvoTiaApplication.mUserBase.getUid()!=userBase.getUid()){
						
							//判断是否是好友
							if(base.getIs_friend()==1)
							{
								if(specialCode.equals("666")||specialCode.equals("999")){
									friendLayout.setVisibility(View.GONE);
									addFriendsView.setVisibility(View.GONE);
									delFriendsView.setVisibility(View.GONE);
								}else{
									addFriendsView.setVisibility(View.GONE);
									delFriendsView.setVisibility(View.VISIBLE);
									friendLayout.setVisibility(View.VISIBLE);
								}
							}else{
								if(specialCode.equals("666")||specialCode.equals("999")){
									friendLayout.setVisibility(View.GONE);
									addFriendsView.setVisibility(View.GONE);
									delFriendsView.setVisibility(View.GONE);
								}else{
									addFriendsView.setVisibility(View.VISIBLE);
									delFriendsView.setVisibility(View.GONE);
									friendLayout.setVisibility(View.VISIBLE);
								}
							}
						}else{
							friendLayout.setVisibility(View.GONE);
						}
					}
					
					// 靓号处理
					if (!TextUtils.isEmpty(base.getAccountid()) && base.getAccountid().length() <= 7)
					{
						// Unlike the first fill, this branch also resets the color for account ids
						// longer than seven characters.
						superCountIcon.setVisibility(View.VISIBLE);
						accountView.setTextColor(activity.getResources().getColor(R.color.mbop_accout_color));
					} else
					{
						superCountIcon.setVisibility(View.GONE);
						accountView.setTextColor(activity.getResources().getColor(R.color.mbop_grey_2));
					}
					accountView.setText(base.getAccountid());
					if (TextUtils.isEmpty(base.getFbadge()))
					{
						familyView.setText("家族： 无");
						familyBadgeView.setVisibility(View.GONE);
					} else
					{
						// With a family badge, the label, badge and, when present, the member
						// title are shown.
						familyView.setText("家族：");
						familyBadgeView.setVisibility(View.VISIBLE);
						familyBadgeView.setText(base.getFbadge());
						if(!TextUtils.isEmpty(base.getMemberTitle())){
							CommonUtils.setMemberBadge(base.getMemberType(), familyTitleView, base.getMemberTitle());
						}
					}

					// The badge row is made visible only when fillBadgeUrls found at least one
					// badge.
					boolean ret = fillBadgeUrls();
					if (ret)
					{
						badgeLayout.setVisibility(View.VISIBLE);
						BadgeAdapter badgeAdapter = new BadgeAdapter(activity, badgeUrls);
						badgeListView.setAdapter(badgeAdapter);
					}
				}
			}
		}
		
	}

	/**
	 * 控制设置管理按钮的文本和点击监听
	 */
	private void updateManagerView()
	{
		// Without a profile the manager button is greyed out and loses its listener.
		if (userBase == null)
		{
			setManagerView.setTextColor(activity.getResources().getColor(R.color.mbop_unable_text_color));
			setManagerView.setOnClickListener(null);
			return;
		}
		// Only the room user list allows changing manager status. A managerLevel above 0 offers
		// cancel, and 0 offers set.
		if (sourceType == SOURCE_USER_LIST)
		{
			if (userBase.getManagerLevel() > 0)
			{
				setManagerView.setTextColor(activity.getResources().getColor(R.color.umeng_fb_color_btn_normal));
				setManagerView.setText(activity.getResources().getString(R.string.mbop_cancle_manager));
				setManagerView.setOnClickListener(this);
			} else
			{
				setManagerView.setTextColor(activity.getResources().getColor(R.color.umeng_fb_color_btn_normal));
				setManagerView.setText(activity.getResources().getString(R.string.mbop_set_manager));
				setManagerView.setOnClickListener(this);
			}
		} else
		{
			setManagerView.setTextColor(activity.getResources().getColor(R.color.mbop_unable_text_color));
			setManagerView.setOnClickListener(null);
		}
	}

	/**
	 * 直播间主播信息
	 * 
	 * @param context
	 * @param nBackState
	 */
	public void updateRoomInfo(Context context, int nBackState)
	{
		// The first fill needs roomInfo and returns without it. The redraw branch relies on
		// applyAnchorInfo having created roomInfo before message 2.
		if (nBackState == anchorTypeNone)
		{
			if(roomInfo == null)return;
			ZalvoTiaApplication.displayImage(anchorIcon, roomInfo.getHeadimage(), imageOptions);
			reportView.setVisibility(View.VISIBLE);
			reportView.setText(roomInfo.getIsBlack()==1?"举报":"举报拉黑");
			anchorNameView.setText(roomInfo.getNickname());
			updateLevelIcons(roomInfo.getCreditlevel());
			updateUpgradeProgress(roomInfo.getCredit());
			locationLayout.setVisibility(View.VISIBLE);
			// Same city fallback as the PK card: an empty city shows the country name plus the
			// province when there is one.
			if (TextUtils.isEmpty(roomInfo.getCity()))
			{
				if (TextUtils.isEmpty(roomInfo.getProvince()))
					cityView.setText("中国 ");
				else
					cityView.setText("中国 " + roomInfo.getProvince());
			} else
			{
				cityView.setText(roomInfo.getCity());
			}
			roomIdView.setText(context.getResources().getString(R.string.mbop_roomid, "" + roomInfo.getRid()));
			if (!TextUtils.isEmpty(roomInfo.getPublicnotice()))
				noticeView.setText(roomInfo.getPublicnotice());
			if (!TextUtils.isEmpty(roomInfo.getFans_count() + ""))
				fansCountView.setText(roomInfo.getFans_count() + "");
			if (!TextUtils.isEmpty(roomInfo.getOpentime()))
				openTimeView.setText(roomInfo.getOpentime().replace(":", ": "));
			// The follow label mirrors roomInfo's follow flag; followCallback and the unfollow
			// result change it later.
			followButton.setText(roomInfo.isfollow() ? "已关注" : "关注");
			
			//判断是否是直播间
			if(sourceType==1&&userType==LOCATION_PK){
				splitLine1.setVisibility(View.GONE);
				splitLine2.setVisibility(View.GONE);
				splitLine3.setVisibility(View.GONE);
				followButton.setVisibility(View.GONE);
				publicChatButton.setVisibility(View.GONE);
				privateChatButton.setVisibility(View.GONE);
			}
			followButton.setOnClickListener(this);
			publicChatButton.setOnClickListener(this);
			privateChatButton.setOnClickListener(this);
			homepageButton.setOnClickListener(this);
			anchorAddFriendView.setOnClickListener(this);
			anchorDelFriendView.setOnClickListener(this);
			// updateGuardList runs only when anchorInfo exists, so the first fill may show no
			// guard area until the fetch completes.
			updateGuardList();
			// A nonzero is_friend shows delete-friend. A zero value, or no anchorInfo, shows
			// add-friend. Room type 8 then hides both.
			if(anchorInfo!=null){
				if(anchorInfo.getIs_friend()!=0){
					anchorDelFriendView.setVisibility(View.VISIBLE);
					anchorAddFriendView.setVisibility(View.GONE);
				}else{
					anchorDelFriendView.setVisibility(View.GONE);
					anchorAddFriendView.setVisibility(View.VISIBLE);
				}
			}else{
				anchorDelFriendView.setVisibility(View.GONE);
				anchorAddFriendView.setVisibility(View.VISIBLE);
			}
			if(roomInfo!=null&&roomInfo.getRoomType()==8){
				anchorDelFriendView.setVisibility(View.GONE);
				anchorAddFriendView.setVisibility(View.GONE);
			}
		} else
		{
			// Redraw after a fetch. Only the data applyAnchorInfo copied into roomInfo (block,
			// follow, location, level, credit, fans) plus guards and friend buttons are redrawn.
			// Name, avatar, room id and notice keep the first fill.
			reportView.setVisibility(View.VISIBLE);
			reportView.setText(roomInfo.getIsBlack()==1?"举报":"举报拉黑");
			followButton.setText(roomInfo.isfollow() ? "已关注" : "关注");

			if (TextUtils.isEmpty(roomInfo.getCity()))
			{
				if (TextUtils.isEmpty(roomInfo.getProvince()))
					cityView.setText("中国 ");
				else
					cityView.setText("中国 " + roomInfo.getProvince());
			} else
			{
				cityView.setText(roomInfo.getCity());
			}
			updateGuardList();
			updateLevelIcons(roomInfo.getCreditlevel());
			updateUpgradeProgress(roomInfo.getCredit());
			if (!TextUtils.isEmpty(roomInfo.getFans_count() + ""))
				fansCountView.setText(roomInfo.getFans_count() + "");
			//好友按钮显示控制
			if(anchorInfo!=null){
				if(anchorInfo.getIs_friend()!=0){
					anchorDelFriendView.setVisibility(View.VISIBLE);
					anchorAddFriendView.setVisibility(View.GONE);
				}else{
					anchorDelFriendView.setVisibility(View.GONE);
					anchorAddFriendView.setVisibility(View.VISIBLE);
				}
			}else{
				anchorDelFriendView.setVisibility(View.GONE);
				anchorAddFriendView.setVisibility(View.VISIBLE);
			}
			if(roomInfo!=null&&roomInfo.getRoomType()==8){
				anchorDelFriendView.setVisibility(View.GONE);
				anchorAddFriendView.setVisibility(View.GONE);
			}
		}

	}
	/**
	 * Same as updateRoomInfo for the friend path, but the name and room id come from the voice-mic
	 * info, which must be non-null. The friend buttons keep the state bindViews left them in.
	 */
	public void updateVoiceRoomInfo(Context context, int nBackState)
	{
		if (nBackState == anchorTypeNone)
		{
			if (roomInfo == null)
				return;
			ZalvoTiaApplication.displayImage(anchorIcon, roomInfo.getHeadimage(), imageOptions);
			reportView.setVisibility(View.VISIBLE);
			reportView.setText(roomInfo.getIsBlack() == 1 ? "举报" : "举报拉黑");
			anchorNameView.setText(roomInfo.getVoiceMicInfo().getMicNickname());
			updateLevelIcons(roomInfo.getCreditlevel());
			updateUpgradeProgress(roomInfo.getCredit());
			locationLayout.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(roomInfo.getCity()))
			{
				if (TextUtils.isEmpty(roomInfo.getProvince()))
					cityView.setText("中国 ");
				else
					cityView.setText("中国 " + roomInfo.getProvince());
			} else
			{
				cityView.setText(roomInfo.getCity());
			}
			roomIdView.setText(context.getResources().getString(R.string.mbop_roomid,
					"" + roomInfo.getVoiceMicInfo().getMicRid()));
			if (!TextUtils.isEmpty(roomInfo.getPublicnotice()))
				noticeView.setText(roomInfo.getPublicnotice());
			if (!TextUtils.isEmpty(roomInfo.getFans_count() + ""))
				fansCountView.setText(roomInfo.getFans_count() + "");
			if (!TextUtils.isEmpty(roomInfo.getOpentime()))
				openTimeView.setText(roomInfo.getOpentime().replace(":", ": "));
			followButton.setText(roomInfo.isfollow() ? "已关注" : "关注");

			// 判断是否是直播间
			if (sourceType == 1 && userType == LOCATION_PK)
			{
				splitLine1.setVisibility(View.GONE);
				splitLine2.setVisibility(View.GONE);
				splitLine3.setVisibility(View.GONE);
				publicChatButton.setVisibility(View.GONE);
				privateChatButton.setVisibility(View.GONE);
			}
			followButton.setOnClickListener(this);
			publicChatButton.setOnClickListener(this);
			privateChatButton.setOnClickListener(this);
			homepageButton.setOnClickListener(this);
		
			updateGuardList();
		} else
		{
			reportView.setVisibility(View.VISIBLE);
			reportView.setText(roomInfo.getIsBlack() == 1 ? "举报" : "举报拉黑");
			followButton.setText(roomInfo.isfollow() ? "已关注" : "关注");

			if (TextUtils.isEmpty(roomInfo.getCity()))
			{
				if (TextUtils.isEmpty(roomInfo.getProvince()))
					cityView.setText("中国 ");
				else
					cityView.setText("中国 " + roomInfo.getProvince());
			} else
			{
				cityView.setText(roomInfo.getCity());
			}
			updateGuardList();
			updateLevelIcons(roomInfo.getCreditlevel());
			updateUpgradeProgress(roomInfo.getCredit());
			if (!TextUtils.isEmpty(roomInfo.getFans_count() + ""))
				fansCountView.setText(roomInfo.getFans_count() + "");
		
		}

	}
	/**
	 * 刷新守护列表数据
	 */
	private void updateGuardList()
	{
		// Without anchorInfo the guard area keeps its previous state. The grid is shown only for a
		// non-empty list, a known roomInfo and a room type other than 8; otherwise the no-guard
		// path runs.
		if (anchorInfo != null)
		{
			guardList.clear();
			guardList.addAll(anchorInfo.getGuardList());
			setGuardListVisible(guardList.size() > 0 && roomInfo != null && roomInfo.getRoomType() != 8);
		}
	}

	/**
	 * 获取用户信息
	 */
	private void fetchUserInfo(final Activity activity, String uid, String rid)
	{
		// Robot profiles are never fetched, so their first fill stays.
		if(isRobot)
			return;
		NSHttpClient httpClient = NSHttpClient.getInstance();
		// The shared client is set to send the parameters without URL encoding before this
		// request.
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("uid", uid);
		if (ZalvoTiaApplication.mUserBase != null)
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());

		httpClient.get("https://api.live.example/v2/room_userlist/getUserInfo", params, new BaseJsonHttpResponseHandler<MBUserInfo>()
		{
			@Override
			protected MBUserInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				LogUtil2.d(TAG, "MBUserInfo:rawJsonData= " + rawJsonData);
				Gson gson = new GsonBuilder().create();
				try
				{
					// Malformed JSON yields null instead of an exception, and onSuccess treats
					// null like a failure.
					return gson.fromJson(rawJsonData, MBUserInfo.class);
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MBUserInfo response)
			{
				// Only code 200 with data replaces userBase and blackState. Anything else,
				// including a network failure, posts message 3.
				if (response != null && response.getCode() == 200 && response.getData() != null)
				{
					userBase = response.getData();
					blackState = userBase.getIs_black();
					messageHandler.sendEmptyMessage(0);
				} else
				{
					messageHandler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					MBUserInfo errorResponse)
			{
				messageHandler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * 获取主播信息
	 */
	private void fetchAnchorInfo(final Activity activity, String rid)
	{
		// Needs a logged-in user; only the room id is sent.
		if (ZalvoTiaApplication.mUserBase == null)
		{
			ToastUtils.showToast(activity, "您还没有登录");
			return;
		}

		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		httpClient.get("https://api.live.example/v2/room_userlist/getAnchorInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>()
		{
			@Override
			protected DynamicAnchorInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				LogUtil2.i("anchorInfo", "rawJsonData=" + rawJsonData);
				Gson gson = new GsonBuilder().create();
				try
				{
					return gson.fromJson(rawJsonData, DynamicAnchorInfo.class);
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onStart()
			{
				super.onStart();
				if (MbOperationDialog.this.activity != null)
					MbOperationDialog.this.activity.isFinishing();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicAnchorInfo response)
			{
				// On success the anchor is stored, its block flag is copied, roomInfo is updated
				// and message 2 redraws. Failures are only logged, so the first fill stays.
				if (response != null && response.getCode() == 200 && response.getData() != null)
				{
					anchorInfo = response.getData();
					blackState = anchorInfo.getIs_black();
					applyAnchorInfo(anchorInfo);
					messageHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					DynamicAnchorInfo errorResponse)
			{
				throwable.printStackTrace();
				LogUtil2.d("mbop", "获取主播信息失败！");
			}
		});
	}
	
	/**
	 * 获取PK对手主播信息
	 */
	private void fetchPkAnchorInfo(final Activity activity,final long rid)
	{
		// Same request as fetchAnchorInfo, but the result goes only into opponentAnchor and is
		// drawn through message 14.
		if (ZalvoTiaApplication.mUserBase == null)
		{
			ToastUtils.showToast(activity, "您还没有登录");
			return;
		}

		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		httpClient.get("https://api.live.example/v2/room_userlist/getAnchorInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>()
		{
			@Override
			protected DynamicAnchorInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				LogUtil2.i("anchorInfo", "rawJsonData=" + rawJsonData);
				Gson gson = new GsonBuilder().create();
				try
				{
					return gson.fromJson(rawJsonData, DynamicAnchorInfo.class);
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onStart()
			{
				super.onStart();
				if (MbOperationDialog.this.activity != null)
					MbOperationDialog.this.activity.isFinishing();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicAnchorInfo response)
			{
				if (response != null && response.getCode() == 200 && response.getData() != null)
				{
					opponentAnchor = response.getData();
					messageHandler.sendEmptyMessage(14);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					DynamicAnchorInfo errorResponse)
			{
				throwable.printStackTrace();
				LogUtil2.d("mbop", "获取主播信息失败！");
			}
		});
	}
	

	/**
	 * 把主播信息写入房间信息
	 * 
	 * @param anchorInfo
	 */
	private void applyAnchorInfo(AnchorInfo anchorInfo)
	{
		// Creates roomInfo when it is missing, so the redraw branch of updateRoomInfo always has
		// one. For example, getIsfollow() 1 becomes true, and a credit of 1500 is stored as the
		// string "1500".
		if (anchorInfo == null)
			return;

		if (roomInfo == null) roomInfo = new RoomInfo();
		roomInfo.setCreditlevel(anchorInfo.getCreditLevel());
		roomInfo.setCredit(anchorInfo.getCredit() + "");
		roomInfo.setIsBlack(anchorInfo.getIs_black());
		roomInfo.setIsfollow(anchorInfo.getIsfollow() == 1);
		roomInfo.setFans_count(anchorInfo.getFanscount());
		roomInfo.setProvince(anchorInfo.getProvince());
		roomInfo.setCity(anchorInfo.getCity());
	}

	/** 举报功能 */
	public void showReportPopup(View v, final Activity activity,final int sourceType,final AnchorInfo anchor)
	{
		// The popup view and window are created once and kept in fields. Later calls reuse them
		// and only reassign the click listeners, so each listener captures this call's sourceType
		// and anchor. With sourceType LOCATION_PK the report or block targets the anchor (taken
		// from anchor, otherwise roomInfo); any other value targets the current userBase.
		if (activity == null)
			return;
		if (popupView == null)
			popupView = activity.getLayoutInflater().inflate(R.layout.popupwindow_report, null);
		if (reportPopup == null)
		{
			reportPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			reportPopup.setFocusable(true);
			reportPopup.setBackgroundDrawable(new BitmapDrawable());
			reportPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			reportPopup.setOutsideTouchable(true);
			popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_pop);
			reportItemView = (TextView) popupView.findViewById(R.id.tv_report);
			pushBlacklistView = (TextView) popupView.findViewById(R.id.tv_pushto_backlist);
			cancelView = (TextView) popupView.findViewById(R.id.tv_cancel);
		
		}
		
		// Tapping the backdrop outside the choices closes the popup.
		popupLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
					reportPopup.dismiss();
			}
		});
		reportItemView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (activity == null)
					return;
				getEventBus();
				if (reportPopup != null){
					reportPopup.dismiss();
				}
				// Report tag 0 with a room id reports an anchor's room, and tag 1 with a uid
				// reports a viewer.
				if(sourceType==LOCATION_PK){
					Intent intent;
					if(anchor!=null){
						intent = new Intent(activity, ReportActivity.class);
						intent.putExtra("reportTag", 0);
						intent.putExtra("reportRid",""+anchor.getRid());
					}else{
						if (roomInfo == null)
							return;

						intent = new Intent(activity, ReportActivity.class);
						intent.putExtra("reportTag", 0);
						intent.putExtra("reportRid", "" + roomInfo.getRid());
					}
					activity.startActivity(intent);
				}else{
					Intent intent;
					intent = new Intent(activity, ReportActivity.class);
					intent.putExtra("reportTag", 1);
					intent.putExtra("reportUid", "" + userBase.getUid());
					activity.startActivity(intent);
				}		
			}
		});
		
		pushBlacklistView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				getEventBus();
				if (reportPopup != null)
				{
					reportPopup.dismiss();
				}
				// Blocking closes the dialog and popup first, then asks for confirmation in
				// showBlacklistDialog.
				if(sourceType==LOCATION_PK){
					long uid;
					if(anchor!=null){
						uid=Long.valueOf(anchor.getUid()).longValue();
					}else{
						uid=roomInfo.getArtistuid();
					}
					//拉黑主播
					showBlacklistDialog(activity, true, uid);
				}else{
					if (ZalvoTiaApplication.mUserBase == null)return;
					// An already-blocked viewer gets a toast instead of the confirm dialog.
					if(userBase.getIs_black()==1){
						CommonUtils.showToast("此用户已经在您的黑名单！");
						return;
					}
					long uid = userBase.getUid();
					//拉黑用户
					showBlacklistDialog(activity, false, uid);
				}
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
				{
					reportPopup.dismiss();
				}
			}
		});
		// Shown full-screen and anchored at the bottom, unless the activity is finishing.
		if (!activity.isFinishing())
			reportPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Same popup as showReportPopup, but it always targets a viewer by the given uid and has no
	 * already-blocked check.
	 */
	public void showReportPopupForUid(View v, final Activity activity,final long uid){
		if (activity == null)
			return;
		if (popupView == null)
			popupView = activity.getLayoutInflater().inflate(R.layout.popupwindow_report, null);
		if (reportPopup == null)
		{
			reportPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			reportPopup.setFocusable(true);
			reportPopup.setBackgroundDrawable(new BitmapDrawable());
			reportPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			reportPopup.setOutsideTouchable(true);
			popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_pop);
			reportItemView = (TextView) popupView.findViewById(R.id.tv_report);
			pushBlacklistView = (TextView) popupView.findViewById(R.id.tv_pushto_backlist);
			cancelView = (TextView) popupView.findViewById(R.id.tv_cancel);
		
		}
		
		popupLayout.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
					reportPopup.dismiss();
			}
		});
		reportItemView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (activity == null)
					return;
				getEventBus();
				if (reportPopup != null){
					reportPopup.dismiss();
				}
				Intent intent = new Intent(activity, ReportActivity.class);
				intent.putExtra("reportTag", 1);
				intent.putExtra("reportUid", "" + uid);
				activity.startActivity(intent);
			}
		});
		pushBlacklistView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				getEventBus();
				if (reportPopup != null)
				{
					reportPopup.dismiss();
				}
				showBlacklistDialog(activity, false, uid);
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
				{
					reportPopup.dismiss();
				}
			}
		});
		if (!activity.isFinishing())
			reportPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}
	
	/** 视频操作 */
	public void showVideoPopup(View v, final Activity activity, final  VisibilityListener listener)
	{
		// Uses the same cached popupView and reportPopup fields as the report popups, and inflates
		// the video layout only when no view exists yet. Delete calls listener.onShow before
		// dismissing; save dismisses and then calls listener.onHide.
		if (popupView == null)
			popupView = activity.getLayoutInflater().inflate(R.layout.popupwindow_video_operation, null);
		if (reportPopup == null)
		{
			reportPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			reportPopup.setFocusable(true);
			reportPopup.setBackgroundDrawable(new BitmapDrawable());
			reportPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			reportPopup.setOutsideTouchable(true);
			popupLayout = (LinearLayout) popupView.findViewById(R.id.ll_pop);
			deleteVideoView = (TextView) popupView.findViewById(R.id.tv_delete_video);
			saveVideoView = (TextView) popupView.findViewById(R.id.tv_save_video);
			cancelView = (TextView) popupView.findViewById(R.id.tv_cancel);
		}
		popupLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
					reportPopup.dismiss();
			}
		});
		deleteVideoView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if (activity == null)
					return;
				listener.onShow();
				getEventBus();
				if (reportPopup != null)
					reportPopup.dismiss();
			}
		});
		saveVideoView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				getEventBus();
				if (reportPopup != null)
					reportPopup.dismiss();
				listener.onHide();
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
					reportPopup.dismiss();
			}
		});
		if (!activity.isFinishing())
			reportPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	public void showKickoutPopup(View v, final Activity activity)
	{
		if (activity == null)
			return;
		// The kick popup has its own view and window, created once and reused by later calls.
		if (kickoutPopupView == null)
		{
			kickoutPopupView = activity.getLayoutInflater().inflate(R.layout.popupwindow_kickout, null);
		}
		if (kickoutPopup == null)
		{
			kickoutPopup = new PopupWindow(kickoutPopupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			kickoutPopup.setFocusable(true);
			kickoutPopup.setBackgroundDrawable(new BitmapDrawable());
			kickoutPopup.setOutsideTouchable(true);
		}

		kickoutPopupView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (reportPopup != null)
				{
					reportPopup.dismiss();
				}
			}
		});

		// Confirming kicks userBase from room specialCode with type 0. isFastClick drops repeated
		// taps.
		kickoutPopupView.findViewById(R.id.tv_kickout).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if(CommonUtils.isFastClick())return;
				if (kickoutPopup != null)
				{
					kickoutPopup.dismiss();
				}
				postUserRight(MbOperationDialog.this.activity, "https://api.live.example/userright/kickuser", 0, userBase, specialCode);
			}
		});
		kickoutPopupView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (kickoutPopup != null)
				{
					kickoutPopup.dismiss();
				}
			}
		});
		kickoutPopupView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				if (kickoutPopup != null)
				{
					kickoutPopup.dismiss();
				}
			}
		});
		if (!activity.isFinishing())
			kickoutPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	public void showBlacklistDialog(final Activity activity, final boolean isAnchor, final long uid)
	{
		// A separate confirm dialog local to this call, sized to 80 percent of the display width:
		// on a 1080-pixel display, 1080 / 10 * 8 = 864.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = LayoutInflater.from(activity).inflate(R.layout.push_to_backlist_dialog, null);
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		lp.width = (int) (((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 10.0f * 8);
		dialog.getWindow().setAttributes(lp);
		window.setContentView(view);

		TextView tv_tips = (TextView) view.findViewById(R.id.tv_pulltoblacklist_tips);
		Button btn_cancel = (Button) view.findViewById(R.id.cancel);
		Button btn_confirm = (Button) view.findViewById(R.id.confirm);
		// The tip text differs for blocking an anchor and blocking a viewer.
		if (isAnchor )
		{
			tv_tips.setText(activity.getResources().getString(R.string.blacktips_anchor));
		}
		else
		{
			tv_tips.setText(activity.getResources().getString(R.string.blacktips_user));
		}
		// 取消的点击事件
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (dialog != null)
					dialog.dismiss();
			}
		});
		// 确定的点击事件
		btn_confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When logged in, the uid is added to the blacklist and blackCallback handles the
				// result. Otherwise the login screen opens.
				if (dialog != null)
				{
					dialog.dismiss();
					if (ZalvoTiaApplication.mUserBase != null)
					{
						LiveGiftEffects.setUserBlacklist(1, uid, blackCallback);
						return;
					}
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
	}

	public void setCloseListener(CloseListener closeListener)
	{
		this.closeListener = closeListener;
	}

	public void showLoading()
	{
		// Keeps at most one loading dialog, and needs activity set by a show call.
		if (activity == null || activity.isFinishing())
			return;
		if (loadingDialog != null && loadingDialog.isShowing())
			return;
		loadingDialog = CommonUtils.createLoadingDialog(activity, "信息获取中...", false);
		loadingDialog.show();
	}

	public void hideLoading()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}

	/**
	 * Sends a room-right request for dstUser: type 0 kicks and sends no type parameter, 1 bans and
	 * 2 lifts a ban. On code 200 the local ban flag is updated, and a message relabels the button
	 * or closes the dialog. Other codes show the server message, or a text looked up from the code
	 * when that message is empty.
	 */
	private void postUserRight(final Activity activity, String url, final int type,
			final UserBase dstUser, String rid)
	{
		if (ZalvoTiaApplication.mUserBase == null)
		{
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		params.put("dstuid", dstUser.getUid());
		if (type != 0)
		{
			params.put("type", type);
		}
		httpClient.get(url, params,new TextHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2){
				if (arg2 != null)
				{
					try
					{
						JSONObject json = new JSONObject(arg2);
						int code = json.optInt("code");
						String messageStr = json.optString("message");
						if (code == 200){
							if(type==1){
								dstUser.setIsBanSpeak(1);
								messageHandler.sendEmptyMessage(4);
							}else if(type==2){
								dstUser.setIsBanSpeak(0);
								messageHandler.sendEmptyMessage(5);
							}else if(type==0){
								messageHandler.sendEmptyMessage(6);
								ToastUtils.showToast(MbOperationDialog.this.activity, "该用户已经被踢出房间!");
							}
						}else{
							if (TextUtils.isEmpty(messageStr)){
								messageStr =ToastUtils.getErrorMessage(code);
							}
							ToastUtils.showToast(activity, messageStr);
						}
					}
					catch (JSONException e1)
					{
						e1.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				ToastUtils.showToast(activity, "连接超时");
			}
		});
	}

	/**
	 * Toggles manager status: type 1 sets it when managerLevel is 0, and type 2 removes it
	 * otherwise. Token, rid and dstuid go in the URL query, and type in the form body. On success
	 * dstUser.managerLevel is updated and message 7 or 8 relabels the button; other codes toast
	 * the server message.
	 */
	private void setRoomManager(final UserBase dstUser, String rid)
	{
		if (ZalvoTiaApplication.mUserBase == null)
		{
			ToastUtils.showToast(activity, "请先登录！");
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		int type = 2;
		if (dstUser.getManagerLevel() == 0)
		{
			type = 1;
		}
		params.put("type", type + "");
		final int managerType = type;
		String url = "https://api.live.example/userright/setRoomManager" + "?token=" + ZalvoTiaApplication.mUserBase.getToken() + "&rid=" + rid + "&dstuid=" + dstUser.getUid();
		httpClient.post(url, params, new BaseJsonHttpResponseHandler<BaseResultInfo>()
		{
			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				LogUtil2.d(TAG, "获取管理数据：" + rawJsonData);
				Gson gson = new GsonBuilder().create();
				try
				{
					return gson.fromJson(rawJsonData, BaseResultInfo.class);
				}
				catch (JsonSyntaxException e)
				{
					e.printStackTrace();
					ToastUtils.showToast(MbOperationDialog.this.activity, "数据解析异常，请重试");
				}
				return null;
			}

			@Override
			public void onStart()
			{
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response)
			{
				if (response != null && response.getCode() == 200)
				{
					if (managerType == 1)
					{
						dstUser.setManagerLevel(1);
						messageHandler.sendEmptyMessage(7);
					}
					else
					{
						dstUser.setManagerLevel(0);
						messageHandler.sendEmptyMessage(8);
					}
				}else if(response!=null){
					ToastUtils.showToast(MbOperationDialog.this.activity, response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse)
			{
				ToastUtils.showToast(MbOperationDialog.this.activity, "网络连接超时，请重试");
			}
		});
	}

	/**
	 * Single click handler for the dialog and the PK card. While the guide flag is on, the first
	 * click on any bound control only turns the guide off and hides it.
	 */
	@Override
	public void onClick(View v)
	{
		if (ZalvoTiaApplication.isShowGuidePicOperation())
		{
			ZalvoTiaApplication.setShowGuidePicOperation(false);
			guidanceView.setVisibility(View.GONE);
			return;
		}
		switch (v.getId())
		{
		case R.id.anchor_icon:
				// PK card: opens the opponent's homepage once opponentAnchor has loaded.
				if (isPk){
					if (opponentAnchor == null)return;
					Intent intent = new Intent(activity, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putInt("roomType", opponentAnchor.getRoomType());
					bundle.putString("uid",opponentAnchor.getUid()+"");
					bundle.putBoolean("isSelf", true);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					return;
				}

				// Viewer card: opens the user's homepage with the profile attached, except for
				// stealth-card users.
				if(!isAnchorView){
					if (ZalvoTiaApplication.mUserBase == null){
						return;
					}
					if (userBase != null)
					{
						//隐身卡禁用
						if (userBase.getStealthCard() == 1)
						{
							ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "神秘人无法查看主页");
							return;
						}
						Intent intent = new Intent(activity, TranslucentSubPageActivity.class);
						intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", userBase);
						bundle.putString("uid", userBase.getUid()+"");
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}else{
						ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "当前用户信息异常");
					}
					return;
				}
				
				// Anchor card: room type 8 opens the mic user's page, and other rooms open the
				// artist's page.
				if (roomInfo != null)
				{
					// 打开主播的个人主页
					Intent intent = new Intent(activity, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle=new Bundle();
					bundle.putInt("roomType", roomType);
					bundle.putString("uid",roomInfo.getRoomType() == 8 ? roomInfo.getVoiceMicInfo().getMicUid()+"" : roomInfo.getArtistuid()+"");
					bundle.putBoolean("isSelf", true);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			break;
		case R.id.iv_back:
			getEventBus();
			break;
		// Opens the shop on page 1, preset to guard this anchor. roomInfo supplies the name, uid
		// and avatar.
		case R.id.mbop_be_guard_tv:
			{
				dialog.dismiss();
				Intent intent=new Intent(activity,SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", ShopFragment.class);
				Bundle bundle=new Bundle();
				bundle.putInt("toPage", 1);
				bundle.putString("choosePeopleName", roomInfo.getNickname());
				bundle.putString("anchorUid",""+roomInfo.getArtistuid());
				bundle.putString("hostImage",roomInfo.getHeadimage());
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
			break;
		case R.id.mbop_more_guard_tv:
			// With three or fewer guards, all are already in the grid, so only a toast appears.
			// With four, the dialog closes and all four go to the host.
			if(guardList.size() <=3)
			{
				CommonUtils.showToast("没有更多守护");
				return;
			}
			dialog.dismiss();
			notifyGuardListSelected(guardList);
			break;
		// 4 and 5 equal LOCATION_PK and LOCATION_GUARD, which sendFriendRequest uses to choose the
		// anchor or viewer uid.
		case R.id.tv_add_friends:
			//添加用户朋友
			sendFriendRequest(5);
			break;
		case R.id.tv_anchor_add_friend:
			//添加主播朋友
			sendFriendRequest(4);
			break;
		case R.id.tv_anchor_attention:
			// When logged out, the login screen starts with request code 20. blackState is checked
			// before any follow request is sent.
			if(CommonUtils.isFastClick())return;
			if (ZalvoTiaApplication.mUserBase == null)
			{
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityForResult(intent, 20);
				return;
			}
			if (blackState == 1)
			{
				CommonUtils.showConfirmDialog(activity, "确定", "取消", "对方已被您拉黑，是否将其从黑名单内移出？", 1, new CommonUtils.ConfirmCallback()
				{
					@Override
					public void confirm(String text)
					{
						LiveGiftEffects.setUserBlacklist(0, roomInfo != null ? roomInfo.getArtistuid() : -1L, null);
					}

					@Override
					public void cancle()
					{
					}
				});
				return;
			} else if (blackState == 2)
			{
				ToastUtils.showToast(activity, "您已被对方拉黑");
				return;
			}
			if (roomInfo != null)
			{
				// Unfollow goes through cancelFollow, with first argument 1 when the room's love
				// level is above 0, and resets follow and love level on code 200. Follow goes
				// through followManager, whose result arrives in followCallback.
				if (roomInfo.isfollow())
				{
					CommonUtils.cancelFollow(activity, roomInfo.getLoveLevel() > 0 ? 1 : 0, roomInfo.getArtistuid() + "",
							ZalvoTiaApplication.mUserBase.getToken(), false, new CommonUtils.FollowResultCallback()
							{

								@Override
								public void onSuccess(BaseResultInfo response)
								{
									if (response != null)
									{
										int code = response.getCode();
										if (code == 200)
										{
											followButton.setText("关注");
											roomInfo.setIsfollow(false);
											roomInfo.setLoveLevel(0);
											messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_FANS, FOLLOW_REFRESH_DELAY_MS);
											ToastUtils.showToast(MbOperationDialog.this.activity, "已取消关注");
										} else
										{
											String msg = response.getMessage();
											if (TextUtils.isEmpty(msg))
												msg = "操作失败！ 错误码 = " + code;
											ToastUtils.showToast(MbOperationDialog.this.activity, msg);
										}
									}
								}
							});
				} else
				{
					followManager.sendFollow(activity, roomInfo.getArtistuid() + "", roomInfo.isfollow(), followCallback);
				}
			} else
			{
				ToastUtils.showToast(activity, "数据尚未获取完整，您暂时无法使用该功能");
			}
			break;
		case R.id.tv_anchor_del_friend:
			//删除主播朋友
			if (activity != null){
				CommonUtils.showConfirmDialog(activity, "确定", "取消", "是否确认删除该好友?", 1, new CommonUtils.ConfirmCallback()
				{
					@Override
					public void confirm(String text)
					{
						deleteFriend(4);
					}

					@Override
					public void cancle()
					{

					}
				});
			}
			break;
		// The request type follows the current flag: 1 means already banned, so type 2 lifts the
		// ban; otherwise type 1 bans.
		case R.id.tv_ban_to_post:
			if(CommonUtils.isFastClick())return;
			if (userBase != null)
			{
				if (userBase.getIsBanSpeak() == 1)
				{
					// 已被禁言，点击恢复发言
					postUserRight(activity, "https://api.live.example/userright/banspeak", 2, userBase, specialCode);
				} else
				{
					// 还没禁言，点击禁言
					postUserRight(activity, "https://api.live.example/userright/banspeak", 1, userBase, specialCode);
				}
			}
			break;
		case R.id.tv_del_friends:
			//删除用户朋友
			if (activity != null){
				CommonUtils.showConfirmDialog(activity, "确定", "取消", "是否确认删除该好友?", 1, new CommonUtils.ConfirmCallback()
				{
					@Override
					public void confirm(String text)
					{
						deleteFriend(5);
					}

					@Override
					public void cancle()
					{

					}
				});
			}
			break;
		case R.id.tv_homepage:
			// The homepage button acts only on the anchor paths, and the uid rule matches the
			// avatar click.
			if(userType == LOCATION_PK || userType == LOCATION_FRIEND){
				//查看主播主页
				getEventBus();
				if (roomInfo != null)
				{
					Intent intent=new Intent(activity,TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle=new Bundle();
					bundle.putInt("roomType", roomType);
					bundle.putString("uid",roomInfo.getRoomType() == 8 ? roomInfo.getVoiceMicInfo().getMicUid()+"" : roomInfo.getArtistuid()+"");
					bundle.putBoolean("isSelf", true);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
			break;
		// Records a stats event, starts the PK anchor's live room and finishes the current
		// activity.
		case R.id.tv_jump_room:
			if (pkAnchor == null) return;
			StatsTracker.recordEventAndSend("920003");
			CommonUtils.startLiveRoom(activity, pkAnchor.getRoomtype(), pkAnchor.getRid()+"", 1, pkAnchor.getNickname());
			activity.finish();
			break;
		// Closes the dialog before opening the kick confirmation, and only when a profile exists.
		case R.id.tv_kickout_mbroom:
			if (CommonUtils.isFastClick())
				return;
			if (userBase != null)
			{
				getEventBus();
				showKickoutPopup(v, activity);
			}
			break;
		case R.id.tv_pk_homepage:
			getEventBus();
			if (pkAnchor != null)
			{
				Intent intent = new Intent(activity, TranslucentSubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
				Bundle bundle = new Bundle();
				bundle.putInt("roomType", pkAnchor.getRoomtype());
				bundle.putString("uid", pkAnchor.getUid()+"");
				bundle.putBoolean("isSelf", true);
				intent.putExtras(bundle);
				activity.startActivity(intent);
				StatsTracker.recordEventAndSend("920005");
			}
			break;
		// Hides the audience view and closes the dialog. Unless a block applies, it waits 500 ms
		// before targeting the chat. With roomType 0 the target is added to the host and selected
		// for private chat; otherwise it is selected and passed to kickUser. Anchor paths build
		// the target from roomInfo, using the mic user for room type 8.
		case R.id.tv_privatechat:
		case R.id.tv_privatechat_toanchor:
			sendHideAudienceAction();
			getEventBus();
			// 私聊
			if (blackState == 1)
			{
				// Blocked by us: confirming only removes the block, passing -1 when the uid is
				// unknown. The chat itself is not opened.
				CommonUtils.showConfirmDialog(activity, "确定","取消", "对方已被您拉黑，是否将其从黑名单内移出？", 1, new CommonUtils.ConfirmCallback()
				{
					@Override
					public void confirm(String text)
					{
						LiveGiftEffects.setUserBlacklist(0, userType == LOCATION_PK || userType == LOCATION_FRIEND ? (roomInfo != null ? roomInfo.getArtistuid() : -1L) : (userBase != null ? userBase
								.getUid() : -1L), null);
					}

					@Override
					public void cancle()
					{
					}
				});
			} else if (blackState == 2)
			{
				ToastUtils.showToast(activity, "您已被对方拉黑");
				return;
			} else
			{
				messageHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (userType == LOCATION_PK || userType == LOCATION_FRIEND)
						{
							if (roomInfo != null)
							{
								UserBase addUserBase = null;
								if (roomInfo.getRoomType() == 8)
								{
									addUserBase = new UserBase(Long.valueOf(roomInfo.getVoiceMicInfo().getMicUid()).longValue(),
											roomInfo.getVoiceMicInfo().getMicNickname());
								} else
								{
									addUserBase = new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(), roomInfo.getNickname());
								}
								addUserBase.setHeadimage120(roomInfo.getHeadimage());
								// The wealth level is derived from the room's raw wealth value
								// through CommonUtils.
								addUserBase.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(roomInfo.getWealth())));
								addUserBase.setUnRead(0);
								addUserBase.setOs(0);
								if (chatController != null && chatController.getMessageList() != null)
								{
									if (roomType == 0)
									{
										chatController.addUser(addUserBase);
										chatController.getMessageList().selectPrivateTarget(addUserBase);
										chatController.resetState();
									} else
									{
										chatController.getMessageList().selectPrivateTarget(addUserBase);
										chatController.kickUser(addUserBase);
									}
								}
							}
						} else
						{
							if (userBase != null && chatController != null && chatController.getMessageList() != null)
							{
								if (roomType == 0)
								{
									LogUtil2.i("private", "mUserBase.getNickname" + userBase.getNickname());
									userBase.setUnRead(0);
									chatController.addUser(userBase);
									chatController.resetState();
									chatController.getMessageList().selectPrivateTarget(userBase);
								} else
								{
									userBase.setUnRead(0);
									chatController.getMessageList().selectPrivateTarget(userBase);
									chatController.kickUser(userBase);
								}
							}
						}

					}
				}, 500);
			}
			break;
		case R.id.tv_public_chat:
		case R.id.tv_public_chat_toanchor:
			sendHideAudienceAction();
			getEventBus();
				
				// Also waits 500 ms after closing. With roomType 0 the target is added and set as
				// the public target; otherwise blockUser is called and the name is sent with
				// sendMessage. An event to hide the footer follows in every case.
				messageHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (chatController == null)
							return;
						if (userType == LOCATION_PK || userType == LOCATION_FRIEND)
						{
							// Anchor path without roomInfo falls back to userBase as the public
							// target.
							if (roomInfo == null)
							{
								if (userBase != null){
									userBase.setUnRead(0);
									chatController.addUser(userBase);
									chatController.getMessageList().setPublicTarget(userBase);
									chatController.stopAnimation();
								}
							} else if (roomType == 0)
							{
								UserBase addUserBase = null;
								if(roomInfo.getRoomType() == 8){
									addUserBase = new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(), roomInfo.getVoiceMicInfo().getMicNickname());
									addUserBase.setNickname(roomInfo.getVoiceMicInfo().getMicNickname());
								}else{
									addUserBase = new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(), roomInfo.getNickname());
								}
								addUserBase.setHeadimage120(roomInfo.getHeadimage());
								addUserBase.setWealthlevel(CommonUtils.getWealthLevel(Long.valueOf(roomInfo.getWealth())));

								addUserBase.setUnRead(0);
								addUserBase.setOs(0);
								if (anchorInfo != null)
								{
									addUserBase.setDan(anchorInfo.getDan());
									addUserBase.setGrade(anchorInfo.getGrade());
								}
								chatController.addUser(addUserBase);
								chatController.getMessageList().setPublicTarget(addUserBase);
								chatController.stopAnimation();
								if(roomInfo.getRoomType() == 8){
									chatController.sendMessage(roomInfo.getVoiceMicInfo().getMicNickname());	//发送@消息
								}else{
									chatController.sendMessage(roomInfo.getNickname());
								}
							} else
							{
								UserBase addUserBase = null;
								if (roomInfo.getRoomType() == 8)
								{
									addUserBase = new UserBase(Long.valueOf(roomInfo.getVoiceMicInfo().getMicUid()).longValue(), roomInfo.getVoiceMicInfo().getMicNickname());
								} else
								{
									addUserBase = new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(), roomInfo.getNickname());
								}
								addUserBase.setOs(0);
								// In non-zero room modes the anchor's rank, credit, task badges
								// and account id are copied in, with identity "2" and managerLevel
								// 2.
								if(anchorInfo != null){
									addUserBase.setDan(anchorInfo.getDan());
									addUserBase.setGrade(anchorInfo.getGrade());
									addUserBase.setIdentity("2");
									addUserBase.setManagerLevel(2);
									addUserBase.setStar(0);
									addUserBase.setWealth(addUserBase.getWealth());
									addUserBase.setTaskBadge(anchorInfo.getTaskBadge());
									addUserBase.setAccountid(anchorInfo.getAccountid());
									addUserBase.setSrcLoveLevel(0);
									addUserBase.setSrcLoveTitle("");
									addUserBase.setCredit(anchorInfo.getCredit()+"");
								}
								chatController.blockUser(addUserBase);
								
								if(roomInfo.getRoomType() == 8){
									chatController.sendMessage(roomInfo.getVoiceMicInfo().getMicNickname());	//发送@消息
								}else{
									chatController.sendMessage(roomInfo.getNickname());
								}
							}
						} else
						{
							if (userBase != null)
							{
								if (roomType == 0)
								{
									userBase.setUnRead(0);
									chatController.addUser(userBase);
									chatController.getMessageList().setPublicTarget(userBase);
									chatController.stopAnimation();
								} else
								{
									chatController.blockUser(userBase);
									chatController.sendMessage(userBase.getNickname());
								}
							}
						}

						// 刷新显示
						EventBus.getInstance().post("action_hide_footer_and_show_clickbg", EventBus.DEFAULT_CODE, null);
					}
				}, 500);
			break;
		// Already blocked or stealth: goes straight to the report page. Otherwise the popup with
		// the block option opens.
		case R.id.tv_report:
			{
				getEventBus();
				if (blackState == 1 || (userBase != null&&userBase.getStealthCard()==1) )
				{
					Intent intent;
					if (userType == LOCATION_PK)
					{
						if (roomInfo == null)
							return;
						intent = new Intent(activity, ReportActivity.class);
						intent.putExtra("reportTag", 0);
						intent.putExtra("reportRid", "" + roomInfo.getRid());
					} else
					{
						intent = new Intent(activity, ReportActivity.class);
						intent.putExtra("reportTag", 1);
						intent.putExtra("reportUid", "" + userBase.getUid());
					}
					activity.startActivity(intent);
				} else
				{
					showReportPopup(v, activity, userType, null);
				}
			}
			break;
		// Hides the audience view, closes the dialog, passes the target to removeUser and scrolls
		// the chat down 200 ms later.
		case R.id.tv_send_gift:
			sendHideAudienceAction();
			getEventBus();
			if (chatController == null)
				return;
			if (userType == LOCATION_PK)
			{
				// 给主播送礼物
				if (roomInfo == null)
					return;
				UserBase anchorBase = new UserBase(Long.valueOf(roomInfo.getArtistuid()).longValue(), roomInfo.getNickname());
				chatController.removeUser(anchorBase);
				refreshChatAfterDelay();
			} else
			{
				if (userBase == null)
					return;
				chatController.removeUser(userBase);
				refreshChatAfterDelay();
			}
			break;
		// Toggles manager status for the shown viewer in room specialCode, ignoring repeated fast
		// taps.
		case R.id.tv_set_manager:
			if (CommonUtils.isFastClick())
				return;
			if (userBase != null)
			{
				setRoomManager(userBase, specialCode);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 更新等级图标显示
	 * 
	 * @param level
	 *            主播等级
	 */
	public void updateLevelIcons(int level)
	{
		// These icons are null when the viewer layer was bound. For example, level 12 shows 12 as
		// the current icon and 13 as the next.
		if (anchorLevelIcon != null && anchorLevelNextIcon != null)
		{
			CommonUtils.setAnchorLevelIcon("" + level, anchorLevelIcon);
			CommonUtils.setAnchorLevelIcon("" + (level + 1), anchorLevelNextIcon);
		}
	}

	/**
	 * 更新升级进度
	 * 
	 * @param str
	 *            api返回的字符串数值
	 */
	public void updateUpgradeProgress(String str)
	{
		// The bar shows the share already earned within the level. For example, 300 still needed
		// and 700 earned give a total of 1000 and progress 700 * 100 / 1000 = 70.
		long total = CommonUtils.getCreditToNextLevel(str);
		long cur = CommonUtils.getCoinsInLevel(str);
		if (upgradeTipsView != null)
			upgradeTipsView.setText("升级还差" + total + "九币");
		if (upgradeProgressBar != null)
		{
			long totalTemp = total + cur;
			// A sum of zero or less leaves the bar unchanged, which avoids dividing by zero.
			if (totalTemp > 0)
				upgradeProgressBar.setProgress((int) (cur * 100 / totalTemp));
		}
	}

	private List<GuardEntity> trimGuardList(List<GuardEntity> guardList)
	{
		// Lists shorter than four are returned as they are. Otherwise a new list holds the first
		// three, so five guards yield guards 0, 1 and 2.
		if (guardList.size() < 4)
			return guardList;
		List<GuardEntity> screen = new ArrayList<GuardEntity>();
		for (int i = 0; i < 3; i++)
		{
			screen.add(guardList.get(i));
		}
		return screen;
	}

	private boolean fillBadgeUrls()
	{
		// Reads the userBase field, not a parameter. A medal badge becomes prefix + id + suffix,
		// so id 7 gives the prefix followed by "7_B.png". Task badges use their own url with
		// "?9696" appended. Returns whether any url was added.
		badgeUrls.clear();
		List<Badge> badgeList = userBase.getBadge();
		if (badgeList != null && badgeList.size() > 0)
		{
			for (int i = 0; i < badgeList.size(); i++)
			{
				String badgeUrl = badgeUrlPrefix + badgeList.get(i).getId() + badgeUrlSuffix;
				badgeUrls.add(badgeUrl);
			}
		}
		List<TaskBadge> taskBadgeList = userBase.getTaskBadge();
		if (taskBadgeList != null && taskBadgeList.size() > 0)
		{
			for (int i = 0; i < taskBadgeList.size(); i++)
			{
				String badgeUrl = taskBadgeList.get(i).getUrl() + "?9696";
				badgeUrls.add(badgeUrl);
			}
		}
		return badgeUrls.size() > 0;
	}

	private void notifyGuardListSelected(ArrayList<GuardEntity> guardList2)
	{
		// Only the two known host fragment types can show the full guard list; any other host gets
		// nothing.
		if(chatController == null)return;
		if (chatController instanceof LiveChatFragment)
		{
			LiveChatFragment fragment = (LiveChatFragment) chatController;
			fragment.showGuardList(guardList2);
		} else if (chatController instanceof PlayLiveFragment){
			PlayLiveFragment fragment = (PlayLiveFragment) chatController;
			fragment.showGuardList(guardList2);
		}
	}

	private void sendHideAudienceAction()
	{
		// Tells listeners to hide the audience view and notifies the dismiss listener, if one is
		// set.
		EventBus.getInstance().post("action_hide_audience_view", EventBus.DEFAULT_CODE, null);
		if (dismissListener != null)
			dismissListener.onDismiss2();
	}

	private void refreshChatAfterDelay()
	{
		// Scrolls the host chat to the bottom after 200 ms; callers have already checked
		// chatController.
		messageHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				chatController.scrollToBottom();
			}
		}, 200);
	}

	private void showMysteryNotice()
	{
		mysteryNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
		mysteryNoticeView.setTextColor(activity.getResources().getColor(R.color.umeng_fb_color_btn_normal));
		String mysteryText = activity.getResources().getString(R.string.mystery_notice);
		SpannableStringBuilder strBuild = new SpannableStringBuilder(mysteryText);
		// Characters 10 to 14 of the notice resource become the shop link. The text must be at
		// least 15 characters long, or setSpan throws.
		strBuild.setSpan(new MysteryNoticeSpan(), 10, 15, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mysteryNoticeView.setText(strBuild);
	}

	@Override
	public void onReceive(String action, int senderId, Bundle arguments)
	{
		super.onReceive(action, senderId, arguments);
		// Room closing drops every pending message and runnable, then unregisters. Fragment
		// closing does the same after 500 ms, and only when closeOnFragmentClose is set.
		if("action_closeing_liveroom".equals(action))
		{
			messageHandler.removeCallbacksAndMessages(null);
			onReady();
		}
		if (closeOnFragmentClose && "action_closeing_fragment".equals(action))
		{
			messageHandler.postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					messageHandler.removeCallbacksAndMessages(null);
					onReady();
				}
			}, 500);
		}
	}

	@Override
	public void configureFilter(IntentFilter filter)
	{
		super.configureFilter(filter);
		// Subscribes to exactly the two closing actions handled in onReceive.
		filter.addAction("action_closeing_liveroom");
		filter.addAction("action_closeing_fragment");
	}

	public void setCloseOnFragmentClose(boolean closeOnFragmentClose)
	{
		this.closeOnFragmentClose = closeOnFragmentClose;
	}

	@Override
	public void onReady()
	{
		// Because shouldRegister always returns true here, this always unregisters the receiver.
		if (shouldRegister())
		{
			EventBus.getInstance().getBroadcastManager().unregister(receiver);
		}
	}

	private void openSubPage()
	{
		// Opens the shop on page 3, the target of the stealth-notice link.
		Intent intent=new Intent(activity,SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", ShopFragment.class);
		Bundle bundle=new Bundle();
		bundle.putInt("toPage", 3);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public void setDismissListener(DismissListener dismissListener)
	{
		this.dismissListener = dismissListener;
	}

	private void sendFriendRequest(int type)
	{
		// type 5 (LOCATION_GUARD) sends the viewer's uid, and type 4 (LOCATION_PK) sends the
		// anchor's artist uid. The server message is shown whatever the code.
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if (type == LOCATION_GUARD)
		{
			params.put("dstuid", userBase.getUid());
		} else if (type == LOCATION_PK)
		{
			params.put("dstuid", roomInfo.getArtistuid());
		}
		params.put("content", "请求加为好友");

		httpClient.post("https://api.live.example/im/sendfriendrequest", params, new BaseJsonHttpResponseHandler<BaseResultInfo>()
		{

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				Gson gson = new GsonBuilder().create();
				try
				{
					return gson.fromJson(rawJsonData, BaseResultInfo.class);
				}
				catch (JsonSyntaxException e)
				{
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response)
			{
				if (response != null)
					ToastUtils.showShortToast(response.getCode() == 200 ? ZalvoTiaApplication.applicationContext : ZalvoTiaApplication.applicationContext, response.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse)
			{
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接超时，请重试");
			}
		});
	}

	private void deleteFriend(final int type)
	{
		// type 5 removes the viewer and type 4 the anchor. On code 200 the matching add button
		// returns, and the server message is always shown.
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		if (type == 5)
		{
			params.put("dstuid", userBase.getUid());
		} else if (type == 4)
		{
			params.put("dstuid", roomInfo.getArtistuid());
		}
		httpClient.post("https://api.live.example/im/delfriendlink", params, new BaseJsonHttpResponseHandler<BaseResultInfo>()
		{

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable
			{
				Gson gson = new GsonBuilder().create();
				try
				{
					return gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e)
				{
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response)
			{
				if (response != null)
				{
					if (response.getCode() == 200)
					{
						if (type == 5)
						{
							addFriendsView.setVisibility(View.VISIBLE);
							delFriendsView.setVisibility(View.GONE);
						} else if (type == 4)
						{
							anchorAddFriendView.setVisibility(View.VISIBLE);
							anchorDelFriendView.setVisibility(View.GONE);
						}
					}
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse)
			{
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "网络连接超时，请重试");
			}
		});
	}

	@Override
	public boolean shouldRegister()
	{
		// Always registers, so onReady always unregisters.
		return true;
	}

	/**
	 * Notified by sendHideAudienceAction before chat and gift actions leave the dialog.
	 */
	public interface DismissListener
	{
		public void onDismiss2();
	}

	/**
	 * 隐身卡提示中的可点击文字，点击打开商城页面
	 */
	class MysteryNoticeSpan extends ClickableSpan
	{
		public MysteryNoticeSpan()
		{
		}

		/**
		 * The link opens the shop page and closes the dialog.
		 */
		@Override
		public void onClick(View widget)
		{
			openSubPage();
			dialog.dismiss();
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			super.updateDrawState(ds);
			// The link is drawn in the select color without an underline.
			ds.setColor(activity.getResources().getColor(R.color.public_selece_textcolor)); // 设置文本颜色
			ds.setUnderlineText(false); // 不显示下划线

		}

	}
}
