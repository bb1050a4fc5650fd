/*
 * Renders a user's owned props (mounts, account ids, cards, VIP) as list rows, each showing
 * validity text, an on/off switch and a renew or use button, and opens purchase or activation
 * dialogs from those rows. A row click picks a flow by stock type: a VIP dialog, a renewal dialog,
 * or a top-card dialog. Each dialog binds its widgets to adapter fields, so the listeners and
 * helpers act on the most recently opened dialog of that kind. Purchases and toggles go through
 * NSHttpClient, and on success they change MyProps objects in the shared list before redrawing.
 * The top-card flow first fetches time periods for a chosen date, then posts room id, date and
 * period; its async results reach the UI through the private Handler's message codes.
 */
package com.ixvavel.sixninexiu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.CallBack;
import com.ixvavel.sixninexiu.bean.MyProps;
import com.ixvavel.sixninexiu.bean.TimePeriod;
import com.ixvavel.sixninexiu.bean.TimePeriodResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.view.MyToggleButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the click listener for the four VIP duration tabs, which showVipDialog
 * registers with this instance; onClick handles only those tab ids.
 */
public class MyPropsAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Message codes understood by handler; MSG_REFRESH equals 1, the literal that
     * handleBuyVipResult posts.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_DISMISS_CALLBACK = 2;
    private static final int MSG_DISMISS = 3;
    private static final int MSG_SELECT_PERIOD = 4;
    private static final int MSG_UPDATE_PERIOD = 5;

    /**
     * Values of billingMode: MODE_YEAR makes getBuyMonths multiply the chosen duration by 12, and
     * the raw mode value is sent as the type parameter when buying a mount.
     */
    private static final int MODE_MONTH = 0;
    private static final int MODE_YEAR = 1;

    private Button vd;
    private TextView vipTitleText, vd_one, vd_third, vd_six, vd_twelve, receiverNameText, monthlyButton, yearlyButton,
            durationText, durationUnitText, priceText, restMoneyText, buyButton;
    private ArrayList<String> durations;
    private DurationAdapter durationAdapter;
    /**
     * Price last computed by updateTotalPrice; the renew button compares it with the user's
     * balance to choose between the pay guide and buyProp.
     */
    long totalPrice;
    /**
     * One popup shared by the duration, date and period pickers; showPopup replaces it on each
     * open, and item clicks dismiss whichever popup was opened last.
     */
    private PopupWindow popupWindow;
    private EditText et_rid;
    private TextView dateText;
    private TextView periodText;
    private TextView tipsText;
    private TextView sureButton;
    private ClickableStringAdapter dateAdapter;
    private TimePeriodAdapter periodAdapter;
    /**
     * The top-card dialog; its dismiss listener sets this back to null, which is why every handler
     * branch checks for null before dismissing.
     */
    private AlertDialog useTopDialog;
    /**
     * Created lazily by showLoading and kept for every later top-card request.
     */
    private Dialog loadingDialog;
    private LinearLayout vip_month_one_ll, vip_month_three_ll, vip_month_six_ll, vip_month_twelve_ll;
    private TextView shop_vip_one_montn_money, shop_vip_three_montn_money, shop_vip_six_montn_money, shop_vip_twelve_montn_money;
    private TextView vipRestMoneyText;
    //等级
    private final int VIP_LEVEL_1 = 1;
    private final int VIP_LEVEL_2 = 2;
    private final int VIP_LEVEL_3 = 3;
    private final int VIP_LEVEL_4 = 4;
    //总计 个月和年多少钱
    private final int LEVEL_1_MONTHS = 1; //一个月 5万
    private final int LEVEL_2_MONTHS = 4; //四个月 20万
    private final int LEVEL_3_MONTHS = 10;//十个月 50万
    private final int LEVEL_4_MONTHS = 20;//二十个月 100万
    private final String CURRENCY_UNIT = "九币";
    /**
     * Receives the tab index on tab clicks; the price labels are computed from vipPrices' own
     * parameter, so this field does not change them.
     */
    private int curVipType = 0;
    /**
     * Month count sent to the buyvip request; selectVipTab sets it to 1, 3, 6 or 12, and
     * showVipDialog clears it before choosing the one-month tab.
     */
    private int selectedMonths = 0;
    /**
     * Tab indexes accepted by selectVipTab; any other value leaves the tab colours and
     * selectedMonths unchanged.
     */
    private final int TAB_ONE_MONTH = 0;
    private final int TAB_THREE_MONTHS = 1;
    private final int TAB_SIX_MONTHS = 2;
    private final int TAB_TWELVE_MONTHS = 3;

    /**
     * Periods for the date last requested, replaced as a whole by a successful preUseTopCard
     * response; updateTimeDisplay and the period picker check it for null or empty before use.
     */
    private List<TimePeriod> timePeriods = new ArrayList<TimePeriod>();
    /**
     * Today and tomorrow as strings, rebuilt by loadDateOptions; msg.arg1 and selectedDateIndex
     * are indexes into this list.
     */
    private List<String> dateOptions = new ArrayList<String>();


    /**
     * Handler bound to the looper of the thread that builds the adapter; network callbacks post to
     * it so list redraws, dialog dismissal and period display all run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH:
                    notifyDataSetChanged();
                    break;
                case MSG_DISMISS_CALLBACK:
                    // useTopDialog may already be null here because its dismiss listener clears
                    // the field.
                    if (useTopDialog != null && useTopDialog.isShowing() && context != null) {
                        useTopDialog.dismiss();
                    }
                    // Tells the owner a top card was used; callback may be null, in which case
                    // only the dialog closes.
                    if (callback != null) {
                        callback.onComplete();
                    }
                    break;
                case MSG_DISMISS:
                    if (useTopDialog != null && useTopDialog.isShowing() && context != null) {
                        useTopDialog.dismiss();
                    }
                    break;
                case MSG_SELECT_PERIOD:
                    // arg1 is the index picked in the date popup; picking the second entry, for
                    // example, requests the periods for tomorrow.
                    loadTimePeriods(dateOptions.get(msg.arg1));
                    break;
                case MSG_UPDATE_PERIOD:
                    updateTimeDisplay();
                    break;
            }
        }
    };
    private List<MyProps> propsList;
    private Context context;
    private PurchaseCallback callback;
    /**
     * Shared by every renewal dialog this adapter opens; only selectBillingMode changes it, while
     * getBuyMonths and buyProp read it.
     */
    private int billingMode = MODE_MONTH;
    /**
     * Index of the date whose periods were last requested; showUseTopDialog resets it to 0 and the
     * date picker compares against it to avoid requesting the same day twice.
     */
    private int selectedDateIndex = 0;

    /**
     * The list is held by reference, so purchase and toggle callbacks edit the caller's MyProps
     * objects in place and then call notifyDataSetChanged.
     */
    public MyPropsAdapter(Context context, List<MyProps> propsList, PurchaseCallback callback) {
        this.propsList = propsList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return propsList.size();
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

        ViewHolder viewHolder;
        // Final so the click and toggle listeners created below act on this row's item even after
        // the row is reused.
        final MyProps props = propsList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ns_mycar_item, null);
            viewHolder.validityText = (TextView) convertView.findViewById(R.id.tv_validity);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.iv_car_img);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_carname);
            viewHolder.toggleButton = (MyToggleButton) convertView.findViewById(R.id.v_switch_layout);
            viewHolder.buyText = (TextView) convertView.findViewById(R.id.tv_buy_car);
            viewHolder.useTopButton = (TextView) convertView.findViewById(R.id.usetop_btn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Any non-zero isactive value shows the switch as on.
        if (props.getIsactive() != 0) {
            viewHolder.toggleButton.setStatus(true);
        } else {
            viewHolder.toggleButton.setStatus(false);
        }

        // deadLine is read as remaining days; zero or a negative value counts as expired.
        if (props.getDeadLine() <= 0) {
            // Type tag 3 and stock types 13 and 15 get the bare expired text; every other expired
            // item also asks for renewal.
            if (props.getTypeTag() == 3 || props.getStocktype() == 13 || props.getStocktype() == 15) {
                viewHolder.validityText.setText("已过期");
            } else {
                viewHolder.validityText.setText("已过期，请续费");
            }
        } else {
            // For example deadLine 7 with status 1 shows the remaining-days text, deadLine 30
            // shows the validity-period text, and status 2 shows the stopped text whatever the
            // count.
            if (props.getStatus() == 2) {
                viewHolder.validityText.setText("已停用:剩余" + props.getDeadLine() + "天");
            } else if (props.getDeadLine() <= 10) {
                viewHolder.validityText.setText("剩余" + props.getDeadLine() + "天");
            } else {
                viewHolder.validityText.setText("有效期:" + props.getDeadLine() + "天");
            }
        }
        if (props.getCarStatus() == 1 || props.getZscar() == 1) {
            viewHolder.buyText.setVisibility(View.GONE);
        }
        viewHolder.buyText.setVisibility(View.VISIBLE);
        // Stock type 13 never has a switch; its use button appears only while days remain, and it
        // opens the top-card dialog.
        if (props.getStocktype() == 13) {
            viewHolder.toggleButton.setVisibility(View.GONE);
            if (props.getDeadLine() <= 0) {
                viewHolder.useTopButton.setVisibility(View.GONE);
            } else {
                viewHolder.useTopButton.setVisibility(View.VISIBLE);
            }
            viewHolder.useTopButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUseTopDialog();
                }
            });
        } else {
            viewHolder.useTopButton.setVisibility(View.GONE);
            // Only stock types 6 and 12 show the switch, which matches the two types the toggle
            // listener below acts on.
            if (props.getStocktype() == 6 || props.getStocktype() == 12) {
                viewHolder.toggleButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.toggleButton.setVisibility(View.GONE);
            }
        }
        // Countable items show their quantity, so getNum 3 gives "3个"; all other items show the
        // renewal label.
        if (props.getTypeTag() == 3 || props.getStocktype() == 13) {
            viewHolder.buyText.setText(props.getNum() + "个");
        } else
            viewHolder.buyText.setText("去续费");
        // The image URL is kept as the image view's tag, so a recycled row reloads only when it
        // now shows an item with a different URL.
        if (viewHolder.thumbnail.getTag() == null || !viewHolder.thumbnail.getTag().equals(props.getImgurl())) {
            ZalvoTiaApplication.displayImage(viewHolder.thumbnail, props.getImgurl());
            viewHolder.thumbnail.setTag(props.getImgurl());
        }
        viewHolder.nameText.setText(props.getGiftname());
        viewHolder.buyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock type 4 opens the VIP dialog; 6, 10, 11, 12 and 15 open the renewal dialog
                // with the stock type as buyType, which picks the endpoint in buyProp; 13 and any
                // other type do nothing.
                if (props.getStocktype() == 4) {
                    showVipDialog(context, props);
                    return;
                } else if (props.getStocktype() == 6) {
                    showReplenishDialog(context, props, props.getStocktype());
                } else if (props.getStocktype() == 11) {
                    showReplenishDialog(context, props, props.getStocktype());
                } else if (props.getStocktype() == 10) {
                    showReplenishDialog(context, props, props.getStocktype());
                } else if (props.getStocktype() == 12) {
                    showReplenishDialog(context, props, props.getStocktype());
                } else if (props.getStocktype() == 13) {
                    return;
                } else if (props.getStocktype() == 15) {
                    showReplenishDialog(context, props, props.getStocktype());
                }
            }
        });
        // The switch drives server state: type 6 turns the mount on or off, type 12 sets or clears
        // the active account id, and other types ignore the change.
        viewHolder.toggleButton.setOnToggleStateChangeListener(new MyToggleButton.OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChange(boolean status) {
                if (props.getStocktype() == 6) {
                    if (status) {
                        activateCar(props);
                    } else {
                        deactivateCar(props);
                    }
                } else if (props.getStocktype() == 12) {
                    setAccountActive(props, status);
                }
            }
        });
        return convertView;
    }

    /**
     * 设置当前使用的账号ID
     */
    private void setAccountActive(final MyProps props, final boolean isActive) {
        // Posts the item's gid as the account id; a body with code 200 updates the list, any other
        // code toasts a failure, and a body that is not JSON is only logged.
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("accountid", props.getGid());
        nsHttpClient.post("http://api.liveshow.example/user/editAccountId", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Every stock-type 12 entry is cleared before this one is set from
                        // isActive, so at most one account id is marked active in the list.
                        if (code == 200) {
                            for (MyProps myProp : propsList) {
                                if (myProp.getStocktype() == 12) {
                                    myProp.setIsactive(0);
                                }
                            }
                            if (isActive) {
                                props.setIsactive(1);
                            } else {
                                props.setIsactive(0);
                            }
                            notifyDataSetChanged();
                        } else {
                            CommonUtils.showToast("操作失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // Every transport failure is reported with the same timeout toast.
                CommonUtils.showToast("连接超时");
            }
        });
    }

    /**
     * 月费Vip信息提示dialog
     */
    private void showVipDialog(Context context, final MyProps props) {
        // Builds the VIP renewal dialog, binds the VIP widget fields to its views, resets the
        // choice to one month and fills prices for the item's VIP level; the buy button sends the
        // gid with whatever selectedMonths holds at click time.
        final AlertDialog chargeDialog = new AlertDialog.Builder(context,
                R.style.CustomBgTransparentDialog).create();
        chargeDialog.show();
        chargeDialog.setCancelable(false);
        // The back key cannot cancel the dialog, but touching outside it dismisses it.
        chargeDialog.setCanceledOnTouchOutside(true);
        Window window = chargeDialog.getWindow();
        View view = LayoutInflater.from(context).inflate(
                R.layout.replenish_vip_dialog, null);
        LayoutParams lp = chargeDialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The dialog takes 90% of the display width; a 1080 px display gives 1080 / 10 * 9 = 972.
        lp.width = (int) ((float) display.getWidth() / 10.0F * 9.0F);
        chargeDialog.getWindow().setAttributes(lp);
        window.setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets an input field in the dialog's window bring up the
        // soft keyboard.
        window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //计费界面
        curVipType = 0;
        selectedMonths = 0;
        vd = (Button) view.findViewById(R.id.shop_vip_now_open);
        vip_month_one_ll = (LinearLayout) view.findViewById(R.id.shop_vip_month_one_ll);
        vip_month_three_ll = (LinearLayout) view.findViewById(R.id.shop_vip_month_three_ll);
        vip_month_six_ll = (LinearLayout) view.findViewById(R.id.shop_vip_month_six_ll);
        vip_month_twelve_ll = (LinearLayout) view.findViewById(R.id.shop_vip_month_twelve_ll);
        shop_vip_one_montn_money = (TextView) view.findViewById(R.id.shop_vip_one_montn_money);
        shop_vip_three_montn_money = (TextView) view.findViewById(R.id.shop_vip_three_montn_money);
        shop_vip_six_montn_money = (TextView) view.findViewById(R.id.shop_vip_six_montn_money);
        shop_vip_twelve_montn_money = (TextView) view.findViewById(R.id.shop_vip_twelve_montn_money);
        vipRestMoneyText = (TextView) view.findViewById(R.id.shop_super_restmoney);
        // Requires ZalvoTiaApplication.mUserBase to be non-null; the balance is shown as a plain
        // number.
        vipRestMoneyText.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");
        vipTitleText = (TextView) view.findViewById(R.id.dialog_title_tv);
        vipTitleText.setText(props.getGiftname());
        //默认选中一个月
        this.selectVipTab(TAB_ONE_MONTH);
        //包月信息
        vd_one = (TextView) view.findViewById(R.id.tv_vip_month_1);
        vd_third = (TextView) view.findViewById(R.id.tv_vip_month_3);
        vd_six = (TextView) view.findViewById(R.id.tv_vip_month_6);
        vd_twelve = (TextView) view.findViewById(R.id.tv_vip_month_12);
        // The discount labels match the integer factors vipPrices applies: 9/10 for three months,
        // 85/100 for six and 8/10 for twelve.
        vd_third.setText("三个月(9折)");
        vd_six.setText("六个月(8.5折)");
        vd_twelve.setText("十二个月(8折)");
        vip_month_one_ll.setOnClickListener(this);
        vip_month_three_ll.setOnClickListener(this);
        vip_month_six_ll.setOnClickListener(this);
        vip_month_twelve_ll.setOnClickListener(this);
        CommonUtils.setClickEffect(vd);
        //立即购买
        vd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedMonths is read when the button is pressed, so the tab chosen last is the
                // one bought.
                vipBuyWork(props.getGid(), selectedMonths, chargeDialog);
            }
        });
        //默认选中当前VIP等级
        this.selectVip(props.getViplevel());
    }

    @SuppressLint("NewApi")
    private void selectVipTab(int pos) {
        switch (pos) {
            case TAB_ONE_MONTH: { //选中一个月
                vip_month_one_ll.setBackgroundColor(context.getResources().getColor(R.color.pink));
                vip_month_three_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_six_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_twelve_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                selectedMonths = 1;
                break;
            }
            case TAB_THREE_MONTHS: { //选中三个月
                vip_month_one_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_three_ll.setBackgroundColor(context.getResources().getColor(R.color.pink));
                vip_month_six_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_twelve_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                selectedMonths = 3;
                break;
            }
            case TAB_SIX_MONTHS: { //选中六个月
                vip_month_one_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_three_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_six_ll.setBackgroundColor(context.getResources().getColor(R.color.pink));
                vip_month_twelve_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                selectedMonths = 6;
                break;
            }
            case TAB_TWELVE_MONTHS: { //选中十二个月
                vip_month_one_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_three_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_six_ll.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                vip_month_twelve_ll.setBackgroundColor(context.getResources().getColor(R.color.pink));
                selectedMonths = 12;
                break;
            }
        }

    }

    /**
     * Prices use 50000 per month times the level multiplier with integer discounts. For multiplier
     * 4 (level 2): one month 200000, three 50000*3*4*9/10 = 540000, six 50000*6*4*85/100 =
     * 1020000, twelve 50000*12*4*8/10 = 1920000. The largest intermediate value, multiplier 20 for
     * six months before the division by 100, is 510000000, within int range. It also colours the
     * discount labels, so vd_third, vd_six and vd_twelve must be found before it runs.
     */
    private void vipPrices(int curVipType) {
        shop_vip_one_montn_money.setText((LEVEL_1_MONTHS * 50000) * curVipType + CURRENCY_UNIT);
        shop_vip_three_montn_money.setText((LEVEL_1_MONTHS * 50000) * 3 * curVipType * 9 / 10 + CURRENCY_UNIT);
        shop_vip_six_montn_money.setText((LEVEL_1_MONTHS * 50000) * 6 * curVipType * 85 / 100 + CURRENCY_UNIT);
        shop_vip_twelve_montn_money.setText((LEVEL_1_MONTHS * 50000) * 12 * curVipType * 8 / 10 + CURRENCY_UNIT);
        vd_third.setTextColor(Color.argb(255, 240, 138, 74));
        vd_six.setTextColor(Color.argb(255, 240, 138, 74));
        vd_twelve.setTextColor(Color.argb(255, 240, 138, 74));
    }

    //选中VIP等级保留信息
    private void selectVip(int level) {
        // Maps VIP level 1 to 4 onto multipliers 1, 4, 10 and 20; any other level leaves the price
        // labels with their layout text.
        switch (level) {
            case VIP_LEVEL_1:
                vipPrices(LEVEL_1_MONTHS);
                break;
            case VIP_LEVEL_2:
                vipPrices(LEVEL_2_MONTHS);
                break;
            case VIP_LEVEL_3:
                vipPrices(LEVEL_3_MONTHS);
                break;
            case VIP_LEVEL_4:
                vipPrices(LEVEL_4_MONTHS);
                break;
            default:
                break;
        }
    }

    /**
     * 购买VIP
     */
    private void vipBuyWork(String gid, int selectedMonths, final AlertDialog chargeDialog) {
        // A missing user only gets a login toast; otherwise gid and month count go to the buyvip
        // endpoint and the body's code string is passed on to handleBuyVipResult.
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showToast("请登录！");
        } else {
            NSHttpClient nsHttpClient = NSHttpClient.getInstance();
            RequestParams params = new RequestParams();
            params.put("gid", gid);
            params.put("month", selectedMonths);
            nsHttpClient.get("http://api.liveshow.example/shop/buyvip", params, new TextHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    // A null body is ignored without feedback; any exception from parsing or from
                    // handleBuyVipResult ends in the retry toast.
                    if (s != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String code = jsonObject.optString("code");
                            handleBuyVipResult(code, jsonObject, chargeDialog);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast("购买失败，请重试！");
                        }
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    CommonUtils.showToast("网络连接超时");
                }
            });
        }
    }

    /**
     * VIP购买回调结果
     */
    private void handleBuyVipResult(String code, JSONObject jsonObject, final AlertDialog chargeDialog) {
        String errorMsg;
        // Code 200 broadcasts a refresh, toasts success, schedules a list redraw, closes the
        // dialog and then copies money and tokencoin from data[0] into the user; a missing or
        // empty data array ends the success path there.
        if ("200".equals(code)) {
            EventBus.getInstance().post("action_refersh");
            CommonUtils.showToast("购买成功");
            // The literal 1 is MSG_REFRESH, so the list redraws 500 ms later on the handler's
            // thread.
            handler.sendEmptyMessageDelayed(1, 500);
            chargeDialog.dismiss();
            JSONArray data = jsonObject.optJSONArray("data");
            if (data == null || data.length() <= 0) {
                return;
            }
            try {
                // A first element that is not a JSON object throws ClassCastException, which this
                // catch does not handle; it reaches vipBuyWork's catch and shows the retry toast.
                JSONObject usr_info_data = (JSONObject) data.get(0);
                // 成功
                if (ZalvoTiaApplication.mUserBase != null) {
                    ZalvoTiaApplication.mUserBase.setMoney(usr_info_data.optLong("money"));
                    ZalvoTiaApplication.mUserBase.setTokencoin(usr_info_data.optLong("tokencoin"));
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached only when the first data element cannot be read; the exception text
                // becomes the toast even though the purchase already succeeded.
                errorMsg = e.getMessage();
            }
        } else if ("4300".equals(code)) {
            // 4300 closes the dialog; 4302 and unknown codes keep it open and only toast.
            chargeDialog.dismiss();
            errorMsg = "亲，您已经拥有更高等级的VIP了哦！";

        } else if ("4301".equals(code)) {
            // 充值
            PayGuideDialog.show(context);
            return;
        } else if ("4302".equals(code)) {
            errorMsg = "用户未登录";
        } else {
            errorMsg = "购买失败";
        }
        CommonUtils.showToast(errorMsg);
    }

    /**
     * The views of one row, stored as the row's tag so getView can skip the lookups on reuse.
     */
    public class ViewHolder {
        public TextView validityText;
        public ImageView thumbnail;
        public TextView nameText;
        public MyToggleButton toggleButton;
        public TextView buyText;
        public TextView useTopButton;
    }

    /**
     * 月费选中
     */
    @Override
    public void onClick(View v1) {
        // Handles only the four VIP tab ids; selectVipTab sets selectedMonths and the highlight,
        // and curVipType receives the tab index while the price labels stay as selectVip set them.
        switch (v1.getId()) {
            case R.id.shop_vip_month_one_ll: { //一个月
                selectVipTab(TAB_ONE_MONTH);
                curVipType = TAB_ONE_MONTH;
                break;
            }
            case R.id.shop_vip_month_three_ll: { //三个月
                selectVipTab(TAB_THREE_MONTHS);
                curVipType = TAB_THREE_MONTHS;
                break;
            }
            case R.id.shop_vip_month_six_ll: { //六个月
                selectVipTab(TAB_SIX_MONTHS);
                curVipType = TAB_SIX_MONTHS;
                break;
            }
            case R.id.shop_vip_month_twelve_ll: { //十二个月
                selectVipTab(TAB_TWELVE_MONTHS);
                curVipType = TAB_TWELVE_MONTHS;
                break;
            }
        }
    }


    /**
     * 启用坐骑
     */
    private void activateCar(final MyProps props) {
        // Sends the user token, item id and type 1 to setcar; on code 200 every stock-type 6 entry
        // is cleared and this one marked, so only one mount stays active. Requires mUserBase to be
        // non-null for the token.
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        params.put("id", props.getId() + "");
        params.put("type", "1");
        nsHttpClient.get("http://api.liveshow.example/user/setcar",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    // Clearing all mounts before setting this one mirrors the
                                    // single-active rule used for account ids.
                                    for (MyProps myProp : propsList) {
                                        if (myProp.getStocktype() == 6) {
                                            myProp.setIsactive(0);
                                        }
                                    }
                                    props.setIsactive(1);
                                    notifyDataSetChanged();
                                } else {
                                    CommonUtils.showToast("启用座驾失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        CommonUtils.showToast("连接超时");
                    }
                });
    }

    /**
     * 停用坐骑
     */
    private void deactivateCar(final MyProps props) {
        // Same setcar request with type 0; on code 200 only this entry is cleared, and other
        // mounts keep their state.
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        params.put("id", props.getId() + "");
        params.put("type", "0");
        nsHttpClient.get("http://api.liveshow.example/user/setcar",
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        if (s != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    props.setIsactive(0);
                                    notifyDataSetChanged();
                                } else {
                                    CommonUtils.showToast("停用座驾失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        CommonUtils.showToast("连接超时");
                    }
                });
    }


    /**
     * Builds the renewal dialog and binds the shared renewal widget fields; the month and year
     * buttons switch billingMode and reprice, the duration label opens a popup of choices, and the
     * buy button either sends the user to the pay guide when the balance is below totalPrice or
     * calls buyProp.
     */
    private void showReplenishDialog(Context context, final MyProps props, final int buyType) {


        final AlertDialog chargeDialog = new AlertDialog.Builder(context,
                R.style.CustomBgTransparentDialog).create();
        chargeDialog.show();
        chargeDialog.setCancelable(false);
        chargeDialog.setCanceledOnTouchOutside(true);

        Window window = chargeDialog.getWindow();

        View view = LayoutInflater.from(context).inflate(
                R.layout.replenish_dialog, null);
        LayoutParams lp = chargeDialog.getWindow().getAttributes();
        WindowManager wm = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        lp.width = (int) ((float) display.getWidth() / 10.0F * 9.0F);
        chargeDialog.getWindow().setAttributes(lp);
        window.setContentView(view);
        window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 商品名称
        receiverNameText = (TextView) view.findViewById(R.id.shop_super_recievername);
        receiverNameText.setText(props.getGiftname());
        // 包月
        monthlyButton = (TextView) view.findViewById(R.id.shop_super_buymonthly);
        // 包年
        yearlyButton = (TextView) view.findViewById(R.id.shop_super_buyyear);
        // 时长
        durationText = (TextView) view.findViewById(R.id.shop_super_buytime);
        // 时长单位
        durationUnitText = (TextView) view.findViewById(R.id.shop_super_timeunit);
        // 应支付
        priceText = (TextView) view.findViewById(R.id.shop_super_buyprice);
        // 余额
        restMoneyText = (TextView) view.findViewById(R.id.shop_super_restmoney);
        // 立即开通
        buyButton = (TextView) view.findViewById(R.id.shop_super_buy);

        buyButton.setText("立即续费");

        // Without a user that has a nickname, the dialog stays shown with only the item name and
        // button label set and no listeners attached.
        if (ZalvoTiaApplication.mUserBase == null || (ZalvoTiaApplication.mUserBase.getNickname() == null)) {
            return;
        }

        monthlyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode switches only when it differs, so pressing the already active mode
                // keeps the chosen duration and just reprices.
                if (billingMode == MODE_YEAR) {
                    selectBillingMode(MODE_MONTH);
                }
                updateTotalPrice(props);
            }
        });

        yearlyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (billingMode == MODE_MONTH) {
                    selectBillingMode(MODE_YEAR);
                }
                updateTotalPrice(props);
            }
        });
        // A fresh list for each dialog, filled with 1 to 11 months by fillDurations regardless of
        // the current billingMode.
        durations = new ArrayList<String>();
        fillDurations(MODE_MONTH);
        durationText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new DurationAdapter on each open, bound to this item so a pick reprices it.
                durationAdapter = new DurationAdapter(props);
                showPopup(MyPropsAdapter.this.context, durationText, durationAdapter);
            }
        });


        // The first price uses the duration text the layout starts with, which getBuyMonths parses
        // as an integer.
        updateTotalPrice(props);
        restMoneyText.setText(ZalvoTiaApplication.mUserBase.getMoney() + "");

        buyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v1) {
                // Compares the balance with the totalPrice from the last updateTotalPrice; a short
                // balance closes this dialog and opens the pay guide instead of buying.
                if (ZalvoTiaApplication.mUserBase.getMoney() < totalPrice) {
                    PayGuideDialog.show(MyPropsAdapter.this.context);
                    chargeDialog.dismiss();
                } else {
                    buyProp(props, getBuyMonths(), buyType, chargeDialog);
                }

            }
        });
    }

    /**
     * Fills durations in place with 1 to 11 for months or 1 to 2 for years, as strings; an unknown
     * mode leaves the list unchanged. Changing the same list object lets an existing
     * DurationAdapter show the new choices after notifyDataSetChanged.
     */
    private void fillDurations(int mode1) {
        switch (mode1) {
            case MODE_MONTH:
                durations.clear();
                for (int i = 1; i <= 11; i++) {
                    durations.add("" + i);
                }
                break;

            case MODE_YEAR:
                durations.clear();
                for (int i = 1; i <= 2; i++) {
                    durations.add("" + i);
                }
                break;

            default:
                break;

        }
    }

    private void updateTotalPrice(MyProps props) {
        // Computed in long; for example price 100 with the year mode and duration 2 gives 2 * 12 =
        // 24 months and a total of 2400.
        totalPrice = Long.valueOf(props.getPrice()) * getBuyMonths();
        priceText.setText("" + totalPrice);
    }

    // 按包月或包年折算成月数
    private int getBuyMonths() {
        // Requires durationText to hold a decimal integer, otherwise Integer.valueOf throws
        // NumberFormatException; "3" in month mode gives 3, in year mode 36.
        int duration = Integer.valueOf(durationText.getText().toString().trim());
        if (billingMode == MODE_MONTH) {
            return duration;
        } else {
            return duration * 12;
        }
    }

    private void selectBillingMode(int mode) {
        switch (mode) {
            case MODE_MONTH:
                // Each branch restyles both buttons, sets the unit label, resets the duration to
                // 1, refills durations and refreshes an existing duration adapter; the callers
                // reprice afterwards.
                monthlyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
                monthlyButton.setTextColor(context.getResources().getColor(R.color.white));

                yearlyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
                yearlyButton.setTextColor(context.getResources().getColor(R.color.black));

                durationUnitText.setText(context.getResources().getString(R.string.month));
                durationText.setText("1");
                billingMode = MODE_MONTH;
                fillDurations(billingMode);
                if (durationAdapter != null) {
                    durationAdapter.notifyDataSetChanged();
                }
                break;

            case MODE_YEAR:
                monthlyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_cornerandgreysolid));
                monthlyButton.setTextColor(context.getResources().getColor(R.color.black));

                yearlyButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_cornerandredsolid));
                yearlyButton.setTextColor(context.getResources().getColor(R.color.white));

                durationUnitText.setText(context.getResources().getString(R.string.year));
                durationText.setText("1");
                billingMode = MODE_YEAR;
                fillDurations(billingMode);
                if (durationAdapter != null) {
                    durationAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void buyProp(final MyProps props, int months, int type, final AlertDialog alertDialog) {
        // Picks endpoint and parameters by type: 6 sends gid, billingMode and the raw duration
        // text, so two years go out as type 1 and times 2; 12 sends the account id and the
        // converted month count, so the same choice sends month 24; 10, 11 and 15 send no
        // parameters. months is read only for type 12.
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        String url = "";
        if (type == 6) {
            params.put("gid", props.getGid());
            params.put("type", billingMode);
            params.put("times", durationText.getText().toString().trim());
            url = "http://api.liveshow.example/shop/buyCar";
        } else if (type == 10) {
            url = "http://api.liveshow.example/shop/buyLoverCard";
        } else if (type == 11) {
            url = "http://api.liveshow.example/shop/buyStealthCard";
        } else if (type == 12) {
            params.add("accountid", props.getGid());
            params.add("month", months + "");
            url = "http://api.liveshow.example/shop/buyAccoutid";
        } else if (type == 15) {
            //图片卡
            url = "http://api.liveshow.example/shop/buyPictureCard";
        }

        nsHttpClient.get(url,
                params, new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            // Code 200 broadcasts a refresh, redraws the list after 500 ms, toasts
                            // and closes the dialog; any other code toasts the code and server
                            // message and keeps the dialog open.
                            if (jsonObject.optInt("code") == 200) {
                                EventBus.getInstance().post("action_refersh");
                                handler.sendEmptyMessageDelayed(MSG_REFRESH, 500);
                                CommonUtils.showToast("购买成功!");
                                alertDialog.dismiss();
                            } else {
                                CommonUtils.showToast("操作失败!错误码:" + code + " message:" + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showToast("购买失败，请重试！");
                        }
                    }


                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        // The timeout toast is shown only while a context is held.
                        if (context != null) {
                            CommonUtils.showToast("网络连接超时");
                        }
                    }

                });
    }

    /**
     * Lists the shared durations in the duration popup; a pick closes the popup, writes the value
     * into durationText and reprices the bound item. Each row is inflated anew, without recycling.
     */
    public class DurationAdapter extends BaseAdapter {
        private MyProps props;

        public DurationAdapter(MyProps props) {
            this.props = props;

        }

        @Override
        public int getCount() {
            // durations is null only until the first renewal dialog creates it.
            if (durations == null) {
                return 0;
            }
            return durations.size();
        }

        @Override
        public Object getItem(int position) {
            if (durations == null) {
                return null;
            }
            return durations.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (durations == null) {
                return 0;
            }
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View layout = LayoutInflater.from(context).inflate(R.layout.shop_superaccount_dialog_list_item, parent, false);
            TextView textView = (TextView) layout.findViewById(R.id.tv_name);
            textView.setText(durations.get(position));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    durationText.setText(durations.get(position));
                    updateTotalPrice(props);
                }

            });
            return layout;
        }
    }

    /**
     * Implemented by the adapter's owner; called through MSG_DISMISS_CALLBACK after a top card is
     * used successfully.
     */
    public interface PurchaseCallback {
        void onComplete();
    }


    /**
     * Builds the top-card dialog, fills today and tomorrow, requests the periods for today, and
     * wires the date picker, period picker and confirm button; the confirm button stays as the
     * layout has it until updateTimeDisplay runs.
     */
    private void showUseTopDialog() {
        useTopDialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        useTopDialog.show();
        useTopDialog.setCancelable(false);
        useTopDialog.setCanceledOnTouchOutside(true);

        Window window = useTopDialog.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.myprops_usetop_dialog, null);
        LayoutParams lp = useTopDialog.getWindow().getAttributes();
        WindowManager wm = ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        lp.width = (int) ((float) display.getWidth() / 10.0F * 9.0F);
        useTopDialog.getWindow().setAttributes(lp);
        useTopDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field makes handler messages that arrive after the dialog closed
                // skip the dismissal.
                useTopDialog = null;
            }
        });
        window.setContentView(view);
        window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        et_rid = (EditText) view.findViewById(R.id.et_rid);
        dateText = (TextView) view.findViewById(R.id.tv_data);
        periodText = (TextView) view.findViewById(R.id.tv_period);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);
        sureButton = (TextView) view.findViewById(R.id.tv_sure);

        // loadDateOptions always leaves two entries, so index 0 is today when it is read below.
        loadDateOptions();
        // The period request is asynchronous; until MSG_UPDATE_PERIOD arrives, periodText shows
        // its layout text and timePeriods still holds any earlier list.
        loadTimePeriods(dateOptions.get(0));
        dateText.setText(dateOptions.get(0));
        selectedDateIndex = 0;
        dateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dateAdapter = new ClickableStringAdapter(
                        context, dateOptions, new CallBack() {

                    @Override
                    public void doClick(String data, int pos) {
                        popupWindow.dismiss();
                        dateText.setText(data);
                        // Choosing the date already selected sends no new period request.
                        if (selectedDateIndex != pos) {
                            selectedDateIndex = pos;
                            Message msg = Message.obtain();
                            msg.what = MSG_SELECT_PERIOD;
                            msg.arg1 = pos;
                            handler.sendMessage(msg);
                        }

                    }

                });

                showPopup(context, dateText, dateAdapter);
            }
        });
        periodText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The period popup opens only when periods exist; picking one writes its text into
                // periodText but leaves the confirm button's enabled state as updateTimeDisplay
                // set it.
                if (timePeriods != null && timePeriods.size() != 0) {
                    periodAdapter = new TimePeriodAdapter(
                            context, timePeriods, new CallBack() {

                        @Override
                        public void doClick(String data, int pos) {
                            popupWindow.dismiss();
                            periodText.setText(data);
                        }

                    });
                    showPopup(context, periodText, periodAdapter);
                }

            }
        });

        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: button enabled (a free period was found), periods loaded, a
                // period text present, and a room id entered; only the missing room id shows a
                // tip.
                if (!sureButton.isEnabled()) {
                    return;
                }

                if (timePeriods == null || timePeriods.size() == 0) {

                    return;
                }

                if (TextUtils.isEmpty(periodText.getText())) {
                    return;
                }

                String selDate = dateText.getText().toString().trim();
                String selTime = periodText.getText().toString().trim();

                if (TextUtils.isEmpty(et_rid.getText())) {
                    tipsText.setText(context.getResources().getString(R.string.topcard_tips_inputrid));
                    return;
                }


                useTopCard(et_rid.getText().toString().trim(), selDate, selTime);
            }
        });
    }

    private void useTopCard(String roomId, String date, String time) {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        // Posts room id, date and period; onStart shows the loading dialog and both result paths
        // hide it.
        params.add("rid", roomId);
        params.add("date", date);
        params.add("time", time);
        nsHttpClient.post("http://api.liveshow.example/user/useTopCard", params, new BaseJsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Gson turns the body into BaseResultInfo; a syntax error leaves it null, and the
                // success handler treats null as a data error.
                return parseBaseResult(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();

                showLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
                // response may be null when parsing failed; the failure handler does not read it.
                BaseResultInfo resultInfo = (BaseResultInfo) response;
                handleUseTopFailure(statusCode, headers, throwable,
                        rawJsonData, resultInfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, Object response) {
                BaseResultInfo resultInfo = (BaseResultInfo) response;
                handleUseTopSuccess(statusCode, headers, rawJsonResponse,
                        resultInfo);
            }


            protected BaseResultInfo parseBaseResult(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil2.d("sch", "rawJsonData=" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                BaseResultInfo baseResultInfo = null;
                try {
                    baseResultInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return baseResultInfo;
            }


            public void handleUseTopSuccess(int statusCode, Header[] headers, String rawJsonResponse, final BaseResultInfo resultInfo) {
                hideLoading();
                // 200 toasts and closes the dialog with the owner callback through the handler;
                // 4101 closes it and passes the raw JSON to LoginErrorHandler; anything else
                // toasts the server message, or a fallback when it is empty, and keeps the dialog
                // open.
                if (resultInfo != null && resultInfo.getCode() == 200) {
                    ToastUtils.showToast(context, "启用成功！");
                    handler.sendEmptyMessage(MSG_DISMISS_CALLBACK);
                } else if (resultInfo != null && resultInfo.getCode() == 4101) {
                    handler.sendEmptyMessage(MSG_DISMISS);
                    if (!TextUtils.isEmpty(rawJsonResponse)) {
                        new LoginErrorHandler().handleErrorJson(context, rawJsonResponse);
                    }
                } else {
                    String toastMsg = "";
                    if (resultInfo != null) {
                        toastMsg = resultInfo.getMessage();
                    }
                    if (TextUtils.isEmpty(toastMsg)) {
                        toastMsg = "数据出错";
                    }
                    ToastUtils.showToast(context, toastMsg);
                }
            }


            public void handleUseTopFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo resultInfo) {
                hideLoading();
                ToastUtils.showToast(context, "网络出错！");
            }
        });
    }


    private void loadDateOptions() {
        // Always exactly two entries, today first and tomorrow second, as strings from
        // CommonUtils.
        dateOptions.clear();
        dateOptions.add(CommonUtils.getCurrentDate());
        dateOptions.add(CommonUtils.getTomorrowDate());
    }

    /**
     * Shows a drop-down list as wide as the anchor view, shifted up by 5 pixels, in a focusable
     * popup with a transparent ColorDrawable background; the new popup replaces the popupWindow
     * field.
     */
    private void showPopup(Context context, View v, BaseAdapter adapter) {
        ListView listView = new ListView(context);
        listView.setCacheColorHint(0);
        listView.setVerticalScrollBarEnabled(false);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_rectangle_corner));


        popupWindow = new PopupWindow(listView, v.getWidth(),
                LayoutParams.WRAP_CONTENT, true);
        listView.setAdapter(adapter);

        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(v, 0, -5);
    }

    private void loadTimePeriods(String day) {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        // Posts the date; the body is parsed into TimePeriodResult, which is null on a syntax
        // error.
        params.add("date", day);
        nsHttpClient.post("http://api.liveshow.example/user/preUseTopCard", params, new BaseJsonHttpResponseHandler() {
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseTimePeriodResult(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object response) {
                TimePeriodResult resultInfo = (TimePeriodResult) response;
                handleTimePeriodFailure(statusCode, headers, throwable,
                        rawJsonData, resultInfo);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, Object response) {

                TimePeriodResult resultInfo = (TimePeriodResult) response;
                handleTimePeriodSuccess(statusCode, headers, rawJsonResponse,
                        resultInfo);
            }


            protected TimePeriodResult parseTimePeriodResult(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                TimePeriodResult resultInfo = null;
                try {
                    resultInfo = gson.fromJson(rawJsonData, TimePeriodResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return resultInfo;
            }


            public void handleTimePeriodSuccess(int statusCode, Header[] headers, String rawJsonResponse, final TimePeriodResult resultInfo) {
                int what;
                // Only a 200 with data replaces timePeriods and triggers the display update; a 200
                // without data falls into the last branch, toasts and closes the dialog.
                if (resultInfo != null && resultInfo.getCode() == 200 && resultInfo.getData() != null) {
                    timePeriods = resultInfo.getData().getTimelist();
                    what = MSG_UPDATE_PERIOD;
                } else if (resultInfo != null && resultInfo.getCode() == 4101) {
                    // 4101 closes the dialog and hands the raw JSON to LoginErrorHandler, then
                    // returns so no second message is posted.
                    handler.sendEmptyMessage(MSG_DISMISS);

                    if (!TextUtils.isEmpty(rawJsonResponse)) {
                        new LoginErrorHandler().handleErrorJson(context, rawJsonResponse);
                    }

                    return;
                } else {
                    String toastMsg = "";
                    if (resultInfo != null) {
                        toastMsg = resultInfo.getMessage();
                    }
                    if (TextUtils.isEmpty(toastMsg)) {
                        toastMsg = "数据出错";
                    }
                    ToastUtils.showToast(context, toastMsg);
                    what = MSG_DISMISS;
                }
                handler.sendEmptyMessage(what);
            }


            public void handleTimePeriodFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, TimePeriodResult resultInfo) {
                ToastUtils.showToast(context, "网络出错！");
                // A transport failure toasts and closes the top-card dialog through the handler.
                handler.sendEmptyMessage(MSG_DISMISS);
            }
        });
    }

    @SuppressWarnings("unused")
    private List<String> getTimeStrings() {
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < timePeriods.size(); i++) {
            strings.add(timePeriods.get(i).getTime());
        }

        return strings;
    }

    /**
     * Returns the time of the first period whose status is 0, or "" when the list is null, empty
     * or has no such period; for statuses 1, 0, 0 it returns the second period's time.
     */
    private String findAvailablePeriod() {
        if (timePeriods == null || timePeriods.size() == 0) {
            return "";
        }

        for (int i = 0; i < timePeriods.size(); i++) {
            if (timePeriods.get(i).getStatus() == 0)
                return timePeriods.get(i).getTime();
        }

        return "";
    }

    private void updateTimeDisplay() {
        // The tip defaults to the no-period text; only finding a free period switches it to the
        // confirm tip.
        int strRes = R.string.topcard_tips_noperiod;
        if (timePeriods == null || timePeriods.size() <= 0) {
            // With no periods at all, a fixed placeholder period is shown in grey and the confirm
            // button is disabled.
            periodText.setText("23:30-00:00");
            periodText.setTextColor(context.getResources().getColor(R.color.grey_2));
            sureButton.setEnabled(false);
        } else {
            String time = findAvailablePeriod();
            if (TextUtils.isEmpty(time)) {
                // When every period is taken, the first one is shown in grey and confirming is
                // disabled.
                periodText.setText(timePeriods.get(0).getTime());
                periodText.setTextColor(context.getResources().getColor(R.color.grey_2));
                sureButton.setEnabled(false);
            } else {
                periodText.setText((time));
                periodText.setTextColor(context.getResources().getColor(R.color.black));
                sureButton.setEnabled(true);
                strRes = R.string.topcard_tips_ensure;
            }
        }

        tipsText.setText(context.getString(strRes));
    }

    /**
     * The loading dialog is created once and only when the context is an Activity; with any other
     * context nothing is shown.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            if (context instanceof Activity) {
                loadingDialog = CommonUtils.createLoadingDialog(context, "启用中...", true);
            }
        }

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            if (context != null)
                loadingDialog.show();
        }
    }

    private void hideLoading() {
        // Dismisses only a showing dialog and keeps the instance for the next request.
        if (loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        }
    }
}
