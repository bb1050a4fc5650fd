/*
 * Shows the user's guard subscriptions as list rows and handles three actions from them: opening
 * the anchor's live room, switching the guard entrance effect, and renewing the guard. getView
 * binds each GuardItem to a recycled holder. Turning the effect switch off goes through a
 * confirmation first; either direction then reaches sendGuardGiftStatus, which settles the switch
 * from the server reply. The renew button opens a dialog whose views are stored in adapter fields,
 * so showRenewDialog must run before onClick, selectMonth or updatePriceDisplay touch them. Month
 * picks set selectedMonths, which buyGuard sends, and handleBuyResult acts on the reply code.
 */
package com.ixvavel.sixninexiu.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GuardItem;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils.ConfirmCallback;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.MyToggleButton;
import com.ixvavel.sixninexiu.view.MyToggleButton.OnToggleStateChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuardAdapter extends BaseAdapter implements OnClickListener {

	private Context context;
	private Button openButton;
	private List<GuardItem> guards = new ArrayList<GuardItem>();
	/**
	 * Views of the renewal dialog, rebound on each showRenewDialog call, so they always point at
	 * the most recently opened dialog.
	 */
	private TextView oneMonthPriceText, threeMonthPriceText, sixMonthPriceText, twelveMonthPriceText, restMoneyText,titleText,month1Text,month3Text,month6Text,month12Text;
	private LinearLayout monthOneLayout, monthThreeLayout, monthSixLayout, monthTwelveLayout;
	private final String currencyUnit = "九币";
	/**
	 * selectedIndex records the last tapped option (0 to 3) through onClick; selectedMonths holds
	 * the month count that is actually sent in the purchase request.
	 */
	private int selectedIndex = 0;
	private int selectedMonths = 0;

	/**
	 * Option positions matching the cases of selectMonth: 0 is one month, 1 is three, 2 is six and
	 * 3 is twelve.
	 */
	private final int ONE_MONTH_INDEX = 0;
	private final int THREE_MONTH_INDEX = 1;
	private final int SIX_MONTH_INDEX = 2;
	private final int TWELVE_MONTH_INDEX = 3;

	public GuardAdapter(List<GuardItem> guards, Context context, View view) {
		// The list is kept by reference, so the adapter reads the caller's own list.
		this.guards = guards;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return guards != null ? guards.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardViewHolder holder;

		if (convertView == null) {
			holder = new GuardViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ns_mygurad_item, null);
			holder.avatarImage = (CircularImageView) convertView.findViewById(R.id.ns_live_subscribe_avatar);
			holder.anchorNameText = (TextView) convertView.findViewById(R.id.anchor_name);
			holder.dueTimeText = (TextView) convertView.findViewById(R.id.id);
			holder.liveIndicatorText = (TextView) convertView.findViewById(R.id.isplay);
			holder.levelImage = (ImageView) convertView.findViewById(R.id.level);
			holder.subscribeButton = (Button) convertView.findViewById(R.id.ll_ns_live_subscribe_btn);
			holder.contextLayout = convertView.findViewById(R.id.context_layout);
			holder.splitLine = convertView.findViewById(R.id.ns_split_line);
			holder.giftToggleButton = (MyToggleButton) convertView.findViewById(R.id.gurad_btn);
			convertView.setTag(holder);
		} else {
			holder = (GuardViewHolder) convertView.getTag();
		}

		final GuardItem item = guards.get(position);
		// Due time is in days. At 0 or less the row shows the expired text; otherwise it shows the
		// days left, so 5 gives the five-days text.
		if (item.getDueTime() <= 0)
			holder.dueTimeText.setText("守护已到期");
		else
			holder.dueTimeText.setText("还有 " + item.getDueTime() + " 天到期");
		holder.anchorNameText.setText("守护: " + item.getAnchor_nickname());
		// The live label shows only when anchor_isplay is the string 1.
		if (item.getAnchor_isplay().equals("1")) {
			holder.liveIndicatorText.setVisibility(View.VISIBLE);
		} else {
			holder.liveIndicatorText.setVisibility(View.GONE);
		}
		ZalvoTiaApplication.displayImage(holder.levelImage, item.getUrl());
		ZalvoTiaApplication.displayImage(holder.avatarImage, item.getHeadimage());
		holder.subscribeButton.setBackgroundResource(R.drawable.song_status_cancel);
		holder.subscribeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRenewDialog(context, item);
			}
		});

		ZalvoTiaApplication.displayImage(holder.avatarImage, item.getHeadimage());
		holder.contextLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// anchor_isplay must be a numeric string here, because it is parsed to an int and
				// passed along with the room id and nickname.
				CommonUtils.startLiveRoom(context, 0, item.getRid(), Integer.parseInt(item.getAnchor_isplay()), item.getAnchor_nickname());
			}
		});
		// The effect switch starts on only when guard_status is the string 1; any other value,
		// including null, leaves it off.
		if("1".equals(item.getGuard_status())){
			holder.giftToggleButton.setGiftStatus(true);
		}else{
			holder.giftToggleButton.setGiftStatus(false);
		}
		holder.giftToggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		final GuardViewHolder viewHolder = holder;
		// Turning the switch off first asks for confirmation. Confirming sends the button's
		// current off state, and cancelling puts the switch back on without a request. Turning it
		// on sends the request at once.
		holder.giftToggleButton.setOnToggleStateChangeListener(new OnToggleStateChangeListener() {

			@Override
			public void onToggleStateChange(boolean open) {
				if(!open){
					CommonUtils.showConfirmDialog(context, "是否关闭专属进场特效", 1, new ConfirmCallback() {
						
						@Override
						public void confirm(String content) {
							sendGuardGiftStatus(viewHolder.giftToggleButton.getStatus(),item,viewHolder.giftToggleButton);
						}
						
						@Override
						public void cancle() {
							viewHolder.giftToggleButton.setGiftStatus(true);
						}
					});
					
					return;
				}
				sendGuardGiftStatus(viewHolder.giftToggleButton.getStatus(),item,viewHolder.giftToggleButton);

			}
		});

		// Every row but the last gets a divider; with three guards, positions 0 and 1 show it and
		// position 2 hides it.
		if (position < (this.guards.size() - 1))
			holder.splitLine.setVisibility(View.VISIBLE);
		else
			holder.splitLine.setVisibility(View.GONE);

		return convertView;
	}
	
	/**
	 * 守护贵族进场特效开关
	 */
	private void sendGuardGiftStatus(final boolean isOpen, final GuardItem item, final MyToggleButton giftToggle){
		// Sends the room id with status 1 for on and 2 for off. On a 200 code the server message
		// is shown, and the switch stays on only if it is on now. Any other code, a parse error or
		// a network failure sets it off, whichever way it was switched. An empty reply changes
		// nothing.
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", item.getRid());
		params.put("status", isOpen?1:2);
		httpClient.get("https://api.showapp.example/user/guardCar", params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						int code = jsonObject.optInt("code");
						String message = jsonObject.optString("message");
						if (code == 200) {
							ToastUtils.showToast(context, message);
							if(giftToggle.getStatus()){
								giftToggle.setGiftStatus(true);
								return;
							}
							
						} else {
							ToastUtils.showToast(context, "专属进场特效启用失败!" + "错误码:" + code + " 错误原因: " + message);
						}
						giftToggle.setGiftStatus(false);
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtils.showToast(context, "专属进场特效启用失败!");
						giftToggle.setGiftStatus(false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				ToastUtils.showToast(context, "专属进场特效启用失败!");
				giftToggle.setGiftStatus(false);
			}
		});
	}

	class GuardViewHolder {
		public CircularImageView avatarImage;
		public TextView anchorNameText;
		private TextView dueTimeText;
		public TextView liveIndicatorText;
		public ImageView levelImage;
		public MyToggleButton giftToggleButton;
		Button subscribeButton;
		public View contextLayout;
		public View splitLine;
	}

	private void showRenewDialog(Context context, final GuardItem item) {
		// Builds the renewal dialog from a custom layout, binds its views into the adapter fields,
		// preselects one month and wires the buy button to buyGuard with this item.
		final AlertDialog renewDialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
		renewDialog.show();
		renewDialog.setCancelable(false);
		renewDialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = renewDialog.getWindow();
		View view = LayoutInflater.from(context).inflate(R.layout.replenish_vip_dialog, null);

		LayoutParams ll = renewDialog.getWindow().getAttributes();
		Display display = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float displayWidth = display.getWidth();
		// Dialog width is nine tenths of the screen width, worked in float: a 1080 pixel display
		// gives 1080 / 10 * 9 = 972.
		ll.width = (int) (displayWidth / 10 * 9);

		renewDialog.getWindow().setAttributes(ll);

		dialogWindow.setContentView(view);
		// Clearing this flag lets views in the custom layout take soft keyboard input.
		dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// Selection is reset for each dialog, and selectMonth(0) then highlights the first row and
		// sets selectedMonths to 1, so buying without a tap buys one month.
		selectedIndex = 0;
		selectedMonths = 0;
		
		openButton = (Button) view.findViewById(R.id.shop_vip_now_open);

		monthOneLayout = (LinearLayout) view.findViewById(R.id.shop_vip_month_one_ll);
		monthThreeLayout = (LinearLayout) view.findViewById(R.id.shop_vip_month_three_ll);
		monthSixLayout = (LinearLayout) view.findViewById(R.id.shop_vip_month_six_ll);
		monthTwelveLayout = (LinearLayout) view.findViewById(R.id.shop_vip_month_twelve_ll);

		oneMonthPriceText = (TextView) view.findViewById(R.id.shop_vip_one_montn_money);
		threeMonthPriceText = (TextView) view.findViewById(R.id.shop_vip_three_montn_money);
		sixMonthPriceText = (TextView) view.findViewById(R.id.shop_vip_six_montn_money);
		twelveMonthPriceText = (TextView) view.findViewById(R.id.shop_vip_twelve_montn_money);

		restMoneyText = (TextView) view.findViewById(R.id.shop_super_restmoney);

		// The balance shown is the user's money from mUserBase, read once when the dialog opens.
		restMoneyText.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");
		titleText = (TextView) view.findViewById(R.id.dialog_title_tv);
		
		month1Text = (TextView) view.findViewById(R.id.tv_vip_month_1);
		month3Text = (TextView) view.findViewById(R.id.tv_vip_month_3);
		month6Text = (TextView) view.findViewById(R.id.tv_vip_month_6);
		month12Text = (TextView) view.findViewById(R.id.tv_vip_month_12);
		selectMonth(0);
		// Guard types 0 and 1 pick the title and the price table; any other type keeps the
		// layout's own texts.
		if(item.getGuardType() == 0){
			titleText.setText("普通守护: "+item.getAnchor_nickname());
			updatePriceDisplay(0);
			
		}else if(item.getGuardType() == 1){
			titleText.setText("钻石守护: "+item.getAnchor_nickname());
			updatePriceDisplay(1);
		}
		
		// The adapter itself handles the four month taps through onClick.
		monthOneLayout.setOnClickListener(this);
		monthThreeLayout.setOnClickListener(this);
		monthSixLayout.setOnClickListener(this);
		monthTwelveLayout.setOnClickListener(this);
		
		CommonUtils.setClickEffect(openButton);
		openButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buyGuard(item, renewDialog);
			}
		});

	}
	
	/**
	 * Prices are fixed strings, each a multiple of the monthly one. Type 0 uses 299000 per month,
	 * so three months cost 897000, six 1794000 and twelve 3588000. Type 1 uses 499000, giving
	 * 1497000, 2994000 and 5988000. The six and twelve month labels are rewritten for both types
	 * and colored orange.
	 */
	protected void updatePriceDisplay(int type) {
		if(type == 0){
			oneMonthPriceText.setText("299000" + currencyUnit);
			threeMonthPriceText.setText("897000" + currencyUnit);
			sixMonthPriceText.setText("1794000" + currencyUnit);
			twelveMonthPriceText.setText("3588000" + currencyUnit);
		}else if(type ==1){
			oneMonthPriceText.setText("499000" + currencyUnit);
			threeMonthPriceText.setText("1497000" + currencyUnit);
			sixMonthPriceText.setText("2994000" + currencyUnit+"(赠送15天)");
			twelveMonthPriceText.setText("5988000" + currencyUnit);
		}
		month6Text.setText("六个月(赠送15天)");
		month12Text.setText("十二个月(赠送30天)");
		highlightLongMonths();
		
	}

	private void highlightLongMonths() {
		month6Text.setTextColor(Color.argb(255, 240, 138, 74));
		month12Text.setTextColor(Color.argb(255, 240, 138, 74));
	}

	@Override
	public void onClick(View v) {
		// Each month row highlights its option through selectMonth, which also sets
		// selectedMonths, and then records the option index in selectedIndex.
		switch (v.getId()) {
		case R.id.shop_vip_month_one_ll:
			selectMonth( 0);
			selectedIndex = ONE_MONTH_INDEX;
			break;
		case R.id.shop_vip_month_three_ll:
			selectMonth( 1);
			selectedIndex = THREE_MONTH_INDEX;
			break;
		case R.id.shop_vip_month_six_ll:
			selectMonth( 2);
		
			selectedIndex = SIX_MONTH_INDEX;
			break;
		case R.id.shop_vip_month_twelve_ll:
			selectMonth( 3);
			selectedIndex = TWELVE_MONTH_INDEX;
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi") 
	private void selectMonth(
			int selectedIndex) {
		// The parameter hides the field of the same name, so this only sets backgrounds and
		// selectedMonths. Index 0 to 3 gives 1, 3, 6 or 12 months, with pink on the chosen row and
		// transparent on the others; any other index changes nothing.
		switch (selectedIndex) {
		case 0:
			monthOneLayout.setBackgroundColor(context.getResources().getColor(R.color.pink));
			monthThreeLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthSixLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthTwelveLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			selectedMonths = 1;
			break;
		case 1:
			monthOneLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthThreeLayout.setBackgroundColor(context.getResources().getColor(R.color.pink));
			monthSixLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthTwelveLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			selectedMonths = 3;
			break;
		case 2:
			monthOneLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthThreeLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthSixLayout.setBackgroundColor(context.getResources().getColor(R.color.pink));
			monthTwelveLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			selectedMonths = 6;
			break;
		case 3:
			monthOneLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthThreeLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthSixLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			monthTwelveLayout.setBackgroundColor(context.getResources().getColor(R.color.pink));
			selectedMonths = 12;
			break;
		default:
			break;
		}
	}

	private void buyGuard(final GuardItem item, final AlertDialog dialog) {
		// Without a logged-in user a toast is shown and no request is sent.
		if (ZalvoTiaApplication.mUserBase == null) {
			CommonUtils.showToast("请登录！");
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("gid", item.getGid());
		// month carries the count from selectedMonths, for example 6 after the six-month row was
		// tapped.
		params.put("month", selectedMonths);
		params.put("anchor_uid", item.getUid());
		httpClient.get("https://api.showapp.example/shop/buyGuard", params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				Log.e("buynobel", "start");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				Log.e("buynobel", "onSuccess" + responseString);
				if (responseString != null) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// code is read as a string, so a numeric 200 in the JSON still matches the
						// text 200 in handleBuyResult.
						String code = jsonObject.optString("code");
						handleBuyResult(code, jsonObject, dialog);
					} catch (Exception exception) {
						exception.printStackTrace();
						CommonUtils.showToast("购买失败，请重试！");
						dialog.dismiss();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e("buyvip", "onFailure" + responseString);
				CommonUtils.showToast("网络连接超时");
				dialog.dismiss();
			}
		});
	}

	private void handleBuyResult(String code, JSONObject jsonObject, final AlertDialog dialog) {
		// Success closes the dialog and posts the refresh event. When data holds at least one
		// object, it copies money and tokencoin from the first one into the logged-in user; a
		// missing or empty array leaves the balance unchanged.
		if ("200".equals(code)) {
			dialog.dismiss();
			CommonUtils.showToast("购买成功");
			EventBus.getInstance().post("action_refersh");
			JSONArray dataJsonArray = jsonObject.optJSONArray("data");
			JSONObject jObject;
			try {
				if (dataJsonArray != null && dataJsonArray.length() > 0) {
					jObject = dataJsonArray.getJSONObject(0);
					if (ZalvoTiaApplication.mUserBase != null) {
						ZalvoTiaApplication.mUserBase.setMoney(jObject.optLong("money"));
						ZalvoTiaApplication.mUserBase.setTokencoin(jObject.optLong("tokencoin"));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ("4305".equals(code)) {
			// For 4305 a toast says that an equal or higher guard already exists, and the dialog
			// stays open.
			CommonUtils.showToast("已经存在欲购买的贵族守护，或者已存在的比欲购买的等级高");
		} else if ("4301".equals(code)) {
			// For 4301 the pay guide dialog opens over the renewal dialog, which stays open.
			PayGuideDialog.show(context);
		} else {
			// Every other code shows a generic failure and closes the dialog.
			CommonUtils.showToast("购买失败");
			dialog.dismiss();
		}
	}
}
