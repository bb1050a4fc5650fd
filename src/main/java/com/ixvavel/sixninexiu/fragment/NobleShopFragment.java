/*
 * Builds a guard-purchase page where the user picks a tier (normal or diamond), a duration of 1,
 * 3, 6 or 12 months and one of the anchors they follow, then confirms and sends a buy request. The
 * tier and duration radio listeners write into one shared Nobel order object (name, month type,
 * display money, gid) through updatePrice and refreshPrice. onCreate starts loadGuardList, which
 * fills priceMap with server gids; because its callback calls refreshPrice, it reads the nobel
 * object that onCreateView creates. The anchor list is fetched on demand, shown in a popup, and
 * the pick fills anchorUid, which the buy button requires before showConfirmDialog leads to
 * buyGuard and handleBuyResult.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.Nobel;
import com.ixvavel.sixninexiu.bean.NobelInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.VipBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.MultiLineRadioGroup;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the anchor chooser, the buy button and the five feature rows,
 * each of which opens NobelFeatureFragment with one of the feature keys declared below.
 */
@SuppressLint("NewApi")
public class NobleShopFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Holds the parsed getGuardList response once loadGuardList has received a non-empty body.
     */
    private NobelInfo nobelInfo;

    private ArrayList<VipBean> vipBeans;

    private ScrollView scrollView;

    /**
     * Shared by all three requests: each onStart replaces it with a new loading dialog, and each
     * handler dismisses whichever dialog is current at that moment.
     */
    private Dialog progressDialog;

    private TextView choosePeopleNameText;

    /**
     * The order being built: name is the tier label, type is the month count as a string ("1",
     * "3", "6" or "12") sent as "month", money is the display price, and gid is the server id that
     * refreshPrice looks up by name.
     */
    private Nobel nobel;

    private RadioButton normalRadio, diamondRadio;

    private RadioButton oneMonthRadio, threeMonthRadio, sixMonthRadio,
            twelveMonthRadio;

    /**
     * Filled by loadSubscribedHosts; the popup adapter is given this same list, so the positions
     * clicked in the popup index into it directly.
     */
    private ArrayList<Anchor> anchors = new ArrayList<Anchor>();

    /**
     * Empty means no anchor has been chosen yet. TextUtils.isEmpty treats null like empty, which
     * matters because the arguments bundle may overwrite this field with null when the key is
     * absent.
     */
    private String anchorUid = "";

    private String hostImage;

    private View choosePeopleButton; // 选择主播

    /**
     * Id of the checked duration button; refreshPrice re-prices with it after a tier change, when
     * no duration event fires.
     */
    private int selectedTimeId;

    /**
     * Either "normal" or "diamond"; updatePrice leaves the money unchanged for any other value.
     */
    private String guardType;// 贵族类型

    /**
     * Two kinds of keys share this map: a guard name maps to its gid, and a guard name followed by
     * a month type (for example the normal tier name plus "3") maps to that duration's money.
     */
    private HashMap<String, String> priceMap = new HashMap<String, String>();

    /**
     * Set from the result of a feature page and consumed once by onResume.
     */
    private boolean scrollOnResume = false;

    /**
     * Feature keys passed to NobelFeatureFragment under the "nobel_feature" argument by
     * openFeature.
     */
    public static final String IDENTIFY_FEATURE = "identify";

    public static final String EXCLUSIVE_CAR_FEATURE = "exclusive_car";

    public static final String EXCLUSIVE_COLOR_FEATURE = "exclusive_color";

    public static final String GROWUP_FEATURE = "growup";

    public static final String GOD_MODE_FEATURE = "god_mode";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading guard ids before any view exists; the request's onStart only shows its
        // dialog when the fragment is attached to an activity.
        loadGuardList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_noble_layout, null);

        // The radio fields set here must exist before styleTimeButtons and setListeners run below.
        initViews(view);

        view.findViewById(R.id.choosePeopleLayout).setOnClickListener(this); //选择主播
        view.findViewById(R.id.rl_exclusive_car).setOnClickListener(this); //专属座驾功能
        view.findViewById(R.id.rl_vip_growup).setOnClickListener(this); //成长守护特权功能
        view.findViewById(R.id.rl_god_mode).setOnClickListener(this); //上帝模式功能
        view.findViewById(R.id.rl_exclusive_color).setOnClickListener(this); //专属颜色功能
        view.findViewById(R.id.rl_identify_level).setOnClickListener(this); //身份等级功能
        CommonUtils.setClickEffect(view.findViewById(R.id.buy_noble));
        view.findViewById(R.id.buy_noble).setOnClickListener(this);

        normalRadio = (RadioButton) view.findViewById(R.id.rb_noble_nomal);
        diamondRadio = (RadioButton) view.findViewById(R.id.rb_noble_diamond);

        scrollView = (ScrollView) view.findViewById(R.id.sv_noble_main);

        styleTimeButtons();
        setListeners(view);

        choosePeopleNameText = (TextView) view
                .findViewById(R.id.choosePeopleName);

        // When the caller passes a non-empty choosePeopleName, the anchor counts as preselected
        // and the chooser button is hidden; anchorUid and hostImage are copied even when the name
        // is empty.
        Bundle bundle = getArguments(); // 获取传递过来的参数对象
        if (bundle != null) {
            String choosePeopleName = bundle.getString("choosePeopleName");
            if (CommonUtils.isNotEmpty(choosePeopleName)) {
                choosePeopleNameText.setText(choosePeopleName);
                choosePeopleButton.setVisibility(View.GONE);
            }
            anchorUid = bundle.getString("anchorUid");
            hostImage = bundle.getString("hostImage");
        }

        // These defaults equal what updatePrice sets for the normal tier and one month, so the
        // confirm dialog shows a consistent price before any button is touched; gid stays unset
        // until refreshPrice runs.
        nobel = new Nobel();
        nobel.setHostImage(hostImage);
        nobel.setName("普通守护");
        nobel.setMoney("299000九币");
        nobel.setType("1");
        guardType = "normal";
        selectedTimeId = R.id.rb_noble_one_month;
        return view;
    }

    private void initViews(View view) {
        oneMonthRadio = (RadioButton) view
                .findViewById(R.id.rb_noble_one_month);
        threeMonthRadio = (RadioButton) view
                .findViewById(R.id.rb_noble_three_month);
        sixMonthRadio = (RadioButton) view
                .findViewById(R.id.rb_noble_six_month);
        twelveMonthRadio = (RadioButton) view
                .findViewById(R.id.rb_noble_twelve_month);
        choosePeopleButton = view.findViewById(R.id.choosePeopleBtn);
    }

    /**
     * All four duration buttons first get the same color with arguments 0 and 9; the six- and
     * twelve-month buttons are then styled again with a second color and arguments 10–20 and
     * 10–21, so their second call is the last one applied. updateButtonTexts calls this again
     * after it sets new texts.
     */
    private void styleTimeButtons() {
        CommonUtils.styleRadioButton(oneMonthRadio,
                Color.argb(0xFF, 0xFF, 0x2F, 0x58), 0, 9);
        CommonUtils.styleRadioButton(threeMonthRadio,
                Color.argb(0xFF, 0xFF, 0x2F, 0x58), 0, 9);
        CommonUtils.styleRadioButton(sixMonthRadio,
                Color.argb(0xFF, 0xFF, 0x2F, 0x58), 0, 9);
        CommonUtils.styleRadioButton(twelveMonthRadio,
                Color.argb(0xFF, 0xFF, 0x2F, 0x58), 0, 9);
        CommonUtils.styleRadioButton(sixMonthRadio,
                Color.argb(0xFF, 0xF0, 0x8A, 0x4A), 10, 20);
        CommonUtils.styleRadioButton(twelveMonthRadio,
                Color.argb(0xFF, 0xF0, 0x8A, 0x4A), 10, 21);
    }

    /**
     * Wires the two radio groups; both end in refreshPrice, so every change in tier or duration
     * recomputes both gid and money.
     */
    private void setListeners(View view) {
        RadioGroup noble_type = (RadioGroup) view
                .findViewById(R.id.rg_noble_type);
        noble_type
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_noble_nomal:
                                guardType = "normal";
                                nobel.setName("普通守护");
                                // Relabels all four duration buttons with the new tier's prices
                                // before the text colors swap to mark the checked tier.
                                updateButtonTexts(guardType);

                                normalRadio.setTextColor(getResources()
                                        .getColor(R.color.white_bg));
                                diamondRadio.setTextColor(getResources()
                                        .getColor(R.color.ns_main_title_bg));
                                break;
                            case R.id.rb_noble_diamond:
                                guardType = "diamond";
                                nobel.setName("钻石守护");
                                updateButtonTexts(guardType);
                                normalRadio.setTextColor(getResources()
                                        .getColor(R.color.ns_main_title_bg));
                                diamondRadio.setTextColor(getResources()
                                        .getColor(R.color.white_bg));
                                break;
                            default:
                                break;
                        }
                        // Runs after the switch because the new tier changes both the gid key and
                        // the price: switching to diamond while three months is selected gives
                        // 1497000九币.
                        refreshPrice();
                    }
                });
        MultiLineRadioGroup group = (MultiLineRadioGroup) view
                .findViewById(R.id.rg_noble_time);
        group.setOnCheckedChangeListener(new MultiLineRadioGroup.OnTimeCheckedChangeListener() {

            @Override
            public void onTimeCheckedChanged(MultiLineRadioGroup group,
                                             int checkedId) {
                // Each case stores the month count that buyGuard later sends as "month" and that
                // the confirm dialog shows.
                switch (checkedId) {
                    case R.id.rb_noble_one_month:
                        nobel.setType("1");
                        // updatePrice also stores checkedId in selectedTimeId, which the
                        // refreshPrice call below reuses.
                        updatePrice(guardType, checkedId);
                        break;
                    case R.id.rb_noble_three_month:
                        nobel.setType("3");
                        updatePrice(guardType, checkedId);
                        break;
                    case R.id.rb_noble_six_month:
                        nobel.setType("6");
                        updatePrice(guardType, checkedId);
                        break;
                    case R.id.rb_noble_twelve_month:
                        nobel.setType("12");
                        updatePrice(guardType, checkedId);
                        break;
                    default:
                        break;
                }
                refreshPrice();
            }
        });
    }

    /**
     * Maps the tier and duration to a fixed price string in which every longer duration is the
     * one-month price times the months: normal 299000 times 3, 6 and 12 gives 897000, 1794000 and
     * 3588000, and diamond 499000 gives 1497000, 2994000 and 5988000. The id is stored first, so
     * it is recorded even when the tier is unknown; an unknown tier or id returns with the money
     * unchanged.
     */
    protected void updatePrice(String type, int id) {
        selectedTimeId = id;
        switch (id) {
            case R.id.rb_noble_one_month:
                if (type.equals("normal")) {
                    nobel.setMoney("299000九币");
                } else if (type.equals("diamond")) {
                    nobel.setMoney("499000九币");

                } else {
                    return;
                }
                break;
            case R.id.rb_noble_three_month:
                if (type.equals("normal")) {
                    nobel.setMoney("897000九币");
                } else if (type.equals("diamond")) {
                    nobel.setMoney("1497000九币");
                } else {
                    return;
                }
                break;
            case R.id.rb_noble_six_month:
                if (type.equals("normal")) {
                    nobel.setMoney("1794000九币");
                } else if (type.equals("diamond")) {
                    nobel.setMoney("2994000九币");
                } else {
                    return;
                }
                break;
            case R.id.rb_noble_twelve_month:
                if (type.equals("normal")) {
                    nobel.setMoney("3588000九币");
                } else if (type.equals("diamond")) {
                    nobel.setMoney("5988000九币");
                } else {
                    return;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Button labels put the price and the duration on two lines, and the six- and twelve-month
     * labels state 15 and 30 bonus days; for an unknown tier only the restyling at the end runs.
     */
    protected void updateButtonTexts(String type) {
        if (TextUtils.equals(type, "normal")) {
            oneMonthRadio.setText("299000九币\n一个月");
            threeMonthRadio.setText("897000九币\n三个月");
            sixMonthRadio.setText("1794000九币\n六个月(赠送15天)");
            twelveMonthRadio.setText("3588000九币\n十二个月(赠送30天)");
        } else if (TextUtils.equals(type, "diamond")) {
            oneMonthRadio.setText("499000九币\n一个月");
            threeMonthRadio.setText("1497000九币\n三个月");
            sixMonthRadio.setText("2994000九币\n六个月(赠送15天) ");
            twelveMonthRadio.setText("5988000九币\n十二个月(赠送30天)");
        }
        styleTimeButtons();
    }

    /**
     * The gid comes from priceMap by tier name, so it is null until loadGuardList has stored that
     * name; buyGuard sends whatever value is set here.
     */
    private void refreshPrice() {
        nobel.setGid(priceMap.get(nobel.name));
        updatePrice(guardType, selectedTimeId);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choosePeopleLayout:
                // loadSubscribedHosts sends the user to login when no one is signed in, and
                // otherwise shows the anchor popup once the list arrives.
                loadSubscribedHosts(ZalvoTiaApplication.mUserBase);
                break;
            case R.id.buy_noble:// 开启贵族按钮
                // Buying needs an anchor, chosen either through the popup or preset from the
                // fragment arguments.
                if (TextUtils.isEmpty(anchorUid)) {
                    ToastUtils.showShortToast(ZalvoTiaApplication
                            .applicationContext, "您尚未选择守护主播");
                    return;
                }
                showConfirmDialog(getActivity());
                break;
            case R.id.rl_exclusive_car:
                openFeature(NobelFeatureFragment.class, EXCLUSIVE_CAR_FEATURE);
                break;
            case R.id.rl_vip_growup:
                openFeature(NobelFeatureFragment.class, GROWUP_FEATURE);
                break;
            case R.id.rl_god_mode:
                openFeature(NobelFeatureFragment.class, GOD_MODE_FEATURE);
                break;
            case R.id.rl_exclusive_color:
                openFeature(NobelFeatureFragment.class, EXCLUSIVE_COLOR_FEATURE);
                break;
            case R.id.rl_identify_level:
                openFeature(NobelFeatureFragment.class, IDENTIFY_FEATURE);
            default:
                break;
        }
    }

    /**
     * 显示主播选择弹出框
     */
    private void showHostPopup() {
        if (getActivity() == null) {
            return;
        }
        // The dialog is shown before its window content is replaced, because showing an
        // AlertDialog installs its own content view and would overwrite a layout set earlier.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                R.style.CustomBgTransparentDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.shop_noble_poplayout, null);
        window.setContentView(view);
        ListView listView = (ListView) view.findViewById(R.id.shop_pop_listview);
        GuardHostAdapter guardHostAdapter = new GuardHostAdapter(getActivity(), anchors);
        listView.setAdapter(guardHostAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                                    int position, long arg3) {
                // Copies the clicked anchor's uid, name and image into the order state, then hides
                // the chooser button just as a preset anchor does.
                anchorUid = anchors.get(position).getUid();
                choosePeopleNameText.setText(anchors.get(position).getNickName());
                nobel.setHostImage(anchors.get(position).getHostImage());
                nobel.setNobelHostName(anchors.get(position).getNickName());
                choosePeopleButton.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds the dialog text from the order, for example "897000九币/3个月" for three normal months;
     * the diamond tier adds a line about the 2:1 conversion of an existing normal guard.
     */
    private void showConfirmDialog(Context context) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(nobel.getMoney() + "/" + nobel.type + "个月");
        if (guardType.equals("diamond")) {
            buffer.append("\n(普通守护会以2:1折算成钻石守护)");
        }
        CommonUtils.showConfirm(
                context,
                nobel.getHostImage(),
                choosePeopleNameText.getText().toString(),
                buffer.toString(),
                null,
                null,
                new CommonUtils.ConfirmCallback() {

                    @Override
                    public void confirm(String str) {
                        // Login is checked again at confirm time, since the dialog only needs a
                        // chosen anchor to open.
                        if (ZalvoTiaApplication.mUserBase == null) {
                            Intent intent = new Intent(getActivity(),
                                    LoginActivity.class);
                            getActivity().startActivity(intent);
                            return;
                        }
                        buyGuard();
                    }

                    @Override
                    public void cancle() {
                    }
                });
    }

    /**
     * Sends the current gid, month count and anchor uid as GET parameters; the response code
     * decides the outcome in handleBuyResult.
     */
    private void buyGuard() {
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showToast("请登录！");
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        params.put("gid", nobel.gid);
        params.put("month", nobel.type);
        params.put("anchor_uid", anchorUid);

        client.get("http://api.liveshow.example/shop/buyGuard", params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.e("buynobel", "start");
                        progressDialog = CommonUtils.createLoadingDialog(
                                getActivity(), "购买中...", true);
                        progressDialog.show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String responseString) {
                        Log.e("buynobel", "onSuccess" + responseString);
                        // The dialog is dismissed before parsing, so a malformed body still clears
                        // it, and the catch below turns it into a retry toast.
                        progressDialog.dismiss();
                        if (responseString == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            String code = jsonObject.optString("code");
                            handleBuyResult(code, jsonObject, nobel.gid);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast("购买失败，请重试！");
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String errorResponse, Throwable e) {
                        Log.e("buyvip", "onFailure" + errorResponse);
                        progressDialog.dismiss();
                        CommonUtils.showToast("网络连接超时");
                    }

                });
    }

    /**
     * Code "200" shows success and copies money and tokencoin from the first data element into the
     * signed-in user; "4305" means an equal or higher guard already exists; "4301" opens the pay
     * guide with no toast; any other code shows the generic failure text.
     */
    private void handleBuyResult(String code, JSONObject jsonObject, String gid) {
        String msg = "购买失败";
        if (TextUtils.equals(code, "200")) {
            CommonUtils.showToast("购买成功");
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null && array.length() > 0) {
                try {
                    JSONObject data = array.getJSONObject(0);
                    if (ZalvoTiaApplication.mUserBase != null) {
                        ZalvoTiaApplication.mUserBase.setMoney(
                                data.optLong("money"));
                        ZalvoTiaApplication.mUserBase.setTokencoin(
                                data.optLong("tokencoin"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (TextUtils.equals("4305", code)) {
            msg = "已经存在欲购买的贵族守护，或者已存在的比欲购买的等级高";
        } else if (TextUtils.equals("4301", code)) {
            PayGuideDialog.show(getActivity());
            return;
        }
        CommonUtils.showToast(msg);
    }

    /**
     * 守护选择主播 适配器
     *
     */
    class GuardHostAdapter extends BaseAdapter {
        ArrayList<Anchor> anchors = new ArrayList<>();
        Context context;

        public GuardHostAdapter(Context context, ArrayList<Anchor> anchors) {
            super();
            this.context = context;
            this.anchors = anchors;
        }

        @Override
        public int getCount() {
            return anchors.size();
        }

        @Override
        public Object getItem(int position) {
            return anchors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows reuse the holder stored in their tag, so findViewById runs only when a row
         * is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HostViewHolder holder;
            if (convertView == null) {
                holder = new HostViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.shop_nobel_host_popitem, null); // 每条记录对应的View
                holder.avatarView = (CircularImageView) convertView.findViewById(R.id.noble_host_data_hostimage);
                holder.levelView = (ImageView) convertView.findViewById(R.id.noble_host_data_levelimage);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.noble_host_data_hostname);
                holder.roomIdView = (TextView) convertView.findViewById(R.id.noble_host_data_roomid);
                convertView.setTag(holder);
            } else {
                holder = (HostViewHolder) convertView.getTag();
            }
            ZalvoTiaApplication.displayImage(holder.avatarView, anchors.get(position).getHostImage());
            // The credit value, stored as a string, picks the wealth level icon.
            CommonUtils.setWealthLevelIcon(anchors.get(position).getCredit(), holder.levelView);
            holder.nicknameView.setText(anchors.get(position).getNickName());
            holder.roomIdView.setText("ID: " + anchors.get(position).getRoomId());
            return convertView;
        }

        public void setAnchors(ArrayList<Anchor> anchors) {
            this.anchors = anchors;
            notifyDataSetChanged();
        }

        public ArrayList<Anchor> getAnchors() {
            return anchors;
        }

        class HostViewHolder {
            CircularImageView avatarView; // 头像
            ImageView levelView; //等级
            TextView nicknameView; // 主播昵称
            TextView roomIdView; //房间id
        }

    }

    /**
     * The scroll is posted so it runs after the view has been laid out, and the flag is cleared so
     * only the first resume after a result scrolls to the top.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scrollOnResume) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
            scrollOnResume = false;
        }
    }

    /**
     * Fetches the signed-in user's followed anchors with the token in the query string, then
     * either opens the popup or explains why it can't.
     */
    public void loadSubscribedHosts(UserBase userBase) {
        if (userBase == null) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        String url = "https://api.liveshow.example/index.php/user/getSubscribeList?token="
                + userBase.getToken();
        client.get(url, null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = CommonUtils.createLoadingDialog(getActivity(), "获取您所关注的主播...", true);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                progressDialog.dismiss();
                if (responseString != null) {
                    LogUtil2.d("ShopNobelFragment", "responseString = " + responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        String msg = "获取您关注主播失败";
                        if (TextUtils.equals("200", code)) {
                            JSONArray array = jsonObject.optJSONArray("data");
                            // Cleared before refilling so repeated openings do not duplicate
                            // entries; if code is "200" but "data" is missing, optJSONArray
                            // returns null, the loop throws, and the catch shows the failure
                            // toast.
                            anchors.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject anchorObj = array.getJSONObject(i);
                                Anchor anchor = new Anchor();
                                anchor.setHostImage(anchorObj.optString("headimage"));
                                // The followed user's uid becomes the anchor uid that the buy
                                // request sends as "anchor_uid".
                                anchor.setUid(anchorObj.optString("followuid"));
                                anchor.setNickName(anchorObj.optString("nickname"));
                                anchor.setIsPlay(anchorObj.optString("status"));
                                anchor.setRoomId(anchorObj.optString("rid"));
                                anchor.setRoomType(anchorObj.optInt("roomType"));
                                anchor.setCredit(anchorObj.optInt("creditlevel") + "");
                                anchors.add(anchor);
                            }
                            // An empty list ends in a toast; a non-empty one returns after opening
                            // the popup so no toast is shown, while any non-200 code falls through
                            // to the generic message.
                            if (anchors.size() == 0) {
                                msg = "您尚未关注任何主播";
                            } else {
                                showHostPopup(); // 显示主播选择弹出框
                                return;
                            }
                        }
                        CommonUtils.showToast(msg);

                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtils.showToast("获取您关注主播失败");
                    }
                }
            }

            // A network failure only clears the dialog; no message is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void loadGuardList() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.get("http://api.liveshow.example/shop/getGuardList", null, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.e("buynobel", "start");
                // onStart runs as the request begins, which can be before the fragment is
                // attached, so the dialog is skipped then; the other handlers null-check it for
                // this reason.
                if (getActivity() == null) {
                    return;
                }
                progressDialog = CommonUtils.createLoadingDialog(
                        getActivity(), "正在加载守护数据…", true);
                progressDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                Log.e("buynobel", "onSuccess " + responseString);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (TextUtils.isEmpty(responseString)) {
                    CommonUtils.showToast("服务器异常");
                    return;
                }
                Gson gson = new Gson();
                // A missing body or missing data object both end in the same server-error toast,
                // without touching priceMap.
                nobelInfo = gson.fromJson(responseString, NobelInfo.class);
                if (nobelInfo == null || nobelInfo.data == null) {
                    CommonUtils.showToast("服务器异常");
                    return;
                }
                // For a guard named with the normal tier label and gid g, priceMap gets that name
                // mapped to g, plus one entry per nbuytimelist item such as the name followed by
                // "3" mapped to its money; every other name uses hbuytimelist instead.
                if (nobelInfo.data.guardlist != null && nobelInfo.data.guardlist.size() > 0) {
                    for (Nobel nobel : nobelInfo.data.guardlist) {
                        priceMap.put(nobel.name, nobel.gid);
                        if ("普通守护".equals(nobel.name)) {
                            if (nobelInfo.data.nbuytimelist != null) {
                                for (Nobel nobelSub : nobelInfo.data.nbuytimelist) {
                                    priceMap.put(nobel.name + nobelSub.type, nobelSub.money);
                                }
                            }
                        } else {
                            if (nobelInfo.data.hbuytimelist != null) {
                                for (Nobel nobelSub : nobelInfo.data.hbuytimelist) {
                                    priceMap.put(nobel.name + nobelSub.type, nobelSub.money);
                                }
                            }
                        }
                    }
                }
                // Applies the newly loaded gid to whatever tier and duration are currently
                // selected.
                refreshPrice();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String errorResponse, Throwable e) {
                Log.e("buyvip", "onFailure" + errorResponse);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                CommonUtils.showToast("加载守护金额失败");
                // Still recomputes so the hard-coded price stays in place; the gid is looked up
                // again and stays null for names that were never loaded.
                refreshPrice();
            }

        });
    }

    /**
     * Opens SubPageActivity with the fragment class to host and a bundle carrying the feature key;
     * the result comes back through onActivityResult.
     */
    public void openFeature(Class<? extends Fragment> clazz, String feature) {
        Intent intent = new Intent(getActivity(), SubPageActivity.class);
        intent.putExtra("CLASSFRAMENT", clazz);
        Bundle bundle = new Bundle();
        bundle.putString("nobel_feature", feature);
        intent.putExtra("bundle", bundle);
        startActivityForResult(intent, 200);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 is handled, whatever the request code; its "pay_tag" extra decides
        // whether onResume scrolls back to the top.
        if (101 == resultCode) {
            scrollOnResume = data.getBooleanExtra("pay_tag", false);
        }
    }

    @Override
    public String getFragmentTag() {
        return "商城守护";
    }

}
