/*
 * Builds a two-line text header in code, installs it through setHeaderView, and rewrites its text
 * from the two callbacks the base layout makes: onPtrStatusChanged on each status transition and
 * onPtrPositionChanged on each offset change. While in PREPARE the title switches between the pull
 * and release prompts depending on whether the offset has reached getOffsetToRefresh. The
 * last-update line appears only after a refresh has completed, because the time is recorded on
 * COMPLETE and displayed at the next PREPARE.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * {@link PtrFrameLayout} with the classic header: a line saying what a release will do
 * (pull / release / refreshing / done) and the time of the last refresh.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

	private LinearLayout mHeader;
	private TextView mTitle;
	private TextView mLastUpdate;
	/**
	 * -1 means no refresh has completed yet; showLastUpdate hides the line for any value of 0 or
	 * less.
	 */
	private long mLastUpdateTime = -1;

	public PtrClassicFrameLayout(Context context) {
		this(context, null);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The header is added during construction, before inflation adds the XML children, so it
		// becomes child 0 and the content is inflated after it.
		initHeader(context);
	}

	private void initHeader(Context context) {
		// 12dp converted to pixels for the screen density, used as top and bottom padding of the
		// header.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, pad, 0, pad);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTitle.setTextColor(Color.DKGRAY);
		mTitle.setGravity(Gravity.CENTER);
		mLastUpdate = new TextView(context);
		mLastUpdate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mLastUpdate.setTextColor(Color.GRAY);
		mLastUpdate.setGravity(Gravity.CENTER);
		// Stays hidden until the first PREPARE after a completed refresh, so a header that never
		// refreshed shows only the title.
		mLastUpdate.setVisibility(GONE);
		mHeader.addView(mTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mHeader.addView(mLastUpdate, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mTitle.setText("下拉刷新");
		setHeaderView(mHeader);
	}

	public TextView getHeaderTitle() {
		return mTitle;
	}

	@Override
	protected void onPtrStatusChanged(byte oldStatus, byte newStatus) {
		switch (newStatus) {
			case PTR_STATUS_INIT:
				mTitle.setText("下拉刷新");
				break;
			case PTR_STATUS_PREPARE:
				mTitle.setText("下拉刷新");
				// Each new pull refreshes the last-update text, so it shows the time of the
				// previous completed refresh.
				showLastUpdate();
				break;
			case PTR_STATUS_LOADING:
				mTitle.setText("正在刷新...");
				break;
			case PTR_STATUS_COMPLETE:
				mTitle.setText("刷新完成");
				// Only recorded here; the time becomes visible at the next PREPARE, not during
				// this close.
				mLastUpdateTime = System.currentTimeMillis();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPtrPositionChanged(int offset, int offsetToRefresh, byte status) {
		// Position decides the text only in PREPARE; during LOADING or COMPLETE the status text
		// stays while the header moves. Example: header 100px with ratio 1.2 gives offsetToRefresh
		// 120, so offset 119 shows the pull prompt and 120 shows the release prompt.
		if (status == PTR_STATUS_PREPARE) {
			mTitle.setText(offset >= offsetToRefresh ? "释放立即刷新" : "下拉刷新");
		}
	}

	private void showLastUpdate() {
		if (mLastUpdateTime <= 0) {
			mLastUpdate.setVisibility(GONE);
			return;
		}
		// Month-day and hour:minute, formatted with a fixed Chinese locale.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		mLastUpdate.setText("上次更新: " + format.format(new Date(mLastUpdateTime)));
		mLastUpdate.setVisibility(VISIBLE);
	}
}
