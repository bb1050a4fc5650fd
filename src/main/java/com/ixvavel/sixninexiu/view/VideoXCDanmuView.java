/*
 * Shows danmu comments as TextViews that fly across the view on one of four tracks. sendDanmu only
 * works while running, after show; it inflates and adds a view stored under the item's key. After
 * 150 ms the Handler moves that view across the screen width plus its own width, with a duration
 * picked at random, and removes it when the move ends. onLayout parks each new child just past the
 * starting edge, so every move begins off-screen. show and hide fade the whole view, and clear
 * removes every comment and cancels pending starts.
 */
package com.ixvavel.sixninexiu.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.DanmuItem;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.util.TextFormatter;

import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

public class VideoXCDanmuView extends RelativeLayout
{

	private Context context;
	/**
	 * Maps each DanmuItem key to its view so the delayed Handler message can find the view; clear
	 * empties it.
	 */
	private WeakHashMap<String, View> danmuViews;
	private Random random;
	private TextFormatter textFilter;
	private boolean running = false;
	private int trackSpacingDp = 30;

	// 弹道总条数
	private int trackCount = 4;
	/**
	 * 滚动时间，可以随机滚动的时间 毫秒
	 */
	private int[] durations = { 5000, 12000, 8000, 8000 };
	/** 屏幕宽度 **/
	private int screenWidth;
	/** 控制弹幕显示的数量 **/
	private int displayCount;
	/**
	 * Track of the previous comment, used so two comments in a row never share a track.
	 */
	int lastTrack = 0;

	/** 延迟多少毫秒 **/
	private int delayMillis = 150;
	/** 各个弹幕之间的距离 **/
	private int[] trackOffsets = { 150, 140, 160, 150 };
	private int spacing;

	/** 弹幕方向,弹幕初始位置 **/
	private XCDirection direction = XCDirection.FROM_RIGHT_TO_LEFT;

	/**
	 * Receives the delayed message from sendDanmu, whose obj is the comment key, and starts that
	 * comment's flight. Below API 12 it does nothing, and the comment stays parked off-screen.
	 */
	private Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		@Override
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
				return;
			final String key = (String) msg.obj;
			ViewPropertyAnimator anim;
			if (direction == XCDirection.FROM_RIGHT_TO_LEFT)
			{
				// Example: screenWidth 1080 and a 200 px view parked at x 1080 move by -1280,
				// ending at x -200, fully past the left edge.
				anim = danmuViews.get(key).animate()
						.translationXBy(-(screenWidth + danmuViews.get(key).getWidth()));
			}
			else
			// 移动的距离
			{
				anim = danmuViews.get(key).animate().translationXBy(screenWidth + danmuViews.get(key).getWidth());
			}
			// nextInt(100) % 4 gives each index 25 of 100 values. Two of the four entries are
			// 8000, so half of all comments take 8 s, and the rest take 5 s or 12 s.
			int new_val = new Random(System.currentTimeMillis()).nextInt(100) % (durations.length);
			anim.setDuration(durations[new_val]).setInterpolator(new LinearInterpolator())
					.setListener(new Animator.AnimatorListener()
					{

						@Override
						public void onAnimationStart(Animator arg0)
						{

						}

						@Override
						public void onAnimationRepeat(Animator arg0)
						{

						}

						@Override
						public void onAnimationEnd(Animator arg0)
						{
							// Removes the view from the layout and from the map once its flight
							// ends.
							removeView(danmuViews.get(key));
							danmuViews.remove(key);

						}

						@Override
						public void onAnimationCancel(Animator arg0)
						{

						}
					});
			anim.start();
		}
	};
	boolean enabled = true;

	public enum XCAction
	{
		SHOW, HIDE
	};

	public enum XCDirection
	{
		FROM_RIGHT_TO_LEFT, FORM_LEFT_TO_RIGHT;
	}

	public VideoXCDanmuView(Context context)
	{
		this(context, null);
	}

	public VideoXCDanmuView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public VideoXCDanmuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public boolean isRunning()
	{
		return running;
	}

	/**
	 * 初始化一些参数
	 */
	private void init()
	{
		this.screenWidth = getScreenWidth();
		this.random = new Random();
		this.danmuViews = new WeakHashMap<String, View>();
		this.displayCount = UserConfig.getInstance().getDanmuCount();
		this.textFilter = TextFormatter.getInstance();
	}

	/**
	 * 指定飞行方向
	 * 
	 * @param direction
	 */
	public void setDirection(XCDirection direction)
	{
		this.direction = direction;
	}

	public void addDanmu(DanmuItem danmuItem)
	{
		final View view = View.inflate(context, R.layout.video_item_danmu, null);
		TextView tv_send_content = (TextView) view.findViewById(R.id.tv_send_content);
		// Every random value here is nextInt(100) % 4, which falls between 0 and 3, one per track.
		int originalTrack = random.nextInt(100) % (trackCount);
		tv_send_content.setText(textFilter.format(danmuItem.postContent));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int track = random.nextInt(100) % (trackCount);
		// 避免相邻两条在同一个赛道上
		while (track == lastTrack)
		{
			track = random.nextInt(100) % (trackCount);
		}
		int topMargin = random.nextInt(100) % (trackCount);
		// topMargin is the chosen spacing times the track number. Example: spacing index 1 (140)
		// on track 2 gives 280 px, and track 0 always sits at 0.
		params.topMargin = trackOffsets[topMargin % 5] * (track);
		this.lastTrack = track;
		view.setLayoutParams(params);
		addView(view);
		danmuViews.put(danmuItem.key, view);
	}

	public void show()
	{
		animateVisibility(XCAction.SHOW);
		running = true;
	}

	public void sendDanmu(DanmuItem danmuItem)
	{
		if (running)
		{
			addDanmu(danmuItem);
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = danmuItem.key;
			// 延时移动
			handler.sendMessageDelayed(msg, delayMillis);
			running = true;
		}
	}

	public void hide()
	{
		animateVisibility(XCAction.HIDE);
		running = false;
	}

	@SuppressLint("NewApi")
	public void clear()
	{
		// Hides the view at once, without the fade that hide uses. show must be called again
		// before sendDanmu adds anything.
		setVisibility(View.GONE);
		// 获取所有独立的对象
		Set<String> keySet = danmuViews.keySet();
		if (keySet != null && keySet.size() > 0)
		{
			View view;
			// Copies the keys to an array first, so removing entries from the map cannot disturb
			// the loop.
			for (String key : keySet.toArray(new String[0]))
			{
				view = danmuViews.get(key);
				if (view != null)
				{
					view.clearAnimation();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
						view.animate().cancel();
					removeView(view);
				}
			}
			danmuViews.clear();
		}
		// Queued starts are dropped; their views were removed above.
		handler.removeCallbacksAndMessages(null);
		running = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		int count = getChildCount();
		View view;
		for (int i = 0; i < count; i++)
		{
			view = getChildAt(i);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			// New params have leftMargin 0, so every comment is laid out just off-screen.
			// Left-to-right flight parks it before the left edge and right-to-left flight parks it
			// past screenWidth.
			if (params.leftMargin <= 0)
			{
				if (direction == XCDirection.FORM_LEFT_TO_RIGHT)
				{
					// 跑到左边不可见的地方去，也就是跑到屏幕外面了
					view.layout(-view.getMeasuredWidth(), params.topMargin, 0, params.topMargin
							+ view.getMeasuredHeight());
				}
				else
				{// 跑到右边看不见的地方去了，也就是跑到屏幕外面了
					view.layout(screenWidth, params.topMargin, screenWidth + view.getMeasuredWidth(), params.topMargin
							+ view.getMeasuredHeight());
				}
			}
		}
	}

	/**
	 * 开始执行动画
	 * 
	 * @param action
	 */
	private void animateVisibility(final XCAction action)
	{
		// Showing sets VISIBLE before a 1000 ms fade-in. Hiding fades out over 400 ms and sets
		// GONE only when that fade ends.
		AlphaAnimation anim;
		long duration;
		if (action == XCAction.HIDE)
		{
			anim = new AlphaAnimation(1.0f, 0.0f);
			duration = 400L;
		}
		else
		{
			anim = new AlphaAnimation(0.0f, 1.0f);
			duration = 1000L;
			setVisibility(View.VISIBLE);
		}

		anim.setDuration(duration);
		startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener()
		{

			public void onAnimationEnd(Animation animation)
			{
				int visibility = VISIBLE;
				if (action == XCAction.HIDE)
				{
					visibility = View.GONE;
				}
				setVisibility(visibility);
			}

			public void onAnimationRepeat(Animation animation)
			{

			}

			public void onAnimationStart(Animation animation)
			{

			}
		});
	}

	@SuppressWarnings("deprecation")
	private int getScreenWidth()
	{
		// Display width in pixels, read once in init; both the parking position and the travel
		// distance use it.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
}
