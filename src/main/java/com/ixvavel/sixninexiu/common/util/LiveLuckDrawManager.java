/*
 * Drives the lucky-draw panel of a live room, held as a process-wide singleton. init inflates the
 * panel from a ViewStub once, and setupViews wires the barrel choices, the rod ball and the
 * spinning LuckDrawController. init must run before show or hide, which use the stored context and
 * view. When the rod ball reports success, the user's coins are checked, the spin starts and the
 * draw endpoint is called. The reply tells the controller where to stop and what to run when it
 * finishes. Barrel backgrounds are decoded from files in the luck-draw directory and kept in a
 * byte-bounded LRU cache that hide empties.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvotia.luckdraw.LuckDrawController;
import com.zalvotia.luckdraw.LuckDrawMessageScrollView;
import com.zalvotia.luckdraw.LuckDrawRodBallView;
import com.zalvotia.luckdraw.warn.FirstWarnHelper;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class LiveLuckDrawManager implements OnClickListener {

	/**
	 * Cache budget of 1 MiB, counted in bytes by sizeOf below.
	 */
	private static final int CACHE_SIZE = 1024 * 1024;

	private Context context;
	private ViewStub stub;;
	private View luckDrawView;
	private LuckDrawRodBallView rodBall;
	private LuckDrawMessageScrollView messageScroll;
	private LuckDrawController drawController;
	/**
	 * Static singleton; clearInstance drops it, so the next getInstance starts with no inflated
	 * view.
	 */
	private static LiveLuckDrawManager instance;
	private String roomId;
	/**
	 * Set from outside through setCoinCount, and added to the user's token coins when checking
	 * whether a draw is affordable.
	 */
	private long coinCount;
	/**
	 * Selected barrel (0 wood, 1 iron, 2 gold). It chooses the minimum coins and the gid sent with
	 * the draw request. It changes only when a background image loads.
	 */
	private int mPrizeType=0;

	private TextView woodJackpot; //头奖(木桶)
	private TextView ironJackpot; //头奖(铁桶)
	private TextView glodJackpot; //头奖(金桶)

	private View firstShadow;
	private ImageView firstWarn;
	private FirstWarnHelper warnHelper;


	private static final String TAG = "LiveLuckDrawManager";

	/**
	 * Keys are file URI strings, and each entry is sized by its bitmap's bytes. Example: a 200x100
	 * ARGB_8888 bitmap counts 80,000 bytes, so about 13 fit in the 1,048,576-byte budget.
	 */
	private LruCache<String, BitmapDrawable> bitmapCache = new LruCache<String, BitmapDrawable>(CACHE_SIZE) {

		@SuppressLint("NewApi")
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			return sizeOfBitmap(key, value);
		}
		
		@SuppressLint("NewApi")
		protected int sizeOfBitmap(String key,BitmapDrawable value){
			if (value == null) {
				return 0;
			}
			// getByteCount exists from API 12; older devices use rowBytes times height. A drawable
			// without a bitmap counts as 0.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && value.getBitmap()!=null) {
				return value.getBitmap().getByteCount();
			} else if(value.getBitmap()!=null) {
				return value.getBitmap().getRowBytes() * value.getBitmap().getHeight();
			}
			return 0;
		}
	};

	private LiveLuckDrawManager() {

	}

	/**
	 * Lazily creates the single instance, with no locking.
	 */
	public static LiveLuckDrawManager getInstance() {
		if (instance == null) {
			instance = new LiveLuckDrawManager();
		}
		return instance;
	}

	/**
	 * Context, stub and room id are replaced on every call, but the layout is inflated and wired
	 * only on the first call for this instance.
	 */
	public void init(Context mContext, ViewStub mStub, String mRoomId) {
		this.context = mContext;
		this.stub = mStub;
		this.roomId = mRoomId;
		if (luckDrawView == null) {
			stub.setLayoutResource(R.layout.live_room_luckdraw);
			luckDrawView = stub.inflate();
			setupViews();
		}
	}



	public void show() {
		//隐藏关闭按钮
		EventBus.getInstance().post("action_hide_mblive_close_btn", EventBus.DEFAULT_CODE, null);

		// Jackpot labels are refreshed on each show.
		loadJackpotInfo();

		Animation ainmation = AnimationUtils.loadAnimation(context, R.anim.live_hostinfo_show);
		luckDrawView.startAnimation(ainmation);
		luckDrawView.setVisibility(View.VISIBLE);
	}

	public boolean hide() {
		// Acts only when the panel is visible. It restores the close button, resets the spin,
		// clears the messages and frees the cached bitmaps. It returns whether anything was
		// hidden.
		if (luckDrawView != null && luckDrawView.getVisibility() == View.VISIBLE) {

			EventBus.getInstance().post("action_show_mblive_close_btn", EventBus.DEFAULT_CODE, null);

			Animation ainmation = AnimationUtils.loadAnimation(context, R.anim.live_hostinfo_close);
			luckDrawView.startAnimation(ainmation);
			luckDrawView.setVisibility(View.GONE);
			drawController.reset(); // 重置
			messageScroll.clear();
			bitmapCache.evictAll();
			return true;
		}
		return false;
	}

	private void setupViews() {
		// All views are found through the activity rather than luckDrawView, so the inflated
		// layout must already be in the activity's window. The cast requires the context to be an
		// Activity.
		Activity act = (Activity) context;
		View luckdrawliner = act.findViewById(R.id.luckdrawlayout);
		luckdrawliner.setOnClickListener(this);
		act.findViewById(R.id.woodLinearLayout).setOnClickListener(this);
		act.findViewById(R.id.ironLinearLayout).setOnClickListener(this);
		act.findViewById(R.id.glodLinearLayout).setOnClickListener(this);
		FrameLayout frameLayout = (FrameLayout) act.findViewById(R.id.Lottery);
		WindowManager wm = act.getWindowManager();
		//获取屏幕宽度
		int width = wm.getDefaultDisplay().getWidth();
		rodBall = (LuckDrawRodBallView) act.findViewById(R.id.ganggan);
		messageScroll = (LuckDrawMessageScrollView) act.findViewById(R.id.myScrollView);

		woodJackpot = (TextView) act.findViewById(R.id.wood_jackpot);
		ironJackpot = (TextView) act.findViewById(R.id.iron_jackpot);
		glodJackpot = (TextView) act.findViewById(R.id.glod_jackpot);

		File dir = CommonUtils.getLuckDrawDir(context);
		String[] fileNames = dir.list();
		// Every file whose name contains "-0" is loaded as a wood background in turn, so with
		// several matches the last one listed wins.
		if (fileNames.length > 0) { // 如果有图片,默认先显示木桶图片
			for (String fileName : fileNames) {
				if (fileName.contains("-0")) {
					loadPrizeBackground(dir, fileName, 0);
				}
			}
		}
		//对此组件进行测量
		rodBall.measure(0, 0);
		// rodBall.measure(0, 0) above uses unspecified specs, which gives the rod ball a measured
		// height before layout; that height sizes the controller's frame below.
		drawController = new LuckDrawController(act, width);

		rodBall.setSuccessListener(new LuckDrawRodBallView.SuccessListener() {
			@Override
			public boolean isReady() {
				// A new spin is accepted only after the previous one has finished.
				return drawController.isFinished();
			}

			@Override
			public void onSuccess() {
				//滑动球 开始动画
				int minCoinCount;
				//设置最低金额
				if (mPrizeType == 1) {
					minCoinCount = 2500;
				} else if (mPrizeType == 2) {
					minCoinCount = 5000;
				} else {
					minCoinCount = 1000;
				}
				// Example: coinCount 300 plus 800 token coins gives 1100. That covers wood (1000)
				// but not iron (2500) or gold (5000), so with iron selected the pay guide opens
				// instead.
				long allCoin = coinCount + ZalvoTiaApplication.mUserBase.getTokencoin();
				if (allCoin < minCoinCount) {
					PayGuideDialog.show((Activity) context);
				} else {
					// The spin starts before the request is sent; the reply only decides where it
					// stops.
					drawController.setStopRoter(false); // 开始转
					requestDraw();						// 抽奖
				}
			}
		});
		// The controller's frame takes the full screen width and the rod ball's measured height.
		frameLayout.addView(drawController, new FrameLayout.LayoutParams(width, rodBall.getMeasuredHeight()));


		// 增加首次进入提示
		firstShadow = act.findViewById(R.id.first_shadow);
		firstWarn = (ImageView) act.findViewById(R.id.first_warn);
		warnHelper = new FirstWarnHelper(act);
		act.findViewById(R.id.first_warn).setOnClickListener(this);
		// The first-visit overlay shows until first_warn is tapped once; after that the same tap
		// closes the panel.
		if (warnHelper.shouldShowFirstWarn()) {
			firstShadow.setVisibility(View.VISIBLE);
			firstWarn.setImageResource(R.drawable.ld_first_warn_bg);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.first_warn:
			if (warnHelper.shouldShowFirstWarn()) {
				warnHelper.dismissFirstWarn();
				firstShadow.setVisibility(View.GONE);
				firstWarn.setImageDrawable(null);
			} else {
				hide();
			}
			break;
		case R.id.woodLinearLayout:

			// Barrel switches are refused mid-spin. The first listed file whose name contains "-0"
			// becomes the background; with no match the selection stays unchanged.
			if (drawController.isFinished()) {
				File woodDir = CommonUtils.getLuckDrawDir(context);
				String[] woodFileNames = woodDir.list();
				if (woodFileNames.length > 0) {
					for (String fileName : woodFileNames) {
						if (fileName.contains("-0")) {
							loadPrizeBackground(woodDir, fileName, 0);
							return;
						}
					}
				}
			} else {
				CommonUtils.showToast("本次抽奖尚未结束，操作无效");
			}
			break;
		case R.id.ironLinearLayout:

			// Same as the wood case, matching "-1" and selecting type 1.
			if (drawController.isFinished()) {
				File woodDir = CommonUtils.getLuckDrawDir(context);
				String[] woodFileNames = woodDir.list();
				if (woodFileNames.length > 0) {
					for (String fileName : woodFileNames) {
						if (fileName.contains("-1")) {
							loadPrizeBackground(woodDir, fileName, 1);
							return;
						}
					}
				}
			} else {
				CommonUtils.showToast("本次抽奖尚未结束，操作无效");
			}
			break;
		case R.id.glodLinearLayout:
			// Same as the wood case, matching "-2" and selecting type 2.
			if (drawController.isFinished()) {
				File woodDir = CommonUtils.getLuckDrawDir(context);
				String[] woodFileNames = woodDir.list();
				if (woodFileNames.length > 0) {
					for (String fileName : woodFileNames) {
						if (fileName.contains("-2")) {
							loadPrizeBackground(woodDir, fileName, 2);
							return;
						}
					}
				}
			} else {
				CommonUtils.showToast("本次抽奖尚未结束，操作无效");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only clears the static reference; the current object and its views stay usable by anyone
	 * still holding them.
	 */
	public void clearInstance() {
		instance = null;
	}

	/**
	 * Reads the three jackpot names from data, keyed by gift id. A missing key throws inside the
	 * try and is only printed. A failed request leaves the labels as they were.
	 */
	private void loadJackpotInfo() {
		String url = "http://api.live.example/game/dropegg/dropInit";
		NSHttpClient.getInstance().get(url, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				if (s != null) {
					try {
						JSONObject jObj = new JSONObject(s);
						if ("200".equals(jObj.optString("code"))) {
							JSONObject dataObj = jObj.optJSONObject("data");
							JSONObject woodObj = dataObj.optJSONObject("2000022"); // 头奖信息(木桶)
							woodJackpot.setText("头奖：" + woodObj.optString("giftname"));
							JSONObject ironObj = dataObj.optJSONObject("2000023"); // 头奖信息(铁桶)
							ironJackpot.setText("头奖：" + ironObj.optString("giftname"));
							JSONObject glodObj = dataObj.optJSONObject("2000024"); // 头奖信息(金桶)
							glodJackpot.setText("头奖：" + glodObj.optString("giftname"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

			}
		});
	}


	private void requestDraw() {
		if (ZalvoTiaApplication.mUserBase == null) return;

		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// gid follows mPrizeType, with any value other than 0 or 1 treated as gold; rid is the
		// room id as text.
		params.put("gid", mPrizeType == 0 ? "2000022" : mPrizeType == 1 ? "2000023"
				: "2000024");  //礼物ID     2000023 铁桶	2000022木桶	2000024 金桶
		params.put("rid", roomId + "");
		String url = "http://api.live.example/game/dropegg/dropEgg";
		httpClient.get(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				if (s != null) {
					try {
						JSONObject jObj = new JSONObject(s);
						if ("200".equals(jObj.optString("code"))) {
							// Code 200 with data as an object is a real result. Code 200 with
							// non-object data stops the spin at position 1, then opens the pay
							// guide or shows the retry toast.
							JSONObject dataObj = jObj.optJSONObject("data");
							if(dataObj==null){
								if(jObj.optInt("data")==4710){ // 4710 时弹出充值引导
									drawController.setStopPlace(1);
									drawController.setFinishListener(new LuckDrawController.FinishListener() {
										@Override
										public void onFinish() {
											PayGuideDialog.show((Activity)context);
										}
									});
								}else {
									drawController.setStopPlace(1);
									drawController.setFinishListener(new LuckDrawController.FinishListener() {
										@Override
										public void onFinish() {
											CommonUtils.showToast("抱歉，由于转盘人数过多，本次转盘失败！请您重试！");
										}
									});
								}
								return;
							}
							// idx goes straight to the controller as the stop position; the server
							// message is appended to the scroll view only once the spin finishes.
							int stopPlace = dataObj.optInt("idx"); // 第几个停止
							drawController.setStopPlace(stopPlace);
							final String message = jObj.optString("message");
							drawController.setFinishListener(new LuckDrawController.FinishListener() {
								@Override
								public void onFinish() {
									messageScroll.addMessage(message);
								}
							});
						} else {
							// Non-200 codes and parse errors end the spin the same way a network
							// failure does.
							stopDrawWithRetry();
						}
					} catch (Exception e) {
						e.printStackTrace();
						stopDrawWithRetry();
					}
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
				drawController.setStopPlace(1);
				drawController.setFinishListener(new LuckDrawController.FinishListener() {
					@Override
					public void onFinish() {
						CommonUtils.showToast("抱歉，由于转盘人数过多，本次转盘失败！请您重试！");
					}
				});
			}
		});
	}

	/**
	 * Lands the spin on position 1 and shows the retry toast once it finishes.
	 */
	private void stopDrawWithRetry() {
		drawController.setStopPlace(1);
		drawController.setFinishListener(new LuckDrawController.FinishListener() {
			@Override
			public void onFinish() {
				CommonUtils.showToast("抱歉，由于转盘人数过多，本次转盘失败！请您重试！");
			}
		});
	}

	public void setCoinCount(long count) {
		this.coinCount = count;
	}

	private void loadPrizeBackground(File dir, String fileName, int type) {
		File bgFile = new File(dir, fileName);
		Uri bgUri = Uri.fromFile(bgFile);
		// A cached drawable is reused unless its bitmap is null; otherwise the file is decoded and
		// cached under its URI.
		BitmapDrawable bg = bitmapCache.get(bgUri.toString());
		if (bg == null || (bg != null && bg.getBitmap() == null)) {
			Bitmap bitmap = BitmapFactory.decodeFile(bgUri.getPath());
			// An undecodable file is deleted, and the barrel selection is left unchanged.
			if (bitmap == null) {
				bgFile.delete();
				return;
			}
			bg = new BitmapDrawable(bitmap);
			bitmapCache.put(bgUri.toString(), bg);
		}
		// The type is committed only after an image is available, so the chosen type follows the
		// background that is shown.
		mPrizeType = type;
		rodBall.setBackgroundDrawable(bg);
	}

}
