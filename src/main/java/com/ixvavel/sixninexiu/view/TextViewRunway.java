/*
 * Scrolls a horizontal strip of message TextViews across the view like a marquee, built from two
 * index-aligned lists of texts and ChatMessages. addMessage or addLimitedMessage appends an entry,
 * setStringList builds one TextView per entry, and refreshRunway puts a blank spacer one container
 * wide in front of them inside the single LinearLayout child, then starts scrolling. A
 * WeakMessageHandler drives the motion: message 0 advances the scroll every 30 ms until the whole
 * strip has passed, then reset empties everything and the DismissListener fires. Clicking a text
 * opens the room named by its ChatMessage through LiveRoomHost.
 */
package com.ixvavel.sixninexiu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.WeakMessageHandler;

import java.util.ArrayList;
import java.util.List;

public class TextViewRunway extends HorizontalScrollView implements WeakMessageHandler.MessageListener
{
	private static final String TAG = "TextViewRunway";
	private WeakMessageHandler scrollHandler = null;
	private LiveRoomHost baseInterface = null;
	private LinearLayout runwayLayout;
	private LinearLayout contentLayout;
	/**
	 * Scroll position of runwayLayout in pixels; each tick adds 3, and every clear sets it back to
	 * 0.
	 */
	private int scrollOffset = 0;
	private int screenWidth;
	/**
	 * Picks an extra handler message for startScrolling to send: 1 drops the oldest entry and 3
	 * clears the strip. Other values send nothing extra.
	 */
	private int type = 0;
	/**
	 * When false, the 30 ms tick is not re-posted, so scrolling stops after the current step.
	 */
	private boolean scrollable = true;
	private List<TextView> textViews;
	private List<CharSequence> texts = new ArrayList<CharSequence>();
	/**
	 * Kept index-aligned with texts: every add and remove touches both lists at the same index,
	 * and setStringList reads chatMessages.get(i) for texts.get(i).
	 */
	private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
	private DismissListener dismissListener;
	/**
	 * Width of the leading spacer, so the texts start one container width to the right and scroll
	 * in from off-screen.
	 */
	private int containerWidth;

	public TextViewRunway(Context context)
	{
		super(context);
		// getScreenWidth casts the context, so this view must be created with an Activity context
		// or construction throws ClassCastException.
		screenWidth = getScreenWidth((Activity) getContext());
	}

	public TextViewRunway(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		screenWidth = getScreenWidth((Activity) getContext());

	}

	public TextViewRunway(Context context, AttributeSet attributeSet, int defStyle)
	{
		super(context, attributeSet, defStyle);
		screenWidth = getScreenWidth((Activity) getContext());
	}

	@Override
	public void onMessage(Message message)
	{
		switch (message.what)
		{
		// Example: containerWidth 1080 and texts totalling 600 px give a runway 1680 wide. At 3 px
		// per 30 ms tick, the offset passes 1680 after 561 ticks, about 16.8 s, and the strip
		// dismisses.
		case 0:
			runwayLayout.scrollTo(scrollOffset, 0);
			int w = runwayLayout.getWidth();
			scrollOffset += 3;
			if (scrollOffset > w)
			{
				reset();
				if (dismissListener != null)
				{
					dismissListener.onDismiss();
				}
				return;
			}
			if (scrollable)
			{
				// Clearing any pending tick first keeps one scroll loop running, even though each
				// refreshRunway posts message 0 again.
				scrollHandler.removeMessages(0);
				scrollHandler.sendEmptyMessageDelayed(0, 30);
			}
			break;

		case 1:
			if (texts == null || texts.size() <= 0)
				return;
			// Taking off the width of the first TextView keeps the remaining texts where they were
			// on screen once the rebuild shifts them left by that width.
			scrollOffset -= textViews.get(0).getWidth();

			// type stays 1, so each rebuild queues another removal until one entry is left, and
			// then the strip resets and dismisses.
			if (1 == texts.size())
			{
				reset();
				if (dismissListener != null)
				{
					dismissListener.onDismiss();
				}
				return;
			}
			texts.remove(0);
			chatMessages.remove(0);
			setStringList(texts);
			refreshRunway();
			break;

		// Unlike reset, this leaves scrollable unchanged and only hides the old TextViews, keeping
		// them in the textViews list.
		case 3:
			scrollOffset = 0;
			type = 0;
			if (texts != null)
				texts.clear();
			if (chatMessages != null)
				chatMessages.clear();
			if (textViews != null)
			{
				for (int j = 0; j < textViews.size(); j++)
				{
					textViews.get(j).setVisibility(View.GONE);
				}
			}
			if (runwayLayout != null)
			{
				runwayLayout.removeAllViews();
				runwayLayout.scrollTo(scrollOffset, 0);
			}
			break;

		}
	}

	public void setIsScrollable(boolean b)
	{
		scrollable = b;
	}

	public void refreshRunway()
	{
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Requires the first and only child of this HorizontalScrollView to be a LinearLayout; all
		// runway content is rebuilt inside it on every call.
		runwayLayout = (LinearLayout) this.getChildAt(0);
		runwayLayout.removeAllViews();
		runwayLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The width is measured again while it is unset or still the screen-width fallback. Once a
		// real measured width is stored, it is kept.
		if (this.containerWidth == 0 || this.containerWidth == screenWidth)
		{
			containerWidth = getMeasuredWidth();
			if (containerWidth == 0)
				containerWidth = screenWidth;
		}
		// This empty spacer is the first child, so at scroll offset 0 the texts sit just past the
		// right edge.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(containerWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setLayoutParams(lp);
		runwayLayout.addView(contentLayout);
		if (textViews != null)
		{
			for (int i = 0; i < textViews.size(); i++)
			{
				runwayLayout.addView(textViews.get(i));
			}
		}
		this.setIsScrollable(true);
		this.startScrolling();
	}

	public int getType()
	{
		return type;
	}

	public void setType(int paramInt)
	{
		type = paramInt;
	}

	/**
	 * Stops scheduling further ticks and empties all three lists and the layout. It is used when
	 * the strip has fully scrolled away.
	 */
	private void reset()
	{
		this.setIsScrollable(false);
		scrollOffset = 0;
		type = 0;
		if (texts != null)
			texts.clear();
		if (chatMessages != null)
			this.chatMessages.clear();
		if (textViews != null)
			this.textViews.clear();
		if (runwayLayout != null)
		{
			runwayLayout.removeAllViews();
			runwayLayout.scrollTo(scrollOffset, 0);
		}

	}

	public void addMessage(CharSequence str, ChatMessage msg)
	{
		if (texts == null)
			return;
		// Keeps at most five entries. With five queued, the oldest is dropped before the new one
		// is added, so the count stays 5.
		if (texts.size() >= 5)
		{
			texts.remove(0);
			chatMessages.remove(0);
		}
		texts.add(str);
		chatMessages.add(msg);
		setStringList(texts);
		refreshRunway();
	}

	/**
	 * 添加一条消息，最多保留3条
	 */
	public void addLimitedMessage(CharSequence str, ChatMessage msg)
	{
		if (texts == null)
			return;
		// Same as addMessage but capped at three. Example: with 3 present, the oldest is removed
		// and the count returns to 3 after the add.
		if (texts.size() >= 3)
		{
			texts.remove(0);
			chatMessages.remove(0);
		}
		texts.add(str);
		chatMessages.add(msg);
		setStringList(texts);
		refreshRunway();
	}

	/**
	 * The handler is created lazily on first use. Message 0 starts or restarts the tick, and type
	 * may queue message 1 or 3 right after it.
	 */
	private void startScrolling()
	{
		if (scrollHandler == null)
		{
			scrollHandler = new WeakMessageHandler(this);
		}
		scrollHandler.sendEmptyMessage(0);

		switch (type)
		{
		case 1:
			scrollHandler.sendEmptyMessage(1);
			return;

		case 3:
			scrollHandler.sendEmptyMessage(3);
			return;
		}
	}

	/**
	 * strs must be the texts list, or any list no longer than chatMessages, because each index
	 * also reads chatMessages. The old TextViews are replaced, not reused.
	 */
	public void setStringList(List<CharSequence> strs)
	{
		List<TextView> list = new ArrayList<TextView>();

		for (int i = 0; i < strs.size(); i++)
		{
			TextView textView = new TextView(getContext());
			ChatMessage cm = chatMessages.get(i);
			textView.append(strs.get(i));

			textView.setGravity(Gravity.CENTER);
			// The 60 px right padding is the gap between neighbouring messages.
			textView.setPadding(0, 0, 60, 0);
			textView.setSingleLine();
			textView.setTextColor(this.getResources().getColor(R.color.white));
			textView.setOnClickListener(new RunwayClickListener(cm.getRid(), cm.getDstusername(), cm.getRoomType()));
			list.add(textView);
		}
		textViews = list;
	}

	/**
	 * Returns the full display width in pixels and serves as the fallback when the view has not
	 * been measured yet.
	 */
	public static int getScreenWidth(Activity activity)
	{
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}

	public interface DismissListener
	{

		/**
		 * 所有滚动完成后触发此事件
		 */
		void onDismiss();
	}

	public void setDismissListenner(DismissListener listenner)
	{
		this.dismissListener = listenner;
	}

	public void setBaseInterface(LiveRoomHost baseInterface)
	{
		this.baseInterface = baseInterface;
	}

	/**
	 * Captures the room fields of one ChatMessage when the TextView is built, so a click still
	 * uses them after the lists change.
	 */
	private class RunwayClickListener implements View.OnClickListener
	{
		private String rid;
		private String dstUsername;
		private int roomType;

		public RunwayClickListener(String rid, String dstUsername, int roomType)
		{
			this.rid = rid;
			this.dstUsername = dstUsername;
			this.roomType = roomType;

			// The rids "99001" and "99002" override the message's room type with 2 and 22, which
			// send the click down the login-and-entry-check branches.
			if ("99001".equals(rid))
			{
				this.roomType = 2;
			}
			else if ("99002".equals(rid))
			{
				this.roomType = 22;
			}
		}

		@Override
		public void onClick(View v)
		{
			// Without a LiveRoomHost set through setBaseInterface, clicks do nothing.
			if (baseInterface != null)
			{
				if (roomType == 2)
				{
					// Types 2 and 22 need a logged-in user, or else a login dialog is shown. They
					// also need checkGameRoomEntry to pass before the panel closes.
					if (ZalvoTiaApplication.mUserBase == null)
					{
						CommonUtils.showLoginDialog((Activity) v.getContext(), getResources().getString(R.string.live_login_game));
						return;
					}
					if (!CommonUtils.checkGameRoomEntry(v.getContext()))
					{
						return;
					}
					baseInterface.closePanel();
				}
				else if (roomType == 22)
				{
					if (ZalvoTiaApplication.mUserBase == null)
					{
						CommonUtils.showLoginDialog((Activity) v.getContext(), getResources().getString(R.string.live_login_game));
						return;
					}
					if (!CommonUtils.checkGameRoomEntry(v.getContext()))
					{
						return;
					}
					baseInterface.closePanel();
				}
				else
				{
					// Any other type opens a live room, but only for a non-empty rid other than
					// "0".
					if (!TextUtils.isEmpty(rid))
					{
						if ("0".equals(rid))
						{
							return;
						}
						baseInterface.closePanel();
						CommonUtils.startLiveRoom(v.getContext(), roomType, rid, 1, "");
					}
				}
			}
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
	}

	/**
	 * EXACTLY and AT_MOST both return the spec size and UNSPECIFIED gives 0, so the view fills
	 * whatever space it is offered.
	 */
	public int measureSize(int measureSpec)
	{
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY)
		{
			result = specSize;
		}
		else if (specMode == MeasureSpec.AT_MOST)
		{
			result = specSize;
		}
		return result;
	}

	/**
	 * Drops every pending handler message, which freezes the scroll. Content and lists are left as
	 * they are.
	 */
	public void stop()
	{
		if (scrollHandler != null)
			scrollHandler.removeCallbacksAndMessages(null);
	}
}
