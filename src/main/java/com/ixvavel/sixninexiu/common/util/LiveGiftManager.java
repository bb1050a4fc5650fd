/*
 * Runs the gift panel of a live room. It is a bottom popup with a ViewPager of gift pages picked
 * by tab, plus a last page that lists the user's stock gifts. showGiftPanel builds the popup once
 * and binds its views. It then reuses the gift pages cached by the host's gift panel or fetches
 * them, and setupPager turns each page list into a FrameLayout. The selection is shared state:
 * selectedGift, selectedView, lastGiftId and the static "page,position" key. A second tap on the
 * same gift, or the give button, goes through sendSelectedGift, sendGift and sendGiftRequest. Each
 * send resets the selection and count and closes the popup, and every change to storeGifts redraws
 * the stock page.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.lib.view.FullScreenGiftScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the six tab labels, the give button and the count picker;
 * bindViews registers it and onClick dispatches on the view id.
 */
public class LiveGiftManager implements OnClickListener {

	/**
	 * Host that supplies the activity, the root view to anchor the popup to, the room id and the
	 * cached gift pages.
	 */
	private LiveRoomHost liveRoom;
	private Context context;
	private View rootView;

	private PopupWindow giftPopup;

	/**
	 * One FrameLayout per pager page, in the order buildGiftPage appends them. It stays null until
	 * setupPager runs, and showGiftPanel uses that null to decide whether the panel still has to
	 * be bound and built.
	 */
	private List<FrameLayout> pageViews;
	private ViewPager viewPager;
	private TextView giveButton;
	private TextView hotTab;
	private TextView funTab;

	private TextView superTab;
	private TextView luxuryTab;
	private TextView specialTab;
	private TextView storeTab;
	private LinearLayout countContainer;
	private TextView countText;
	private ImageView arrowView;

	/**
	 * Pager index of the highlighted tab, from 0 to 5; the popup's dismiss listener sets it back
	 * to 0.
	 */
	private int selectedTab = 0;
	/**
	 * Number of gifts sent per request; starts at 1, is set from the count picker and is put back
	 * to 1 by resetSelection.
	 */
	private int giftCount = 1;

	private UserBase targetUser;
	/**
	 * Maps a page index to that page's gifts; setupPager reads keys 0 through size()-1, so the
	 * keys must run consecutively from 0.
	 */
	private Map<Integer, List<GiftInfo>> giftPages;
	/**
	 * Only holds the list of the page being built inside setupPager's loop.
	 */
	private List<GiftInfo> currentPageGifts;
	private GiftInfo selectedGift;
	/**
	 * Gid of the last tapped gift, or 0 when no first tap is pending; a tap on a gift with this
	 * gid counts as the second tap and sends it.
	 */
	private int lastGiftId;
	/**
	 * Item view that currently carries the pressed background, so the next tap can clear it.
	 */
	private View selectedView;
	private final int storeTabIndex = 5; // page index of the stock gifts tab
	/**
	 * Stock list filled by loadStoreGifts and edited by addStoreGift and updateStoreGiftCount;
	 * each of them redraws the stock page from it with refreshStoreGifts.
	 */
	private ArrayList<GiftInfo> storeGifts = new ArrayList<GiftInfo>();
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	// "page,position" of the selected gift
	public static String selectedGiftKey = "0,-1";
	/**
	 * Split form of selectedGiftKey, refreshed by parseSelectedKey. For example, the key "2,3"
	 * gives {"2","3"} and highlights the fourth item on page 2, while the default "0,-1" matches
	 * no item because no position is -1. Being static, it is shared by every instance of the
	 * class.
	 */
	public static String selectedGiftParts[];

	/**
	 * The context is the host's activity, and the dialog code casts it to Activity. Image options
	 * show a default drawable while loading, decode in RGB_565, cache on disk and sample large
	 * images down.
	 */
	public LiveGiftManager(LiveRoomHost room, View rootView) {
		liveRoom = room;
		context = room.getActivity2();
		this.rootView = rootView;
		imageLoader = ImageLoader.getInstance();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ns_live_gift_default)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public void setTargetUser(UserBase streamer) {
		this.targetUser = streamer;

	}

	/**
	 * Shows the panel at the bottom of the host's root view after closing the soft keyboard.
	 */
	public void showGiftPanel() {
		CommonUtils.hideSoftInput(context);

		// The popup is created on the first call only; later calls just show the same instance
		// again.
		if (giftPopup == null) {
			View view = LayoutInflater.from(liveRoom.getActivity2()).inflate(
					R.layout.ns_fullscreen_gift, null);
			giftPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			giftPopup.setTouchable(true);
			giftPopup.setOutsideTouchable(true);
			giftPopup.setFocusable(true);
			giftPopup.setBackgroundDrawable(new ColorDrawable(0));
			// Each time the popup closes, the pager returns to the first tab, so the next opening
			// starts there.
			giftPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {

					if (selectedTab != 0) {
						selectedTab = 0;
						viewPager.setCurrentItem(selectedTab);
						selectTab(selectedTab);
					}
				}
			});
			giftPopup.setAnimationStyle(R.style.bottomAnimation);
			giftPopup.update();

		}
		giftPopup.showAtLocation(liveRoom.getRootView(), Gravity.BOTTOM, 0, 0);
		// Runs only until the pages exist. It binds the content views first, because setupPager
		// and fetchGiftPages both touch the tab views, and then builds the pager from the host's
		// cached pages if there are any, or else fetches them.
		if (pageViews == null) {
			bindViews(giftPopup.getContentView());
			if (liveRoom.getGiftPanel().getGiftsByPage() != null
					&& liveRoom.getGiftPanel().getGiftsByPage().size() > 0) {
				giftPages = liveRoom.getGiftPanel().getGiftsByPage();
				setupPager();
			} else {
				fetchGiftPages();
			}
		}
	}

	/**
	 * Builds one page per giftPages entry and then the stock page, attaches the adapter and page
	 * listener, and highlights tab 0. bindViews must have run, since enableTabs and selectTab use
	 * the tab views.
	 */
	private void setupPager() {
		enableTabs();
		pageViews = new ArrayList<FrameLayout>();
		for (int i = 0; i < giftPages.size(); i++) {
			currentPageGifts = giftPages.get(i);
			buildGiftPage(i, currentPageGifts);
		}

		// the stock gifts page comes last
		storeGifts = new ArrayList<GiftInfo>();
		// The stock page is built empty; loadStoreGifts fills it once the stock tab is selected.
		buildGiftPage(DialogConstants.GIFT_STORE_PAGE, storeGifts);

		// Every page is created in advance, so instantiateItem only attaches the stored
		// FrameLayout and returns it as its own key, and isViewFromObject compares by identity.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

		};
		viewPager.setAdapter(adapter);
		// Keeps up to five pages on each side of the current one attached, so with six pages none
		// is detached and item highlights survive swiping.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				// Keeps the tab highlight in step with swipes and tab clicks; every visit to the
				// stock page reloads the stock list from the server.
				selectTab(pos);
				selectedTab = pos;
				if (pos == storeTabIndex) {
					loadStoreGifts();
				}
			}

		});
		selectTab(0);
	}

	// loads the user's stock gifts
	protected void loadStoreGifts() {
		if (ZalvoTiaApplication.mUserBase == null) {
			return;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams p = new RequestParams();
		p.put("token", ZalvoTiaApplication.mUserBase.getToken());
		client.get(ApiConstants.userGiftUrl, p, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				if (responseString != null) {
					try {
						JSONObject response = new JSONObject(responseString);
						if (response.optInt("code") == 200) {
							JSONArray data = response.optJSONArray("data");
							GiftInfo gift;
							// The list is cleared and refilled in place, so the same list object
							// stays passed to refreshStoreGifts and used by its click handlers'
							// indexOf lookups.
							storeGifts.clear();
							for (int i = 0; i < data.length(); i++) {
								JSONObject o = data.getJSONObject(i);
								gift = new GiftInfo();
								// Only gid, name, price and num are read for stock gifts.
								gift.setGid(o.optInt("gid"));
								gift.setName(o.optString("name"));
								gift.setPrice(o.optInt("price"));
								gift.setNum(o.optInt("num"));
								storeGifts.add(gift);
							}
							// With an empty list the stock page is cleared, a toast is shown and
							// the stock tab stays highlighted.
							if (storeGifts.size() > 0) {
								refreshStoreGifts(storeGifts);
							} else {
								refreshStoreGifts(storeGifts);
								ToastUtils
										.showToast(context, "\u4f60\u6ca1\u6709\u5e93\u5b58\u793c\u7269");
								// Highlights the stock tab again after the empty page is drawn.
								selectTab(storeTabIndex);
							}
						} else {
							String msg = response.optString("msg");
							ToastUtils.showToast(context, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
					}
		});

	}

	/**
	 * Without a target user it only shows a toast. For the four gids listed below, a count above 5
	 * needs confirmation first: a count of 10 opens the dialog, a count of 5 sends at once. Every
	 * other gift is sent at once. The count and the target uid go to the request as strings.
	 */
	public void sendGift(GiftInfo gift, boolean isStore, View giftItemView) {
		if (targetUser == null) {
			postToast(giftItemView, "\u8bf7\u9009\u62e9\u4e00\u4e2a\u9001\u793c\u5bf9\u8c61");
			return;
		}

		// these gifts ask for confirmation when more than 5 are sent
		if (gift.getGid() == 2000257 || gift.getGid() == 2000084
				|| gift.getGid() == 2000085 || gift.getGid() == 2000086) {
			if (giftCount > 5) {
				showConfirmDialogAgain(gift, isStore, giftItemView,
						"\u60a8\u786e\u5b9a\u8981\u5728\u672c\u623f\u95f4\u53d1\u653e"
						+ giftCount + "\u4e2a" + gift.getName()
						+ "?");
			} else {
				sendGiftRequest(gift, "" + giftCount,
						String.valueOf(targetUser.getUid()), isStore,
						giftItemView);
			}
		} else {
			sendGiftRequest(gift, "" + giftCount,
					String.valueOf(targetUser.getUid()), isStore, giftItemView);
		}
	}

	private void showConfirmDialog(final GiftInfo gift,
			final boolean isStore, final View giftItemView,
			String message) {
		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.CustomBgTransparentDialog).create();
		dialog.setView(((Activity) context).getLayoutInflater().inflate(
				R.layout.ns_live_alert_dialog, null));
		dialog.show();
		Window window = dialog.getWindow();
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.ns_live_alert_dialog, null);
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		Display display = ((WindowManager) dialogView.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		attributes.width = ((int) (width / 10f * 8f));
		dialog.getWindow().setAttributes(attributes);

		window.setContentView(dialogView);

		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView cance = (TextView) dialogView.findViewById(R.id.cancel);
		TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
		title.setText(message);

		cance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				sendGiftRequest(gift, "" + giftCount,
						String.valueOf(targetUser.getUid()), isStore, giftItemView);
			}
		});
	}

	/**
	 * Shows a confirmation alert with a custom layout at 80 percent of the display width. Cancel
	 * only dismisses it, and confirm dismisses it and sends the request.
	 */
	private void showConfirmDialogAgain(final GiftInfo gift,
			final boolean isStore, final View giftItemView,
			String message) {
		// Copies the count now, because sendSelectedGift calls resetSelection as soon as sendGift
		// returns; that puts giftCount back to 1 while this dialog is still open, and confirm must
		// still send the chosen count.
		final int count = giftCount;
		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.CustomBgTransparentDialog).create();
		// This first inflated view is replaced by window.setContentView further down, so the title
		// and buttons are looked up in dialogView, the layout that actually stays on screen.
		dialog.setView(((Activity) context).getLayoutInflater().inflate(
				R.layout.ns_live_alert_dialog, null));
		dialog.show();
		Window window = dialog.getWindow();
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.ns_live_alert_dialog, null);
		WindowManager.LayoutParams attributes = dialog.getWindow()
				.getAttributes();
		Display display = ((WindowManager) dialogView.getContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		// For example, a display 1080 pixels wide gives 1080 / 10 * 8 = 864 pixels of dialog
		// width.
		attributes.width = ((int) (width / 10f * 8f));
		dialog.getWindow().setAttributes(attributes);

		window.setContentView(dialogView);

		TextView title = (TextView) dialogView.findViewById(R.id.title);
		TextView cance = (TextView) dialogView.findViewById(R.id.cancel);
		TextView confirm = (TextView) dialogView.findViewById(R.id.confirm);
		title.setText(message);

		cance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				sendGiftRequest(gift, "" + count,
						String.valueOf(targetUser.getUid()), isStore, giftItemView);
			}
		});
	}

	/**
	 * Inflates one page, adds an item view for each gift and appends the page to pageViews, which
	 * setupPager must already have created. mPageIndex is the page's part of the selection key:
	 * the loop index for gift pages, GIFT_STORE_PAGE for the stock page.
	 */
	private void buildGiftPage(final int mPageIndex, final List<GiftInfo> gifts) {
		FrameLayout page = (FrameLayout) View.inflate(context,
				R.layout.ns_fullscreen_gift_page, null);
		FullScreenGiftScroller scroller = (FullScreenGiftScroller) page
				.findViewById(R.id.giftscroller);
		final ImageView leftArrow = (ImageView) page
				.findViewById(R.id.arrow_left);
		final ImageView rightArrow = (ImageView) page
				.findViewById(R.id.arrow_right);
		// At the start of the scroll only the right arrow shows, at the end only the left arrow,
		// and in between neither.
		scroller.setListenner(new FullScreenGiftScroller.ScrollListener() {

			@Override
			public void onScrollStart() {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.VISIBLE);
			}

			@Override
			public void onScrollMiddle() {
				leftArrow.setVisibility(View.INVISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onScrollEnd() {
				leftArrow.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.INVISIBLE);
			}
		});

		int giftCount = gifts.size();
		LinearLayout container = (LinearLayout) page
				.findViewById(R.id.container);
		for (int i = 0; i < giftCount; i++) {
			final View itemView = View.inflate(context,
					R.layout.ns_full_live_gift_item, null);
			final GiftInfo info = gifts.get(i);

			ImageView image = (ImageView) itemView.findViewById(R.id.gift_thumb);
			ImageView luck = (ImageView) itemView.findViewById(R.id.gift_tag);
			TextView name = (TextView) itemView.findViewById(R.id.gift_name);
			final TextView price = (TextView) itemView
					.findViewById(R.id.gift_price);
			// Restores the pressed background when the page is rebuilt while its page and position
			// match the stored key.
			if (selectedGiftParts != null
					&& Integer.parseInt(selectedGiftParts[0]) == mPageIndex
					&& Integer.parseInt(selectedGiftParts[1]) == i) {
				itemView.setBackgroundResource(R.drawable.shape_noble_price_rbtn_press);
			} else {
				itemView.setBackgroundColor(Color.TRANSPARENT);
			}

			// The price label gets a fixed suffix, and sendGiftRequest strips that same suffix to
			// read the number back from this label.
			price.setText(gifts.get(i).getPrice() + "\u4e5d\u5e01");
			name.setText(gifts.get(i).getName());
			name.setVisibility(View.GONE);

			// The tag starts hidden. Type 1 shows one drawable, and type 0 shows one picked by tab
			// value 3, 7 or 8; any other combination leaves the tag hidden.
			luck.setVisibility(View.GONE);
			if (info.getType() == 1) {
				luck.setVisibility(View.VISIBLE);
				luck.setBackgroundResource(R.drawable.gift_tag_luck);
			} else if (info.getType() == 0) {
				if (info.getTab() == 3) {
					luck.setVisibility(View.VISIBLE);
					luck.setBackgroundResource(R.drawable.gift_tag_vip);
				}
				if (info.getTab() == 7) {
					luck.setVisibility(View.VISIBLE);
					luck.setBackgroundResource(R.drawable.gift_tag_guard);
				}
				if (info.getTab() == 8) {
					luck.setVisibility(View.VISIBLE);
					luck.setBackgroundResource(R.drawable.gift_tag_level8);
				}
			}

			// The thumbnail address is a fixed path followed by the gid and a png extension.
			loadGiftImage(image, "http://static.liveshow.example/resource/mobile/image/gift/mgift"
					+ gifts.get(i).getGid() + ".png");

			// Clears the previous highlight, stores the tapped gift, its view and its key,
			// highlights the item, and then decides whether this is the first or the second tap.
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedView != null) {
						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
					selectedView = itemView;

					selectedGift = info;
					// For example, a tap on the third gift of page 1 stores the key "1,2".
					StringBuffer bufferGiftKey = new StringBuffer()
							.append(mPageIndex + ","
									+ gifts.indexOf(info));
					selectedGiftKey = bufferGiftKey.toString();
					Log.i("LiveGiftManager", "selectGiftId   = "
							+ selectedGiftKey.toString());
					parseSelectedKey();
					if (selectedGiftParts != null
							&& Integer.parseInt(selectedGiftParts[0]) == mPageIndex
							&& Integer.parseInt(selectedGiftParts[1]) == gifts
									.indexOf(info)) {
						itemView.setBackgroundResource(R.drawable.shape_noble_price_rbtn_press);
					} else {
						itemView.setBackgroundColor(Color.TRANSPARENT);
					}
					// Gids are compared, not positions, so the send is triggered by any tap whose
					// gid equals the previous tap's, even on another page. A different gid only
					// becomes the new pending gift, and resetSelection clears the pending gid
					// after a send.
					if (selectedGift.getGid() == lastGiftId) { // second tap on the same gift sends it
						LogUtil2.d("is  double");
						sendSelectedGift();
					} else {
						lastGiftId = selectedGift.getGid();
						LogUtil2.d("is  first");
					}
					selectedView = itemView;
				}
			});
			container.addView(itemView);
		}
		pageViews.add(page);
	}

	/**
	 * Splits the key on commas; an empty or null key leaves the previous parts untouched.
	 */
	public void parseSelectedKey() {
		if (!TextUtils.isEmpty(selectedGiftKey)) {
			selectedGiftParts = selectedGiftKey.split(",");
		}
	}

	/**
	 * Does nothing unless both a gift and its item view are selected. The page part of the key
	 * decides whether this is a stock send: a key written on the stock page starts with
	 * GIFT_STORE_PAGE, so isStore is true.
	 */
	private void sendSelectedGift() {
		if (selectedGift == null || selectedView == null) {
			return;
		}

		if (Integer.parseInt(selectedGiftKey.split(",")[0]) == DialogConstants.GIFT_STORE_PAGE) {
			sendGift(selectedGift, true, selectedView);

		} else {
			sendGift(selectedGift, false, selectedView);
		}

		// Runs right after sendGift returns, before any confirmation dialog is answered and before
		// the asynchronous request comes back.
		resetSelection();
		dismissPanel();
	}

	/**
	 * Returns whether the popup was showing. It needs a prior showGiftPanel, since giftPopup is
	 * created there.
	 */
	public boolean dismissPanel() {
		boolean r = giftPopup.isShowing();
		if (r) {
			giftPopup.dismiss();
		}
		return r;
	}

	/**
	 * Drops the gift and the pending first tap, sets the key back to "0,-1" so no item matches,
	 * clears the highlight, and returns the count label and giftCount to 1. The countText null
	 * check covers calls made before bindViews.
	 */
	public void resetSelection() {
		selectedGift = null;
		lastGiftId = 0;
		selectedGiftKey = "0,-1";
		parseSelectedKey();
		if (selectedView != null) {
			selectedView.setBackgroundColor(Color.TRANSPARENT);
			selectedView = null;
		}
		if (countText != null) {
			countText.setText("1");
		}
		giftCount = 1;
	}

	/**
	 * Rebuilds the stock page from the given list and does nothing until the pages exist. The page
	 * is looked up at storeTabIndex, where the stock page sits when giftPages holds five pages,
	 * because it is appended after them. Here the price label shows the stock count, and
	 * sendGiftRequest reads that count to refuse gifts with none left.
	 */
	public void refreshStoreGifts(final ArrayList<GiftInfo> gifts) {
		if (pageViews == null)
			return;

		FrameLayout page = pageViews.get(storeTabIndex);
		int size = gifts.size();
		LinearLayout container = (LinearLayout) page.findViewById(R.id.container);
		// Old item views are dropped so the page shows exactly the current list.
		container.removeAllViews();
		for (int i = 0; i < size; i++) {
			final View itemView = View.inflate(context,R.layout.ns_full_live_gift_item, null);

			final GiftInfo gift = gifts.get(i);
			ImageView image = (ImageView) itemView.findViewById(R.id.gift_thumb);
			ImageView luck = (ImageView) itemView.findViewById(R.id.gift_tag);
			TextView name = (TextView) itemView.findViewById(R.id.gift_name);
			TextView price = (TextView) itemView.findViewById(R.id.gift_price);

			name.setText(gifts.get(i).getName());
			name.setVisibility(View.GONE);
			price.setText(gifts.get(i).getNum() + ""); // stock count
			loadGiftImage(image, "http://static.liveshow.example/resource/mobile/image/gift/mgift"
					+ gifts.get(i).getGid() + ".png");

			luck.setVisibility(View.GONE);
			if (gift.getType() == 1) {
				luck.setVisibility(View.VISIBLE);
				luck.setBackgroundResource(R.drawable.gift_tag_luck);
			} else if (gift.getType() == 0) {
				if (gift.getTab() == 3) {
					luck.setVisibility(View.VISIBLE);
					luck.setBackgroundResource(R.drawable.gift_tag_vip);
				}
				if (gift.getTab() == 7) {
					luck.setVisibility(View.VISIBLE);
					luck.setBackgroundResource(R.drawable.gift_tag_guard);
				}
				if (gift.getTab() == 8) {
					luck.setVisibility(View.VISIBLE);
					luck.setBackgroundResource(R.drawable.gift_tag_level8);
				}
			}

			// An item rebuilt at the selected stock position gets the restore background; a tap
			// gives it the pressed background used on the other pages.
			parseSelectedKey();
			if (selectedGiftParts != null
					&& Integer.parseInt(selectedGiftParts[0]) == DialogConstants.GIFT_STORE_PAGE
					&& Integer.parseInt(selectedGiftParts[1]) == i) {
				itemView.setBackgroundResource(R.drawable.shape_noble_rbtn_press);
			} else {
				itemView.setBackgroundColor(Color.TRANSPARENT);
			}

			// Same selection and second-tap logic as on the gift pages, except that the page part
			// of the key is always GIFT_STORE_PAGE.
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selectedView != null) {
						selectedView.setBackgroundColor(Color.TRANSPARENT);
					}
					selectedView = itemView;

					selectedGift = gift;
					StringBuffer bufferGiftKey = new StringBuffer()
							.append(DialogConstants.GIFT_STORE_PAGE
									+ ","
									+ gifts.indexOf(gift));
					selectedGiftKey = bufferGiftKey.toString();
					Log.i("LiveGiftManager", "selectGiftId   = "
							+ selectedGiftKey.toString());
					parseSelectedKey();
					if (selectedGiftParts != null
							&& Integer.parseInt(selectedGiftParts[0]) == DialogConstants.GIFT_STORE_PAGE
							&& Integer.parseInt(selectedGiftParts[1]) == gifts
									.indexOf(gift)) {
						itemView.setBackgroundResource(R.drawable.shape_noble_price_rbtn_press);
					} else {
						itemView.setBackgroundColor(Color.TRANSPARENT);
					}

					if (selectedGift.getGid() == lastGiftId) { // second tap on the same gift sends it
						LogUtil2.d("is  double");
						sendSelectedGift();
					} else {
						lastGiftId = selectedGift.getGid();
						LogUtil2.d("is  first");
					}

					selectedView = itemView;
				}
			});
			container.addView(itemView);
		}
	}

	// adds to the stock of a gift, or adds the gift if it is not there yet
	public void addStoreGift(int gid, int count, String name) {
		GiftInfo gift;
		boolean existing = false;
		for (GiftInfo g : storeGifts) {
			if (g.getGid() == gid) {
				g.setNum(g.getNum() + count);
				existing = true;
				break;
			}
		}
		if (!existing) {
			gift = new GiftInfo();
			gift.setGid(gid);
			gift.setName(name);
			gift.setPrice(0);
			gift.setNum(count);
			storeGifts.add(gift);
		}
		refreshStoreGifts(storeGifts);
	}

	// sets the stock of a gift; a count of 0 removes it
	public void updateStoreGiftCount(int gid, int count) {
		for (GiftInfo g : storeGifts) {
			if (g.getGid() == gid) {
				if (count == 0) {
					storeGifts.remove(g);
					refreshStoreGifts(storeGifts);
				} else {
					g.setNum(count);
					refreshStoreGifts(storeGifts);
				}
				break;
			}
		}
	}

	/**
	 * Hands the view and address to the shared ImageLoader, which shows the default drawable until
	 * the image arrives.
	 */
	private void loadGiftImage(ImageView view, String url) {
		imageLoader.displayImage(url, view, imageOptions,
				null);
	}

	/**
	 * The tabs stay disabled until setupPager enables them again; on a network failure or a parse
	 * error they stay disabled. The response data is an array of arrays, and the outer index
	 * becomes the page key in giftPages.
	 */
	private void fetchGiftPages() {
		disableTabs();
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);

		client.get("http://api.liveshow.example/index.php/common/getNewGiftList",
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int code, Header[] header,
							String responseString) {
						if (responseString != null) {
							JSONObject response;
							try {
								response = new JSONObject(responseString);
								JSONArray pageList = response
										.optJSONArray("data");
								giftPages = new HashMap<Integer, List<GiftInfo>>();
								for (int i = 0; i < pageList.length(); i++) {
									JSONArray page = pageList.getJSONArray(i);
									List<GiftInfo> gifts = new ArrayList<GiftInfo>();
									for (int j = 0; j < page.length(); j++) {
										JSONObject gift = page.getJSONObject(j);
										gifts.add(parseGift(gift));
									}
									giftPages.put(i, gifts);
								}
								setupPager();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
					}
				});

	}

	/**
	 * Returns null for a null object; numeric fields missing from the JSON read as 0 through
	 * optInt.
	 */
	private GiftInfo parseGift(JSONObject o) {
		GiftInfo gift = null;
		if (o != null) {
			gift = new GiftInfo();
			gift.setGid(o.optInt("gid"));
			gift.setName(o.optString("name"));
			gift.setType(o.optInt("type"));
			gift.setPrice(o.optInt("price"));
			gift.setProfit(o.optInt("profit"));
			gift.setTab(o.optInt("tab"));
			gift.setNewtab(o.optInt("newtab"));
			gift.setRestype(o.optInt("restype"));
			gift.setIsshow(o.optInt("isshow"));
			gift.setAddtime(o.optLong("addtime"));
			gift.setDesc(o.optString("desc"));
			gift.setStreamer_num(o.optInt("streamer_num"));
			gift.setStreamer_level(o.optInt("streamer_level"));
			gift.setX(o.optInt("x"));
			gift.setY(o.optInt("y"));
			gift.setTarget(o.optInt("target"));
			gift.setUsemeans(o.optInt("usemeans"));
			gift.setQuantity(o.optInt("quantity"));
			gift.setPosition(o.optInt("position"));
		}
		return gift;
	}

	private void enableTabs() {
		hotTab.setEnabled(true);
		funTab.setEnabled(true);
		luxuryTab.setEnabled(true);
		superTab.setEnabled(true);
		specialTab.setEnabled(true);
		storeTab.setEnabled(true);
	}

	private void disableTabs() {
		hotTab.setEnabled(false);
		funTab.setEnabled(false);
		luxuryTab.setEnabled(false);
		superTab.setEnabled(false);
		specialTab.setEnabled(false);
		storeTab.setEnabled(false);
	}

	/**
	 * Index to tab: 0 hot, 1 fun, 2 luxury, 3 super, 4 special, storeTabIndex stock. Only the
	 * matching tab gets the selected style, and any other index leaves every style as it is.
	 */
	private void selectTab(int index) {
		switch (index) {
		case 0:
			setTabStyle(hotTab, true);
			setTabStyle(funTab, false);
			setTabStyle(luxuryTab, false);
			setTabStyle(specialTab, false);
			setTabStyle(superTab, false);
			setTabStyle(storeTab, false);
			break;
		case 1:
			setTabStyle(hotTab, false);
			setTabStyle(funTab, true);
			setTabStyle(luxuryTab, false);
			setTabStyle(specialTab, false);
			setTabStyle(superTab, false);
			setTabStyle(storeTab, false);
			break;
		case 2:
			setTabStyle(hotTab, false);
			setTabStyle(funTab, false);
			setTabStyle(luxuryTab, true);
			setTabStyle(specialTab, false);
			setTabStyle(superTab, false);
			setTabStyle(storeTab, false);
			break;

		case 3:
			setTabStyle(hotTab, false);
			setTabStyle(funTab, false);
			setTabStyle(luxuryTab, false);
			setTabStyle(superTab, true);
			setTabStyle(specialTab, false);
			setTabStyle(storeTab, false);
			break;

		case 4:
			setTabStyle(hotTab, false);
			setTabStyle(funTab, false);
			setTabStyle(luxuryTab, false);
			setTabStyle(superTab, false);
			setTabStyle(specialTab, true);
			setTabStyle(storeTab, false);
			break;

		case storeTabIndex:
			setTabStyle(hotTab, false);
			setTabStyle(funTab, false);
			setTabStyle(luxuryTab, false);
			setTabStyle(superTab, false);
			setTabStyle(specialTab, false);
			setTabStyle(storeTab, true);
			break;
		default:
			break;
		}
	}

	/**
	 * The selected tab gets the highlight text color and an underline drawable. The other state
	 * gets black text and a transparent underline drawable, so both states carry a bottom
	 * drawable.
	 */
	private void setTabStyle(TextView tab, boolean selected) {
		if (selected) {
			tab.setTextColor(context.getResources().getColor(
					R.color.public_selece_textcolor));
			tab.setCompoundDrawablesWithIntrinsicBounds(null, null, null, tab
					.getResources().getDrawable(R.drawable.ns_live_gift_line));
		} else {
			tab.setTextColor(context.getResources().getColor(R.color.black));
			tab.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					null,
					tab.getResources().getDrawable(
							R.drawable.ns_live_gift_line_trans));
		}
	}

	/**
	 * Must run before any method that touches the tabs, count label or pager. Every clickable view
	 * it binds reports to this object's onClick.
	 */
	private void bindViews(View root) {
		viewPager = (ViewPager) root
				.findViewById(R.id.live_room_gift_viewpager);
		hotTab = (TextView) root.findViewById(R.id.live_room_gift_tab_hot);
		funTab = (TextView) root.findViewById(R.id.live_room_gift_tab_fun);
		luxuryTab = (TextView) root.findViewById(R.id.live_room_gift_tab_luxury);
		superTab = (TextView) root.findViewById(R.id.live_room_gift_tab_super);
		specialTab = (TextView) root.findViewById(R.id.live_room_gift_tab_special);
		storeTab = (TextView) root.findViewById(R.id.live_room_gift_tab_store);
		countText = (TextView) root.findViewById(R.id.live_room_gift_count);
		giveButton = (TextView) root.findViewById(R.id.tv_giftGiveing_button);
		countContainer = (LinearLayout) root.findViewById(R.id.choosecount);
		arrowView = (ImageView) root.findViewById(R.id.fullarrow);
		hotTab.setOnClickListener(this);
		funTab.setOnClickListener(this);
		superTab.setOnClickListener(this);
		luxuryTab.setOnClickListener(this);
		specialTab.setOnClickListener(this);
		storeTab.setOnClickListener(this);
		giveButton.setOnClickListener(this);
		countContainer.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_room_gift_tab_hot:
			if (selectedTab != 0) {
				selectedTab = 0;
				viewPager.setCurrentItem(selectedTab);
				selectTab(selectedTab);
			}
			break;
		case R.id.live_room_gift_tab_fun:
			if (selectedTab != 1) {
				selectedTab = 1;
				viewPager.setCurrentItem(selectedTab);
				selectTab(selectedTab);
			}
			break;
		case R.id.live_room_gift_tab_super:
			if (selectedTab != 3) {
				selectedTab = 3;
				viewPager.setCurrentItem(selectedTab);
				selectTab(selectedTab);
			}
			break;
		case R.id.live_room_gift_tab_luxury:
			if (selectedTab != 2) {
				selectedTab = 2;
				viewPager.setCurrentItem(selectedTab);
				selectTab(selectedTab);
			}
			break;
		case R.id.live_room_gift_tab_special:
			if (selectedTab != 4) {
				selectedTab = 4;
				viewPager.setCurrentItem(selectedTab);
				selectTab(selectedTab);
			}
			break;
		case R.id.live_room_gift_tab_store:
			if (selectedTab != storeTabIndex) {
				selectedTab = storeTabIndex;
				viewPager.setCurrentItem(selectedTab);
				selectTab(selectedTab);
			}
			break;
		// Sends the current selection, the same way a second tap on the item does.
		case R.id.tv_giftGiveing_button:
			sendSelectedGift();
			break;

		case R.id.choosecount: // popup list to pick how many gifts to send
			// The choices come from an int array resource, and the list shows each value as text.
			int countArray[] = context.getResources().getIntArray(
					R.array.gift_group_count_fullscreen);

			final int[] counts = countArray;
			View countView = giftPopup.getContentView().findViewById(
					R.id.choosecount);
			View countStubs = liveRoom.getActivity2()
					.getLayoutInflater().inflate(
							R.layout.room_pop_chat_to, null);
			ListView listView = (ListView) countStubs
					.findViewById(R.id.chat_list);
			// The count popup is as wide as the count container, and its height comes from a
			// dimension resource.
			final PopupWindow countPopup = new PopupWindow(
					countStubs, countView.getWidth(),
					(int) context.getResources().getDimension(
							R.dimen.pop_group_gift_height));

			listView.setAdapter(new BaseAdapter() {
				class GiftItemHolder {

					TextView textView;
					ImageView imageView;
				}

				@Override
				public int getCount() {
					return counts.length;
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				// Reuses recycled rows through the tag holder, so each row is inflated only once.
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					GiftItemHolder holder = null;
					View view = null;
					if (convertView == null) {
						holder = new GiftItemHolder();
						view = View.inflate(context,
								R.layout.ns_live_pop_chat_to_item2, null);
						holder.textView = (TextView) view
								.findViewById(R.id.text1);
						holder.imageView = (ImageView) view
								.findViewById(R.id.image);
						view.setTag(holder);
					} else {
						view = convertView;
						holder = (GiftItemHolder) convertView.getTag();
					}
					holder.textView.setText("" + counts[position]);
					holder.imageView.setVisibility(View.GONE);
					return view;
				}
			});
			// A choice sets both the label and giftCount, which the next send uses, and then
			// closes the list.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					countText.setText(counts[position] + "");
					giftCount = counts[position];
					countPopup.dismiss();

				}
			});
			countPopup.setOutsideTouchable(true);
			countPopup.setTouchable(true);
			countPopup.setFocusable(true);
			countPopup.setBackgroundDrawable(new ColorDrawable(0));
			// With no gravity, x and y place the popup's top-left corner, so y minus the popup
			// height puts it above the container. For example, a container at y 1700 and a height
			// of 400 show it at 1300.
			int location[] = new int[2];
			v.getLocationOnScreen(location);
			countPopup.showAtLocation(rootView,0, location[0], location[1]-countPopup.getHeight());

			countPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					arrowView
							.setImageResource(R.drawable.fullscreen_arrow);
				}
			});
			// The arrow points down while the list is open, and the dismiss listener above
			// restores it.
			arrowView
					.setImageResource(R.drawable.fullscreen_arrow_down);

			break;
		default:
			break;
		}
	}

	/**
	 * Posts the toast onto the view's message queue so it is shown from the UI thread.
	 */
	private void postToast(final View view, final String msg) {
		view.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showToast(context, msg);
			}
		});

	}

	/**
	 * First reads the number on the item's price label, with the price suffix removed, and refuses
	 * when it is 0 or less. A stock item labelled "0" is stopped here, while a normal item
	 * labelled 100 plus the suffix reads 100 and goes on. A missing logged-in user also ends it
	 * silently. isstock is sent as "1" for stock gifts and "2" for the rest.
	 */
	protected void sendGiftRequest(final GiftInfo gift, final String count,
			String dstuid, boolean isstock, final View view) {

		final TextView price = (TextView) view.findViewById(R.id.gift_price);

		if (Integer.valueOf(price.getText().toString()
				.replace("\u4e5d\u5e01", "")) <= 0) {
			postToast(price, "\u5e93\u5b58\u9053\u5177\u4e0d\u8db3");
			return;
		}

		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		UserBase user = ZalvoTiaApplication.mUserBase;
		if (user == null) {
			return;
		}
		params.put("dstuid", dstuid);
		params.put("rid", liveRoom.getRoomId());
		params.put("gid", gift.getGid() + "");
		params.put("token", user.getToken());
		params.put("count", count);
		params.put("isstock", isstock ? "1" : "2");

		client.get(ApiConstants.sendGiftUrl, params,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (responseString != null) {
							JSONObject response;
							try {
								response = new JSONObject(responseString);
								int code = response.optInt("code");
								switch (code) {
								// On success the global user's money, token coin and wealth level
								// are replaced with the values returned in data.
								case 200:
									JSONObject data = response
											.optJSONObject("data");
									int money = data.optInt("srcmoney");
									int tokencoin = data.optInt("srctokencoin");
									int level = data.optInt("srcwealthlevel");
									ZalvoTiaApplication.mUserBase
											.setMoney(money);
									ZalvoTiaApplication.mUserBase
											.setTokencoin(tokencoin);
									ZalvoTiaApplication.mUserBase
											.setWealthlevel(level);

									postToast(price, "\u8d60\u9001\u6210\u529f");
									break;
								case 4200:
									postToast(price, "\u623f\u95f4\u4e0d\u5b58\u5728");
									break;
								case 4201:
									postToast(price, "\u8d60\u9001\u4eba\u4e0d\u5b58\u5728");
									break;
								case 4202:
									// Code 4202 opens the payment guide, posted to the UI thread
									// like the toasts.
									price.post(new Runnable() {
										@Override
										public void run() {
											openGiftStore();
										}
									});
									break;
								case 4203:
									postToast(price, "\u5e93\u5b58\u9053\u5177\u4e0d\u8db3");

									break;

								case 4204:
									postToast(price, "\u7231\u5fc3\u4e0d\u8db3");
									break;
								case 4205:
									postToast(price, "\u7528\u6237\u5df2\u7ecf\u5728\u623f\u95f4\u4e2d");
									break;
								case 4206:
									postToast(price, "\u6b64\u793c\u7269\u4e3avip\u4e13\u5c5e\u9053\u5177\uff0c\u8bf7\u8d2d\u4e70vip");
									break;

								case 4209:
									postToast(price, "\u6b64\u7c7b\u9053\u5177\u4e0d\u80fd\u8d60\u9001");
									break;
								case 4210:
									postToast(price,
											"\u8be5\u623f\u95f4\u6ca1\u6709\u63a5\u53d7\u793c\u7269\u4eba\uff0c\u8d60\u9001\u5931\u8d25");
									break;
								case 4211:
									postToast(price,
											"\u6b64\u793c\u7269\u4e3a\u5bb6\u65cf\u4e13\u5c5e\u9053\u5177\uff0c\u8bf7\u5148\u52a0\u5165\u5bb6\u65cf");
									break;

								case 4212:
									postToast(price,
											"\u6b64\u793c\u7269\u4e3a\u4e3b\u64ad\u5b88\u62a4\u4e13\u5c5e\u9053\u5177\uff0c\u8bf7\u5148\u8d2d\u4e70\u5b88\u62a4");
									break;
								case 4213:
									postToast(price,
											"\u6b64\u793c\u7269\u4e3a\u516b\u5bcc\u4ee5\u4e0a\u4e13\u5c5e\u9053\u5177\uff0c\u8bf7\u5148\u5347\u7ea7");
									break;
								// Codes not listed show nothing, and onFailure ignores network
								// errors.
								default:
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}
				});
	}

	/**
	 * Shows the payment guide dialog over the host activity.
	 */
	private void openGiftStore() {
		PayGuideDialog.show((Activity) context);
	}

}
