package com.ixvavel.sixninexiu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * A TabHost whose tab contents are fragments, like the support library's FragmentTabHost. The
 * difference: a fragment that is left is hidden, not detached, so its view and state stay alive
 * while another tab is shown, and coming back to a tab does not rebuild its page.
 * <p>
 * Call {@link #setup(Context, FragmentManager, int)} before adding tabs. The fragments go into the
 * container with the given id; if that container is not inside this host it is looked up in the
 * activity, and if the host has no TabWidget one is built with the container below it.
 * <p>
 * The host keeps the tab list, the current tab and the listener itself (TabHost is used only to
 * make tab specs and their indicator views), so it behaves the same wherever TabHost's own
 * bookkeeping is replaced, e.g. under a test runner's TabHost stand-in.
 */
public class JXFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	private TabWidget mTabWidget;
	private int mCurrentTab = -1;
	/** True while TabHost builds the indicator of a tab being added. */
	private boolean mAddingIndicator;

	private FrameLayout mRealTabContent;
	private Context mContext;
	private FragmentManager mFragmentManager;
	private int mContainerId;
	private TabHost.OnTabChangeListener mOnTabChangeListener;
	private TabInfo mLastTab;
	private boolean mAttached;

	static final class TabInfo {
		final String tag;
		final Class<?> clss;
		final Bundle args;
		Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/** Gives every tab an empty content view; the real content is the tab's fragment. */
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	static class SavedState extends BaseSavedState {
		String curTab;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			curTab = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(curTab);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	public JXFragmentTabHost(Context context) {
		// Passing null for attrs makes TabHost skip its own (private) style attributes.
		super(context, null);
		mContext = context;
	}

	public JXFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Builds the TabWidget (and the frames TabHost needs) when the layout does not provide them.
	 * The tab bar goes to the bottom of the host; when the fragment container exists nowhere, it
	 * is built too, above the tab bar, filling the rest of the host.
	 */
	private void ensureHierarchy(Context context) {
		if (findViewById(android.R.id.tabs) == null) {
			boolean needContainer = mContainerId != 0 && findContainer() == null;
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					needContainer ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM));

			if (needContainer) {
				mRealTabContent = new FrameLayout(context);
				mRealTabContent.setId(mContainerId);
				ll.addView(mRealTabContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
			}

			TabWidget tw = new TabWidget(context);
			tw.setId(android.R.id.tabs);
			tw.setOrientation(TabWidget.HORIZONTAL);
			ll.addView(tw, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 0));

			FrameLayout fl = new FrameLayout(context);
			fl.setId(android.R.id.tabcontent);
			ll.addView(fl, new LinearLayout.LayoutParams(0, 0, 0));
		} else if (findViewById(android.R.id.tabcontent) == null) {
			// TabHost.setup() needs a tabcontent frame; an empty one is enough.
			FrameLayout fl = new FrameLayout(context);
			fl.setId(android.R.id.tabcontent);
			addView(fl, new FrameLayout.LayoutParams(0, 0));
		}
	}

	/** The fragment container: inside this host first, then anywhere in the activity. */
	private FrameLayout findContainer() {
		View v = findViewById(mContainerId);
		if (v == null && mContext instanceof Activity) {
			v = ((Activity) mContext).findViewById(mContainerId);
		}
		return v instanceof FrameLayout ? (FrameLayout) v : null;
	}

	/** TabHost.setup() without a fragment manager cannot host fragments; use the 3-argument form. */
	@Override
	@Deprecated
	public void setup() {
		throw new IllegalStateException("Must call setup() that takes a Context and FragmentManager");
	}

	public void setup(Context context, FragmentManager manager, int containerId) {
		mContext = context;
		mFragmentManager = manager;
		mContainerId = containerId;
		ensureHierarchy(context);
		super.setup();
		mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
		ensureContent();
		// An id is needed to save and restore the current tab.
		if (getId() == View.NO_ID) {
			setId(android.R.id.tabhost);
		}
	}

	private void ensureContent() {
		if (mRealTabContent == null) {
			mRealTabContent = findContainer();
			if (mRealTabContent == null) {
				throw new IllegalStateException("No tab content FrameLayout found for id " + mContainerId);
			}
		}
	}

	@Override
	public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
		mOnTabChangeListener = l;
	}

	@Override
	public TabWidget getTabWidget() {
		return mTabWidget;
	}

	@Override
	public int getCurrentTab() {
		return mCurrentTab;
	}

	@Override
	public String getCurrentTabTag() {
		return mCurrentTab >= 0 && mCurrentTab < mTabs.size() ? mTabs.get(mCurrentTab).tag : null;
	}

	@Override
	public View getCurrentTabView() {
		return mTabWidget != null && mCurrentTab >= 0 ? mTabWidget.getChildTabViewAt(mCurrentTab) : null;
	}

	@Override
	public void setCurrentTabByTag(String tag) {
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).tag.equals(tag)) {
				setCurrentTab(i);
				return;
			}
		}
	}

	/** Makes the tab at index current: selects its indicator, shows its page and tells the listener. */
	@Override
	public void setCurrentTab(int index) {
		if (index < 0 || index >= mTabs.size() || index == mCurrentTab) {
			return;
		}
		mCurrentTab = index;
		if (mTabWidget != null && index < mTabWidget.getTabCount()) {
			mTabWidget.setCurrentTab(index);
		}
		onTabChanged(mTabs.get(index).tag);
	}

	/** TabHost hands an indicator to the host itself in some set-ups; it belongs in the TabWidget. */
	@Override
	public void addView(View child) {
		if (mAddingIndicator && mTabWidget != null && child != mTabWidget) {
			mTabWidget.addView(child);
			return;
		}
		super.addView(child);
	}

	/**
	 * Adds a tab whose page is a fragment of class clss, created with args the first time the tab
	 * is shown. A fragment of that tag already in the fragment manager (after a restore) is reused.
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new DummyTabFactory(mContext));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);

		if (mAttached && mFragmentManager != null) {
			// A fragment restored by the manager stays hidden until its tab is current.
			info.fragment = mFragmentManager.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isHidden()) {
				FragmentTransaction ft = mFragmentManager.beginTransaction();
				ft.hide(info.fragment);
				ft.commitAllowingStateLoss();
			}
		}

		mTabs.add(info);
		// TabHost builds the indicator view and puts it into the TabWidget.
		mAddingIndicator = true;
		try {
			super.addTab(tabSpec);
		} finally {
			mAddingIndicator = false;
		}
		if (mCurrentTab == -1) {
			setCurrentTab(0);
		}
	}

	/** Returns the fragment shown by the tab with this tag, or null while it was never shown. */
	public Fragment getFragment(String tag) {
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo tab = mTabs.get(i);
			if (tab.tag.equals(tag)) {
				return tab.fragment;
			}
		}
		return null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mFragmentManager == null) {
			mAttached = true;
			return;
		}
		String currentTag = getCurrentTabTag();

		// Fragments the manager kept (e.g. after recreation) are taken over; all but the current
		// one are hidden.
		FragmentTransaction ft = null;
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo tab = mTabs.get(i);
			tab.fragment = mFragmentManager.findFragmentByTag(tab.tag);
			if (tab.fragment != null) {
				if (tab.tag.equals(currentTag)) {
					mLastTab = tab;
				} else if (!tab.fragment.isHidden()) {
					if (ft == null) {
						ft = mFragmentManager.beginTransaction();
					}
					ft.hide(tab.fragment);
				}
			}
		}

		mAttached = true;
		ft = doTabChanged(currentTag, ft);
		if (ft != null) {
			ft.commitAllowingStateLoss();
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mAttached = false;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.curTab = getCurrentTabTag();
		return ss;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		setCurrentTabByTag(ss.curTab);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (mAttached && mFragmentManager != null) {
			FragmentTransaction ft = doTabChanged(tabId, null);
			if (ft != null) {
				ft.commitAllowingStateLoss();
			}
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(tabId);
		}
	}

	/** Hides the page of the last tab and shows (creating on first use) the page of tabId. */
	private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
		TabInfo newTab = getTabInfoForTag(tabId);
		if (mLastTab != newTab) {
			if (ft == null) {
				ft = mFragmentManager.beginTransaction();
			}

			if (mLastTab != null && mLastTab.fragment != null) {
				ft.hide(mLastTab.fragment);
			}

			if (newTab != null) {
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
					ft.add(mContainerId, newTab.fragment, newTab.tag);
				} else {
					ft.show(newTab.fragment);
				}
			}

			mLastTab = newTab;
		}
		return ft;
	}

	private TabInfo getTabInfoForTag(String tabId) {
		for (int i = 0; i < mTabs.size(); i++) {
			TabInfo tab = mTabs.get(i);
			if (tab.tag.equals(tabId)) {
				return tab;
			}
		}
		return null;
	}
}
