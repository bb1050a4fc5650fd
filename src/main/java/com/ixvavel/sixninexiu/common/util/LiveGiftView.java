/*
 * Drives a two-slot overlay of gift notifications in a live room, inflated from a ViewStub. A
 * shared ChatMessageManager is given giftHandler, and messages 3910 and 3911 carrying a
 * ChatMessage (or null) fill slot one or slot two. forwardToManager sends requests back with the
 * same type and a gift key. A grouped gift stays shown and is counted up while its key keeps
 * coming back, and hides after repeated empty replies; a single gift shows once and hides after
 * 2.5 seconds. When a slot's out animation ends, SlotAnimationListener frees the slot and asks the
 * manager for that slot's next gift.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.ChatMessageManager;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

/**
 * Each slot has a parallel set of views, animations and state. The first* members serve slot one
 * (message type 3910) and the second* members serve slot two (3911), so a change to one side
 * usually needs the same change on the other.
 */
public class LiveGiftView extends BroadcastReceiverBase {
		
	private View rootView;
	private Context context;
	private ChatMessageManager giftManager;
	
	private TextView firstInfoView;
	private TextView secondInfoView;
	private ImageView firstGiftIcon;
	private ImageView secondGiftIcon;
	private TextView firstCountView;
	private TextView secondCountView;
	private CircularImageView firstAvatar ;
	private CircularImageView secondAvatar ;
	
	View firstSlot;
	View secondSlot;
	
	/**
	 * Built once by buildAnimations. Each count set is nested at the end of its slot's show set,
	 * and updateCount also starts it on its own for each repeated gift.
	 */
	private AnimatorSet firstCountAnimSet;
	private AnimatorSet secondCountAnimSet;
	/**
	 * Out animations loaded from giftview_out; their listeners do the slot release work when they
	 * finish.
	 */
	private Animation firstHideAnim;
	private Animation secondHideAnim;
	private AnimatorSet firstSlotShowSet;
	private AnimatorSet secondSlotShowSet;
	private SlotAnimationListener firstListener;
	private SlotAnimationListener secondListener;

	private View firstLightView;
	private View secondLightView;
	
	
	/**
	 * Private handler codes for the check loop and hide timers, kept apart from the 3910 and 3911
	 * codes used for gift messages and manager requests.
	 */
	private static final int MSG_FIRST_CONTINUOUS_CHECK = 10001;
	private static final int MSG_SECOND_CONTINUOUS_CHECK = 10002;
	private static final int MSG_FIRST_HIDE = 10003;
	private static final int MSG_SECOND_HIDE = 10004;

	/**
	 * Set when a slot begins showing a gift, and cleared only when its out animation ends or by
	 * reset; isBusy reports whether either flag is set.
	 */
	public boolean isFirstSlotBusy = false;
	public boolean isSecondSlotBusy = false;
	/**
	 * Holds the buildKey result of the grouped gift a slot is showing, or empty when the slot
	 * shows a single gift or is idle. An empty key stops the retry loop in the null-message
	 * branch.
	 */
	public String firstContinuousKey = "";
	public String secondContinuousKey = "";
	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that builds this view, and every slot state change happens on that thread.
	 */
	private Handler giftHandler = new Handler() {
		// Counts consecutive null replies for a slot's grouped gift since its last matching
		// message; the continuous check hides the slot once this passes 2.
		private int firstCount = 0;
		private int secondCount = 0;
		
		@Override
		public void handleMessage(Message msg) {
			ChatMessage chatMsg;			
			
			switch (msg.what) {
			// 1 号展示位
			case 3910:{
					chatMsg = (ChatMessage) msg.obj;
					LogUtil2.d("MBLiveGiftViewManager","1号展示位   从消息队列中取  chatMsg = " + giftManager.buildKey(chatMsg));

					if(chatMsg != null){
						// Grouped gift: only a key different from the showing one plays the enter
						// animation; a repeat of the showing key only updates and re-animates the
						// count.
						if(1 == chatMsg.getIsGroup()){
							if(!firstContinuousKey.equals(giftManager.buildKey(chatMsg))){
								showFirstGift(chatMsg);
							}
							updateCount(3910, chatMsg);
							firstContinuousKey = giftManager.buildKey(chatMsg);
							// A matching message restarts the wait: the miss counter goes back to
							// zero and any pending check is replaced by one 800 ms out, so the
							// slot stays up while messages keep coming.
							firstCount = 0;
							giftHandler.removeMessages(MSG_FIRST_CONTINUOUS_CHECK);
							giftHandler.sendEmptyMessageDelayed(MSG_FIRST_CONTINUOUS_CHECK, 800);
							LogUtil2.d("MBLiveGiftViewManager","1号展示位   第" + firstCount + "次    从消息队列中取  fristContinuousKey = " +firstContinuousKey+ " 连发礼物");
						}else{
							// Single gift: no key is kept, so later null replies do not start
							// retries, and the slot hides on a fixed 2500 ms timer.
							firstContinuousKey = "";
							giftHandler.sendEmptyMessageDelayed(MSG_FIRST_HIDE, 2500);
							showFirstGift(chatMsg);
							// 设置连击数
							if(0 == chatMsg.getStreamerNum()){
								firstCountView.setText(buildCountText(1));
							}else{
								firstCountView.setText(buildCountText(chatMsg.getStreamerNum()));
							}
							if(firstCountAnimSet != null){
								// 启动动画
								firstCountAnimSet.start();
							}
							
							LogUtil2.d("MBLiveGiftViewManager","1号展示位   第" + firstCount + "次    从消息队列中取  fristContinuousKey = " +firstContinuousKey+ " 单发礼物");
						}
						
					}else{
						 // Null reply: if a grouped gift is showing, count the miss and check
						 // again in 1000 ms. Example: three null replies in a row raise the
						 // counter to 3, and the next check finds 3 > 2 and hides the slot.
						 if(!TextUtils.isEmpty(firstContinuousKey)){
							firstCount ++;
							giftHandler.sendEmptyMessageDelayed(MSG_FIRST_CONTINUOUS_CHECK, 1000);
							LogUtil2.d("MBLiveGiftViewManager","1号展示位  连发礼物   第" + firstCount + "次    从消息队列中取  fristContinuousKey = " +firstContinuousKey);
						 }
					}
					
				}	
				break;
				
			// 2 号展示位
			case 3911:{
					chatMsg = (ChatMessage) msg.obj;
					LogUtil2.d("MBLiveGiftViewManager","2号展示位   从消息队列中取  chatMsg = " + giftManager.buildKey(chatMsg));
					// Same flow as slot one, using the second-slot fields and message codes.
					if(chatMsg != null){
						if(1 == chatMsg.getIsGroup()){
							if(!secondContinuousKey.equals(giftManager.buildKey(chatMsg))){
								showSecondGift(chatMsg);
							}
							updateCount(3911, chatMsg);
							secondContinuousKey = giftManager.buildKey(chatMsg);
							secondCount = 0;
							giftHandler.removeMessages(MSG_SECOND_CONTINUOUS_CHECK);
							giftHandler.sendEmptyMessageDelayed(MSG_SECOND_CONTINUOUS_CHECK, 800);
							LogUtil2.d("MBLiveGiftViewManager","2号展示位   第" + secondCount + "次    从消息队列中取  secondContinuousKey = " +secondContinuousKey+ "  连发礼物");
						}else{
							secondContinuousKey = "";
							giftHandler.sendEmptyMessageDelayed(MSG_SECOND_HIDE, 2500);
							showSecondGift(chatMsg);
							// 设置连击数
							secondCountView.setText(buildCountText(0 == chatMsg.getStreamerNum() ? 1 : chatMsg.getStreamerNum()));
							if(secondCountAnimSet != null){
								// 启动动画
								secondCountAnimSet.start();
							}
							LogUtil2.d("MBLiveGiftViewManager","2号展示位   从消息队列中取  chatMsg = " + giftManager.buildKey(chatMsg) + "  单发礼物");
						}
						
					}else{
						 if(!TextUtils.isEmpty(secondContinuousKey)){
							secondCount ++;
							giftHandler.sendEmptyMessageDelayed(MSG_SECOND_CONTINUOUS_CHECK, 1000);
							LogUtil2.d("MBLiveGiftViewManager","2号展示位   连发礼物   第" + secondCount + "次    从消息队列中取  secondContinuousKey = " +secondContinuousKey);
						 }
					}
				}
				break;
				
			// Timer for single gifts; it starts the out animation, and the animation's end frees
			// the slot.
			case MSG_FIRST_HIDE:{
					hideFirstSlot();
				}
				break;

			case MSG_SECOND_HIDE:
				hideSecondSlot();
				break;
				
			// Up to 2 misses, ask the manager again for the showing key on this slot's type; after
			// that, hide the slot.
			case MSG_FIRST_CONTINUOUS_CHECK:
				if(firstCount <= 2){
					forwardToManager(3910, firstContinuousKey);
				}else{
					hideFirstSlot();
				}
				break;
				
			case MSG_SECOND_CONTINUOUS_CHECK:
				if(secondCount <= 2){
					forwardToManager(3911, secondContinuousKey);
				}else{
					hideSecondSlot();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Must run on a thread with a Looper, because giftHandler binds to it at field initialisation.
	 * The stub is inflated here, so each instance owns one inflated layout.
	 */
	public LiveGiftView(Context context,ViewStub stub, RoomInfo roomInfo) {
		this.context = context;
		if(rootView == null){
			stub.setLayoutResource(R.layout.mb_live_showgift_layout_new);
			
			rootView = stub.inflate();
			
			initViews(rootView);
		}
		
		giftManager = ChatMessageManager.getInstance();
		// Hands giftHandler to the shared manager so it can post 3910 and 3911 gift messages to
		// this view.
		giftManager.setHandler(giftHandler);
	}

	/**
	 * Looks up the same child ids inside each slot container, so both slots share one layout while
	 * keeping separate view references.
	 */
	private void initViews(View rootView) {
		firstSlot = rootView.findViewById(R.id.showgift_one);
		firstAvatar = (CircularImageView) firstSlot.findViewById(R.id.senduser_icon);
		firstInfoView = (TextView) firstSlot.findViewById(R.id.tv_showgift_info);
		firstGiftIcon = (ImageView) firstSlot.findViewById(R.id.iv_showgift_icon);
		firstCountView = (TextView) firstSlot.findViewById(R.id.tv_gift_count);
		firstLightView = firstSlot.findViewById(R.id.iv_live_gift_light);
		
		secondSlot = rootView.findViewById(R.id.showgift_two);
		secondAvatar = (CircularImageView) secondSlot.findViewById(R.id.senduser_icon);
		secondInfoView = (TextView) secondSlot.findViewById(R.id.tv_showgift_info);
		secondGiftIcon = (ImageView) secondSlot.findViewById(R.id.iv_showgift_icon);
		secondCountView = (TextView)secondSlot.findViewById(R.id.tv_gift_count);
		secondLightView = secondSlot.findViewById(R.id.iv_live_gift_light);
		
		// Each slot gets its own out animation and listener, so both slots can hide at the same
		// time without sharing done flags.
		firstHideAnim = AnimationUtils.loadAnimation(context,R.anim.giftview_out);
		firstListener = new SlotAnimationListener(1);
		firstHideAnim.setAnimationListener(firstListener);
		secondHideAnim = AnimationUtils.loadAnimation(context,R.anim.giftview_out);
		secondListener = new SlotAnimationListener(2);
		secondHideAnim.setAnimationListener(secondListener);
		
		// 重置，并隐藏礼物展示位
		firstSlot.setVisibility(View.GONE);
		// Light and count views start hidden; the enter animations reveal them later.
		firstLightView.setVisibility(View.GONE);
		firstCountView.setVisibility(View.GONE);

		secondSlot .setVisibility(View.GONE);
		secondCountView.setVisibility(View.GONE);
		secondLightView.setVisibility(View.GONE);
		
		// Must come after the lookups above, because the object animators target these slot views.
		buildAnimations();
	}
	
	//设置连击效果
		public SpannableStringBuilder buildCountText(int mCount){
			// Renders each decimal digit as an image span. For example, 12 gives the text "12"
			// with one span over index 0 to 1 and one over 1 to 2, each using the drawable for
			// that digit.
			String text = "" + mCount;
			SpannableStringBuilder spanText = new SpannableStringBuilder(text);
			for(int index = 0; index < text.length(); index++){
				int imgSrc = ViewImageHelper.getLiveGiftCountDrawable(text.charAt(index) - '0');
				TextSizeImageSpan imageSpan = new TextSizeImageSpan(context, imgSrc);
				spanText.setSpan(imageSpan, index, index+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			return spanText;
		}
	
	/********************* 礼物显示相关的方法 即1 2号【展示位】 ********************************/
	
	/**设置第一个礼物展示位信息
	 * @param chatMsg
	 */
	public void showFirstGift(ChatMessage chatMsg) {
		// A null message leaves the slot untouched and not marked busy.
		if(chatMsg == null){
			return ;
		}
		isFirstSlotBusy = true;
		// The gift colour runs from one character past the nickname's length to the end, which
		// lines up only if the formatted resource puts the nickname plus one character first.
		String showGiftInfo = context.getResources().getString(R.string.mb_live_gift_info, chatMsg.getNickname(), chatMsg.getGiftName());
		 SpannableStringBuilder ssb = new SpannableStringBuilder(showGiftInfo);
		 ForegroundColorSpan fcolorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description_gift)); 
		 ssb.setSpan(fcolorSpan, 1+chatMsg.getNickname().length(), showGiftInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		firstInfoView.setText(ssb);
		// The icon address is built from the gift id and loaded through the application's image
		// loader.
		ZalvoTiaApplication.displayImage(firstGiftIcon, "http://static.liveshow.example/resource/mobile/image/gift/mgift" + chatMsg.getGid() + ".png");
		// That fixed nickname gets a bundled placeholder avatar instead of loading the sender's
		// head image.
		if(!"神秘人".equals(chatMsg.getNickname())){
			ZalvoTiaApplication.displayImage(firstAvatar, chatMsg.getHeadimage120());
		}else{
			firstAvatar.setImageResource(R.drawable.sendgift_mystery_head_icon);
		}
		// Starts the slide-in, which also restores the alpha that the previous hide left at 0.
		playFirstEnter();
	}

	/**  设置第二个礼物展示位信息
	 * @param chatMsg
	 */
	public void showSecondGift(ChatMessage chatMsg) {
		// Mirrors showFirstGift for slot two.
		if(chatMsg == null){
			return ;
		}
		
		isSecondSlotBusy = true;
		String showGiftInfo = context.getResources().getString(R.string.mb_live_gift_info, chatMsg.getNickname(), chatMsg.getGiftName());
		 SpannableStringBuilder ssb = new SpannableStringBuilder(showGiftInfo);
		 ForegroundColorSpan fcolorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description_gift)); 
		 ssb.setSpan(fcolorSpan, 1+chatMsg.getNickname().length(), showGiftInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		secondInfoView.setText(ssb);
		ZalvoTiaApplication.displayImage(secondGiftIcon, "http://static.liveshow.example/resource/mobile/image/gift/mgift" + chatMsg.getGid() + ".png");
		if(!"神秘人".equals(chatMsg.getNickname())){
			ZalvoTiaApplication.displayImage(secondAvatar, chatMsg.getHeadimage120());
		}else{
			secondAvatar.setImageResource(R.drawable.sendgift_mystery_head_icon);
		}
		playSecondEnter();
	}
	
	/**
	 * 修改连发数
	 * @param msgType  3910 或 3911，对应 1、2 号展示位
	 * @param chatMsg
	 */
	public void updateCount(int msgType, ChatMessage chatMsg) {
		// Shows the count carried in the message, with zero treated as 1, and replays the count
		// animation. A type other than 3910 or 3911, or a missing count view, changes nothing on
		// screen.
		int count = 0;
		
		if(chatMsg.getStreamerNum() == 0){
			count = 1;
		}else{
			count = chatMsg.getStreamerNum();
		}
		
		// 设置连击数
		SpannableStringBuilder iSpannableStringBuilder = buildCountText(count);
		
		if(msgType == 3910 && firstCountView != null){
			firstCountView.setText(iSpannableStringBuilder);
			if(firstCountAnimSet == null){
				return ;
			}
			// 启动动画
			firstCountAnimSet.start(); 
			
		}else if(msgType == 3911 && secondCountView != null){
			secondCountView.setText(iSpannableStringBuilder);
			if(secondCountAnimSet == null){
				return ;
			}
			// 启动动画
			secondCountAnimSet.start();
		}
		
	}
	
	/**************************************************************************/
	
	public void hideFirstSlot() {
		LogUtil2.d("MBLiveGiftViewManager","1号展示位隐藏动画开始执行");
        // 隐藏信息展示位
		firstSlot.clearAnimation();
        // Any running view animation is cleared first, so the out animation always starts from the
        // beginning.
        firstSlot.startAnimation(firstHideAnim);
	}

	public void hideSecondSlot() {
		LogUtil2.d("MBLiveGiftViewManager","2号展示位隐藏动画开始执行");
        // 隐藏信息展示位
		secondSlot.clearAnimation();
		secondSlot.startAnimation(secondHideAnim);
	}
	
	/**
	 * Passes a slot's message type and a gift key back to the manager. An empty key is sent when a
	 * slot has just freed up; a non-empty one is sent while a grouped gift waits for repeats.
	 */
	public void forwardToManager(int msgType, String giftKey) {
		if(giftManager != null){
			giftManager.sendGiftKeyEvent(msgType, giftKey);
		}
	}
	
	/**
	 * Fetches the singleton and hooks giftHandler again when the field was never set.
	 */
	public ChatMessageManager getGiftManager() {
		if(giftManager == null){
			giftManager = ChatMessageManager.getInstance();		
			giftManager.setHandler(giftHandler);
		}
		
		return giftManager;
	}
	
	/**
	 * The show set is started and then the slot is made visible. Alpha is forced back to 1 because
	 * the hide listener leaves it at 0, with a helper used on API levels below 11.
	 */
	@SuppressLint("NewApi") 
	public void playFirstEnter() {
		firstSlotShowSet.start();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {            
			// API 版本>=11 
			firstSlot.setAlpha(1.0f);
		}else{
			// API 版本<11 
			com.ixvavel.sixninexiu.lib.jazzypager.ViewHelper.setAlpha(firstSlot,1.0f);
		}
		
		// Shown here and hidden again by the light slide's end listener.
		firstLightView.setVisibility(View.VISIBLE);
		firstSlot.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("NewApi") 
	public void playSecondEnter() {
		secondSlotShowSet.start();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {            
			// API 版本>=11 
			secondSlot.setAlpha(1.0f);
		}else{
			// API 版本<11 
			com.ixvavel.sixninexiu.lib.jazzypager.ViewHelper.setAlpha(secondSlot,1.0f);
		}
		secondLightView.setVisibility(View.VISIBLE);
		secondSlot.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds, per slot, a show set that slides the slot in from 250 dp left of its place and then
	 * runs the count set. In the count set, the count shrinks from 2x to 0.5x over 100 ms while
	 * the light slides in from 180 dp left and fades in over 60 ms; after that shrink, the count
	 * swells to 1.2x and settles at 1x over 200 ms.
	 */
	public void  buildAnimations() {
		/*** 礼物展示位显示动画*****************/
		AccelerateDecelerateInterpolator adInterpolator = new AccelerateDecelerateInterpolator();
		ObjectAnimator firstEnterSlide = ObjectAnimator.ofFloat(firstSlot, "translationX", new float[] { CommonUtils.dip2px(context, -250), 0 }); 
		// Slot one slides in over 200 ms and slot two over 300 ms; the light slides use 300 ms and
		// 200 ms, the other way round.
		firstEnterSlide.setDuration(200);   
		firstEnterSlide.setInterpolator(adInterpolator);
		// The count view, hidden until now, appears only when the slot has finished sliding in.
		firstEnterSlide.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationCancel(Animator animator) {}

			@Override
			public void onAnimationEnd(Animator animator) {
				// 展示位显示完毕，再显示礼物连击数 
				firstCountView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {}

			@Override
			public void onAnimationStart(Animator animator) {}
		});
		
		// 展示位上的高亮效果
		ObjectAnimator firstLightEnterSlide = ObjectAnimator.ofFloat(firstLightView, "translationX", new float[] { CommonUtils.dip2px(context, -180), 0 }); 
		firstLightEnterSlide.setDuration(300);   
		firstLightEnterSlide.setInterpolator(adInterpolator);
		// The light is made visible when its slide starts and hidden as soon as it ends, so it
		// shows as a short sweep.
		firstLightEnterSlide.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				//展示位高亮效果显示完毕
				firstLightView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {}

			@Override
			public void onAnimationStart(Animator animator) {
				firstLightView.setVisibility(View.VISIBLE);
			}
		});
		
		// 展示位上的高亮效果
		ObjectAnimator lightAlpha = ObjectAnimator.ofFloat(firstLightView, "alpha", new float[] { 0 , 1});
		lightAlpha.setDuration(60);
		
		// 礼物连击动画
		ObjectAnimator firstCountShowAnima3 = ObjectAnimator.ofFloat(firstCountView, "scaleX", 2, 0.5f);
		firstCountShowAnima3.setDuration(100);
		ObjectAnimator firstCountShowAnima4 = ObjectAnimator.ofFloat(firstCountView, "scaleY", 2, 0.5f);
		firstCountShowAnima4.setDuration(100);
		
		ObjectAnimator firstCountShowAnima8 = ObjectAnimator.ofFloat(firstCountView, "scaleX", 0.5f, 1.2f, 1.2f, 1);
		firstCountShowAnima8.setDuration(200);
		ObjectAnimator firstCountShowAnima9 = ObjectAnimator.ofFloat(firstCountView, "scaleY", 0.5f, 1.2f, 1.2f, 1);
		firstCountShowAnima9.setDuration(200);
		
		AnimatorSet fistCountBoomShowSet  = new AnimatorSet();  
		fistCountBoomShowSet .play(firstCountShowAnima8).with(firstCountShowAnima9);
		
		firstCountAnimSet = new AnimatorSet();  
		// Builder.with calls attach to the animator passed to play, not to the one passed to
		// before, so the light slide and fade run alongside the first shrink.
		firstCountAnimSet.play(firstCountShowAnima3).with(firstCountShowAnima4).before(fistCountBoomShowSet).with(firstLightEnterSlide).with(lightAlpha);
		
		// 设置动画集合，先滑入，再执行scale动画
		firstSlotShowSet = new AnimatorSet();  
		// On first display, the count set starts only after the slide ends; for repeats,
		// updateCount starts the same count set alone.
		firstSlotShowSet.play(firstEnterSlide).before(firstCountAnimSet);
        
		/*** 礼物展示位显示动画*****************/
		ObjectAnimator secondEnterSlide = ObjectAnimator.ofFloat(secondSlot, "translationX", new float[] { CommonUtils.dip2px(context, -250), 0 }); 
		secondEnterSlide.setDuration(300);   
		secondEnterSlide.setInterpolator(adInterpolator);
		secondEnterSlide.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationCancel(Animator animator) {}

			@Override
			public void onAnimationEnd(Animator animator) {
				//展示位显示完毕，再显示礼物连击数
				secondCountView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {}

			@Override
			public void onAnimationStart(Animator animator) {}
		});
		
		// 展示位上的高亮效果
		ObjectAnimator secondLightEnterSlide = ObjectAnimator.ofFloat(secondLightView, "translationX", new float[] { CommonUtils.dip2px(context, -180), 0 }); 
		secondLightEnterSlide.setDuration(200);   
		secondLightEnterSlide.setInterpolator(adInterpolator);
		secondLightEnterSlide.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationCancel(Animator animator) {
			}

			@Override
			public void onAnimationEnd(Animator animator) {
				//展示位高亮效果显示完毕
				secondLightView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animator animator) {}

			@Override
			public void onAnimationStart(Animator animator) {
				secondLightView.setVisibility(View.VISIBLE);
			}
		});
		
		// 展示位上的高亮效果
		ObjectAnimator seconlightAlpha = ObjectAnimator.ofFloat(secondLightView, "alpha", new float[] { 0 , 1});
		seconlightAlpha.setDuration(60);
		
		// 礼物连击动画
		ObjectAnimator secondCountShowAnima3 = ObjectAnimator.ofFloat(secondCountView, "scaleX", 2, 0.5f);
		secondCountShowAnima3.setDuration(100);
		ObjectAnimator secondCountShowAnima4 = ObjectAnimator.ofFloat(secondCountView, "scaleY", 2, 0.5f);
		secondCountShowAnima4.setDuration(100);
		
		ObjectAnimator secondCountShowAnima8 = ObjectAnimator.ofFloat(secondCountView, "scaleX", 0.5f, 1.2f, 1.2f, 1);
		secondCountShowAnima8.setDuration(200);
		ObjectAnimator secondCountShowAnima9 = ObjectAnimator.ofFloat(secondCountView, "scaleY", 0.5f, 1.2f, 1.2f, 1);
		secondCountShowAnima9.setDuration(200);
		
		AnimatorSet secondCountBoomShowSet  = new AnimatorSet();  
		secondCountBoomShowSet .play(secondCountShowAnima8).with(secondCountShowAnima9);
		
		secondCountAnimSet = new AnimatorSet();  
		// Same structure as slot one's count set.
		secondCountAnimSet.play(secondCountShowAnima3).with(secondCountShowAnima4).before(secondCountBoomShowSet).with(secondLightEnterSlide).with(seconlightAlpha);
		
		// 设置动画集合，先滑入，再执行scale动画
		secondSlotShowSet = new AnimatorSet();  
		secondSlotShowSet.play(secondEnterSlide).before(secondCountAnimSet);
	}
	
	/**
	 * Clears the manager's queue and both slots' keys and busy flags, but only when a manager
	 * exists; pending handler messages and running animations are left as they are.
	 */
	public void reset() {
		if(giftManager != null){
            giftManager.clear();
            firstContinuousKey = "";
            isFirstSlotBusy = false;
            secondContinuousKey = "";
            isSecondSlotBusy = false;
		}
	}
	
	public boolean isBusy(){
		return isFirstSlotBusy || isSecondSlotBusy;
	}
	
	/**
	 * Toggles the whole overlay without touching slot state or pending messages.
	 */
	public void hideRoot(){
		if(rootView != null){
			rootView.setVisibility(View.GONE);
		}
	}
	
	public void showRoot(){
		if(rootView != null){
			rootView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 礼物展示
	 */
	class SlotAnimationListener implements Animation.AnimationListener {
		/**
		 * Set to 1 or 2; it selects which slot's fields this listener acts on.
		 */
		private int slotIndex;
		/**
		 * Limits the end work to one run per animation start, because onAnimationStart clears the
		 * flag again.
		 */
		private boolean firstDone = false;
		private boolean secondDone = false;
		
		public SlotAnimationListener(int slotIndex) {
			this.slotIndex = slotIndex;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			if(slotIndex == 1){
				firstDone = false;
			}
			if(slotIndex == 2){
				secondDone = false;
			}
		}
		
		@SuppressLint("NewApi") 
		@Override
		public void onAnimationEnd(Animation animation) {
			// 清除消息队列中的礼物消息
			
			if(slotIndex == 1 && !firstDone){
				// 清除已经显示完成的消息(根据key清除防止清错)
				if(!TextUtils.isEmpty(firstContinuousKey) && giftManager != null){
					// Removing by key lets the manager drop only the entries for the gift that
					// just finished.
					giftManager.sendRemoveKey(firstContinuousKey);
				}
				firstDone = true;
				firstSlot.clearAnimation();
				// Alpha 0 keeps the slot invisible after the view animation is cleared;
				// playFirstEnter sets it back to 1.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {            
					// API 版本>=11 
					firstSlot.setAlpha(0.0f);
				}else{
					// API 版本<11 
					com.ixvavel.sixninexiu.lib.jazzypager.ViewHelper.setAlpha(firstSlot,0.0f);
				}
				
				// The slot is freed and its key emptied before asking for more, so the next
				// grouped gift compares against an empty key and plays its enter animation.
				isFirstSlotBusy = false;
				firstContinuousKey = "";
				LogUtil2.d("MBLiveGiftViewManager","1号展示位显示结束；获取消息队列中的礼物消息，进入下一次显示礼物");
				// An empty key asks the manager for whatever gift comes next on slot one.
				forwardToManager(3910, "");
			}

			// Same release steps for slot two.
			if(slotIndex == 2 && !secondDone){
				if(!TextUtils.isEmpty(secondContinuousKey) && giftManager != null){
					giftManager.sendRemoveKey(secondContinuousKey);
				}
				secondDone = true;
				secondSlot.clearAnimation();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {            
					// API 版本>=11 
					secondSlot.setAlpha(0.0f);
				}else{
					// API 版本<11 
					com.ixvavel.sixninexiu.lib.jazzypager.ViewHelper.setAlpha(secondSlot,0.0f);
				}
				isSecondSlotBusy = false;
				secondContinuousKey = "";
				LogUtil2.d("MBLiveGiftViewManager","2号展示位显示结束；获取消息队列中的礼物消息，进入下一次显示礼物");
				// 获取下一条礼物消息
				forwardToManager(3911, "");
			}
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {}
	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		// On room close, all pending checks and hide timers are dropped before unregistering, so
		// no queued check or timer fires afterwards.
		if ("action_closeing_liveroom".equals(action)) {
			giftHandler.removeCallbacksAndMessages(null);
			onReady();
		}
	}

	@Override
	public void configureFilter(IntentFilter filter) {
		super.configureFilter(filter);
		// Subscribes to the room-closing action that onReceive handles.
		filter.addAction("action_closeing_liveroom");
	}

	/**
	 * Unregisters through the event bus's broadcast manager. shouldRegister returns true here, so
	 * the call always happens.
	 */
	@Override
	public void onReady() {
		if (shouldRegister()) {
			EventBus.getInstance().getBroadcastManager().unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean shouldRegister() {
		return true;
	}
}
