/*
 * Runs a betting round view with a scrolling image marquee, a swinging figure, a countdown and a
 * bet panel. An outside caller drives it through onGameStatus. The prepare and bet phases start
 * CountdownHelper, and the bet phase also opens the bet panel. The account phase closes the panel
 * and restarts the marquee and animation. scheduleResult queues the stop: the marquee scrolls to
 * the winning image, the animation ends, and a second later the result is shown and the round's
 * bets are cleared. Bets are sent through betSender, and confirmed bets come back through
 * setBetResult into betResults.
 */
package com.ixvavel.sixninexiu.view.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CupidBannerAdapter;
import com.ixvavel.sixninexiu.adapter.CupidBetAdapter;
import com.ixvavel.sixninexiu.adapter.CupidBgAdapter;
import com.ixvavel.sixninexiu.adapter.CupidChipAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GameBodyInfo;
import com.ixvavel.sixninexiu.bean.GameMessage;
import com.ixvavel.sixninexiu.common.callback.ViewClickListener;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.GameSocketManager;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.view.AutoPollRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CupidView extends FrameLayout implements View.OnClickListener, CountdownHelper.CountdownListener {

    /**
     * The handler message codes: stop the marquee first, then show the result one second later.
     */
    private static final int MSG_SHOW_RESULT = 0;
    private static final int MSG_STOP_ANIMATION = 2;

    public  final static int STATUS_PREPARE = 1;
    public  final static int STATUS_BET = 2;
    public  final static int STATUS_ACCOUNT = 3;

    GameStateListener gameListener;
    AnimatorSet animatorSet;
    PopupWindow popupWindow;
    /**
     * 跑马灯
     */
    AutoPollRecyclerView bgRecycler, luckyRecycler;
    ImageView cupidImage;
    ImageView resultImage;
    ImageView countdownTitleImage;
    /**
     * 倒计时显示
     */
    TextView countdownText, resultDesc;
    /**
     * 根布局
     */
    View rootView, countdownView;
    /**
     * 竞猜结果布局
     */
    View resultLayout;
    /**
     * 背景轮播
     */
    LinearLayoutManager luckyLayoutManager, bgLayoutManager;
    /**
     * 上下文
     */
    Context context;
    /**
     * 下注页面
     */
    View betLayout;
    /**
     * 下注入口
     */
    View betOnView;
    CupidBetAdapter betAdapter;
    /**
     * 倒计时辅助类
     */
    CountdownHelper countdownHelper;
    /**
     * 跑马灯条目数据源
     */
    ArrayList<String> luckyItems = new ArrayList<>();
    ArrayList<String> bgItems = new ArrayList<>();
    ArrayList<ChipItem> chipItems = new ArrayList<>();
    ArrayList<BetItem> betItems = new ArrayList<>();


    GameSocketManager betSender = null;
    Map<String, BetItem> betResults = new HashMap<>();

    /**
     * Shared by the stop message, the swing animation's end listener and release. When true, the
     * next end of the swing cycle does not restart the animation.
     */
    boolean stopRequested = false;

    /**
     * Bound to the main looper, so the result steps touch views on the UI thread. release() sets
     * it to null, and the account-phase runnable checks for that.
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_RESULT: {
                    String result = (String) msg.obj;
                    showResult(result);
                    clearBetHighlights();
                    // Bets are cleared only after showResult has read them to pick a win or loss
                    // message.
                    clearBetResults();
                    if (gameListener != null) {
                        gameListener.onRoundEnd();
                    }
                    break;
                }
                case MSG_STOP_ANIMATION:
                    final String result = (String) msg.obj;
                    // Set before end() below, because end() calls onAnimationEnd synchronously.
                    // There the flag makes the listener cancel the set instead of restarting it,
                    // and then resets the flag.
                    stopRequested = true;
                    scrollToResult(result);
                    if (animatorSet != null) {
                        animatorSet.end();
                    }
                    Message msg1 = messageHandler.obtainMessage();
                    msg1.what = MSG_SHOW_RESULT;
                    msg1.obj = result;
                    messageHandler.sendMessageDelayed(msg1, 1000);
                    break;
            }
        }
    };

    /**
     * Set from the code passed to onGameStatus. onClick reads it to allow the bet panel only in
     * STATUS_BET, and scheduleResult reads it to accept a result only in STATUS_ACCOUNT.
     */
    public int gameStatus = STATUS_PREPARE;

    /**
     * Eleven images. initLuckyItems adds them in reverse order, so position k of luckyItems holds
     * cupidImages[10 - k].
     */
    int[] cupidImages = {
            R.drawable.cupid_01,
            R.drawable.cupid_02,
            R.drawable.cupid_03,
            R.drawable.cupid_04,
            R.drawable.cupid_05,
            R.drawable.cupid_06,
            R.drawable.cupid_07,
            R.drawable.cupid_08,
            R.drawable.cupid_09,
            R.drawable.cupid_10,
            R.drawable.cupid_11
    };

    /**
     * Only the two-argument constructor builds the layout and game. This one and the
     * three-argument one leave the views and helpers null.
     */
    public CupidView(@NonNull Context context) {
        super(context);
    }

    public CupidView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Order matters. The lists are filled before inflateLayout hands them to the adapters.
        // inflateLayout sets context and rootView, which initGame and initBetData then need.
        initLuckyItems();
        inflateLayout(context);
        initGame();
    }

    public CupidView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private void initGame() {
        initBetData();
        initBetList(rootView);
        countdownHelper = new CountdownHelper();
        countdownHelper.bind(context, countdownView);
        countdownHelper.setListener(this);
    }

    /**
     * Inflates into this view, so rootView is this FrameLayout. Each marquee gets a horizontal
     * LinearLayoutManager, and luckyLayoutManager is later read by scrollToResult.
     */
    void inflateLayout(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.gm_cupid_layout, this);
        bgRecycler = rootView.findViewById(R.id.apr_cupid_bg);
        luckyRecycler = rootView.findViewById(R.id.apr_cupid_lucky);
        cupidImage = rootView.findViewById(R.id.iv_cupid);
        countdownTitleImage = rootView.findViewById(R.id.iv_countdown_title);
        countdownText = rootView.findViewById(R.id.tv_count_down);
        resultLayout = rootView.findViewById(R.id.ll_result);
        resultDesc  = rootView.findViewById(R.id.tv_result_desc);
        resultImage = rootView.findViewById(R.id.iv_result);
        countdownView = rootView.findViewById(R.id.gd_countdown);
        CupidBannerAdapter luckyAdapter = new CupidBannerAdapter(context, luckyItems);
        CupidBgAdapter bgAdapter = new CupidBgAdapter(context, bgItems);
        luckyLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        luckyRecycler.setLayoutManager(luckyLayoutManager);
        luckyRecycler.setAdapter(luckyAdapter);
        bgLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        bgRecycler.setLayoutManager(bgLayoutManager);
        bgRecycler.setScrollSpeed(context, 2200);
        bgRecycler.setAdapter(bgAdapter);
        betOnView = rootView.findViewById(R.id.iv_bet_on);
        betOnView.setOnClickListener(this);
    }

    /**
     * 初始化下注项目数据
     */
    private void initBetData() {
        ChipItem chip1 = new ChipItem();
        ChipItem chip2 = new ChipItem();
        ChipItem chip3 = new ChipItem();
        ChipItem chip4 = new ChipItem();
        chip1.iconRes = R.drawable.betlist_gift1;
        chip2.iconRes = R.drawable.betlist_gift2;
        chip3.iconRes = R.drawable.betlist_gift3;
        chip4.iconRes = R.drawable.betlist_gift4;
        chip1.name = "玫瑰";
        chip2.name = "色孩";
        chip3.name = "约么";
        chip4.name = "兰博";
        chip1.price = 100;
        chip2.price = 1000;
        chip3.price = 10000;
        chip4.price = 100000;
        chipItems.add(chip1);
        chipItems.add(chip2);
        chipItems.add(chip3);
        chipItems.add(chip4);
        // The two string arrays and iconResIds run in parallel by index. The nid and icon arrays
        // must be at least as long as descriptions. Each description must hold at least two
        // newline-separated lines: the first becomes title and the second subtitle.
        String[] descriptions = context.getResources().getStringArray(R.array.gm_bet_item_desc);
        String[] nids = context.getResources().getStringArray(R.array.gm_bet_item_nids);
        int[] iconResIds = {
                R.drawable.betlist_1,
                R.drawable.betlist_2,
                R.drawable.betlist_3,
                R.drawable.betlist_4
        };
        for (int i = 0; i < descriptions.length; i++) {
            BetItem betItem = new BetItem();
            betItem.nid = nids[i];
            betItem.desc = descriptions[i];
            betItem.iconRes = iconResIds[i];
            String[] lines = descriptions[i].split("\n");
            betItem.title = lines[0];
            betItem.subtitle = lines[1];
            betItems.add(betItem);
        }
    }

    /**
     * 初始化跑马灯公仔序列
     */
    private void initLuckyItems() {
        // Filling in reverse makes findLuckyIndex's size - n land on cupid image n. For example,
        // result "3" gives index 11 - 3 = 8, and luckyItems[8] is cupidImages[2], which is
        // cupid_03.
        for (int i = cupidImages.length - 1; i >= 0; i--) {
            luckyItems.add(CommonUtils.drawableToUri(cupidImages[i]));
        }
        bgItems.add(CommonUtils.drawableToUri(R.drawable.yun1));
        bgItems.add(CommonUtils.drawableToUri(R.drawable.yun2));
        bgItems.add(CommonUtils.drawableToUri(R.drawable.yun3));
    }

    /**
     * 初始化下注布局
     */
    private void initBetList(View view) {
        betLayout = view.findViewById(R.id.il_bet_layout);
        RecyclerView betRecycler = view.findViewById(R.id.rc_bet_on_choice);
        betRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        betAdapter = new CupidBetAdapter(context, betItems, new ViewClickListener() {
            @Override
            public void onViewClick(int position, View view) {
                BetItem item = (BetItem) view.getTag();
                // A bet item that already has a confirmed bet in this round does not open the chip
                // popup, so each item takes one bet until betResults is cleared.
                if (betResults.get(item.nid) == null) {
                    showChipPopup(view);
                }
            }
        });
        betRecycler.setAdapter(betAdapter);
    }

    /**
     * 重置游戏
     */
    public void resetGame() {
        // Clears any leftover stop flag first. Otherwise the new swing animation would stop after
        // its first cycle.
        stopRequested = false;
        luckyRecycler.startPolling();
        bgRecycler.startPolling();
        startSwingAnimation(cupidImage);
    }

    /**
     * 将跑马灯滚动到开奖跑道
     */
    public void scrollToResult(final String result) {
        int index = findLuckyIndex(result);
        if (index == -1) {
            ToastUtils.showShortToast(context, "开奖结果异常，请联系客服。");
        }
        int pos = luckyLayoutManager.findFirstVisibleItemPosition();
        // anchor is ahead of the first visible position by 1 to 2*size-1 items and has the same
        // remainder mod size as index. For example, with size 11, pos 25 and index 8: 8 - 3 + 11 +
        // 25 = 41, and 41 % 11 = 8.
        int anchor = index - (pos % luckyItems.size()) + luckyItems.size() + pos;
        luckyRecycler.stopPolling();
        luckyRecycler.smoothScrollToPosition(anchor);
        // The background marquee stops 250 ms after the lucky marquee starts its final scroll.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bgRecycler.stopPolling();
            }
        }, 250);
    }

    /**
     * AnimatorSet.setDuration applies to each child, so each leg lasts 1600 ms. One cycle moves
     * translationY 0 → 80 → -80 → 0 over 4800 ms.
     */
    private void startSwingAnimation(View view) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(view, "translationY", 0F, 80F);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(view, "translationY", 80F, -80F);
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(view, "translationY", -80F, 0F);
        animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(1600);
        animatorSet.playSequentially(anim1, anim2, anim3);
        animatorSet.start();
        LogUtil2.d("start M");
        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After release() sets animatorSet to null, a late end callback does nothing.
                if (animatorSet == null) {
                    return;
                }
                String msg = "";
                // Without a stop request, each finished cycle starts the set again, which keeps
                // the figure swinging. A stop request cancels it and resets the flag for the next
                // round.
                if (!stopRequested) {
                    animatorSet.start();
                    msg = "start-";
                } else {
                    animatorSet.cancel();
                    stopRequested = false;
                    msg = "cancle-";
                }
                LogUtil2.d(msg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * The result is dropped unless the view is in STATUS_ACCOUNT. The marquee stop fires after 6.2
     * s + 2 s = 8200 ms, and the result display follows 1000 ms later, at 9200 ms.
     */
    public void scheduleResult(String result) {
        if (gameStatus == STATUS_ACCOUNT) {
            Message msg = messageHandler.obtainMessage();
            msg.what = MSG_STOP_ANIMATION;
            msg.obj = result;
            messageHandler.sendMessageDelayed(msg, (long) (6.2 * 1000 + 2000));
        }
    }

    /**
     * 游戏状态改变的时候回调执行
     *
     * @param code 游戏状态
     * @param data 游戏对象
     */
    public void onGameStatus(int code, GameMessage data) {
        // lessTime is read before gameStatus changes, so every branch uses the server's remaining
        // time.
        int lessTime = data.getMsgbody().getLessTime();
        gameStatus = code;
        if (code == STATUS_PREPARE) {
            // Body status 2 adds 12 seconds and status 3 adds 6. For example, lessTime 5 with
            // status 2 gives a 17-second countdown.
            if (data.getMsgbody().getStatus() == 2) {
                lessTime += 12;
            } else if (data.getMsgbody().getStatus() == 3) {
                lessTime += 6;
            }
            countdownHelper.startCountDown(lessTime, 1);
        } else if (code == STATUS_BET) {
            // A remaining time of -1 is replaced by a 19-second bet countdown.
            if (lessTime == -1) {
                lessTime = 19;
            }
            countdownHelper.startCountDown(lessTime, 2);
            openBetLayout();
        } else if (code == STATUS_ACCOUNT) {
            closeBetLayout();
            LogUtil2.d("____gmStatus = GM_STATUS_ACCOUNT");
            // The 500 ms delay lets the bet panel close first. The null check keeps resetGame from
            // restarting the marquees and animation after release().
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (messageHandler != null) {
                        resetGame();
                    }
                }
            }, 500);
        }
    }

    private void showResult(final String result) {
        // Nothing is shown when no bet was placed this round.
        if (betResults.size() > 0) {
            // Result "11" counts every bet as a win. The shown amount is the sum of getRewardRate
            // over the bet nids, so bets on nids 2 and 5 give 10 + 50 = 60.
            if (TextUtils.equals(result,"11")) {
                int sum = 0;
                for (String key : betResults.keySet()) {
                    BetItem betResult = betResults.get(key);
                    sum +=  getRewardRate(betResult.nid);
                }
                resultImage.setImageResource(R.drawable.gm_cupid_result_win);
                resultDesc.setText(context.getResources().getString(R.string.tips_gm_cupid_win_all, "雅典娜",sum));
            } else {
                // Other results are matched against the nid keys of betResults. A bet on that nid
                // wins; otherwise the loss text is built from the result.
                BetItem result1 = betResults.get(result);
                if (result1 == null) {
                    resultImage.setImageResource(R.drawable.gm_cupid_result_loss);
                    String numText = CommonUtils.formatResultText(result);
                    resultDesc.setText(context.getResources().getString(R.string.tips_gm_cupid_loss,numText));
                } else {
                    resultImage.setImageResource(R.drawable.gm_cupid_result_win);
                    resultDesc.setText(context.getResources().getString(R.string.tips_gm_cupid_win,result1.title, result1.subtitle));
                }
            }
            // The result panel hides itself 2000 ms after it appears.
            resultLayout.setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    resultLayout.setVisibility(GONE);
                }
            },2000);
        }
    }

    @Override
    public void onCountdownFinished() {
    }

    private void clearBetHighlights() {
        for (BetItem item: betItems) {
            // -1 is the value BetItem starts with, and it marks an item as showing no chip.
            item.chipRes = -1;
        }
        betAdapter.notifyDataSetChanged();
    }

    private void clearBetResults() {
        betResults.clear();
    }

    /**
     * 在跑马灯数据源里面找开奖结果
     *
     * @param result 开奖结果
     */
    private int findLuckyIndex(String result) {
        // Returns size - n for a numeric result n, and -1 when the result is not a number. The
        // result is not checked against the list bounds.
        try {
            int index = Integer.parseInt(result);
            return luckyItems.size() - index;
        } catch (NumberFormatException e) {
        }
        return -1;
    }

    private boolean betLayoutOpen = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bet_on:
                if (gameStatus != STATUS_BET) {
                    ToastUtils.showToast(context, "当前阶段不允许该操作！");
                    return;
                }
                // The open flag is flipped before animating, and animateBetLayout stores the same
                // value again.
                betLayoutOpen = !betLayoutOpen;
                animateBetLayout(betLayoutOpen);
                break;
        }
    }

    /**
     * Grows or shrinks the bet panel's height between 0 and 114 dp over 200 ms, writing the value
     * into its layout params on each frame.
     */
    private void animateBetLayout(boolean showBetList) {
        betLayoutOpen = showBetList;
        ValueAnimator betLayoutAnimator;
        if (showBetList) {
            betLayoutAnimator = ValueAnimator
                    .ofFloat(0, CommonUtils.dip2px(context, 114));
            betLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = betLayout.getLayoutParams();
                    layoutParams.height = (int) animatedValue;
                    betLayout.setLayoutParams(layoutParams);
                }
            });
        } else {
            betLayoutAnimator = ValueAnimator
                    .ofFloat(CommonUtils.dip2px(context, 114), 0);
            betLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float) animation.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = betLayout.getLayoutParams();
                    layoutParams.height = (int) animatedValue;
                    betLayout.setLayoutParams(layoutParams);
                }
            });
        }
        betLayoutAnimator.removeAllUpdateListeners();
        betLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = betLayout.getLayoutParams();
                layoutParams.height = (int) animatedValue;
                betLayout.setLayoutParams(layoutParams);
            }
        });
        betLayoutAnimator.setDuration(200);
        betLayoutAnimator.start();
    }

    /**
     * 快速打开下注布局
     */
    private void openBetLayout() {
        // The flag guards against animating the panel open when it is already open, since that
        // would snap it back to height 0 first.
        if (!betLayoutOpen) {
            animateBetLayout(true);
        }
    }

    private void closeBetLayout() {
        if (betLayoutOpen) {
            animateBetLayout(false);
        }
        // The chip popup is also dismissed, so no bet can be picked once betting ends.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * 筹码选择弹窗
     */
    private void showChipPopup(final View view) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_beton_list, null, false);
        // The popup is rebuilt on each tap, and the field always holds the latest one so
        // closeBetLayout can dismiss it.
        popupWindow = new PopupWindow(contentView, CommonUtils.dip2px(context, 112), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ListView chipList = contentView.findViewById(R.id.lv_pop_chip_list);
        final CupidChipAdapter chipAdapter = new CupidChipAdapter(context, chipItems);
        chipList.setAdapter(chipAdapter);
        chipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                popupWindow.dismiss();
                // view is the tapped bet item's view. Its tag holds the BetItem the chip is placed
                // on.
                BetItem betItem = (BetItem) view.getTag();
                ChipItem chipItem = chipAdapter.getItemAt(position);

                // The balance check adds money and token coin. When the total is below the chip
                // price, a pay guide dialog opens and no bet is sent.
                if (ZalvoTiaApplication.mUserBase.getMoney() + ZalvoTiaApplication.mUserBase.getTokencoin() < chipItem.price) {
                    PayGuideDialog.show(context);
                    return;
                }
                sendBet(betItem.nid, chipItem.price + "", "1");
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

        View contentViewStart = popupWindow.getContentView();
        //获得view的显示坐标
        int[] location = new int[2];
        View betOnGoldView = view.findViewById(R.id.iv_bet_on_gold);
        betOnGoldView.getLocationOnScreen(location);
        // measure(0, 0) means an unspecified size in both directions, which gives the content's
        // natural width and height before it is shown.
        contentViewStart.measure(0, 0);
        int measuredWidth = contentViewStart.getMeasuredWidth();
        int measuredHeight = contentViewStart.getMeasuredHeight();

        // Sits the popup directly above the gold icon, with its horizontal center 21 dp right of
        // the icon's left edge (23 dp - 2 dp).
        popupWindow.showAtLocation(betOnGoldView, Gravity.NO_GRAVITY, location[0] + CommonUtils.dip2px(context, 23) - measuredWidth / 2 - CommonUtils.dip2px(context, 2), location[1] - measuredHeight);
    }

    /**
     * Sends request 101 with the item nid, the chip price as text and type "1". Nothing is sent
     * while betSender is null. A JSON build failure shows a toast instead.
     */
    private void sendBet(String nid, String money, String typeId) {
        if (betSender != null) {
            try {
                betSender.sendRequest(101, nid, money, typeId);
            } catch (JSONException e) {
                ToastUtils.showShortToast(context, "网络异常！");
                e.printStackTrace();
            }
        }
    }


    /**
     * On result 200, the item with the matching nid gets the chip image for the bet amount and is
     * recorded in betResults. That record blocks a second bet on the item and is used by
     * showResult. An amount that matches no chip price still records the bet but leaves chipRes as
     * it was.
     */
    public void setBetResult(final GameBodyInfo gameBodyInfo2) {
        if (gameBodyInfo2 != null) {
            if (gameBodyInfo2.getResult() == 200) {
                for (BetItem item : betItems) {
                    if (TextUtils.equals("" + gameBodyInfo2.getNid(), item.nid)) {
                        if (100L == gameBodyInfo2.getMoney()) {
                            item.chipRes = R.drawable.betlist_gift1;
                        } else if (1000L == gameBodyInfo2.getMoney()) {
                            item.chipRes = R.drawable.betlist_gift2;
                        } else if (10000L == gameBodyInfo2.getMoney()) {
                            item.chipRes = R.drawable.betlist_gift3;
                        } else if (100000L == gameBodyInfo2.getMoney()) {
                            item.chipRes = R.drawable.betlist_gift4;
                        }
                        // 投注项存放起来，以便开完结果后匹配
                        betResults.put(item.nid,item);
                    }
                }
                if (betAdapter != null) {
                    betAdapter.notifyDataSetChanged();
                }
            } else if (gameBodyInfo2.getResult() == 4202) {
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.zodiac_set_bet_result_4202));
            } else if (gameBodyInfo2.getResult() == 4203) {
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.zodiac_set_bet_result_4203));
            } else {
                ToastUtils.showShortToast(context, context.getResources().getString(R.string.zodiac_set_bet_result_default, "" + gameBodyInfo2.getResult()));
            }
        } else {
            ToastUtils.showShortToast(context, context.getResources().getString(R.string.zodiac_set_bet_result_data_error));
        }

    }

    public void setBetSender(GameSocketManager betSender) {
        this.betSender = betSender;
    }

    public void setGameListener(GameStateListener gameListener) {
        this.gameListener = gameListener;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Stops the countdown ticks, drops queued result messages and halts both marquees. The
        // nulled messageHandler and animatorSet are what the delayed callbacks check for.
        if (countdownHelper != null) {
            countdownHelper.stopCountDown();
            countdownHelper = null;
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (animatorSet != null) {
            // Set before cancel, so the end callback that cancel triggers does not restart the
            // set.
            stopRequested = true;
            animatorSet.cancel();
            animatorSet = null;
        }
        if (luckyRecycler != null) {
            luckyRecycler.stopPolling();
        }
        if (bgRecycler != null) {
            bgRecycler.stopPolling();
        }
    }
    /**
     * Maps a bet nid to the amount summed for the win-all result. nids 7, 5, 3 and 2 give 5, 50,
     * 20 and 10, and any other nid gives 0. A nid that is not a number throws
     * NumberFormatException.
     */
    private int getRewardRate(String nid) {
        switch (Integer.parseInt(nid)) {
            case 7:
                return 5;
            case 5:
                return 50;
            case 3:
                return 20;
            case 2:
                return 10;
            default:
                return 0;

        }
    }

    public interface GameStateListener {
        void onRoundEnd();
    }

    /**
     * One chip in the popup. price is the amount sent with a bet and compared against the user's
     * balance.
     */
    public static class ChipItem {
        /***礼物面值**/
        public int price;
        /***礼物**/
        public int iconRes;
        /***礼物名称*/
        public String name;
    }

    public static class BetItem {
        public String nid;
        public String desc;
        public String title;
        public boolean selected;
        public int iconRes;
        public String subtitle;
        /**
         * Chip image shown on the item after a confirmed bet. -1 means none, and
         * clearBetHighlights resets it to -1 when the round ends.
         */
        public int chipRes = -1;
    }
}
