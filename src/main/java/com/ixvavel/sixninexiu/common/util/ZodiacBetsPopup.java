/*
 * Shows a bottom popup for betting on six zodiac figures, each at four amounts, and tracks which
 * bets the server confirmed in the current round. A tap on a figure is throttled and checked
 * against the user's balance and this round's bets, then sent through the host's rank adapter with
 * request code 101. onBetResult marks confirmed bets, and onCountdownStart copies the round's
 * confirmed bets into submittedBets so that the "continue" button can replay them later. resetBets
 * clears the round's markings, and showCountdown draws a two-digit countdown. All arrays share one
 * zodiac index from 0 to 5, matching the position in betNids.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GameBodyInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 生肖彩的投注弹层
 */
public class ZodiacBetsPopup implements View.OnClickListener {
    private PopupWindow popupWindow;

    /**
     * Rows use the zodiac index constants and columns the amount tier 0 to 3; tier j costs
     * 10^(j+2), that is 100, 1000, 10000 or 100000.
     */
    private ImageView[][] zodiacImages;
    private View countdownLayout;
    private ImageView waitTimeView1;
    private ImageView waitTimeView2;
    private View waitDrawLayout;
    private TextView moneyText;
    private TextView coinText;

    /**
     * These constants index zodiacImages, betNids, lastClickTimes and betPlaced alike.
     */
    private final int cattleIndex = 0;
    private final int sheepIndex = 1;
    private final int tigerIndex = 2;
    private final int dogIndex = 3;
    private final int horseIndex = 4;
    private final int dragonIndex = 5;

    private LiveRoomHost host;
    private Context context;
    
    //投注的nid
    private int[] betNids = {7,8,3,11,2,5};
    // 每个生肖上次点击的时间
    private long[] lastClickTimes = {0,0,0,0,0,0};
    //记录本局继续投注
    private List<int[]> submittedBets = new ArrayList<>();
    /**
     * Entries are {zodiacIndex, tier} pairs confirmed by onBetResult during the current round.
     */
    private List<int[]> selectedBets = new ArrayList<>();
    /**
     * Allows one confirmed bet per zodiac per round; it is set in onBetResult and cleared in
     * resetBets.
     */
    private boolean[] betPlaced = new boolean[6];

    public ZodiacBetsPopup(LiveRoomHost host) {
        // Without a host activity the constructor returns before storing host and context, so no
        // popup is built.
        if(host.getActivity2() == null) return;
        this.host = host;
        context = host.getActivity2();
        createPopup();
    }
    
    public void show() {
    	CommonUtils.hideSoftInput(context);
        refreshBalance();
    	// When no popup exists yet, this call only builds it and does not display it; a later call
    	// shows it.
    	if(popupWindow == null) {
    		createPopup();
    	} else {
    		popupWindow.update();
    		popupWindow.showAtLocation(host.getRootView(), Gravity.BOTTOM, 0, 0);
    	}
    }
    
    public void createPopup() {
    	if(context ==  null) return;
		@SuppressLint("InflateParams")
		View contentView = LayoutInflater.from(context).inflate(R.layout.zodiac_bets_pop, null);
		contentView.findViewById(R.id.view_close_btn).setOnClickListener(this);
		
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.bottomAnimation);
        popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.hideSoftInput(context);
			}
		});
    	// Every newly built popup rebinds all view fields to its own content view.
    	bindViews(popupWindow.getContentView());
    }
    
    private void bindViews(View contentView) {
    	zodiacImages = new ImageView[6][4];
		zodiacImages[cattleIndex] = new ImageView[]{
				(ImageView) contentView.findViewById(R.id.cattle_a), (ImageView) contentView.findViewById(R.id.cattle_b),
				(ImageView) contentView.findViewById(R.id.cattle_c), (ImageView) contentView.findViewById(R.id.cattle_d)
		};

		zodiacImages[sheepIndex] = new ImageView[]{
				(ImageView) contentView.findViewById(R.id.sheep_a), (ImageView) contentView.findViewById(R.id.sheep_b),
				(ImageView) contentView.findViewById(R.id.sheep_c), (ImageView) contentView.findViewById(R.id.sheep_d)
		};

		zodiacImages[tigerIndex] = new ImageView[]{
				(ImageView) contentView.findViewById(R.id.tiger_a), (ImageView) contentView.findViewById(R.id.tiger_b),
				(ImageView) contentView.findViewById(R.id.tiger_c), (ImageView) contentView.findViewById(R.id.tiger_d)
		};

		zodiacImages[dogIndex] = new ImageView[]{
				(ImageView) contentView.findViewById(R.id.dog_a), (ImageView) contentView.findViewById(R.id.dog_b),
				(ImageView) contentView.findViewById(R.id.dog_c), (ImageView) contentView.findViewById(R.id.dog_d)
		};

		zodiacImages[horseIndex] = new ImageView[]{
				(ImageView) contentView.findViewById(R.id.horse_a), (ImageView) contentView.findViewById(R.id.horse_b),
				(ImageView) contentView.findViewById(R.id.horse_c), (ImageView) contentView.findViewById(R.id.horse_d)
		};

		zodiacImages[dragonIndex] = new ImageView[]{
				(ImageView) contentView.findViewById(R.id.dragon_a), (ImageView) contentView.findViewById(R.id.dragon_b),
				(ImageView) contentView.findViewById(R.id.dragon_c), (ImageView) contentView.findViewById(R.id.dragon_d)
		};

		// The zodiac and tier tags let onClick tell bet icons, which carry tag_zodiac, apart from
		// the other buttons.
		for (int i = 0; i < zodiacImages.length; i++) {
			for (int j = 0; j < zodiacImages[i].length; j++) {
				zodiacImages[i][j].setTag(R.id.tag_zodiac, i);
				zodiacImages[i][j].setTag(R.id.tag_bets, j);
				zodiacImages[i][j].setOnClickListener(this);
			}
		}
		
		countdownLayout = contentView.findViewById(R.id.countdown_layout);
		waitDrawLayout = contentView.findViewById(R.id.wait_draw);
		waitTimeView1 = contentView.findViewById(R.id.wait_time1);
		waitTimeView2 = contentView.findViewById(R.id.wait_time2);
		moneyText = contentView.findViewById(R.id.zodiac_bets_money);
		coinText = contentView.findViewById(R.id.zodiac_bets_coin);
		contentView.findViewById(R.id.continueBets).setOnClickListener(this);
		// countdownLayout has no case in onClick, so its listener only makes it clickable and
		// consumes its taps.
		countdownLayout.setOnClickListener(this);
    }
    
    public void dismiss() {
    	if(popupWindow != null) {
    		popupWindow.dismiss();
    	}
    }
    
	@Override
	public void onClick(View v) {
		if(v.getTag(R.id.tag_zodiac) != null) { // 投注图标的点击事件
			int zodiacIndex = (int)v.getTag(R.id.tag_zodiac);

            // 屏蔽抖动点击、
            if(System.currentTimeMillis() - lastClickTimes[zodiacIndex] < 1000) return;
            // The timestamp is updated before the balance and betPlaced checks, so even a rejected
            // tap starts a new 1000 ms window for that zodiac.
            lastClickTimes[zodiacIndex] = System.currentTimeMillis();

			// 检查余额
            int betMoney = power(10, (int)v.getTag(R.id.tag_bets) + 2);
            // The bet amount is checked against money plus token coin combined. For example, tier
            // tag 2 gives power(10, 4) = 10000.
            if(ZalvoTiaApplication.mUserBase.getMoney() + ZalvoTiaApplication.mUserBase.getTokencoin() < betMoney) {
            	PayGuideDialog.show(context);
            	return;
            }

            // 已经下注过了，不能再下注
			if(betPlaced[zodiacIndex]) return;

			// 发起投注
			String bigOrSmall = zodiacIndex == cattleIndex || zodiacIndex == dogIndex ? "1" : "2";
			// For example, a tap on tiger at tier 1 sends sendBet("3", "1000", "2"); only cattle
			// and dog send "1".
			sendBet("" + betNids[zodiacIndex], "" + betMoney, bigOrSmall);
		} else {
			switch (v.getId()) {
                // Replays go through performClick, so each one passes the same throttle, balance
                // and betPlaced checks as a manual tap.
                case R.id.continueBets:
                    // 在上局投注过的，点击继续
                    for(int[] submit : submittedBets) {
                        zodiacImages[submit[0]][submit[1]].performClick();
                    }
                    break;
                case R.id.view_close_btn:
				dismiss();
				break;
			}
		}
	}
	
	/**
	 * Does nothing when the host has no rank adapter. The amount and the "1"/"2" flag are sent as
	 * the gold and rebate arguments.
	 */
	private void sendBet(String type, String gold, String rebate) {
        // 投注命令
        if (host.getRankAdapter() != null) {
            try {
                host.getRankAdapter().sendRequest(101, type, gold, rebate);
            } catch (JSONException e) {
                ToastUtils.show(context, "网络异常！");
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Maps the returned nid back to a zodiac index through betNids, and the amount back to a tier:
	 * 1000 gives 1, 10000 gives 2, 100000 gives 3, and any other amount gives 0. Codes 4202 and
	 * 4203 have their own messages; other codes show a formatted message with the code, and a null
	 * result shows a data-error message.
	 */
	public void onBetResult(GameBodyInfo gbi) {
		if(gbi != null) {
			if (gbi.getResult() == 200) {
				for(int i = 0; i < betNids.length; i++) {
					if(gbi.getNid() == betNids[i]) {
						int j = 0;
						if(1000 == gbi.getMoney()) j = 1;
						else if (10000 == gbi.getMoney()) j = 2;
						else if (100000 == gbi.getMoney()) j = 3;
						zodiacImages[i][j].setBackgroundResource(R.drawable.zodiac_bets_selected);

						int[] newSelected = new int[]{i, j};
						betPlaced[i] = true;
						selectedBets.add(newSelected);
					}
				}
				return;
			} else if (gbi.getResult() == 4202) {
				ToastUtils.show(context, context.getResources().getString(R.string.zodiac_set_bet_result_4202));
				return;
	        } else if (gbi.getResult() == 4203) {
	        	ToastUtils.show(context, context.getResources().getString(R.string.zodiac_set_bet_result_4203));
	        	return;
	        }
			ToastUtils.show(context, context.getResources().getString(R.string.zodiac_set_bet_result_default, gbi.getResult()));
		} else ToastUtils.show(context, context.getResources().getString(R.string.zodiac_set_bet_result_data_error));
	}

	/**
	 * Skipped when the host activity is gone or finishing. submittedBets is kept so that
	 * "continue" can replay the previous round's bets.
	 */
	public void resetBets() {
        if(host == null || host.getActivity2() == null || host.getActivity2().isFinishing()) return;
        // 重置投注状态标记
        for (int i = 0; i < betPlaced.length; i++) {
            betPlaced[i] = false;
        }
        countdownLayout.setVisibility(View.GONE);
        selectedBets.clear();
        for (ImageView[] image : zodiacImages) {
            for (ImageView im : image) {
                im.setBackgroundResource(R.drawable.zodiac_bets_btn_selector);
            }
        }
    }

	// 开始投注
	public void onCountdownStart() {
        //控件为空时重新加载PopView
        if(countdownLayout==null || waitTimeView1==null || waitTimeView2==null || waitDrawLayout==null){
            if(popupWindow!=null && popupWindow.getContentView()!=null){
                LogUtil2.e("ZodiacBetsManager","押注弹层部分控件被销毁");
                bindViews(popupWindow.getContentView());
            }else{
                LogUtil2.e("ZodiacBetsManager","押注弹层被销毁");
                createPopup();
            }

        }
        if(countdownLayout != null) countdownLayout.setVisibility(View.VISIBLE);
		if(waitTimeView1 != null) waitTimeView1.setVisibility(View.INVISIBLE);
		if (waitTimeView2 != null) waitTimeView2.setVisibility(View.INVISIBLE);
		if(waitDrawLayout != null) waitDrawLayout.setVisibility(View.INVISIBLE);
		if (selectedBets.size() > 0) {
			submittedBets.clear(); // 重置本局继续投注记录
			submittedBets.addAll(selectedBets);
		}
	}
	
	// 开奖倒计时
	public void showCountdown(int time ) {
		// The time is split into tens and units: for example, 27 shows 2 in waitTimeView1 and 7 in
		// waitTimeView2. A tens digit above 2 keeps the previous image, and a negative time shows
		// only the wait layout.
		if (waitDrawLayout != null) waitDrawLayout.setVisibility(View.VISIBLE);
		if (waitTimeView1 == null || waitTimeView2 == null) return;

		if(time >= 0) {
			switch (time % 10) {
				case 0:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_0);
					break;
				case 1:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_1);
					break;
				case 2:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_2);
					break;
				case 3:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_3);
					break;
				case 4:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_4);
					break;
				case 5:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_5);
					break;
				case 6:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_6);
					break;
				case 7:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_7);
					break;
				case 8:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_8);
					break;
				case 9:
					waitTimeView2.setImageResource(R.drawable.zoadica_wait_start_9);
					break;
			}

			switch (time / 10) {
				case 0:
					waitTimeView1.setImageResource(R.drawable.zoadica_wait_start_0);
					break;
				case 1:
					waitTimeView1.setImageResource(R.drawable.zoadica_wait_start_1);
					break;
				case 2:
					waitTimeView1.setImageResource(R.drawable.zoadica_wait_start_2);
					break;
			}
			waitTimeView1.setVisibility(View.VISIBLE);
			waitTimeView2.setVisibility(View.VISIBLE);
		}
	}
	
	public void refreshBalance() {
        // Requires bindViews to have run; reads the balance from ZalvoTiaApplication.mUserBase.
        moneyText.setText(""+ZalvoTiaApplication.mUserBase.getMoney());
    	coinText.setText(""+ZalvoTiaApplication.mUserBase.getTokencoin());
    }
	
	/**
	 * Returns a^n for n >= 1 by repeated multiplication, and a itself for n <= 1. Callers pass n
	 * from 2 to 5, giving 100 to 100000.
	 */
	private int power(int a, int n) {
		int r = a;
		for(int i = 1; i < n; i++)
		{
			r *= a;
		}
		return r;
	}
}
