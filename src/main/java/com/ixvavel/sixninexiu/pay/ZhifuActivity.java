package com.ixvavel.sixninexiu.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.json.JSONObject;

/**
 * 充值: the recharge screen. It lists the recharge amounts (or takes a typed one), lets the user
 * pick WeChat Pay or Alipay (as the server enables them, DialogConstants.wxPay / aliPay), creates
 * the order with the pay backend (mobile/pay/createorder: amount, type), and hands it to the pay
 * SDK. When the SDK reports the payment made, the order is checked with the backend
 * (mobile/pay/checkorder, up to 20 times a second apart) and only a paid order refreshes the
 * balance from user/getuserinfo. A cancelled, failed or never-confirmed payment leaves the balance
 * as it is and the screen says the order is unpaid.
 * Extra "isChargeGuide" (from the first-charge guide): the smallest amount is preselected;
 * otherwise the user picks or types one.
 */
public class ZhifuActivity extends BaseActivity implements View.OnClickListener {

	/** Recharge amounts in yuan. */
	private static final int[] AMOUNTS = {6, 30, 98, 298, 588, 998};
	/** 九币 per yuan, for the coin figure shown on each amount. */
	private static final int COINS_PER_YUAN = 100;
	private static final int MAX_AMOUNT = 50000;

	private TextView balanceView;
	private GridView amountGrid;
	private EditText customAmountEdit;
	private View wechatRow;
	private View alipayRow;
	private ImageView wechatCheck;
	private ImageView alipayCheck;
	private TextView payButton;
	private TextView statusView;
	private AmountAdapter amountAdapter;
	private Dialog loadingDialog;

	/** Index into AMOUNTS, or -1 while none is picked (a typed amount is used). */
	private int selectedAmount = -1;
	/** PayOrderHelper.TYPE_WECHAT or TYPE_ALIPAY; 0 when no channel is enabled. */
	private int payType = 0;
	/** The order being paid; null when none is in progress. */
	private String currentOrderId;
	private PayOrderHelper poller;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("充值");
		balanceView = (TextView) findViewById(R.id.tv_balance);
		amountGrid = (GridView) findViewById(R.id.gv_amount);
		customAmountEdit = (EditText) findViewById(R.id.et_custom_amount);
		wechatRow = findViewById(R.id.rl_pay_wechat);
		alipayRow = findViewById(R.id.rl_pay_alipay);
		wechatCheck = (ImageView) findViewById(R.id.iv_wechat_check);
		alipayCheck = (ImageView) findViewById(R.id.iv_alipay_check);
		payButton = (TextView) findViewById(R.id.bt_pay);
		statusView = (TextView) findViewById(R.id.tv_pay_status);
		findViewById(R.id.right_tv).setOnClickListener(this);

		amountAdapter = new AmountAdapter();
		amountGrid.setAdapter(amountAdapter);
		amountGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectAmount(position);
				customAmountEdit.setText("");
			}
		});
		customAmountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing an amount drops the tile selection.
				if (s.length() > 0 && selectedAmount >= 0) {
					selectAmount(-1);
				}
			}
		});
		wechatRow.setOnClickListener(this);
		alipayRow.setOnClickListener(this);
		payButton.setOnClickListener(this);

		wechatRow.setVisibility(DialogConstants.wxPay == 1 ? View.VISIBLE : View.GONE);
		alipayRow.setVisibility(DialogConstants.aliPay == 1 ? View.VISIBLE : View.GONE);
		if (DialogConstants.wxPay == 1) {
			selectPayType(PayOrderHelper.TYPE_WECHAT);
		} else if (DialogConstants.aliPay == 1) {
			selectPayType(PayOrderHelper.TYPE_ALIPAY);
		} else {
			selectPayType(0);
			statusView.setText("暂无可用的支付方式");
		}

		selectAmount(getIntent().getBooleanExtra("isChargeGuide", false) ? 0 : -1);
		showBalance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showBalance();
	}

	private void showBalance() {
		UserBase user = ZalvoTiaApplication.mUserBase;
		if (user == null) {
			balanceView.setText("九币余额：请先登录");
		} else {
			balanceView.setText("九币余额：" + user.getMoney());
		}
	}

	private void selectAmount(int index) {
		selectedAmount = index;
		amountAdapter.notifyDataSetChanged();
	}

	private void selectPayType(int type) {
		payType = type;
		wechatCheck.setSelected(type == PayOrderHelper.TYPE_WECHAT);
		alipayCheck.setSelected(type == PayOrderHelper.TYPE_ALIPAY);
		wechatCheck.setImageResource(type == PayOrderHelper.TYPE_WECHAT ? R.drawable.choice : R.drawable.choice_no);
		alipayCheck.setImageResource(type == PayOrderHelper.TYPE_ALIPAY ? R.drawable.choice : R.drawable.choice_no);
		payButton.setEnabled(type != 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pay_wechat:
			selectPayType(PayOrderHelper.TYPE_WECHAT);
			break;
		case R.id.rl_pay_alipay:
			selectPayType(PayOrderHelper.TYPE_ALIPAY);
			break;
		case R.id.bt_pay:
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			startPay();
			break;
		case R.id.right_tv:
			// 充流量: spend coins on mobile data
			startActivity(new Intent(this, PayFlowActivity.class));
			break;
		default:
			break;
		}
	}

	/** The amount to pay in yuan, or -1 when the typed one is not a whole number from 1 to MAX_AMOUNT. */
	private int getAmount() {
		if (selectedAmount >= 0 && selectedAmount < AMOUNTS.length) {
			return AMOUNTS[selectedAmount];
		}
		String typed = customAmountEdit.getText().toString().trim();
		if (!typed.matches("\\d{1,9}")) {
			return -1;
		}
		int amount = Integer.parseInt(typed);
		return amount >= 1 && amount <= MAX_AMOUNT ? amount : -1;
	}

	private void startPay() {
		final UserBase user = ZalvoTiaApplication.mUserBase;
		if (user == null || TextUtils.isEmpty(user.getToken())) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		if (payType == 0) {
			CommonUtils.showToast("暂无可用的支付方式");
			return;
		}
		if (currentOrderId != null) {
			CommonUtils.showToast("订单处理中，请稍候");
			return;
		}
		final int amount = getAmount();
		if (amount <= 0) {
			CommonUtils.showToast(customAmountEdit.getText().length() == 0 ? "请选择充值金额"
					: "请输入1到" + MAX_AMOUNT + "之间的整数金额");
			return;
		}
		final int type = payType;
		showLoading("正在创建订单...");
		statusView.setText("");
		PayOrderHelper.createOrder(String.valueOf(amount), String.valueOf(type), user, this,
				new PayOrderHelper.CreateOrderCallback() {
					@Override
					public void onSuccess(String res) {
						dismissLoading();
						if (isFinishing()) {
							return;
						}
						onOrderCreated(res, type);
					}

					@Override
					public void onFailure() {
						dismissLoading();
						if (isFinishing()) {
							return;
						}
						CommonUtils.showToast("网络连接超时，请重试");
					}
				});
	}

	/** Reads the createorder reply and hands the order to the chosen SDK. */
	private void onOrderCreated(String res, int type) {
		JSONObject data;
		try {
			JSONObject object = new JSONObject(res);
			if (object.optInt("code") != 200) {
				String msg = object.optString("msg");
				CommonUtils.showToast(TextUtils.isEmpty(msg) ? "创建订单失败" : msg);
				return;
			}
			data = object.getJSONObject("data");
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast("创建订单失败");
			return;
		}
		String orderId = data.optString("orderid");
		if (TextUtils.isEmpty(orderId)) {
			CommonUtils.showToast("创建订单失败");
			return;
		}
		currentOrderId = orderId;
		statusView.setText("订单" + orderId + "等待支付");
		if (type == PayOrderHelper.TYPE_WECHAT) {
			payWithWeChat(data);
		} else {
			payWithAlipay(data.optString("orderInfo"));
		}
	}

	private void payWithWeChat(JSONObject order) {
		WeChatPay.init(getApplicationContext(), order.optString("appid"));
		WeChatPay.getInstance().pay(order, new WeChatPay.PayCallback() {
			@Override
			public void onSuccess() {
				checkOrder();
			}

			@Override
			public void onError(int errorCode) {
				if (errorCode == WeChatPay.ERROR_NOT_INSTALLED) {
					showUnpaid("未安装微信或微信版本过低");
				} else if (errorCode == WeChatPay.ERROR_INVALID_PARAMS) {
					showUnpaid("订单参数错误");
				} else {
					showUnpaid("支付失败");
				}
			}

			@Override
			public void onCancel() {
				showUnpaid("支付已取消");
			}
		});
	}

	private void payWithAlipay(final String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			showUnpaid("订单参数错误");
			return;
		}
		// PayTask.pay blocks until the user leaves the Alipay page, so it runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(ZhifuActivity.this);
				final String result = payTask.pay(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAlipayResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * resultStatus 9000 (paid, with a verified signature) and 8000 (being processed) go on to the
	 * backend check; 6001 is a cancel; anything else a failure.
	 */
	private void onAlipayResult(String result) {
		if (isFinishing()) {
			return;
		}
		String status = ResultParser.parseToJson(result, ";").optString("resultStatus");
		status = status.replace("{", "").replace("}", "");
		if ("9000".equals(status)) {
			if (new AlipayResultChecker(result).checkResult() == AlipayResultChecker.RESULT_SUCCESS) {
				checkOrder();
			} else {
				showUnpaid("支付结果校验失败");
			}
		} else if ("8000".equals(status)) {
			checkOrder();
		} else if ("6001".equals(status)) {
			showUnpaid("支付已取消");
		} else {
			showUnpaid("支付失败");
		}
	}

	/** Polls checkorder until the order is paid or the 20 checks run out. */
	private void checkOrder() {
		if (currentOrderId == null || isFinishing()) {
			return;
		}
		final String orderId = currentOrderId;
		final UserBase user = ZalvoTiaApplication.mUserBase;
		showLoading("正在确认支付结果...");
		stopPolling();
		poller = new PayOrderHelper();
		final PayOrderHelper thisPoller = poller;
		poller.startPolling(new PayOrderHelper.PollCallback() {
			@Override
			public void checkOrder() {
				PayOrderHelper.checkOrder(orderId, user, new PayOrderHelper.CheckOrderCallback() {
					@Override
					public void success(int firstcharge) {
						if (poller != thisPoller) {
							return;
						}
						stopPolling();
						onPaid();
					}

					@Override
					public void failure() {
						// A failed check is retried on the next tick.
					}
				});
			}

			@Override
			public void failure() {
				if (poller != thisPoller) {
					return;
				}
				poller = null;
				dismissLoading();
				showUnpaid("未查询到支付结果");
			}
		}, PayOrderHelper.POLL_INTERVAL_MS, PayOrderHelper.RETRY_DELAY_MS, PayOrderHelper.MAX_POLL_COUNT, handler);
	}

	/** The backend confirmed the order: reload the balance and tell the rest of the app. */
	private void onPaid() {
		currentOrderId = null;
		dismissLoading();
		statusView.setText("充值成功");
		CommonUtils.showToast("充值成功");
		final UserBase user = ZalvoTiaApplication.mUserBase;
		if (user == null) {
			return;
		}
		PayOrderHelper.fetchUserInfo(user, new PayOrderHelper.UserInfoCallback() {
			@Override
			public void onSuccess(String res) {
				try {
					JSONObject object = new JSONObject(res);
					JSONObject data = object.optJSONObject("data");
					if (object.optInt("code") == 200 && data != null) {
						if (data.has("money")) {
							user.setMoney(data.optLong("money"));
						}
						if (data.has("tokencoin")) {
							user.setTokencoin(data.optLong("tokencoin"));
						}
						if (ZalvoTiaApplication.mAccountManager != null) {
							ZalvoTiaApplication.mAccountManager.updateUser(user);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				afterBalanceChanged();
			}

			@Override
			public void onFailure() {
				afterBalanceChanged();
			}
		});
	}

	private void afterBalanceChanged() {
		ZalvoTiaApplication.getManager().notifyListeners();
		sendBroadcast(new Intent("zalvotia_coin_updata"));
		if (!isFinishing()) {
			showBalance();
		}
	}

	/** The order was not paid: the balance stays as it is. */
	private void showUnpaid(String reason) {
		currentOrderId = null;
		dismissLoading();
		if (isFinishing()) {
			return;
		}
		statusView.setText("订单未支付：" + reason);
		CommonUtils.showToast(reason);
		showBalance();
	}

	private void stopPolling() {
		if (poller != null) {
			poller.stopPolling();
			poller = null;
		}
	}

	private void showLoading(String msg) {
		dismissLoading();
		loadingDialog = CommonUtils.createLoadingDialog(this, msg, false);
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	@Override
	protected void onDestroy() {
		stopPolling();
		dismissLoading();
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.zhifu_layout);
	}

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}

	/** The amount tiles: coins on top, the price below; the selected tile is marked selected. */
	class AmountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return AMOUNTS.length;
		}

		@Override
		public Integer getItem(int position) {
			return AMOUNTS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(ZhifuActivity.this).inflate(R.layout.zhifu_amount_item, parent, false);
			}
			TextView coinView = (TextView) v.findViewById(R.id.tv_amount_coin);
			TextView priceView = (TextView) v.findViewById(R.id.tv_amount_price);
			coinView.setText((AMOUNTS[position] * COINS_PER_YUAN) + "九币");
			priceView.setText(AMOUNTS[position] + "元");
			v.setSelected(position == selectedAmount);
			v.setBackgroundResource(position == selectedAmount ? R.drawable.shape_gift_rbtn_press
					: R.drawable.shape_gift_rbtn_normal);
			return v;
		}
	}
}
