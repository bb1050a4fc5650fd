/*
 * Drives two gift banner slots for a live room by registering a handler on the shared
 * ChatMessageManager singleton and reacting to the messages posted to it. A single gift is drawn
 * and then hidden after 2500 ms. A grouped gift keeps its key, refreshes the count and keeps
 * polling the queue through CHECK_SLOT_ONE/TWO until too many empty replies arrive. Hiding runs a
 * tween exit animation whose SlotAnimationListener clears that slot's busy flag and key, leaves it
 * transparent and asks the queue for the next message with an empty key. Property animators, built
 * once in initAnimations, slide each slot in and pulse its count.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.ChatMessageManager;
import com.ixvavel.sixninexiu.lib.jazzypager.ViewHelper;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.NSTextView;

public class LiveGiftViewManager {
    private View rootView;
    private Context context;
    private ChatMessageManager giftQueueManager;

    /**
     * Set by showFirstGift/showSecondGift and cleared when that slot's exit animation ends or by
     * reset; isBusy reads both.
     */
    public boolean slotOneBusy = false;
    public boolean slotTwoBusy = false;

    private LinearLayout slotOneLayout;
    private CircularImageView slotOneAvatar;
    private TextView slotOneInfo;
    private ImageView slotOneIcon;
    private NSTextView slotOneCount;

    private LinearLayout slotTwoLayout;
    private CircularImageView slotTwoAvatar;
    private TextView slotTwoInfo;
    private ImageView slotTwoIcon;
    private NSTextView slotTwoCount;
    /**
     * Built once by initAnimations, and each count set is also started on its own for every count
     * refresh.
     */
    private AnimatorSet slotOneEnterAnim, slotTwoEnterAnim;
    private AnimatorSet countOneAnim, countTwoAnim;
    /**
     * Loaded from the same resource but kept as separate instances, so each slot's exit animation
     * carries its own listener.
     */
    private Animation slotOneOutAnim, slotTwoOutAnim;
    private SlotAnimationListener slotOneListener, slotTwoListener;

    /**
     * Internal handler codes kept apart from the 3910/3911 queue codes: CHECK_* polls the queue
     * for more of the current combo, HIDE_* starts the exit animation.
     */
    private static final int CHECK_SLOT_ONE = 10001;
    private static final int CHECK_SLOT_TWO = 10002;
    private static final int HIDE_SLOT_ONE = 10003;
    private static final int HIDE_SLOT_TWO = 10004;

    /**
     * Key from buildKey for the grouped gift shown in slot one; an empty string means no combo is
     * running, which turns off the null-reply polling below.
     */
    public String firstContinuousKey = "";
    public String secondContinuousKey = "";

    // 3910：1号展示位从队列取到的礼物消息；3911：2号展示位从队列取到的礼物消息
    private Handler messageHandler = new Handler() {
        // Per-slot count of consecutive empty queue replies during a combo, reset to 0 on each
        // grouped hit and compared against 2 in the CHECK cases. The Handler is created without a
        // Looper, so it runs on the thread that constructs this manager.
        private int oneCount = 0;
        private int twoCount = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3910: {
                    ChatMessage chatMsg = (ChatMessage) msg.obj;
                    LogUtil2.d("MBLiveGiftViewManager", "1号展示位   从消息队列中取  chatMsg = " + giftQueueManager.buildKey(chatMsg));
                    if (chatMsg != null) {
                        // Only a grouped gift whose key differs from the current combo redraws the
                        // slot, so repeats of the same combo refresh the count without replaying
                        // the slide-in.
                        if (chatMsg.getIsGroup() == 1) {
                            if (!firstContinuousKey.equals(giftQueueManager.buildKey(chatMsg))) {
                                showFirstGift(chatMsg);
                            }
                            updateGiftCount(3910, chatMsg);
                            firstContinuousKey = giftQueueManager.buildKey(chatMsg);
                            oneCount = 0;
                            // Dropping any pending check before posting a new one keeps at most
                            // one CHECK_SLOT_ONE queued, restarting the 800 ms wait from this hit.
                            messageHandler.removeMessages(CHECK_SLOT_ONE);
                            messageHandler.sendEmptyMessageDelayed(CHECK_SLOT_ONE, 800);
                            LogUtil2.d("MBLiveGiftViewManager", "1号展示位   第" + oneCount + "次    从消息队列中取  fristContinuousKey = " + firstContinuousKey + " 连发礼物");
                        } else {
                            // A single gift ends any combo on this slot and is hidden on a fixed
                            // 2500 ms timer rather than through polling.
                            firstContinuousKey = "";
                            messageHandler.sendEmptyMessageDelayed(HIDE_SLOT_ONE, 2500);
                            showFirstGift(chatMsg);
                            // A streamer number of 0 is shown as x1; any other value is shown as
                            // is, so 5 gives x5.
                            if (chatMsg.getStreamerNum() == 0) {
                                slotOneCount.setText("x1");
                            } else {
                                slotOneCount.setText("x" + chatMsg.getStreamerNum());
                            }
                            if (countOneAnim != null)
                                countOneAnim.start();
                            LogUtil2.d("MBLiveGiftViewManager", "1号展示位   第" + oneCount + "次    从消息队列中取  fristContinuousKey = " + firstContinuousKey + " 单发礼物");
                        }
                    } else {
                        // Null means the queue had nothing for this slot; only while a combo key
                        // is set does this count a miss and check again after 1000 ms. If each
                        // empty reply comes straight back, the checks at about 800, 1800 and 2800
                        // ms each get a miss, raising the count to 1, 2 and 3, and the check near
                        // 3800 ms sees 3 > 2 and hides the slot.
                        if (!TextUtils.isEmpty(firstContinuousKey)) {
                            oneCount++;
                            messageHandler.sendEmptyMessageDelayed(CHECK_SLOT_ONE, 1000);
                            LogUtil2.d("MBLiveGiftViewManager", "1号展示位  连发礼物   第" + oneCount + "次    从消息队列中取  fristContinuousKey = " + firstContinuousKey);
                        }
                    }
                    break;
                }
                // Mirrors the 3910 branch for slot two, with its own key, miss counter and timers.
                case 3911: {
                    ChatMessage chatMsg = (ChatMessage) msg.obj;
                    LogUtil2.d("MBLiveGiftViewManager", "2号展示位   从消息队列中取  chatMsg = " + giftQueueManager.buildKey(chatMsg));
                    if (chatMsg != null) {
                        if (chatMsg.getIsGroup() == 1) {
                            if (!secondContinuousKey.equals(giftQueueManager.buildKey(chatMsg))) {
                                showSecondGift(chatMsg);
                            }
                            updateGiftCount(3911, chatMsg);
                            secondContinuousKey = giftQueueManager.buildKey(chatMsg);
                            twoCount = 0;
                            messageHandler.removeMessages(CHECK_SLOT_TWO);
                            messageHandler.sendEmptyMessageDelayed(CHECK_SLOT_TWO, 800);
                            LogUtil2.d("MBLiveGiftViewManager", "2号展示位   第" + twoCount + "次    从消息队列中取  secondContinuousKey = " + secondContinuousKey + "  连发礼物");
                        } else {
                            secondContinuousKey = "";
                            messageHandler.sendEmptyMessageDelayed(HIDE_SLOT_TWO, 2500);
                            showSecondGift(chatMsg);
                            if (chatMsg.getStreamerNum() == 0) {
                                slotTwoCount.setText("x1");
                            } else {
                                slotTwoCount.setText("x" + chatMsg.getStreamerNum());
                            }
                            if (countTwoAnim != null)
                                countTwoAnim.start();
                            LogUtil2.d("MBLiveGiftViewManager", "2号展示位   从消息队列中取  chatMsg = " + giftQueueManager.buildKey(chatMsg) + "  单发礼物");
                        }
                    } else {
                        if (!TextUtils.isEmpty(secondContinuousKey)) {
                            twoCount++;
                            messageHandler.sendEmptyMessageDelayed(CHECK_SLOT_TWO, 1000);
                            LogUtil2.d("MBLiveGiftViewManager", "2号展示位   连发礼物   第" + twoCount + "次    从消息队列中取  secondContinuousKey = " + secondContinuousKey);
                        }
                    }
                    break;
                }
                // With up to two misses the queue is asked again for the same key; after the third
                // miss the exit animation starts.
                case CHECK_SLOT_ONE:
                    if (oneCount <= 2) {
                        enqueueMessage(3910, firstContinuousKey);
                    } else {
                        hideFirstSlot();
                    }
                    break;
                case CHECK_SLOT_TWO:
                    if (twoCount <= 2) {
                        enqueueMessage(3911, secondContinuousKey);
                    } else {
                        hideSecondSlot();
                    }
                    break;
                case HIDE_SLOT_ONE:
                    hideFirstSlot();
                    break;
                case HIDE_SLOT_TWO:
                    hideSecondSlot();
                    break;

            }
        }
    };

    /**
     * Inflates the stub with the banner layout, binds views and animations, then registers
     * messageHandler on the singleton queue manager so that manager can post gift messages to it.
     */
    public LiveGiftViewManager(Context context, ViewStub viewStub, RoomInfo room) {
        this.context = context;
        if (rootView == null) {
            viewStub.setLayoutResource(R.layout.mb_live_showgift_layout);
            rootView = viewStub.inflate();
            bindViews(rootView);
        }
        giftQueueManager = ChatMessageManager.getInstance();
        giftQueueManager.setHandler(messageHandler);
    }

    /**
     * Both slots start GONE with icon and count hidden, and both count views get the same gradient
     * styling. Each exit animation gets its own SlotAnimationListener tagged with a slot number,
     * which decides whose state the end callback resets.
     */
    private void bindViews(View rootView) {
        slotOneLayout = (LinearLayout) rootView.findViewById(R.id.ll_showgift_one);
        slotOneAvatar = (CircularImageView) rootView.findViewById(R.id.senduser_icon_one);
        slotOneInfo = (TextView) rootView.findViewById(R.id.tv_showgift_info_one);
        slotOneIcon = (ImageView) rootView.findViewById(R.id.iv_showgift_icon_one);
        slotOneCount = (NSTextView) rootView.findViewById(R.id.tv_gift_count_one);

        slotTwoLayout = (LinearLayout) rootView.findViewById(R.id.ll_showgift_two);
        slotTwoAvatar = (CircularImageView) rootView.findViewById(R.id.senduser_icon_two);
        slotTwoInfo = (TextView) rootView.findViewById(R.id.tv_showgift_info_two);
        slotTwoIcon = (ImageView) rootView.findViewById(R.id.iv_showgift_icon_two);
        slotTwoCount = (NSTextView) rootView.findViewById(R.id.tv_gift_count_two);

        slotOneOutAnim = AnimationUtils.loadAnimation(context, R.anim.giftview_out);
        slotOneListener = new SlotAnimationListener(1);
        slotOneOutAnim.setAnimationListener(slotOneListener);
        slotTwoOutAnim = AnimationUtils.loadAnimation(context, R.anim.giftview_out);
        slotTwoListener = new SlotAnimationListener(2);
        slotTwoOutAnim.setAnimationListener(slotTwoListener);

        slotOneLayout.setVisibility(View.GONE);
        slotOneIcon.setVisibility(View.GONE);
        slotOneCount.setGradientText("#ffffff", "#e91c99", "#e91c99", 2.0f, 15);
        slotOneCount.setVisibility(View.GONE);

        slotTwoLayout.setVisibility(View.GONE);
        slotTwoIcon.setVisibility(View.GONE);
        slotTwoCount.setGradientText("#ffffff", "#e91c99", "#e91c99", 2.0f, 15);
        slotTwoCount.setVisibility(View.GONE);

        initAnimations();
    }


    /**
     * 第一个位置显示具体礼物信息
     */
    public void showFirstGift(ChatMessage chatMsg) {
        // Null is ignored and the busy flag stays as it was. The gift colour span covers the
        // formatted text from index nickname length + 1 to the end; with a 3-character nickname it
        // starts at index 4.
        if (chatMsg == null) return;
        slotOneBusy = true;
        String content = context.getResources().getString(R.string.mb_live_gift_info, chatMsg.getNickname(), chatMsg.getGiftName());
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description_gift)),
                1 + chatMsg.getNickname().length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        slotOneInfo.setText(style);
        ZalvoTiaApplication.displayImage(slotOneIcon, "http://static.example/resource/mobile/image/gift/mgift" + chatMsg.getGid() + ".png");
        // When the nickname equals this literal, the bundled mystery head drawable is used instead
        // of loading getHeadimage120().
        if (!"神秘人".equals(chatMsg.getNickname())) {
            ZalvoTiaApplication.displayImage(slotOneAvatar, chatMsg.getHeadimage120());
        } else {
            slotOneAvatar.setImageResource(R.drawable.sendgift_mystery_head_icon);
        }
        revealSlotOne();
        LogUtil2.d("MBLiveGiftViewManager", "1号展示位显示动画开始执行");
    }

    /**
     * 第二个位置显示具体礼物信息
     */
    public void showSecondGift(ChatMessage chatMsg) {
        // Same steps as showFirstGift, using slot two's views and enter animation.
        if (chatMsg == null) return;
        slotTwoBusy = true;
        String content = context.getResources().getString(R.string.mb_live_gift_info, chatMsg.getNickname(), chatMsg.getGiftName());
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_chat_description_gift)),
                1 + chatMsg.getNickname().length(), content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        slotTwoInfo.setText(style);
        ZalvoTiaApplication.displayImage(slotTwoIcon, "http://static.example/resource/mobile/image/gift/mgift" + chatMsg.getGid() + ".png");
        if (!"神秘人".equals(chatMsg.getNickname())) {
            ZalvoTiaApplication.displayImage(slotTwoAvatar, chatMsg.getHeadimage120());
        } else {
            slotTwoAvatar.setImageResource(R.drawable.sendgift_mystery_head_icon);
        }
        revealSlotTwo();
        LogUtil2.d("MBLiveGiftViewManager", "2号展示位显示动画开始执行");
    }

    /**
     * 连续赠送礼物，刷新赠送次数
     */

    public void updateGiftCount(int mark, ChatMessage chatMsg) {
        // mark picks the slot by queue code, and any other value changes nothing. chatMsg must be
        // non-null whenever the matching count view exists, because getStreamerNum is read
        // directly.
        if (mark == 3910) {
            if (slotOneCount != null) {
                if (chatMsg.getStreamerNum() == 0) {
                    slotOneCount.setText("X1");
                } else {
                    slotOneCount.setText("X" + chatMsg.getStreamerNum());
                }
                if (countOneAnim != null) {
                    countOneAnim.start();
                }
            }
        }
        if (mark == 3911) {
            if (slotTwoCount != null) {
                if (chatMsg.getStreamerNum() == 0) {
                    slotTwoCount.setText("X1");
                } else {
                    slotTwoCount.setText("X" + chatMsg.getStreamerNum());
                }
                if (countTwoAnim != null) {
                    countTwoAnim.start();
                }
            }
        }

    }

    /**
     * 隐藏第一个位置
     */
    public void hideFirstSlot() {
        // clearAnimation drops any tween running on the layout, so the exit animation starts from
        // its beginning; its listener then resets the slot.
        LogUtil2.d("MBLiveGiftViewManager", "1号展示位隐藏动画开始执行");
        slotOneLayout.clearAnimation();
        if (slotOneOutAnim != null) {
            slotOneLayout.startAnimation(slotOneOutAnim);
        }
    }

    /**
     * 隐藏第二个位置
     */
    public void hideSecondSlot() {
        // Slot two counterpart of hideFirstSlot.
        LogUtil2.d("MBLiveGiftViewManager", "2号展示位隐藏动画开始执行");
        slotTwoLayout.clearAnimation();
        if (slotTwoOutAnim != null) {
            slotTwoLayout.startAnimation(slotTwoOutAnim);
        }
    }

    /**
     * 发送队列事件，取先后顺序
     */
    public void enqueueMessage(int mark, String key) {
        // Passes the slot code and key to sendGiftKeyEvent. A freed slot sends an empty key and a
        // combo check sends the current key. With no queue manager held, nothing is sent.
        if (giftQueueManager != null) {
            giftQueueManager.sendGiftKeyEvent(mark, key);
        }
    }

    /**
     * Fetches the singleton and registers messageHandler on it only when no manager is held yet,
     * the same way the constructor does.
     */
    public ChatMessageManager getGiftQueueManager() {
        if (giftQueueManager == null) {
            giftQueueManager = ChatMessageManager.getInstance();
            giftQueueManager.setHandler(messageHandler);
        }
        return giftQueueManager;
    }

    @SuppressLint("NewApi")
    public void revealSlotOne() {
        // Alpha is forced back to 1 because the exit listener leaves the layout VISIBLE at alpha
        // 0. View.setAlpha exists from API 11, and older devices go through ViewHelper.
        if (slotOneEnterAnim != null) {
            slotOneEnterAnim.start();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            slotOneLayout.setAlpha(1f);
        } else {
            ViewHelper.setAlpha(slotOneLayout, 1f);
        }
        // The icon is hidden here and shown again by the slide-in animator's end listener, so it
        // appears only after the layout has arrived.
        slotOneIcon.setVisibility(View.GONE);
        slotOneLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same sequence as revealSlotOne, applied to slot two.
     */
    @SuppressLint("NewApi")
    public void revealSlotTwo() {
        if (slotTwoEnterAnim != null) {
            slotTwoEnterAnim.start();
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            slotTwoLayout.setAlpha(1f);
        } else {
            ViewHelper.setAlpha(slotTwoLayout, 1f);
        }
        slotTwoIcon.setVisibility(View.GONE);
        slotTwoLayout.setVisibility(View.VISIBLE);
    }

    public void initAnimations() {
        // One interpolator instance is shared by all four slide animators.
        AccelerateDecelerateInterpolator decelerate = new AccelerateDecelerateInterpolator();
        // The slot one layout slides in over 200 ms from -250 dp, converted through
        // CommonUtils.dip2px, to 0. Its end listener then shows the icon and count.
        ObjectAnimator trans1 = ObjectAnimator.ofFloat(slotOneLayout, "translationX", CommonUtils.dip2px(context, -250f), 0f);
        trans1.setDuration(200);
        trans1.setInterpolator(decelerate);
        trans1.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slotOneIcon.setVisibility(View.VISIBLE);
                slotOneCount.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        ObjectAnimator trans3 = ObjectAnimator.ofFloat(slotOneIcon, "translationX", CommonUtils.dip2px(context, -250f), 0f);
        trans3.setDuration(100);
        trans3.setInterpolator(decelerate);
        // Count pulse: shrink from 2x to 0.5x in 100 ms, then over 200 ms grow to 1.2x, hold there
        // and settle at 1.0x.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(slotOneCount, "scaleX", 2f, 0.5f);
        scaleX.setDuration(100);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(slotOneCount, "scaleY", 2f, 0.5f);
        scaleY.setDuration(100);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(slotOneCount, "scaleX", 0.5f, 1.2f, 1.2f, 1.0f);
        scaleX2.setDuration(200);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(slotOneCount, "scaleY", 0.5f, 1.2f, 1.2f, 1.0f);
        scaleY2.setDuration(200);
        AnimatorSet secondScaleAnim = new AnimatorSet();
        secondScaleAnim.play(scaleX2).with(scaleY2);
        countOneAnim = new AnimatorSet();
        countOneAnim.play(scaleX).with(scaleY).before(secondScaleAnim);

        slotOneEnterAnim = new AnimatorSet();
        // Both before() calls attach to trans1, so the 300 ms count pulse and the 100 ms icon
        // slide start together after the 200 ms layout slide, giving about 200 + 300 = 500 ms in
        // all.
        slotOneEnterAnim.play(trans1).before(countOneAnim).before(trans3);

        // Slot two is built the same way but with a 300 ms layout slide and a 200 ms icon slide,
        // so its entry takes about 300 + 300 = 600 ms.
        ObjectAnimator trans5 = ObjectAnimator.ofFloat(slotTwoLayout, "translationX", CommonUtils.dip2px(context, -250f), 0f);
        trans5.setDuration(300);
        trans5.setInterpolator(decelerate);
        trans5.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slotTwoIcon.setVisibility(View.VISIBLE);
                slotTwoCount.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        ObjectAnimator trans6 = ObjectAnimator.ofFloat(slotTwoIcon, "translationX", CommonUtils.dip2px(context, -250f), 0f);
        trans6.setDuration(200);
        trans6.setInterpolator(decelerate);
        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(slotTwoCount, "scaleX", 2f, 0.5f);
        scaleX3.setDuration(100);
        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(slotTwoCount, "scaleY", 2f, 0.5f);
        scaleY3.setDuration(100);
        ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(slotTwoCount, "scaleX", 0.5f, 1.2f, 1.2f, 1.0f);
        scaleX4.setDuration(200);
        ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(slotTwoCount, "scaleY", 0.5f, 1.2f, 1.2f, 1.0f);
        scaleY4.setDuration(200);
        AnimatorSet secondScaleAnim2 = new AnimatorSet();
        secondScaleAnim2.play(scaleX4).with(scaleY4);
        countTwoAnim = new AnimatorSet();
        countTwoAnim.play(scaleX3).with(scaleY3).before(secondScaleAnim2);

        slotTwoEnterAnim = new AnimatorSet();
        slotTwoEnterAnim.play(trans5).before(countTwoAnim).before(trans6);
    }

    //清空自定义礼物展示队列
    public void reset() {
        // Keys and busy flags are cleared only when a queue manager is held, together with
        // clearing that manager's queue.
        if (giftQueueManager != null) {
            giftQueueManager.clear();
            firstContinuousKey = "";
            slotOneBusy = false;
            secondContinuousKey = "";
            slotTwoBusy = false;
        }
        // Ending the enter sets jumps them to their final values, and cancelling the exit tweens
        // stops any fade in progress.
        if (slotOneEnterAnim != null) {
            slotOneEnterAnim.end();
        }
        if (slotTwoEnterAnim != null) {
            slotTwoEnterAnim.end();
        }
        if (slotOneOutAnim != null) {
            slotOneOutAnim.cancel();
        }

        if (slotTwoOutAnim != null) {
            slotTwoOutAnim.cancel();
        }
    }

    // 判断是否正在展示礼物
    public boolean isBusy() {
        // True from a slot's show call until that slot's exit animation ends or reset runs.
        return slotOneBusy || slotTwoBusy;
    }

    //隐藏礼物展示view
    public void hide() {
        // Hides the whole inflated container and leaves slot state, keys and timers as they are.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    //显示礼物展示view
    public void show() {
        // Makes the container visible again; any hidden slot stays at alpha 0 until it is
        // revealed.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 动画结束时的监听器
     */
    class SlotAnimationListener implements Animation.AnimationListener {
        /**
         * Slot number fixed at construction; an instance built with 1 uses only the slot one
         * fields and flag, one built with 2 only slot two's.
         */
        private int slot;
        /**
         * Guards against handling the end of one exit run twice; onAnimationStart re-arms it for
         * the next run.
         */
        private boolean oneEnded = false;
        private boolean twoEnded = false;

        public SlotAnimationListener(int slot) {
            this.slot = slot;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (slot == 1) {
                oneEnded = false;
            }
            if (slot == 2) {
                twoEnded = false;
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onAnimationEnd(Animation animation) {
            // Order matters here. The shown key goes to sendRemoveKey before it is cleared, and
            // the busy flag and key are reset before enqueueMessage asks for the next message with
            // an empty key. The layout stays VISIBLE at alpha 0, and revealSlotOne restores the
            // alpha.
            if (slot == 1) {
                if (oneEnded)
                    return;
                if (!TextUtils.isEmpty(firstContinuousKey) && giftQueueManager != null) {
                    giftQueueManager.sendRemoveKey(firstContinuousKey);
                }
                oneEnded = true;
                slotOneLayout.clearAnimation();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    slotOneLayout.setAlpha(0f);
                } else {
                    ViewHelper.setAlpha(slotOneLayout, 0f);
                }
                slotOneBusy = false;
                firstContinuousKey = "";
                LogUtil2.d("MBLiveGiftViewManager", "1号展示位显示结束；获取消息队列中的礼物消息，进入下一次显示礼物");
                enqueueMessage(3910, "");

            }
            // Same steps for slot two, using its own key, flag and layout.
            if (slot == 2) {
                if (twoEnded)
                    return;
                if (!TextUtils.isEmpty(secondContinuousKey) && giftQueueManager != null) {
                    giftQueueManager.sendRemoveKey(secondContinuousKey);
                }
                twoEnded = true;
                slotTwoLayout.clearAnimation();
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    slotTwoLayout.setAlpha(0f);
                } else {
                    ViewHelper.setAlpha(slotTwoLayout, 0f);
                }
                slotTwoBusy = false;
                secondContinuousKey = "";
                LogUtil2.d("MBLiveGiftViewManager", "2号展示位显示结束；获取消息队列中的礼物消息，进入下一次显示礼物");
                enqueueMessage(3911, "");
            }

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }
}
