/*
 * Runs the prop shop page where the user buys the invisibility card or the doutu (picture) card. A
 * buy button's click fills the card fields (type, name, key, unit price) through selectCard and
 * then opens a purchase dialog. That dialog lets the user pick a recipient, a month or year mode
 * and a duration, and each change recomputes the price and the month count into shared fields.
 * Buying for oneself calls buyCard directly. Buying for another account first checks the account
 * through searchAccount, which calls buyCard on success. Both requests share one loading dialog
 * field.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils.ConfirmCallback;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.thridfunc.doutu.DoutuHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopPropFragment extends BaseFragment implements OnClickListener {
	private Dialog loadingDialog;
	/**
	 * Price last computed by updatePrice, as unit price times the number of months; it is only
	 * shown in the dialog and is not sent with the request.
	 */
	long totalPrice;//总金额
	private static final int TYPE_NONE = 0;
	private static final int TYPE_LOVER_CARD = 1;
	/**
	 * Card type codes; buyCard picks the request path by comparing its type argument with these,
	 * and stealthCardCode and pictureCardCode also choose which local user state is updated after
	 * a successful purchase.
	 */
	private int loverCardCode = 1;
	private int stealthCardCode = 2;
	private int pictureCardCode = 3;
	String priceLabel = "30000九币/月";
	private LinearLayout shopDoutuLayout;
	private String cardName;
	private String propTitle;
	private String propKey;
	private int cardType;
	private int cardPrice;
	private String receiverAccount;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Called from onActivityCreated, because getView() first returns the inflated layout there;
	 * the doutu section is shown only when the application-wide isShowDouTu flag is set.
	 */
	private void initViews(View mView) {
		mView.findViewById(R.id.invisibility_card_buy).setOnClickListener(this);
		mView.findViewById(R.id.doubi_card_buy).setOnClickListener(this);
		shopDoutuLayout = (LinearLayout) mView.findViewById(R.id.ll_shop_doutu);
		if(ZalvoTiaApplication.isShowDouTu){
			shopDoutuLayout.setVisibility(View.VISIBLE);
		}else{
			shopDoutuLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.invisibility_card_buy:
			priceLabel = "100000九币";
			// selectCard must run first, because showBuyDialog receives the cardType it sets and
			// the dialog prices itself from cardPrice.
			selectCard(R.id.invisibility_card_buy);
			showBuyDialog(cardType);
			break;
		case R.id.doubi_card_buy:
			priceLabel = "20000九币";
			selectCard(R.id.doubi_card_buy);
			showBuyDialog(cardType);
			break;
		default:
			break;
		}
	}

	/**
	 * Number of months sent as "times" in buyCard; updatePrice rewrites it on every price change,
	 * so it always matches the duration last shown in the dialog.
	 */
	private int months = 0;
	private TextView monthlyButton;
	private TextView yearButton;
	private int sendMode = 0; // 0:发送给我　1:发送给别人
	private int yearMode = 0; // 0:按月 1:按年
	/**
	 * Fills the current card's fields from the clicked button id; any other id leaves the previous
	 * card's values in place.
	 */
	private void selectCard(int id) {
		switch (id) {
		case R.id.doubi_card_buy:
			propTitle = "购买斗图卡";
			cardType = pictureCardCode;
			cardName = "斗图卡";
			propKey = "doubi";
			cardPrice = 20000;
			break;
		case R.id.invisibility_card_buy:
			propTitle = "购买隐身卡";
			cardType = stealthCardCode;
			cardName = "隐身卡";
			propKey = "invisibility";
			cardPrice = 100000;
			break;
		default:
			break;
		}
	}

	/**
	 * 购买方法　type 类型　profitUid 对方ID(给自己时默认为空)
	 * @param profitUid 接收者ID
	 */
	private void buyCard(final int type, String profitUid) {
		// An unmatched type leaves path empty, so the request URL starts with "?token=".
		String path = "";
		if (type == TYPE_LOVER_CARD)
			path = "http://api.liveshow.example/shop/buyLoverCard";
		else if (type == stealthCardCode) {
			path = "http://api.liveshow.example/shop/buyStealthCard";
		}else if (type == pictureCardCode) {
			path = "http://api.liveshow.example/shop/buyPictureCard";
		}
		// The login check runs before any request, so a logged-out user gets only a toast and no
		// loading dialog.
		if (ZalvoTiaApplication.mUserBase == null) {
			CommonUtils.showToast("请登录！");
			return;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// profituid is sent only when buying for someone else; an empty string means the card goes
		// to the current user.
		if(!TextUtils.isEmpty(profitUid))params.put("profituid", profitUid);
		params.put("times", months);
		// The token goes in the query string while profituid and times go through RequestParams.
		client.get(path + "?token=" + ZalvoTiaApplication.mUserBase.getToken(),
				params, new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "购买中...",
								true);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Log.e("LiveShow", "ShopPropFragment onSuccess = " + arg2);
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						// A null body dismisses the loading dialog and shows nothing else.
						if (arg2 != null) {
							try {
								JSONObject json = new JSONObject(arg2);
								String code = json.optString("code");
								if (TextUtils.equals(code, "200")) {
									ToastUtils.show(getActivity(), "购买成功!");
									// The server profile is refetched, and the local user object
									// is also patched at once, so the UI reflects the new card
									// before the fetch returns.
									AccountManager.getInstance()
											.fetchUserInfo();// 刷新用户状态
									if(type == stealthCardCode)
									{
										ZalvoTiaApplication.mUserBase.setStealthState(1);//隐身
										ZalvoTiaApplication.mUserBase.setStealthDueTime(30L);
										
									}
									else if(type == pictureCardCode)
									{
										// For the picture card the doutu ticket is cleared and
										// DoutuHelper is initialised again, and an event is posted
										// so listeners can refresh their doutu views.
										ZalvoTiaApplication.mUserBase.setPictureState(1);//斗图
										ZalvoTiaApplication.mUserBase.setDt_ticket("");
										DoutuHelper.init(ZalvoTiaApplication.mApp);
										EventBus.getInstance().post(
												"by_doutu_refersh");
										
									}
								} else if (TextUtils.equals(code, "4302")) {
									ToastUtils.show(getActivity(), "您还没有登录!");
								} else if(TextUtils.equals(code, "4301")){
									// Code 4301 opens the pay guide dialog instead of showing a
									// toast.
									PayGuideDialog.show(getActivity());
								} else {
									ToastUtils.showText(
											ZalvoTiaApplication.applicationContext,
											"购买失败,错误代码:" + code);
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtils.show(getActivity(), "购买失败，请重试!");
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String msg,
							Throwable arg3) {
						Log.e("buyvip", "onFailure" + msg);
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.shop_prop_layout, null);
	}

	@Override
	public String getFragmentTag() {
		return "道具商城";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	private TextView receiverNameView;
	private EditText receiverAccountInput;
	private TextView sendTypeView;
	private TextView timeView;
	private TextView timeUnitView;
	private TextView priceView;
	private TextView restMoneyView;
	private TextView buyButton;
	private PopupWindow durationPopup;
	private ArrayList<String> durations;
	private DurationAdapter durationAdapter;

	/**
	 * Builds the purchase dialog for the card already chosen by selectCard; type is captured by
	 * the buy listener. sendMode and yearMode are reset on each open, but the duration text comes
	 * from the layout.
	 */
	private void showBuyDialog(final int type) {
		yearMode = 0;
		sendMode = 0;
		final Dialog dialog = new AlertDialog.Builder(getActivity(),
				R.style.CustomBgTransparentDialog).create();
		// The dialog is shown before its window is sized and given content; the width is nine
		// tenths of the display, for example 1080 px gives 972 px.
		dialog.show();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		View content = LayoutInflater.from(getActivity()).inflate(
				R.layout.shop_super_account_dialog, null);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		WindowManager wm = (WindowManager) content
				.getContext().getSystemService(
						getActivity().WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		params.width = (int) (width/10.0f*9);
		dialog.getWindow().setAttributes(params);
		window.setContentView(content);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the account input
		// inside the AlertDialog window.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		receiverNameView = (TextView) content
				.findViewById(R.id.shop_super_recievername);
		receiverAccountInput = (EditText) content
				.findViewById(R.id.shop_super_recieveraccount);
		sendTypeView = (TextView) content
				.findViewById(R.id.shop_super_sendtype);
		monthlyButton = (TextView) content
				.findViewById(R.id.shop_super_buymonthly);
		yearButton = (TextView) content.findViewById(R.id.shop_super_buyyear);
		timeView = (TextView) content
				.findViewById(R.id.shop_super_buytime);
		timeUnitView = (TextView) content
				.findViewById(R.id.shop_super_timeunit);
		priceView = (TextView) content
				.findViewById(R.id.shop_super_buyprice);
		restMoneyView = (TextView) content
				.findViewById(R.id.shop_super_restmoney);
		buyButton = (TextView) content.findViewById(R.id.shop_super_buy);
		// With no user or nickname, the method returns here after the dialog is already shown, so
		// none of the listeners below are attached.
		if(ZalvoTiaApplication.mUserBase == null || ZalvoTiaApplication.mUserBase.getNickname() == null) {
			return;
		}
		receiverNameView.setText(ZalvoTiaApplication.mUserBase.getNickname());
		sendTypeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle flips between the current user's nickname and an empty account field;
				// the label always names the mode the next tap switches to.
				switch (sendMode) {
				case 0:
					receiverNameView.setVisibility(View.GONE);
					receiverAccountInput.setVisibility(View.VISIBLE);
					receiverAccountInput.setText("");
					sendTypeView.setText(getActivity().getResources()
							.getString(R.string.sendToSelf));
					sendMode = 1;
					break;
				case 1:
					receiverNameView.setVisibility(View.VISIBLE);
					receiverAccountInput.setVisibility(View.GONE);
					sendTypeView.setText(getActivity().getResources()
							.getString(R.string.sendToOthers));
					sendMode = 0;
					break;
				}
			}
		});
		monthlyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// switchMonthYear runs only when the mode actually changes, so tapping the active
				// mode keeps the chosen number and only recomputes the price.
				if (yearMode == 1) {
					switchMonthYear(0);
				}
				updatePrice(cardPrice);
			}
		});
		yearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (yearMode == 0) {
					switchMonthYear(1);
				}
				updatePrice(cardPrice);
			}
		});
		durations = new ArrayList<String>();
		// Monthly choices are loaded first to match yearMode being reset to 0 above.
		loadDurations(0);
		timeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new list and popup are built on every tap, with the popup as wide as the time
				// field; durationPopup always holds the latest one, and the adapter rows dismiss
				// it.
				ListView durationList = new ListView(getActivity());
				durationList.setCacheColorHint(0);
				durationList.setVerticalScrollBarEnabled(false);
				durationList.setBackgroundColor(getActivity()
						.getResources().getColor(R.color.white));
				durationList.setCacheColorHint(0);
				durationList.setBackgroundDrawable(getActivity()
						.getResources().getDrawable(
								R.drawable.shape_rectangle_corner));
				durationPopup = new PopupWindow(durationList,
						timeView.getWidth(),
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				durationAdapter = new DurationAdapter();
				durationList.setAdapter(durationAdapter);
				durationPopup.setBackgroundDrawable(new ColorDrawable(0));
				durationPopup.showAsDropDown(timeView, 0, -5);
			}
		});
		// Sets the initial price and months from whatever number the time field starts with.
		updatePrice(cardPrice);
		restMoneyView.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");
		buyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// In send-to-other mode the dialog stays open until searchAccount confirms the
				// account; buying for oneself closes it at once, and buyCard's loading dialog
				// shows progress.
				if (sendMode == 1) {
					receiverAccount = receiverAccountInput.getText()
							.toString().trim();
					if (TextUtils.isEmpty(receiverAccount)) {
						CommonUtils.showToast("请输入对方靓号");
						return;
					}
					searchAccount(receiverAccount, dialog, cardPrice);
				} else {
					buyCard(type, "");
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Checks that an account id exists before buying for it; dialog is the purchase dialog, and it
	 * is closed on every outcome except 4303. The third argument receives cardPrice from the buy
	 * button and is not read in the body.
	 */
	public void searchAccount(final String accountid, final Dialog dialog, int type) {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("accountid", accountid);
		client.get("http://api.liveshow.example/shop/searchAccountid", params,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "查询中...",
								true);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						// loadingDialog is the shared field, and buyCard replaces it in its own
						// onStart, so it must be dismissed here before buyCard is called.
						loadingDialog.dismiss();
						if (arg2 != null) {
							try {
								JSONObject json = new JSONObject(arg2);
								String msg = json.optString("message");
								String code = json.optString("code");
								LogUtil2.d("buyvip", "searchAccountId：responseString="
										+ arg2 + ";msg=" + msg);
								if ("200".equals(code)) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									// Uses the cardType field set by selectCard, which holds the
									// same value showBuyDialog received as type.
									buyCard(cardType, accountid);
								} else if ("4303".equals(code)) {
									CommonUtils.showConfirmDialog(getActivity(), "确定",
											"抱歉，您输入的数字id查无此人！",
											1, new ConfirmCallback() {
												@Override
												public void confirm(String tag) {
												}

												@Override
												public void cancle() {
												}
											});
								} else {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									if (!TextUtils.isEmpty(msg)) {
										CommonUtils.showToast(msg);
									} else {
										CommonUtils.showToast("服务端异常！");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								CommonUtils.showToast("查询失败，请重试！");
							}
						} else {
							if (dialog.isShowing()) {
								dialog.dismiss();
							}
							CommonUtils.showToast("服务端异常！");
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						loadingDialog.dismiss();
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	/**
	 * Reads the duration shown in timeView and converts it to months, so it depends on that text
	 * being a plain integer. Example: unit 20000 and "3" in month mode gives total 60000 and
	 * months 3; unit 100000 and "2" in year mode gives 100000 × 24 = 2400000 and months 24.
	 */
	private void updatePrice(int frontPrice) {
		int time = Integer.valueOf(timeView.getText().toString().trim());
		if (yearMode == 0)
			totalPrice = frontPrice * time;
		else
			totalPrice = frontPrice * (time * 12);
		if (yearMode == 0)
			months = time;
		else
			months = time * 12;
		priceView.setText(totalPrice + "");
	}

	/**
	 * 上段时间按钮切换(type 0:按月 1:按年)
	 */
	private void switchMonthYear(int type) {
		switch (type) {
		case 0:
			monthlyButton.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
			monthlyButton.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			yearButton
					.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(
									R.drawable.shape_rectangle_cornerandgreysolid));
			yearButton.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			timeUnitView.setText(getActivity().getResources().getString(
					R.string.month));
			timeView.setText("1");
			yearMode = 0;
			loadDurations(0);
			if (durationAdapter != null)
				durationAdapter.notifyDataSetChanged();
			break;
		case 1:
			monthlyButton
					.setBackgroundDrawable(getActivity().getResources()
							.getDrawable(
									R.drawable.shape_rectangle_cornerandgreysolid));
			monthlyButton.setTextColor(getActivity().getResources().getColor(
					R.color.black));
			yearButton.setBackgroundDrawable(getActivity().getResources()
					.getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
			yearButton.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			timeUnitView.setText(getActivity().getResources().getString(
					R.string.year));
			timeView.setText("1");
			yearMode = 1;
			loadDurations(1);
			if (durationAdapter != null)
				durationAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 加载可选时长数据(type 0:按月 1:按年)
	 */
	private void loadDurations(int type) {
		switch (type) {
		case 0:
			durations.clear();
			for (int i = 1; i <= 11; i++) {
				durations.add(i + "");
			}
			break;
		case 1:
			durations.clear();
			for (int i = 1; i <= 2; i++) {
				durations.add(i + "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Supplies rows for the duration popup straight from the shared durations list, so the list
	 * shown changes when loadDurations refills that list.
	 */
	public class DurationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (durations == null)
				return 0;
			return durations.size();
		}

		@Override
		public Object getItem(int position) {
			if (durations == null)
				return null;
			return durations.get(position);
		}

		@Override
		public long getItemId(int position) {
			if (durations == null)
				return 0;
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call without reusing convertView, which stays
			// manageable for a list of at most 11 items.
			View contentView = LayoutInflater.from(getActivity()).inflate(
					R.layout.shop_superaccount_dialog_list_item, parent, false);
			TextView textView = (TextView) contentView
					.findViewById(R.id.tv_name);
			textView.setText(durations.get(position));
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picking a row closes the popup, writes the value into timeView and
					// recomputes the price and months from it.
					durationPopup.dismiss();
					timeView.setText(durations.get(position));
					updatePrice(cardPrice);
				}
			});
			return contentView;
		}
	}
}
