/*
 * Lets the user pick a VIP tier and a duration of 1, 3, 6 or 12 months, then buy it for themselves
 * or for a friend's account id. Tier radio changes update the tier text, image and the four price
 * labels, and month-tab clicks record the chosen duration index. The open button either shows the
 * purchase dialog directly or first queries the friend's current VIP level and compares it with
 * the chosen tier. Confirming the dialog sends the buy request, using the tier list parsed from a
 * bundled JSON resource, and the result code decides what is shown and whether the logged-in
 * user's balances and VIP level are updated. The fields vipLevel and selectedMonth carry the
 * current choice through this whole chain.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.VipBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils.ConfirmCallback;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single click listener for the open button and the four month tabs; the tier RadioGroup gets its
 * own listener in bindTierSelector.
 */
public class ShopVipFragment extends BaseLazyFragment implements View.OnClickListener {
	private LinearLayout oneMonthLayout;
	private LinearLayout threeMonthLayout;
	private LinearLayout sixMonthLayout;
	private LinearLayout twelveMonthLayout;
	private TextView oneMonthPrice;
	private TextView threeMonthPrice;
	private TextView sixMonthPrice;
	private TextView twelveMonthPrice;
	private ImageView levelImage;
	private TextView typeText;
	private CheckBox friendCheckBox;
	private Button openButton;
	private EditText friendIdEdit;
	/**
	 * Loading dialog shared by the account search and the buy request; each request's onStart
	 * replaces it and its success or failure handler dismisses it.
	 */
	private Dialog loadingDialog;

	/**
	 * Tier types 1 to 4 select a price multiple in updatePrice; each equals the matching tier
	 * index below plus one.
	 */
	private final int goldType = 1;
	private final int whiteGoldType = 2;
	private final int diamondType = 3;
	private final int supremacyType = 4;

	/**
	 * Price multiples applied to every duration's base price, so white gold costs four times gold
	 * for the same duration.
	 */
	private final int goldLevelMultiple = 1;
	private final int whiteGoldLevelMultiple = 4;
	private final int diamondLevelMultiple = 10;
	private final int supremacyLevelMultiple = 20;

	private final String price_unit = "九币";

	/**
	 * Index of the chosen duration tab, 0 to 3 for 1, 3, 6 and 12 months; it picks both the
	 * dialog's price label and the entry in the tier's price list at purchase.
	 */
	private int selectedMonth = 0;
	/**
	 * Index of the chosen tier, 0 to 3; it indexes vipList, picks the dialog's tier name, and plus
	 * one gives the level compared with the server's.
	 */
	private int vipLevel = 0;

	private final int goldIndex = 0;
	private final int whiteGoldIndex = 1;
	private final int diamondIndex = 2;
	private final int supremacyIndex = 3;

	/**
	 * Tiers parsed by loadVipData in the resource's order; stays null if parsing fails before the
	 * list is created.
	 */
	private ArrayList<VipBean> vipList;

	/**
	 * Friend account id for the current purchase; null when buying for oneself.
	 */
	private String friendId; // 好友靓号id

	public ShopVipFragment() {
		super();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.shop_vip_fragment, null);
		// Resets the choice each time the view is built so the state matches the first tab,
		// highlighted just below.
		selectedMonth = 0;
		vipLevel = 0;

		openButton = (Button) v.findViewById(R.id.shop_vip_now_open);

		oneMonthLayout = (LinearLayout) v
				.findViewById(R.id.shop_vip_month_one_ll);
		threeMonthLayout = (LinearLayout) v
				.findViewById(R.id.shop_vip_month_three_ll);
		sixMonthLayout = (LinearLayout) v
				.findViewById(R.id.shop_vip_month_six_ll);
		twelveMonthLayout = (LinearLayout) v
				.findViewById(R.id.shop_vip_month_twelve_ll);

		oneMonthPrice = (TextView) v.findViewById(R.id.shop_vip_one_montn_money);
		threeMonthPrice = (TextView) v
				.findViewById(R.id.shop_vip_three_montn_money);
		sixMonthPrice = (TextView) v.findViewById(R.id.shop_vip_six_montn_money);
		twelveMonthPrice = (TextView) v
				.findViewById(R.id.shop_vip_twelve_montn_money);

		typeText = (TextView) v.findViewById(R.id.tv_vip_type);
		levelImage = (ImageView) v.findViewById(R.id.identify_level);

		friendCheckBox = (CheckBox) v.findViewById(R.id.shop_vip_ischecked);
		friendIdEdit = (EditText) v.findViewById(R.id.shop_vip_friendid);

		// Needs getActivity(), which is available here because the fragment is attached when its
		// view is created.
		selectMonthTab(0);
		bindListeners();
		bindTierSelector(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loads tier data once the activity exists, since reading a raw resource needs the
		// fragment's resources.
		loadVipData();
	}

	/**
	 * @Description: 给控件添加事件监听器（除 RadioGroup，用 bindTierSelector 单独处理）
	 */
	private void bindListeners() {
		// The RadioGroup is left out here because it dispatches through bindTierSelector's own
		// listener instead of onClick.
		CommonUtils.setClickEffect(openButton);
		openButton.setOnClickListener(this);

		oneMonthLayout.setOnClickListener(this);
		threeMonthLayout.setOnClickListener(this);
		sixMonthLayout.setOnClickListener(this);
		twelveMonthLayout.setOnClickListener(this);
		friendIdEdit.addTextChangedListener(friendIdWatcher);
	}

	/**
	 * @Description: 绑定级别选择器（RadioGroup）的点击事件， 同时更新说明和价格信息。
	 */
	private void bindTierSelector(View parent) {
		RadioGroup mRadioGroup = (RadioGroup) parent
				.findViewById(R.id.shop_vip_radio_group);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup mRadioGroup,
							int id) {
						// Each tier button sets the index (0 to 3) and passes the matching type (1
						// to 4) to updatePrice; an unknown id leaves both alone but still
						// refreshes the text and image.
						switch (id) {
							case R.id.rb_shop_vip_gold: {
								vipLevel = goldIndex;
								updatePrice(goldType);
								break;
							}
							case R.id.rb_shop_vip_white_gold:{
								vipLevel = whiteGoldIndex;
								updatePrice(whiteGoldType);
								break;
							}
							case R.id.rb_shop_vip_diamond: {
								vipLevel = diamondIndex;
								updatePrice(diamondType);
								break;
							}
							case R.id.rb_shop_vip_supremacy: {
								vipLevel = supremacyIndex;
								updatePrice(supremacyType);
								break;
							}
							default:
								break;
						}
						updateTierView();
					}
				});
	}

	/**
	 * @Description: 更新价格
	 * @param type 设置修改的数据类型
	 */
	private void updatePrice(int type) {
		// Maps the tier type to its multiple; an unknown type returns without touching the price
		// labels.
		int multiple = 0;
		switch (type) {
			case goldType: {
				multiple = goldLevelMultiple;
				break;
			}
			case whiteGoldType:{
				multiple = whiteGoldLevelMultiple;
				break;
			}
			case diamondType:{
				multiple = diamondLevelMultiple;
				break;
			}
			case supremacyType:{
				multiple = supremacyLevelMultiple;
				break;
			}
			default:
				return;
		}
		showPrices(multiple);
	}

	/**
	 * @Description: 更新 VIP类型说明 ，图像
	 */
	private void updateTierView() {
		// The labels change only in response to a radio check change, so they reflect the tier
		// last chosen there.
		switch (vipLevel) {
		case goldIndex:
			typeText.setText("黄金VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_gold_introduced);
			break;
		case whiteGoldIndex:
			typeText.setText("白金VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_white_gold_introduced);
			break;
		case diamondIndex:
			typeText.setText("钻石VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_diamond_introduced);
			break;
		case supremacyIndex:
			typeText.setText("至尊VIP特权");
			levelImage.setImageResource(R.drawable.shop_vip_black_gold_introduced);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps the friend checkbox in step with the id field: typing any text checks it and clearing
	 * the field unchecks it, which makes onClick treat the purchase as a gift.
	 */
	private TextWatcher friendIdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				friendCheckBox.setChecked(false);
			} else {
				friendCheckBox.setChecked(true);
			}
		}
	};

	/**
	 * Fills all four labels from fixed base prices times the tier multiple, with the unit
	 * appended; e.g. multiple 4 gives 200000, 540000, 1020000 and 1920000. The largest, 480000 ×
	 * 20 = 9600000, fits easily in an int.
	 */
	private void showPrices(int levelPrice) {
		oneMonthPrice
				.setText(50000 * levelPrice + price_unit);
		threeMonthPrice.setText(135000 * levelPrice
				+ price_unit);
		sixMonthPrice
				.setText(255000 * levelPrice + price_unit);
		twelveMonthPrice.setText(480000 * levelPrice
				+ price_unit);
	}

	/**
	 * @Title: loadVipData
	 * @Description: 获取VIP参数
	 */
	public void loadVipData() {
		// Tier data is read from a bundled raw resource rather than fetched over the network.
		InputStream inputStream = getResources().openRawResource(R.raw.shop);
		String str = CommonUtils.readStream(inputStream);
		// A null read leaves vipList unchanged, null on first load.
		if (str == null)
			return;
		try {
			JSONObject object = new JSONObject(str);
			// The JSON must carry success true; otherwise its msg is shown and nothing is parsed.
			boolean success = object.optBoolean("success");

			if (!success) {
				// 有错误信息提示
				String msg = object.optString("msg");
				CommonUtils.showToast(msg);
				return;
			}

			// A missing retval or vip array raises an exception that the catch below prints,
			// before vipList is created.
			JSONObject retval = object.optJSONObject("retval");
			JSONArray vipArray = retval.optJSONArray("vip");

			vipList = new ArrayList<VipBean>();
			for (int i = 0; i < vipArray.length(); i++) {
				JSONObject vipObject = vipArray.getJSONObject(i);
				VipBean vip = new VipBean();
				vip.setVipName(vipObject.optString("name"));
				vip.setVipType(vipObject.optString("id"));

				// Local list that shadows the field of the same name; the field is reached through
				// this.vipList below.
				ArrayList<VipBean.Vip> vipList = new ArrayList<VipBean.Vip>();
				// Each price key makes one entry only when CommonUtils.isValidPrice accepts its
				// value, so the list can be shorter than five and its positions depend on which
				// keys are valid.
				VipBean.Vip oneVip = vip.new Vip();
				String oneMonth = vipObject.optString("oneMonth");
				if (CommonUtils.isValidPrice(oneMonth)) {
					oneVip.setMonth("1");
					oneVip.setPrice(oneMonth);
					vipList.add(oneVip);
				}

				// The unitprice entry is also labelled as one month and sits between the oneMonth
				// and threeMonth entries.
				VipBean.Vip oneVipForDay = vip.new Vip();
				String unitprice = vipObject.optString("unitprice");
				if (CommonUtils.isValidPrice(unitprice)) {
					oneVipForDay.setMonth("1");
					oneVipForDay.setPrice(unitprice);
					vipList.add(oneVipForDay);
				}
				
				VipBean.Vip threeVip = vip.new Vip();
				String threeMonth = vipObject.optString("threeMonth");
				if (CommonUtils.isValidPrice(threeMonth)) {
					threeVip.setMonth("3");
					threeVip.setPrice(threeMonth);
					vipList.add(threeVip);
				}

				VipBean.Vip sixVip = vip.new Vip();
				String sixMonth = vipObject.optString("sixMonth");
				if (CommonUtils.isValidPrice(sixMonth)) {
					sixVip.setMonth("6");
					sixVip.setPrice(sixMonth);
					vipList.add(sixVip);
				}

				VipBean.Vip twelveVip = vip.new Vip();
				String twelveMonth = vipObject.optString("twelveMonth");
				if (CommonUtils.isValidPrice(twelveMonth)) {
					twelveVip.setMonth("12");
					twelveVip.setPrice(twelveMonth);
					vipList.add(twelveVip);
				}

				vip.setVipData(vipList);
				this.vipList.add(vip);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Tab indices follow duration order, so the six-month layout maps to 2 although its case
		// is listed before three months.
		switch (v.getId()) {
		case R.id.shop_vip_month_one_ll:
			selectMonthTab(0);
			selectedMonth = 0;
			break;
		case R.id.shop_vip_month_six_ll:
			selectMonthTab(2);
			selectedMonth = 2;
			break;
		case R.id.shop_vip_month_three_ll:
			selectMonthTab(1);
			selectedMonth = 1;
			break;
		case R.id.shop_vip_month_twelve_ll:
			selectMonthTab(3);
			selectedMonth = 3;
			break;
		case R.id.shop_vip_now_open:
			// 打开
			if (getActivity() != null) {
				// Cleared on every press so a friend id from an earlier gift does not carry into a
				// purchase for oneself.
				friendId = null;
				// Shows the login prompt but does not return, so the flow below still runs; the
				// login check that blocks the purchase is in the dialog's confirm handler.
				if (ZalvoTiaApplication.mUserBase == null) {
					CommonUtils.showLoginDialog(getActivity(),
							getString(R.string.live_login_more));
				}
				// A checked box with a blank id stops with a toast; a filled one goes through
				// searchAccount, which opens the dialog only if the friend's level allows.
				if (friendCheckBox.isChecked()) {
					friendId = friendIdEdit.getText().toString().trim();
					if (TextUtils.isEmpty(friendId)) {
						Toast.makeText(getActivity(), "请输入好友的靓号", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					searchAccount(friendId); // 与下面的 showPurchaseDialog 组成两层回调
				} else {
					showPurchaseDialog(getActivity(), vipLevel, selectedMonth,
							friendId);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * @Description: 查询用户靓号，确认 VIP等级后，显示购买窗口， 与方法内的 showPurchaseDialog 组成两层回调。
	 */
	public void searchAccount(String accountid) {
		// Sends the typed id to the account search and, on code 200, compares the account's vip
		// value with the chosen tier before showing the purchase dialog. Code 4303 means no such
		// account, other codes show the server message, and any parse error, including a
		// non-numeric vip, shows a retry toast.
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("accountid", accountid);
		httpClient.get("http://api.vipshop.example/shop/searchAccountid", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = CommonUtils.createLoadingDialog(
								getActivity(), "查询中...", true);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						// Dismissed before parsing so every outcome below leaves no loading dialog
						// behind.
						loadingDialog.dismiss();
						if (responseString != null) {
							try {
								JSONObject object = new JSONObject(
										responseString);
								String msg = object.optString("message");
								String code = object.optString("code");
								if ("200".equals(code)) {
									JSONObject data = object.optJSONObject("data");
									// A 200 reply without a data object ends silently, with no
									// dialog and no message.
									if (data == null) {
										return;
									}

									String vip = data.optString("vip");
									// 靓号无 VIP，可以购买
									if (TextUtils.isEmpty(vip)) {
										showPurchaseDialog(getActivity(), vipLevel,
												selectedMonth, friendId);
									} else {
										// 要购买的 VIP类型比原有的高
										if (Integer.valueOf(vip) < vipLevel + 1) {
											CommonUtils.showConfirmDialog(getActivity(),
													"确定", "取消",
													"新的VIP会替换现有VIP效果，确认操作吗？",
													1,
													new ConfirmCallback() {

														@Override
														public void confirm(String result) {
															showPurchaseDialog(getActivity(),
																	vipLevel,
																	selectedMonth,
																	friendId);
														}

														@Override
														public void cancle() {

														}
													});
										} else if (Integer.valueOf(vip) <= vipLevel + 1) {
											showPurchaseDialog(getActivity(), vipLevel,
													selectedMonth, friendId);
										} else {
											CommonUtils.showConfirmDialog(
													getActivity(),
													"确定",
													"亲，您的好友已经拥有更高等级的VIP了哦！",
													1,
													new ConfirmCallback() {

														@Override
														public void confirm(String result) {

														}

														@Override
														public void cancle() {

														}
													});
										}
									}
								} else if("4303".equals(code)){
									CommonUtils.showConfirmDialog(getActivity(), "确定", "抱歉，您输入的数字id查无此人！", 1, new ConfirmCallback() {
										
										@Override
										public void confirm(String result) {
											
										}
										
										@Override
										public void cancle() {
											
										}
									});
								} else {
									if (!TextUtils.isEmpty(msg)) {
										CommonUtils.showToast(msg);
									} else {
										CommonUtils.showToast("服务端异常！");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast("查询失败，请重试！");
							}
						} else {
							CommonUtils.showToast("服务端异常！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						loadingDialog.dismiss();
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	/**
	 * @Description: 显示选购的 VIP信息的对话框，点击确定则调用购买接口。
	 */
	public void showPurchaseDialog(Context context, final int vipLevel,
			final int selectedTime, final String friendId) {
		// Builds the confirmation dialog, widens it to 80% of the display (1080 px gives 864), and
		// shows the chosen tier name and price. The view set through setView is replaced by a
		// freshly inflated dialogView, whose widgets are the ones filled and wired below.
		final AlertDialog dialog = new AlertDialog.Builder(context,
				R.style.CustomBgTransparentDialog).create();
		dialog.setView(((Activity) context).getLayoutInflater().inflate(
				R.layout.shop_vip_dialog, null));
		// The window only has attributes to change after show(), so the width is set afterwards.
		dialog.show();
		Window window = dialog.getWindow();
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.shop_vip_dialog, null);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

		WindowManager wm = (WindowManager) dialogView.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		lp.width = (int) (d.getWidth() / 10f * 8f);
		dialog.getWindow().setAttributes(lp);

		window.setContentView(dialogView);

		TextView member = (TextView) dialogView
				.findViewById(R.id.shop_vip_member_tv);
		TextView money = (TextView) dialogView
				.findViewById(R.id.shop_vip_money_tv);
		// Uses the vipLevel parameter, which shadows the field; callers always pass the field's
		// current value.
		switch (vipLevel) {
		case goldIndex:
			member.setText("黄金会员");
			break;
		case whiteGoldIndex:
			member.setText("白金会员");
			break;
		case diamondIndex:
			member.setText("钻石会员");
			break;
		case supremacyIndex:
			member.setText("至尊会员");
			break;
		}
		switch (selectedTime) {
		case 0:
			// Copies the fragment's current price label, so the dialog shows whatever showPrices
			// last wrote for that duration.
			money.setText(oneMonthPrice.getText().toString() + "/一个月");
			break;
		case 1:
			money.setText(threeMonthPrice.getText().toString() + "/三个月");
			break;
		case 2:
			money.setText(sixMonthPrice.getText().toString() + "/六个月");
			break;
		case 3:
			money.setText(twelveMonthPrice.getText().toString() + "/十二个月");
			break;
		}
		final TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		final TextView confirm = (TextView) dialogView
				.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		// Confirming requires a logged-in user; without one the login screen opens instead of
		// buying.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					if (ZalvoTiaApplication.mUserBase != null) {
						// Looks up the tier by the field vipLevel and the price entry by
						// selectedMonth as a position in that tier's list, then sends that entry's
						// month value.
						buyVip(vipList.get(ShopVipFragment.this.vipLevel), vipList.get(ShopVipFragment.this.vipLevel)
								.getVipData().get(selectedMonth).getMonth(),
								friendId);
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						getActivity().startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * @Description: 购买 VIP式。
	 */
	private void buyVip(final VipBean selectedVip, String month, String friendId) {
		// Sends the tier's type as gid and the month value; profit_uid is added only for a
		// non-empty friend id, which marks the purchase as a gift.
		if (ZalvoTiaApplication.mUserBase == null) {
			CommonUtils.showToast("请登录！");
			return;
		}
		NSHttpClient appClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("gid", selectedVip.getVipType());
		params.put("month", month);
		if (!TextUtils.isEmpty(friendId)) {
			params.put("profit_uid", friendId);
		}
		appClient.get("http://api.vipshop.example/shop/buyvip", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						Log.e("buyvip", "start");
						// 开始显示 loadingDialog
						loadingDialog = CommonUtils.createLoadingDialog(
								getActivity(), "购买中...", true);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String responseString) {
						// A null response body is ignored after the dialog closes, with no
						// message.
						loadingDialog.dismiss();
						// 关闭窗口 loadingDialog
						if (responseString != null) {
							try {
								JSONObject object = new JSONObject(
										responseString);
								String code = object.optString("code");

								// Any exception from parsing or from handleBuyResult is caught
								// here and shown as a retry toast.
								handleBuyResult(code, object,
										selectedVip.getVipType());
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast("购买失败，请重试！");
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String arg2, Throwable throwable) {
						loadingDialog.dismiss();
						// 关闭窗口 loadingDialog
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	/**
	 * @Description: 处理购买 VIP的返回数据。
	 */
	private void handleBuyResult(String code, JSONObject originalObject,
			String selectedVipType) {
		// Maps the buy result code to feedback: 200 updates the user's balances from the first
		// data entry and sets the VIP level, 4300 says a higher tier is already owned, 4301 opens
		// the pay guide, 4302 says not logged in, and any other code reports failure.
		if ("200".equals(code)) {
			CommonUtils.showToast("购买成功");
			JSONArray data = originalObject.optJSONArray("data");
			if (data != null && data.length() > 0) {
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) data.get(0);
					// Balances are updated only when data holds at least one object; a missing
					// money or tokencoin key yields 0 through optLong.
					if (ZalvoTiaApplication.mUserBase != null) {
						ZalvoTiaApplication.mUserBase.setMoney(jsonObject
								.optLong("money"));
						ZalvoTiaApplication.mUserBase.setTokencoin(jsonObject
								.optLong("tokencoin"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Stores the tier index plus one as the level, matching the scale the account search
			// compares against; e.g. diamond index 2 becomes level 3.
			ZalvoTiaApplication.mUserBase.setViplevel(vipLevel + 1);
		} else if("4300".equals(code)){
			String messageStr;
			// The checkbox state picks the wording, telling whether the friend or the user already
			// holds the higher tier.
			if(friendCheckBox.isChecked()){
				messageStr = "亲，您的好友已经拥有更高等级的VIP了哦！";
			}else{
				messageStr = "亲，您已经拥有更高等级的VIP了哦！";
			}
			CommonUtils.showToast(messageStr);
		} else  if ("4301".equals(code)) {
			PayGuideDialog.show(getActivity());
		}  else if ("4302".equals(code)) {
			CommonUtils.showToast("用户未登录");
		} else {
			CommonUtils.showToast("购买失败");
		}
	}

	@SuppressLint("NewApi")
	private void selectMonthTab(int selectTab) {
		switch (selectTab) {
		case 0:
			oneMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.pink));
			threeMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			sixMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			twelveMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			break;
		case 1:
			oneMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			threeMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.pink));
			sixMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			twelveMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			break;
		case 2:
			oneMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			threeMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			sixMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.pink));
			twelveMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			break;
		case 3:
			oneMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			threeMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			sixMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.transparent));
			twelveMonthLayout.setBackgroundColor(getActivity().getResources()
					.getColor(R.color.pink));
			break;
		default:
			break;
		}
	}

	@Override
	public String getFragmentTag() {
		return "商城VIP";
	}
}
