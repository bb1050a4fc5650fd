/*
 * Lists special account ids for sale, grouped by length, lets the user search them, and sells one
 * through a purchase dialog. loadAccountList and searchAccount fetch JSON. handleAccountResponse
 * turns the response's "data" map into groups for lengths 3 to 7 and posts the mode to the
 * handler, which binds or refreshes the list adapter and shows or hides the search bar. Clicking
 * an entry opens showBuyDialog, where the month/year toggle, the duration popup and the price
 * share durationType, sendType, the text of buyTimeView and totalPrice. The buy button either buys
 * for the user directly or first checks a recipient id through verifyRecipient. buyAccount places
 * the order, stores the new balance, drops the bought entry and reloads the list.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AccountListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Account;
import com.ixvavel.sixninexiu.bean.Accounts;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ShopSuperAccountFragment extends BaseLazyFragment implements com.ixvavel.sixninexiu.adapter.AccountListAdapter.AccountActionListener {
    /**
     * Values of sendType. FLAG_ON means the id is bought for another user whose id is typed into
     * the dialog; FLAG_OFF means it is bought for the current user.
     */
    private static final int FLAG_ON = 1;
    private static final int FLAG_OFF = 0;
    /**
     * Values of durationType. In year mode the chosen number is multiplied by 12 in
     * getDurationMonths, so the server always receives months.
     */
    private static final int TYPE_MONTH = 0;
    private static final int TYPE_YEAR = 1;
    /**
     * These are sent as Message.what to the handler; MODE_LIST hides the search bar and
     * MODE_SEARCH shows it.
     */
    private static final int MODE_LIST = 0;
    private static final int MODE_SEARCH = 1;
    private TextView recieverNameView;
    private TextView buyMonthlyView;
    private TextView buyYearView;
    private TextView buyTimeView;
    private TextView timeUnitView;
    private TextView buyPriceView;
    private TextView restMoneyView;
    private TextView buyButton;
    private TextView searchBackView;
    private EditText recieverAccountInput;
    private TextView sendTypeView;
    private RelativeLayout searchLayout;
    private EditText accountSearchInput;
    private ImageView searchButton;
    private Dialog loadingDialog;
    private ListView accountListView;
    /**
     * Once created, this list is cleared and refilled in place rather than replaced, so the
     * AccountListAdapter built around it keeps seeing current data.
     */
    private ArrayList<Accounts> accountGroups;
    /**
     * Set by the buy button when gifting and read by buyAccount as the profituid parameter, so it
     * must be assigned before buyAccount runs in gift mode.
     */
    private String recipientUid;
    /**
     * Backing list for AccountDurationAdapter; fillDurationOptions refills it in place so an open
     * popup can be refreshed with notifyDataSetChanged.
     */
    private ArrayList<String> durationOptions;
    private AccountListAdapter accountAdapter;
    /**
     * Parsed "data" object, keyed by id length as a string such as "3" or "7".
     */
    private HashMap<String, ArrayList<Account>> accountsByLength;
    private Handler handler;
    private PopupWindow durationPopup;
    private AccountDurationAdapter durationAdapter;
    /**
     * Reset to 0 (FLAG_OFF) each time showBuyDialog opens.
     */
    private int sendType = 0;
    private int durationType = 0;
    private int screenWidth;
    private int pendingState = 0;
    private int pendingCount = 0;
    private boolean dialogShown = false;
    /**
     * Per-month price times chosen months, kept by updatePrice and compared with the balance in
     * buyAccount before any purchase request.
     */
    long totalPrice;

    /**
     * The list is requested here, after the activity exists, because the request callbacks need
     * getActivity() for dialogs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        screenWidth=getActivity().getWindowManager().getDefaultDisplay().getWidth();
        loadAccountList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onActivityCreated starts the first request, so
        // the handler exists when handleAccountResponse sends to it; the no-argument constructor
        // binds it to the calling thread's looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The adapter is built lazily on the first non-empty result; later results only
                // notify it, since accountGroups is the same list instance.
                if (getActivity() != null) {
                    if (accountAdapter == null) {
                        accountAdapter = new AccountListAdapter(getActivity(), accountGroups, ShopSuperAccountFragment.this);
                        accountListView.setAdapter(accountAdapter);
                    } else {
                        accountAdapter.notifyDataSetChanged();
                    }
                }
                // the message mode decides whether the search bar is shown
                switch (msg.what) {
                    case MODE_LIST:
                        searchLayout.setVisibility(View.GONE);
                        break;
                    case MODE_SEARCH:
                        searchLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so root layout parameters from the XML are not applied
        // against a container.
        View view = inflater.inflate(R.layout.shop_super_account_layout, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        searchLayout = (RelativeLayout) view.findViewById(R.id.shop_super_search_ll);
        searchBackView = (TextView) view.findViewById(R.id.shop_super_search_back);
        accountSearchInput = (EditText) view.findViewById(R.id.shop_super_chooseAccount);
        searchButton = (ImageView) view.findViewById(R.id.shop_super_search);
        accountListView = (ListView) view.findViewById(R.id.shop_superaccount_listView);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is trimmed; empty or shorter than three characters is rejected with a
                // toast and no request is sent.
                String search = accountSearchInput.getText().toString().trim();
                if (TextUtils.isEmpty(search) || (search.length() < 3)) {
                    CommonUtils.showToast("请输入最少3位的靓号！");
                    return;
                }
                searchAccount(search);
            }
        });
        // Going back reloads the full list; the search bar is hidden only if that reload returns a
        // non-empty result, because only then is MODE_LIST sent to the handler.
        searchBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAccountList();
            }
        });
    }

    @Override
    public void onAccountClick(final Context mContext, final Account account) {
        showBuyDialog(mContext, account);
    }

    /**
     * Fetches the full list with a POST that carries no parameters and hands the body to
     * handleAccountResponse in list mode.
     */
    private void loadAccountList() {
        NSHttpClient client = NSHttpClient.getInstance();
        String url = "http://api.liveshow.example/shop/accountList";
        client.post(url, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog is only created while attached, which is why onSuccess checks
                // it for null before dismissing.
                if (getActivity() != null) {
                    loadingDialog = CommonUtils.showLoadingDialog(getActivity(), "靓号信息获取中...", true);
                    loadingDialog.show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The loading dialog is closed before parsing so any toast from the parser is not
                // hidden behind it.
                handleAccountResponse(responseString, "获取靓号列表失败，请重试！", MODE_LIST);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                if (getActivity() != null) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    CommonUtils.showToast("网络连接超时");
                }
            }
        });
    }

    /**
     * Expects a JSON object with "code" 200 and a "data" object mapping length strings to arrays
     * of accounts. Example: data {"3":[a,b],"5":[],"9":[c]} yields one group with length "3"; "5"
     * is skipped as empty and "9" lies outside 3 to 7. A non-200 code or a JSON parse failure
     * shows warningText.
     */
    private void handleAccountResponse(String responseString, String warningText, int mode) {
        // parse responseString and change UI.
        try {
            JSONObject dataJson = new JSONObject(responseString);
            if (dataJson.optInt("code") == 200) {
                String data = dataJson.optString("data");
                // Cleared first so an empty or unparsable "data" is never confused with a previous
                // result.
                accountsByLength = null;
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    if (accountsByLength != null) {
                        accountsByLength = null;
                    }
                    try {
                        accountsByLength = gson.fromJson(data, new TypeToken<HashMap<String, ArrayList<Account>>>() {
                        }.getType());
                    } catch (JsonSyntaxException e) {
                        accountsByLength = null;
                    }
                }
                if (accountsByLength != null && accountsByLength.size() > 0) {
                    if (accountGroups != null) {
                        accountGroups.clear();
                    } else {
                        accountGroups = new ArrayList<>();
                    }
                    // Groups are added in ascending length order, so the list shows shorter ids
                    // first.
                    for (int i = 3; i <= 7; i++) {
                        ArrayList<Account> accountList = accountsByLength.get(i + "");
                        if (accountList == null || accountList.size() == 0) {
                            continue;
                        }
                        Accounts accounts = new Accounts();
                        accounts.setLength(i + "");
                        accounts.setAccounts(accountList);
                        accountGroups.add(accounts);
                    }
                    // The mode travels as Message.what; the handler both refreshes the list and
                    // sets search bar visibility from it.
                    handler.sendEmptyMessage(mode);
                } else {
                    // An empty list result clears the visible list; an empty search result only
                    // shows a toast and leaves the current list in place.
                    if (mode == MODE_LIST) {
                        CommonUtils.showToast("靓号列表为空！");
                        if (accountGroups != null && accountAdapter != null) {
                            accountGroups.clear();
                            accountAdapter.notifyDataSetChanged();
                        }
                    } else {
                        CommonUtils.showToast("没有查找到符合条件的靓号！");
                    }
                }
            } else {
                CommonUtils.showToast(warningText);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtils.showToast(warningText);
        }
    }

    /**
     * Each opening resets duration and send type and inflates a fresh layout, so the view fields
     * below always point at the newest dialog.
     */
    private void showBuyDialog(final Context context, final Account account) {
        durationType = TYPE_MONTH;
        sendType = 0;
        final Dialog dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        dialog.show();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        View root = LayoutInflater.from(context).inflate(R.layout.shop_super_account_dialog, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // the dialog takes nine tenths of the screen width
        params.width = (int) (((float) ((WindowManager) root.getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth()) / 10 * 9);
        dialog.getWindow().setAttributes(params);
        window.setContentView(root);
        // Clearing this flag lets the recipient EditText inside the dialog bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        recieverNameView = (TextView) root.findViewById(R.id.shop_super_recievername);
        recieverAccountInput = (EditText) root.findViewById(R.id.shop_super_recieveraccount);
        sendTypeView = (TextView) root.findViewById(R.id.shop_super_sendtype);
        buyMonthlyView = (TextView) root.findViewById(R.id.shop_super_buymonthly);
        buyYearView = (TextView) root.findViewById(R.id.shop_super_buyyear);
        buyTimeView = (TextView) root.findViewById(R.id.shop_super_buytime);
        timeUnitView = (TextView) root.findViewById(R.id.shop_super_timeunit);
        buyPriceView = (TextView) root.findViewById(R.id.shop_super_buyprice);
        restMoneyView = (TextView) root.findViewById(R.id.shop_super_restmoney);
        buyButton = (TextView) root.findViewById(R.id.shop_super_buy);
        // Listeners, price and balance are set only when a user with a nickname is present;
        // otherwise the dialog keeps its layout defaults and its buttons do nothing.
        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getNickname() != null) {
            recieverNameView.setText(ZalvoTiaApplication.mUserBase.getNickname());
            sendTypeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips between buying for self (nickname shown) and gifting (id
                    // input shown, cleared on each switch to gifting).
                    switch (sendType) {
                        case FLAG_OFF:
                            recieverNameView.setVisibility(View.GONE);
                            recieverAccountInput.setVisibility(View.VISIBLE);
                            recieverAccountInput.setText("");
                            sendTypeView.setText(getResources().getString(R.string.sendToSelf));
                            sendType = FLAG_ON;
                            break;
                        case FLAG_ON:
                            recieverNameView.setVisibility(View.VISIBLE);
                            recieverAccountInput.setVisibility(View.GONE);
                            sendTypeView.setText(getResources().getString(R.string.sendToOthers));
                            sendType = FLAG_OFF;
                            break;
                    }
                }
            });
            buyMonthlyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the type that is already selected keeps the chosen number; only
                    // switching type resets it to 1 and refills the options.
                    if (durationType == TYPE_YEAR) {
                        selectDurationType(TYPE_MONTH);
                    }
                    updatePrice(account);
                }
            });
            buyYearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (durationType == TYPE_MONTH) {
                        selectDurationType(TYPE_YEAR);
                    }
                    updatePrice(account);
                }
            });
            // A fresh options list per dialog, filled for months to match the durationType reset
            // above.
            durationOptions = new ArrayList<>();
            fillDurationOptions(TYPE_MONTH);
            buyTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup and its adapter are rebuilt on every tap, sized to the width of
                    // buyTimeView and focusable so a tap outside closes it.
                    ListView listView = new ListView(getActivity());
                    listView.setCacheColorHint(0x0);
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setBackgroundColor(getResources().getColor(R.color.white));
                    listView.setCacheColorHint(0x0);
                    listView.setFooterDividersEnabled(true);
                    listView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_corner));
                    durationPopup = new PopupWindow(listView, buyTimeView.getWidth(),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    durationAdapter = new AccountDurationAdapter(account);
                    listView.setAdapter(durationAdapter);
                    // A background drawable is set because older platform versions need one for
                    // outside taps to dismiss a PopupWindow.
                    durationPopup.setBackgroundDrawable(new ColorDrawable(0x0));
                    durationPopup.showAsDropDown(buyTimeView, 0, -5);
                }
            });
            // getDurationMonths parses the text of buyTimeView as an integer, so the layout must
            // give that view a numeric starting value before this first call.
            updatePrice(account);
            restMoneyView.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Gifting needs the recipient checked first and keeps the dialog open until
                    // verifyRecipient decides; buying for self orders at once and closes the
                    // dialog.
                    if (sendType == FLAG_ON) {
                        recipientUid = recieverAccountInput.getText().toString().trim();
                        if (TextUtils.isEmpty(recipientUid)) {
                            CommonUtils.showToast("请输入对方靓号");
                            return;
                        }
                        verifyRecipient(recipientUid, account, dialog);

                    } else {
                        buyAccount(account, getDurationMonths());
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Looks up the typed id with a GET. Code "200" closes the dialog and buys; "4303" shows a
     * not-found notice and leaves the purchase dialog open so the id can be corrected. Any other
     * code, a null body or a parse error closes the dialog and shows the server message or a
     * fallback.
     */
    public void verifyRecipient(String recipientUid, final Account account, final Dialog dialog) {
        NSHttpClient client = NSHttpClient.getInstance();
        String url = "http://api.liveshow.example/shop/searchAccountid";
        RequestParams params = new RequestParams();
        params.put("accountid", recipientUid);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = CommonUtils.showLoadingDialog(getActivity(), "查询中...", true);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1,
                                  String responseString) {
                loadingDialog.dismiss();
                String msg;
                if (responseString == null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    CommonUtils.showToast("服务端异常！");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    msg = jsonObject.optString("message");
                    // optString turns a numeric code into text, so the string comparisons below
                    // match whether the server sends 200 or "200".
                    String code = jsonObject.optString("code");
                    LogUtil2.d("buyvip", "searchAccountId：responseString=" + responseString + ";msg=" + msg);
                    if ("200".equals(code)) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        buyAccount(account, getDurationMonths());
                        return;
                    } else if ("4303".equals(code)) {
                        CommonUtils.showConfirmDialog(getActivity(), "确定", "抱歉，您输入的数字id查无此人！", 1, new CommonUtils.ConfirmCallback() {
                            @Override
                            public void confirm(String inputText) {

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
     * Month mode offers 1 to 11 and year mode 1 to 2, so the longest duration is 2 years, which
     * becomes 24 months.
     */
    private void fillDurationOptions(int type) {
        switch (type) {
            case TYPE_MONTH:
                durationOptions.clear();
                for (int i = 1; i <= 11; i++) {
                    durationOptions.add(i + "");
                }
                break;
            case TYPE_YEAR:
                durationOptions.clear();
                for (int i = 1; i <= 2; i++) {
                    durationOptions.add(i + "");
                }
                break;
        }
    }

    /**
     * Example: price "30" in year mode with "2" selected gives 30 * (2 * 12) = 720. The price
     * string is parsed with Long.valueOf, so it must be a plain integer.
     */
    private void updatePrice(Account account) {
        totalPrice = Long.valueOf(account.getPrice()) * (getDurationMonths());
        buyPriceView.setText(totalPrice + "");
    }

    private int getDurationMonths() {
        int duration = Integer.valueOf(buyTimeView.getText().toString().trim());
        // Months are passed through unchanged; years are converted, e.g. 1 year becomes 12.
        return durationType == TYPE_MONTH ? duration : duration * 12;
    }

    /**
     * Switching type restyles both buttons, resets the count to 1 and refills the shared options,
     * notifying the popup adapter only if a popup has been opened in this dialog.
     */
    private void selectDurationType(int type) {
        switch (type) {
            case TYPE_MONTH:
                buyMonthlyView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
                buyMonthlyView.setTextColor(getResources().getColor(R.color.white));
                buyYearView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
                buyYearView.setTextColor(getResources().getColor(R.color.black));
                timeUnitView.setText(getResources().getString(R.string.month));
                buyTimeView.setText("1");
                durationType = TYPE_MONTH;
                fillDurationOptions(TYPE_MONTH);
                if (durationAdapter != null) {
                    durationAdapter.notifyDataSetChanged();
                }
                break;
            case TYPE_YEAR:
                buyMonthlyView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
                buyMonthlyView.setTextColor(getResources().getColor(R.color.black));
                buyYearView.setBackgroundDrawable(
                        getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
                buyYearView.setTextColor(getResources().getColor(R.color.white));
                timeUnitView.setText(getResources().getString(R.string.year));
                buyTimeView.setText("1");
                durationType = TYPE_YEAR;
                fillDurationOptions(TYPE_YEAR);
                if (durationAdapter != null) {
                    durationAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Takes the duration in months. The balance check uses totalPrice, so updatePrice must have
     * run for the current selection, which every duration or type change in the dialog does.
     * profituid is added only when gifting.
     */
    private void buyAccount(final Account account, final int duration) {
        if (ZalvoTiaApplication.mUserBase.getMoney() < totalPrice) {
            PayGuideDialog.show(getActivity());
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        String url = "http://api.liveshow.example/shop/buyAccoutid";

        RequestParams params = new RequestParams();
        params.add("accountid", account.getAccountid());
        params.add("month", duration + "");
        if (sendType == FLAG_ON) {
            params.add("profituid", recipientUid);
        }
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = CommonUtils.showLoadingDialog(getActivity(), "购买中...", true);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loadingDialog.dismiss();
                Log.e("super", responseString);
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    int code = jsonObject.optInt("code");
                    // On success the new balance comes from data.money; removal and reload run
                    // only when that data object is present.
                    if (jsonObject.optInt("code") == 200) {
                        CommonUtils.showToast("购买靓号成功！");
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            String money = dataObject.optString("money");
                            if (ZalvoTiaApplication.mUserBase != null) {
                                ZalvoTiaApplication.mUserBase.setMoney(Long.valueOf(money));
                            }
                            removeBoughtAccount(account);
                            loadAccountList();
                        }
                    } else {
                        // 4301 opens the payment guide, as the local balance check does; 4302 and
                        // 409 get their own messages and other codes a generic failure.
                        if (4301 == code) {
                            PayGuideDialog.show(getActivity());
                        } else {
                            CommonUtils.showToast(
                                    (4302 == code ? "用户未登录" : 409 == code ? "该靓号已被占用" : "购买失败"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast("购买失败，请重试！");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Only touches the loading dialog while attached, matching the other failure
                // handlers.
                if (getActivity() != null) {
                    loadingDialog.dismiss();
                    CommonUtils.showToast("网络连接超时");
                }
            }
        });
    }

    /**
     * Finds the group whose length text equals account.getBit() and removes the account by
     * equals(). A group left empty is removed too. It returns right after the first removal, so
     * removing index i never shifts an index still to be visited.
     */
    private void removeBoughtAccount(Account account) {
        for (int i = 0; i < accountGroups.size(); i++) {
            Accounts accounts = accountGroups.get(i);
            if (accounts.getLength().equals(account.getBit())) {
                if (accounts.getAccounts().contains(account)) {
                    accounts.getAccounts().remove(account);
                    if (accounts.getAccounts().size() == 0) {
                        accountGroups.remove(i);
                    }
                    accountAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Same flow as loadAccountList but a GET with the query, and results are handled in search
     * mode so the search bar becomes visible.
     */
    private void searchAccount(String accountid) {
        NSHttpClient client = NSHttpClient.getInstance();
        String url = "http://api.liveshow.example/shop/search";
        RequestParams params = new RequestParams();
        params.add("accountid", accountid);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = CommonUtils.showLoadingDialog(getActivity(), "靓号信息获取中...", true);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                loadingDialog.dismiss();
                handleAccountResponse(responseString, "搜索靓号失败，请重试！", MODE_SEARCH);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                if (getActivity() != null) {
                    loadingDialog.dismiss();
                    CommonUtils.showToast("网络连接超时");
                }
            }
        });
    }

    @Override
    public String getFragmentTag() {
        return "商城靓号";
    }

    /**
     * Reads the fragment's durationOptions live rather than copying them, so refilling that list
     * and notifying updates an open popup. It keeps the account so a pick can recompute the price.
     */
    public class AccountDurationAdapter extends BaseAdapter {
        private Account account;

        public AccountDurationAdapter(Account account) {
            this.account = account;
        }

        @Override
        public int getCount() {
            return durationOptions == null ? 0 : durationOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return durationOptions == null ? null : durationOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return durationOptions == null ? 0 : position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.shop_superaccount_dialog_list_item, parent, false);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_name);
            textView.setText(durationOptions.get(position));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A pick closes the popup and writes the number into buyTimeView, which
                    // getDurationMonths later reads, then recomputes totalPrice so the balance
                    // check in buyAccount uses the new duration.
                    durationPopup.dismiss();
                    buyTimeView.setText(durationOptions.get(position));
                    updatePrice(account);
                }
            });
            return convertView;
        }
    }
}
