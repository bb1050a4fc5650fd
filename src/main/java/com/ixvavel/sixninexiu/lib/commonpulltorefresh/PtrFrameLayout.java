/*
 * Touches are handled in dispatchTouchEvent before the children see them. Once a downward drag
 * passes the touch slop and the handler allows it, the content gets one ACTION_CANCEL, and header
 * and content move together through setOffset; on release, onRelease either starts the refresh and
 * animates to header height or animates back to zero. Status runs INIT, PREPARE, LOADING,
 * COMPLETE, then INIT again, always through changeStatus, which calls onPtrStatusChanged; every
 * offset change calls onPtrPositionChanged. For load-more, findScrollTarget locates the scrollable
 * view, whose scroll listener calls tryAutoLoadMore, while a ListView footer tap calls loadMore
 * directly. setupLoadMore is re-run on inflate, on each layout and on each ACTION_DOWN.
 */
package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * Pull-to-refresh layout with load-more (the app's copy of CommonPullToRefresh). Its one content
 * child (a list, a grid, a RecyclerView, a ScrollView or a layout holding one) is pulled down past
 * the header; on release past the refresh line, or on {@link #autoRefresh()}, the
 * {@link PtrHandler} is told to refresh, and the header stays until {@link #refreshComplete()}.
 * With load-more enabled, reaching the end of the list (or tapping its footer) asks the
 * {@link LoadMoreHandler} for the next page until {@link #loadMoreComplete(boolean)}.
 */
public class PtrFrameLayout extends FrameLayout {

	/** Asked for the next page when the end of the list is reached. */
	public interface LoadMoreHandler {
		void loadMore();
	}

	public static final byte PTR_STATUS_INIT = 1;
	public static final byte PTR_STATUS_PREPARE = 2;
	public static final byte PTR_STATUS_LOADING = 3;
	public static final byte PTR_STATUS_COMPLETE = 4;

	/**
	 * Finger movement is divided by this, so a 17px drag moves the header 10px.
	 */
	private static final float RESISTANCE = 1.7f;
	private static final int DURATION_TO_HEADER = 200;
	private static final int DURATION_TO_CLOSE = 300;

	private View mHeaderView;
	private View mContent;
	private int mHeaderHeight;
	/**
	 * How far header and content are pushed down, in pixels; setOffset keeps it at 0 or more.
	 */
	private int mOffset;
	private byte mStatus = PTR_STATUS_INIT;
	private PtrHandler mPtrHandler;
	private float mRatioOfHeaderHeightToRefresh = 1.2f;
	/**
	 * Set by autoRefresh when the header has no height yet; onLayout opens the header once it has
	 * been measured.
	 */
	private boolean mShowHeaderWhenMeasured;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	/**
	 * Ensures the content is sent ACTION_CANCEL only once per drag.
	 */
	private boolean mHasSentCancel;
	/**
	 * The running offset animation, or null when none is running; used to cancel it and to tell a
	 * stale end callback from the current one.
	 */
	private ValueAnimator mAnimator;

	private boolean mLoadMoreEnable;
	private boolean mAutoLoadMore = true;
	private boolean mHasMore = true;
	private boolean mLoadingMore;
	private LoadMoreHandler mLoadMoreHandler;
	/**
	 * The scrollable view found last; compared in setupScrollTarget so its scroll listener is
	 * registered only once.
	 */
	private View mScrollTarget;
	private FrameLayout mFooter;
	private TextView mFooterText;
	/**
	 * The ListView that already holds the footer, so the footer is added once and footerCount
	 * knows which list carries it.
	 */
	private ListView mFooterList;
	/**
	 * Set once the list leaves idle; lets onScroll trigger loading while the first item is still
	 * visible.
	 */
	private boolean mUserScrolled;
	private AbsListView.OnScrollListener mOnScrollXYListener;
	/**
	 * The scroll listener the list had before ours was installed; every event is forwarded to it
	 * first.
	 */
	private AbsListView.OnScrollListener mOuterListListener;
	private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Minimum movement before a gesture counts as a drag, scaled for the device.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	// ---------------------------------------------------------------- children

	public void setHeaderView(View header) {
		// Removed only while it is still a child here, so a header that has moved to another
		// parent is left alone.
		if (mHeaderView != null && mHeaderView.getParent() == this) {
			removeView(mHeaderView);
		}
		// Assigned before addView so onViewAdded recognises the header and does not take it as
		// content.
		mHeaderView = header;
		if (header.getLayoutParams() == null) {
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Index 0 makes the FrameLayout draw the header first, beneath the content.
		addView(header, 0);
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public View getContentView() {
		if (mContent == null) {
			// Lazily picks the last child that is not the header; with the header at index 0, this
			// is the content child.
			for (int i = getChildCount() - 1; i >= 0; i--) {
				View child = getChildAt(i);
				if (child != mHeaderView) {
					mContent = child;
					break;
				}
			}
		}
		return mContent;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Cleared and looked up again so the content is chosen from the final, fully inflated
		// child list.
		mContent = null;
		getContentView();
		if (mLoadMoreEnable) {
			setupLoadMore();
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		// Any later non-header child replaces the content.
		if (child != mHeaderView && child != mFooter) {
			mContent = child;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mHeaderView != null) {
			// Header height is re-read on every layout; it feeds getOffsetToRefresh and the
			// resting position while LOADING.
			mHeaderHeight = mHeaderView.getMeasuredHeight();
			// The header sits just above the content. At offset 0 its bottom is at the top
			// padding, so it is hidden. Example: height 100, padding 0 and offset 40 place it from
			// -60 to 40.
			int headerTop = getPaddingTop() + mOffset - mHeaderHeight;
			mHeaderView.layout(mHeaderView.getLeft(), headerTop, mHeaderView.getRight(), headerTop + mHeaderHeight);
		}
		View content = getContentView();
		if (content != null && mOffset != 0) {
			// super.onLayout has put the content back at its unshifted place, so the current
			// offset is reapplied; otherwise a relayout mid-pull would snap the content up under
			// the header.
			content.offsetTopAndBottom(mOffset);
		}
		if (mShowHeaderWhenMeasured && mHeaderHeight > 0) {
			mShowHeaderWhenMeasured = false;
			if (mStatus == PTR_STATUS_LOADING && mOffset < mHeaderHeight) {
				// Posted rather than animated inside layout. LOADING is checked again because
				// refreshComplete may run before the post.
				post(new Runnable() {
					@Override
					public void run() {
						if (mStatus == PTR_STATUS_LOADING) {
							animateTo(mHeaderHeight, DURATION_TO_HEADER, null);
						}
					}
				});
			}
		}
		if (mLoadMoreEnable) {
			// Re-run on every layout so a content view or adapter set after inflation gets its
			// listener and footer.
			setupLoadMore();
		}
	}

	// ---------------------------------------------------------------- refresh

	public void setPtrHandler(PtrHandler handler) {
		mPtrHandler = handler;
	}

	public void setRatioOfHeaderHeightToRefresh(float ratio) {
		mRatioOfHeaderHeightToRefresh = ratio;
	}

	public float getRatioOfHeaderHeightToRefresh() {
		return mRatioOfHeaderHeightToRefresh;
	}

	public int getHeaderHeight() {
		return mHeaderHeight;
	}

	/** The pull distance past which a release starts the refresh. */
	public int getOffsetToRefresh() {
		// Example: header 100px and ratio 1.2 give 120px. The minimum of 1 keeps an unmeasured
		// header (height 0) from making offset 0 count as past the line.
		return Math.max(1, (int) (mHeaderHeight * mRatioOfHeaderHeightToRefresh));
	}

	public int getCurrentOffset() {
		return mOffset;
	}

	public byte getStatus() {
		return mStatus;
	}

	public boolean isRefreshing() {
		return mStatus == PTR_STATUS_LOADING;
	}

	/** Shows the header and starts a refresh as if the user had pulled. */
	public void autoRefresh() {
		// A COMPLETE header that is still closing is cut short and reset, so a new refresh can
		// start at once; cancelAnimation drops the close animation's listener, so its end runnable
		// does not run.
		if (mStatus == PTR_STATUS_COMPLETE) {
			cancelAnimation();
			changeStatus(PTR_STATUS_INIT);
		}
		// PREPARE or LOADING means a pull or refresh is already under way, so nothing is started.
		if (mStatus != PTR_STATUS_INIT) {
			return;
		}
		// Passes through PREPARE so the header callbacks see the same transitions as for a manual
		// pull.
		changeStatus(PTR_STATUS_PREPARE);
		startRefresh();
		if (mHeaderHeight > 0) {
			animateTo(mHeaderHeight, DURATION_TO_HEADER, null);
		} else {
			mShowHeaderWhenMeasured = true;
		}
	}

	/** Ends the refresh: the header shows it is done and goes back up. No-op when not refreshing. */
	public void refreshComplete() {
		if (mStatus != PTR_STATUS_LOADING) {
			return;
		}
		// Cancels a pending open from autoRefresh, so a refresh finished before the first layout
		// does not open the header afterwards.
		mShowHeaderWhenMeasured = false;
		changeStatus(PTR_STATUS_COMPLETE);
		if (mDragging) {
			// the finger is still down: the release takes the header back
			return;
		}
		animateTo(0, DURATION_TO_CLOSE, new Runnable() {
			@Override
			public void run() {
				// A new refresh may have started during the close animation; in that case the
				// status is left alone.
				if (mStatus == PTR_STATUS_COMPLETE) {
					changeStatus(PTR_STATUS_INIT);
				}
			}
		});
	}

	private void startRefresh() {
		// Status is already LOADING when onRefreshBegin runs, so a handler that calls
		// refreshComplete synchronously is not ignored.
		changeStatus(PTR_STATUS_LOADING);
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	private void changeStatus(byte status) {
		byte old = mStatus;
		mStatus = status;
		// The callback fires only on a real change; setting the same status twice is silent.
		if (old != status) {
			onPtrStatusChanged(old, status);
		}
	}

	/** Hook for the header (see PtrClassicFrameLayout). */
	protected void onPtrStatusChanged(byte oldStatus, byte newStatus) {
	}

	/** Hook for the header (see PtrClassicFrameLayout). */
	protected void onPtrPositionChanged(int offset, int offsetToRefresh, byte status) {
	}

	private void setOffset(int offset) {
		// Clamped at 0 so an upward drag cannot lift the header above its hidden position.
		// Example: offset 5 with dy -20 gives round(-11.76) = -12, target -7, clamped to 0, delta
		// -5.
		if (offset < 0) {
			offset = 0;
		}
		int delta = offset - mOffset;
		// No change means no shift and no callback.
		if (delta == 0) {
			return;
		}
		mOffset = offset;
		if (mHeaderView != null) {
			// Both views move by the same delta, so the header stays directly above the content.
			mHeaderView.offsetTopAndBottom(delta);
		}
		View content = getContentView();
		if (content != null) {
			content.offsetTopAndBottom(delta);
		}
		invalidate();
		// Called after every move, including each animation frame, with the status current at that
		// moment.
		onPtrPositionChanged(mOffset, getOffsetToRefresh(), mStatus);
	}

	private void cancelAnimation() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			// The field is cleared and the listeners removed before cancel, which fires
			// onAnimationEnd; so a cancelled animation never runs its end runnable.
			mAnimator = null;
			animator.removeAllListeners();
			animator.cancel();
		}
	}

	private void animateTo(int target, int duration, final Runnable end) {
		cancelAnimation();
		// Already at the target: end runs at once, synchronously.
		if (mOffset == target) {
			if (end != null) {
				end.run();
			}
			return;
		}
		final ValueAnimator animator = ValueAnimator.ofInt(mOffset, target);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Clears the field only if no newer animation has replaced this one.
				if (mAnimator == animator) {
					mAnimator = null;
				}
				if (end != null) {
					end.run();
				}
			}
		});
		mAnimator = animator;
		animator.start();
	}

	private void onRelease() {
		// Released while refreshing, for example after pulling an open header further: it goes
		// back to header height.
		if (mStatus == PTR_STATUS_LOADING) {
			animateTo(mHeaderHeight, DURATION_TO_HEADER, null);
		} else if (mStatus == PTR_STATUS_PREPARE && mOffset >= getOffsetToRefresh()) {
			startRefresh();
			animateTo(mHeaderHeight, DURATION_TO_HEADER, null);
		} else {
			// Below the line, or in COMPLETE: the header closes, then returns to INIT unless a
			// refresh started meanwhile. This also finishes a COMPLETE whose close refreshComplete
			// deferred while the finger was down.
			animateTo(0, DURATION_TO_CLOSE, new Runnable() {
				@Override
				public void run() {
					if (mStatus != PTR_STATUS_LOADING) {
						changeStatus(PTR_STATUS_INIT);
					}
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		View content = getContentView();
		// Without content or header, or while disabled, touches pass through untouched.
		if (!isEnabled() || content == null || mHeaderView == null) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = e.getX();
				mDownY = e.getY();
				mLastY = mDownY;
				mDragging = false;
				mHasSentCancel = false;
				if (mLoadMoreEnable) {
					setupLoadMore();
				}
				// A finger landing on a moving header stops the animation, so the drag continues
				// from where the header is.
				if (mOffset > 0) {
					cancelAnimation();
				}
				// DOWN always reaches the children and is always consumed, so this layout keeps
				// getting the gesture's MOVE events even when no child takes them.
				super.dispatchTouchEvent(e);
				return true;
			case MotionEvent.ACTION_MOVE: {
				float y = e.getY();
				float dy = y - mLastY;
				mLastY = y;
				if (!mDragging) {
					float totalY = y - mDownY;
					float totalX = e.getX() - mDownX;
					// No drag until the vertical distance passes the slop and exceeds the
					// horizontal one; until then the children get the moves, so taps and
					// horizontal swipes work.
					if (Math.abs(totalY) <= mTouchSlop || Math.abs(totalY) < Math.abs(totalX)) {
						return super.dispatchTouchEvent(e);
					}
				}
				boolean down = dy > 0;
				// A new pull from closed needs permission: never during COMPLETE; otherwise the
				// handler decides, or the default top-of-content check when there is no handler.
				if (down && mOffset == 0) {
					boolean can = mStatus != PTR_STATUS_COMPLETE && (mPtrHandler == null
							? PtrDefaultHandler.checkContentCanBePulledDown(this, content, mHeaderView)
							: mPtrHandler.checkCanDoRefresh(this, content, mHeaderView));
					if (!can) {
						return super.dispatchTouchEvent(e);
					}
				}
				// Upward moves are taken too while the header is open, to push it back up.
				if (down || mOffset > 0) {
					mDragging = true;
					if (mStatus == PTR_STATUS_INIT) {
						changeStatus(PTR_STATUS_PREPARE);
					}
					// Example: dy 17 gives +10.
					setOffset(mOffset + Math.round(dy / RESISTANCE));
					// Children get one ACTION_CANCEL so they drop pressed states and their own
					// scrolling.
					if (!mHasSentCancel) {
						mHasSentCancel = true;
						MotionEvent cancel = MotionEvent.obtain(e);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
					}
					// Pushed fully back up: a synthetic DOWN lets the content scroll for the rest
					// of the gesture.
					if (mOffset == 0 && !down) {
						// back at the top: the content takes the gesture again
						mDragging = false;
						mHasSentCancel = false;
						if (mStatus == PTR_STATUS_PREPARE) {
							changeStatus(PTR_STATUS_INIT);
						}
						MotionEvent restart = MotionEvent.obtain(e);
						restart.setAction(MotionEvent.ACTION_DOWN);
						super.dispatchTouchEvent(restart);
						restart.recycle();
					}
					return true;
				}
				return super.dispatchTouchEvent(e);
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				boolean wasDragging = mDragging;
				mDragging = false;
				// COMPLETE at offset 0 still goes through onRelease, so the close runnable resets
				// the status to INIT.
				if (mOffset > 0 || mStatus == PTR_STATUS_COMPLETE) {
					onRelease();
				} else if (mStatus == PTR_STATUS_PREPARE) {
					changeStatus(PTR_STATUS_INIT);
				}
				// Children already got a CANCEL, so they are not given this UP and cannot turn it
				// into a click.
				if (wasDragging || mHasSentCancel) {
					return true;
				}
				return super.dispatchTouchEvent(e);
			default:
				return super.dispatchTouchEvent(e);
		}
	}

	// ---------------------------------------------------------------- load more

	public void setLoadMoreHandler(LoadMoreHandler handler) {
		mLoadMoreHandler = handler;
	}

	public void setLoadMoreEnable(boolean enable) {
		mLoadMoreEnable = enable;
		if (enable) {
			// Enabling installs listeners and the footer at once if the content is already known;
			// layout and touch re-run this later.
			setupLoadMore();
		}
		updateFooter();
	}

	public boolean isLoadMoreEnable() {
		return mLoadMoreEnable;
	}

	/** When on (the default), reaching the end loads the next page; else the footer must be tapped. */
	public void setAutoLoadMoreEnable(boolean enable) {
		mAutoLoadMore = enable;
		updateFooter();
	}

	public boolean isAutoLoadMoreEnable() {
		return mAutoLoadMore;
	}

	public boolean isLoadingMore() {
		return mLoadingMore;
	}

	public boolean hasMore() {
		return mHasMore;
	}

	/** Ends a page load; with hasMore false no further page is asked for until told otherwise. */
	public void loadMoreComplete(boolean hasMore) {
		mLoadingMore = false;
		mHasMore = hasMore;
		updateFooter();
	}

	/** Scroll events of the content list are passed on to this listener. */
	public void setOnScrollXYListener(AbsListView.OnScrollListener listener) {
		mOnScrollXYListener = listener;
		setupScrollTarget();
	}

	/** Asks for the next page now, if load-more is on, more pages exist and none is loading. */
	public boolean loadMore() {
		// Each guard stops a request: load-more is off, there are no more pages, a page is already
		// loading, or there is no handler to ask.
		if (!mLoadMoreEnable || !mHasMore || mLoadingMore || mLoadMoreHandler == null) {
			return false;
		}
		// Flag and footer are updated before the handler runs, so a handler that calls
		// loadMoreComplete synchronously leaves the final state.
		mLoadingMore = true;
		updateFooter();
		mLoadMoreHandler.loadMore();
		return true;
	}

	private void tryAutoLoadMore() {
		// No page is loaded while the top refresh is running.
		if (mAutoLoadMore && mStatus != PTR_STATUS_LOADING) {
			loadMore();
		}
	}

	private void setupLoadMore() {
		setupScrollTarget();
		updateFooter();
	}

	/** The list, grid, RecyclerView or ScrollView that is, or is inside, the given view. */
	static View findScrollTarget(View view) {
		// Depth-first over children in order; the first match wins, so a layout with two lists
		// uses the first one.
		if (view == null) {
			return null;
		}
		if (view instanceof AbsListView || view instanceof RecyclerView || view instanceof ScrollView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findScrollTarget(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void setupScrollTarget() {
		View target = findScrollTarget(getContentView());
		if (target == null) {
			return;
		}
		if (target instanceof AbsListView) {
			AbsListView list = (AbsListView) target;
			// Reads the list's current listener by reflection. If it is not ours, it is kept as
			// the outer listener and ours is installed, so repeated setup calls do not wrap twice.
			// Any reflection failure yields null, meaning no outer listener.
			AbsListView.OnScrollListener current = readListScrollListener(list);
			if (current != mListScrollListener) {
				mOuterListListener = current;
				list.setOnScrollListener(mListScrollListener);
			}
		}
		if (mLoadMoreEnable && target instanceof ListView && mFooterList != target) {
			((ListView) target).addFooterView(getFooter(), null, false);
			mFooterList = (ListView) target;
		}
		if (target == mScrollTarget) {
			return;
		}
		// A new target: any ScrollView listener on the old target is removed first.
		removeScrollChangedListener();
		mScrollTarget = target;
		if (target instanceof RecyclerView) {
			((RecyclerView) target).addOnScrollListener(mRecyclerScrollListener);
		} else if (target instanceof ScrollView) {
			mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					View t = mScrollTarget;
					// At the bottom (cannot scroll down) but not at the top (can scroll up), so a
					// ScrollView whose content fits never triggers.
					if (t != null && !t.canScrollVertically(1) && t.canScrollVertically(-1)) {
						tryAutoLoadMore();
					}
				}
			};
			target.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
		}
	}

	private void removeScrollChangedListener() {
		if (mScrollChangedListener == null) {
			return;
		}
		if (mScrollTarget != null && mScrollTarget.getViewTreeObserver().isAlive()) {
			// Removal is tried on both the target's and this layout's observer, each only while
			// alive, since a dead observer throws on use.
			mScrollTarget.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
		}
		if (getViewTreeObserver().isAlive()) {
			getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
		}
		mScrollChangedListener = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeScrollChangedListener();
		// A ScrollView target is forgotten so that the next setupScrollTarget registers a fresh
		// listener.
		if (mScrollTarget instanceof ScrollView) {
			mScrollTarget = null;
		}
		super.onDetachedFromWindow();
	}

	private static AbsListView.OnScrollListener readListScrollListener(AbsListView list) {
		try {
			Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
			field.setAccessible(true);
			return (AbsListView.OnScrollListener) field.get(list);
		} catch (Exception e) {
			return null;
		}
	}

	private View getFooter() {
		if (mFooter == null) {
			mFooter = new FrameLayout(getContext());
			mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			mFooterText = new TextView(getContext());
			// 12dp in pixels, from the display density.
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			mFooterText.setPadding(pad, pad, pad, pad);
			mFooterText.setGravity(Gravity.CENTER);
			mFooter.addView(mFooterText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
			mFooterText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadMore();
				}
			});
			// Sets the first text and visibility now that the text view exists.
			updateFooter();
		}
		return mFooter;
	}

	private void updateFooter() {
		// Nothing to update until a ListView footer has been created.
		if (mFooterText == null) {
			return;
		}
		if (!mLoadMoreEnable) {
			// Only the text is hidden; the footer view stays in the list.
			mFooterText.setVisibility(View.GONE);
			return;
		}
		mFooterText.setVisibility(View.VISIBLE);
		// Order of precedence: loading, then no more pages, then the auto or tap prompt.
		if (mLoadingMore) {
			mFooterText.setText("正在加载...");
		} else if (!mHasMore) {
			mFooterText.setText("没有更多了");
		} else if (mAutoLoadMore) {
			mFooterText.setText("上拉加载更多");
		} else {
			mFooterText.setText("点击加载更多");
		}
	}

	private final AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOuterListListener != null) {
				mOuterListListener.onScrollStateChanged(view, scrollState);
			}
			if (mOnScrollXYListener != null) {
				mOnScrollXYListener.onScrollStateChanged(view, scrollState);
			}
			if (scrollState != SCROLL_STATE_IDLE) {
				mUserScrolled = true;
			} else if (view.getCount() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1 - footerCount(view)) {
				tryAutoLoadMore();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOuterListListener != null) {
				mOuterListListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mOnScrollXYListener != null) {
				mOnScrollXYListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			int items = totalItemCount - footerCount(view);
			// Example: 21 rows including the footer give items 20; first 15 plus 5 visible reaches
			// 20 and triggers. The firstVisibleItem > 0 || mUserScrolled condition keeps a list
			// that fits on screen from loading on its first layout before the user has scrolled.
			if (items > 0 && firstVisibleItem + visibleItemCount >= items && (firstVisibleItem > 0 || mUserScrolled)) {
				tryAutoLoadMore();
			}
		}
	};

	private int footerCount(AbsListView view) {
		// Only the ListView that holds our footer has one extra row to discount.
		return (mFooterList != null && mFooterList == view) ? 1 : 0;
	}

	private final RecyclerView.OnScrollListener mRecyclerScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
			RecyclerView.Adapter adapter = recyclerView.getAdapter();
			// No manager, no adapter or no items: nothing to load after.
			if (manager == null || adapter == null || adapter.getItemCount() == 0) {
				return;
			}
			int last = -1;
			if (manager instanceof LinearLayoutManager) {
				last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
			} else if (manager instanceof StaggeredGridLayoutManager) {
				// A staggered grid reports one last position per span; the largest one is used.
				// Other managers leave last at -1, which never triggers.
				int[] positions = ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null);
				for (int p : positions) {
					last = Math.max(last, p);
				}
			}
			// dy > 0 or the ability to scroll up excludes the first layout of a list that fits
			// entirely on screen.
			if (last >= adapter.getItemCount() - 1 && (dy > 0 || recyclerView.canScrollVertically(-1))) {
				tryAutoLoadMore();
			}
		}
	};
}
