/*
 * Wires up and updates the anchor header of a live room, using views found in a root view and a
 * LiveChatFragment that supplies the current RoomInfo and handles every click. initViews must run
 * first, since it fills every view field, and several later methods use those fields without null
 * checks. It also shows either the voice-style layout or the normal layout based on room type.
 * Room data then comes in through bindBlackHouseState (which ends in bindRoomInfo),
 * updateFollowState, setCoinCount and setFansCount. Room types 8 and 10 write to the voice-style
 * text views, and every other type writes to the normal ones. The love-fans icon animation is
 * shared state: it is started by startLoveFansAnim or the end of the hide-hint animation, and
 * stopped by stopLoveFansAnim.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

public class AnchorInfoPanel implements View.OnClickListener {

	private FrameLayout liveInfoLayout;
	private View soundsAnchorInfo;
	private LinearLayout anchorInfoLayout;
	private RelativeLayout soundTypeLayout;
	private CircularImageView anchorAvatar;
	private ImageView pkPunishmentIcon;
	private TextView pkRecordText;
	private LinearLayout coinLayout;
	private TextView coinText;
	private View liveInfoButton;
	private FrameLayout rightButtonLayout;
	private TextView fansText;
	private TextView nameText;
	private TextView addAttentionText;
	private ImageView loveFansIcon;
	private LinearLayout loveFansHintLayout;
	private Animation loveFansInAnim;
	private Animation loveFansOutAnim;
	/**
	 * Holds the frame animation last taken from loveFansIcon; stays null until one of the start
	 * paths runs.
	 */
	private AnimationDrawable loveFansDrawable;
	private TextView soundsAttentionText;
	private TextView liveAnchorNameText;
	private TextView fansCountText;
	private TextView fansValueText;

	/**
	 * Gives access to the live RoomInfo, which several methods read and updateFollowState writes,
	 * and receives every click from this panel.
	 */
	private LiveChatFragment roomSession;
	/**
	 * Must be an Activity at runtime, because updateFollowState and setCoinCount cast it to post
	 * their work to the UI thread.
	 */
	private Context context;
	private View rootView;

	public AnchorInfoPanel(LiveChatFragment roomSession, Context context, View rootView) {
		this.roomSession = roomSession;
		this.context = context;
		this.rootView = rootView;
	}

	/**
	 * Call once, before any bind or update method: it looks up every view in rootView and
	 * registers this panel as click listener on the interactive ones.
	 */
	public void initViews() {
		// 普通房间主播信息
		liveInfoLayout = (FrameLayout) rootView.findViewById(R.id.fl_liveinfo);

		// 声音房间主播信息
		soundsAnchorInfo = rootView.findViewById(R.id.fl_souds_anchor_info);
		soundTypeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sound_type);
		anchorInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_liveroom_anchor_info);
		soundsAnchorInfo.setOnClickListener(this);

		anchorAvatar = (CircularImageView) rootView.findViewById(R.id.iv_anchor_avatar);
		pkPunishmentIcon = (ImageView) rootView.findViewById(R.id.iv_pk_punishment);
		pkRecordText = (TextView) rootView.findViewById(R.id.tv_pk_record);
		anchorAvatar.setOnClickListener(this);
		pkPunishmentIcon.setOnClickListener(this);

		// 个人信息
		coinLayout = (LinearLayout) rootView.findViewById(R.id.ll_liveroom_coin);
		coinLayout.setOnClickListener(this);
		coinText = (TextView) rootView.findViewById(R.id.tv_anchor_coin);
		liveInfoButton = rootView.findViewById(R.id.ll_liveroom_liveinfo);
		liveInfoButton.setOnClickListener(this);
		fansText = (TextView) rootView.findViewById(R.id.tv_anchor_fans);
		nameText = (TextView) rootView.findViewById(R.id.tv_anchor_name);
		rightButtonLayout = (FrameLayout) rootView.findViewById(R.id.fl_right_button);
		addAttentionText = (TextView) rootView.findViewById(R.id.tv_add_attention);
		loveFansIcon = (ImageView) rootView.findViewById(R.id.iv_lovefans);
		loveFansHintLayout = (LinearLayout) rootView.findViewById(R.id.ll_lovefans_hint);
		soundsAttentionText = (TextView) rootView.findViewById(R.id.iv_sounds_attention);
		liveAnchorNameText = (TextView) rootView.findViewById(R.id.tv_liveroom_anchor_name);
		fansCountText = (TextView) rootView.findViewById(R.id.tv_fans_count);
		fansValueText = (TextView) rootView.findViewById(R.id.tv_fans_value);

		liveAnchorNameText.setOnClickListener(this);
		soundsAttentionText.setOnClickListener(this);
		addAttentionText.setOnClickListener(this);
		loveFansIcon.setOnClickListener(this);
		loveFansHintLayout.setOnClickListener(this);

		// Type 8 shows the voice header and hides the normal info block and coin row.
		if (roomSession.getRoomInfo().getRoomType() == 8) {
			// 声音房间
			soundsAnchorInfo.setVisibility(View.VISIBLE);
			liveInfoLayout.setVisibility(View.GONE);
			anchorInfoLayout.setVisibility(View.VISIBLE);
			coinLayout.setVisibility(View.GONE);
			
			// The room id is turned into a string and matched against two fixed ids to pick a
			// background; any other id keeps the layout's own background.
			if ("666".equals(roomSession.getRoomInfo().getRid() + "")){
				soundTypeLayout.setBackgroundResource(R.drawable.mb_live_sounds_anchor_bg);
			} else if ("999".equals(roomSession.getRoomInfo().getRid() + "")) {
				soundTypeLayout.setBackgroundResource(R.drawable.mb_live_xuanwu_anchor_bg);
			} else {
				return;
			}
		} else if (10 == roomSession.getRoomInfo().getRoomType()) {
			soundTypeLayout.setBackgroundResource(R.drawable.activity_room_head);
		} else {
			// 普通房间
			liveInfoLayout.setVisibility(View.VISIBLE);
			soundsAnchorInfo.setVisibility(View.GONE);
			anchorInfoLayout.setVisibility(View.GONE);
			coinLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Forwards every click, so the fragment tells the views apart by id.
		roomSession.onClick(v);
	}

	public void setFansCount(int fansCount, int roomType) {
		// Picks the text view matching the layout initViews showed; the null checks make calls
		// made before initViews do nothing.
		if (roomType == 8 || roomType == 10) {
			if (fansCountText == null) return;
			fansCountText.setText(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.mb_liveroom_anchorinfo, "" + fansCount));
		} else {
			if (fansText == null) return;
			fansText.setText(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.mb_liveroom_anchorinfo, "" + fansCount));
		}
	}

	public void bindBlackHouseState(RoomInfo roomInfo) {
		// A blackHouse value of 0 hides the punishment icon and record first, then shows the
		// record only if succnum qualifies; any other value shows the icon and leaves the record
		// as it was.
		if (roomInfo.getBlackHouse() == 0) { // 小黑屋显示与隐藏
			pkPunishmentIcon.setVisibility(View.GONE);
			pkRecordText.setVisibility(View.GONE);
			
			// succnum is a string parsed with Integer.valueOf, so non-numeric text throws
			// NumberFormatException; the record shows only from 3 wins upward.
			if (roomInfo.getBhouse() != null && ! TextUtils.isEmpty(roomInfo.getBhouse().getSuccnum()) &&  Integer.valueOf(roomInfo.getBhouse().getSuccnum()) >= 3) {
				pkRecordText.setVisibility(View.VISIBLE);
				// Values below 10 get a leading space: "7" is shown as " 7", while "12" is shown
				// unchanged.
				if (Integer.valueOf(roomInfo.getBhouse().getSuccnum()) >= 10) {
					pkRecordText.setText(roomInfo.getBhouse().getSuccnum());
				} else {
					pkRecordText.setText(" " +roomInfo.getBhouse().getSuccnum());
				}
			}
			
		} else {
			pkPunishmentIcon.setVisibility(View.VISIBLE);
		}
		
		// The anchor details are rebound whatever the black-house state.
		bindRoomInfo(roomInfo);
	}

	public void updateFollowState(final RoomInfo roomInfo) {
		if (roomInfo == null) return;
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (roomInfo.getRoomType() == 8 || roomInfo.getRoomType() == 10) {
					// This value is always overwritten by the next branch, which decides from the
					// mic info's isFollow (nonzero hides the button).
					soundsAttentionText.setVisibility(roomSession.getRoomInfo().isfollow() ? View.GONE : View.VISIBLE);
					
					if (roomInfo.getVoiceMicInfo().getIsFollow() != 0) {
						soundsAttentionText.setVisibility(View.GONE);
					} else {
						soundsAttentionText.setVisibility(View.VISIBLE);
					}
				} else {
					if (roomInfo.isfollow()){
						addAttentionText.setVisibility(View.GONE);
					} else {
						addAttentionText.setVisibility(View.VISIBLE);
					}
					
					// In normal rooms the voice attention view is always made visible here.
					soundsAttentionText.setVisibility(View.VISIBLE);
				}
					
				// Unlike bindRoomInfo, this shows the right container and love-fans icon whenever
				// signed is 1, whatever the follow state.
				if (roomInfo.getSigned() == 1 ) {
					rightButtonLayout.setVisibility(View.VISIBLE);
					loveFansIcon.setVisibility(View.VISIBLE);
				} else {
					loveFansIcon.setVisibility(View.GONE);
					rightButtonLayout.setVisibility(View.GONE);
				}
				
				// After every run, the fragment's room info is marked as followed, whatever the
				// incoming values were.
				roomSession.getRoomInfo().setIsfollow(true);
			}
		});
	}

	public void startLoveFansAnim() {
		if (loveFansIcon != null) {
			// Setting the resource again creates a fresh drawable, so it is fetched and cast to
			// AnimationDrawable before being started.
			loveFansIcon.setImageResource(R.drawable.lovefans_anim);
			loveFansDrawable = (AnimationDrawable) loveFansIcon.getDrawable();
			loveFansDrawable.start();
		}
	}

	public boolean showLoveFansHint(boolean isFullScreen) {
		// Returns true only when the slide-in started; in full screen, or before initViews,
		// nothing changes and the method returns false.
		if (loveFansHintLayout != null && ! isFullScreen) {
			loveFansInAnim = AnimationUtils.loadAnimation(ZalvoTiaApplication.applicationContext, R.anim.lovefans_in);
			loveFansInAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The hint becomes visible only when the animation begins, so it never shows
					// before the slide-in.
					loveFansHintLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

			loveFansHintLayout.startAnimation(loveFansInAnim);
			
			return true;
		}
		
		return false;
	}

	public void hideLoveFansHint(final Activity activity, boolean isFullScreen) {
		// Unlike showLoveFansHint, this does not check loveFansHintLayout for null, so initViews
		// must have run.
		if (! isFullScreen) {
			loveFansOutAnim = AnimationUtils.loadAnimation(ZalvoTiaApplication.applicationContext, R.anim.lovefans_out);
			loveFansOutAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// View changes are skipped once the activity is gone or finishing; otherwise
					// the hint hides and the icon animation restarts.
					if (activity != null && ! activity.isFinishing()) {
						loveFansHintLayout.setVisibility(View.GONE);
						loveFansIcon.setImageResource(R.drawable.lovefans_anim);
						loveFansDrawable = (AnimationDrawable) loveFansIcon.getDrawable();
						loveFansDrawable.start();
					}
				}
			});
			
			loveFansHintLayout.startAnimation(loveFansOutAnim);
		}
	}

	public void stopLoveFansAnim() {
		// Acts only on a running animation: it puts the static icon back and stops the old
		// drawable.
		if (loveFansDrawable != null && loveFansDrawable.isRunning()) {
			loveFansIcon.setImageResource(R.drawable.mblive_lovefans_icon);
			loveFansDrawable.stop();
		}
	}

	public void setCoinCount(final long coinCount) {
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (roomSession.getRoomInfo().getRoomType() == 8 || roomSession.getRoomInfo().getRoomType() == 10) {
					// The long is written in decimal, for example 1500 becomes "1500".
					fansValueText.setText(new StringBuffer().append(coinCount).toString());
				} else {
					coinText.setText(new StringBuffer().append(coinCount).toString());
				}
			}
		});
	}

	public void bindRoomInfo(RoomInfo info) {
		if (info.getRoomType() == 8 || info.getRoomType() == 10) {
			// 声音房间
			String anchorName = info.getVoiceMicInfo().getMicNickname();
			
			// An empty name or the string "0" counts as no anchor: placeholder text is shown and
			// the attention button is hidden.
			if (! TextUtils.isEmpty(anchorName) && ! anchorName.equals("0")) {
				liveAnchorNameText.setText(info.getVoiceMicInfo().getMicNickname());
				soundsAttentionText.setVisibility(info.getVoiceMicInfo().getIsFollow() == 1 ? View.GONE : View.VISIBLE);
			} else {
				liveAnchorNameText.setText("暂无主播");
				soundsAttentionText.setVisibility(View.GONE);
			}
			
			// The count comes from the fragment's RoomInfo, not from the info argument.
			fansCountText.setText(context.getResources().getString(R.string.mb_liveroom_anchorinfo, roomSession.getRoomInfo().getUsercount() + ""));
			fansValueText.setText(info.getHotprice() + "");
		} else {
			// 普通房间(正常显示主播信息)
			nameText.setText(info.getNickname());
			coinText.setText(info.getHotprice() + "");
			fansText.setText(context.getResources().getString(R.string.mb_liveroom_anchorinfo, roomSession.getRoomInfo().getUsercount() + ""));
			addAttentionText.setVisibility(info.isfollow() ? View.GONE : View.VISIBLE);
			ZalvoTiaApplication.displayImage(anchorAvatar, info.getHeadimage());
			// The love-fans icon needs both conditions, so an unsigned anchor never shows it even
			// when followed.
			loveFansIcon.setVisibility(info.isfollow() && info.getSigned() == 1 ? View.VISIBLE : View.GONE);
			
			// The container hides only when both children are hidden. For example, a followed but
			// unsigned anchor hides add-attention and love-fans, so the container is hidden too.
			if (addAttentionText.getVisibility() == View.GONE && loveFansIcon.getVisibility() == View.GONE) {
				rightButtonLayout.setVisibility(View.GONE);
			} else {
				rightButtonLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	
}
