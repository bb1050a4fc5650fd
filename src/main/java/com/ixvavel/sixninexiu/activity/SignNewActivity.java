/*
 * Shows the monthly sign-in screen as a grid of days, where the user can sign today, make up a
 * missed day for a fee, view reward details, and claim the full-attendance chest after sharing the
 * app. The SignDataNew passed in the intent feeds refreshData, which derives signStatus, days,
 * awardList, currentday and monthDay; initData then rebuilds the grid adapter and its click rules
 * from those fields. The sign, make-up and chest requests each show a loading dialog and, on
 * success, refetch sign info and call initData again, or patch local state when that refetch
 * fails. Sharing is recorded per user and per day in SharedPreferences, and a successful share
 * starts the chest claim. Dialogs go through showDialog, which skips showing while the activity is
 * finishing.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.SignGridAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GiftNew;
import com.ixvavel.sixninexiu.bean.SignDataNew;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.bean.SignResultData;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.SignInfoLoader;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */
public class SignNewActivity extends BaseActivity implements OnClickListener {
    /**
     * Alias of the activity, used inside anonymous callbacks where this would refer to the
     * callback object.
     */
    private Context context = this;
    /**
     * This is captured when the activity is built. The refetch callbacks write the new data
     * through ZalvoTiaApplication.mUserBase directly.
     */
    private UserBase mUserBase = ZalvoTiaApplication.mUserBase;
    /**
     * Copied from signData by refreshData: 0 means today is not signed yet and 1 means it is. It
     * decides whether the sign button signs or shares, and how today's grid cell reacts.
     */
    private int signStatus;
    /**
     * Day index as a decimal string mapped to a state. Only 0 offers a make-up sign; 1 and -1 both
     * count as signed in getSignDays, and -1 is what the make-up fallback writes.
     */
    private Map<String, Integer> days;
    /**
     * Rewards keyed by day index string. A day with an entry gets the box popup listing its gifts;
     * a day without one gets the small text popup.
     */
    private Map<String, ArrayList<GiftNew>> awardList;
    /**
     * Handed to every SignGridAdapter. It opens the share dialog unless today's share is already
     * recorded, and it is created only once however often initData runs.
     */
    private SignGridAdapter.ShareDialogListener callBack;
    private GridView gvSignArea;
    private View signExit;
    private ImageView signBtn;
    /**
     * Size of the day list. Position currentday - 1 is treated as today, lower positions as past
     * days and higher ones as future days.
     */
    private int currentday;
    /**
     * The loading dialog. Each sign, make-up or chest request replaces it, and the request
     * callbacks and onDestroy dismiss it.
     */
    private Dialog dialog;
    /**
     * Recreated by each showShareDialog call and closed by goneShareDialog or by a successful
     * share.
     */
    private AlertDialog shareDialog;
    /**
     * Rebuilt on every tap of the tips button and closed only by its own close button, because it
     * is not cancelable.
     */
    private AlertDialog gradeRewardDetailsDialog;
    /**
     * Shown when a request answers with code 9001, and closed through goneBindingDialog.
     */
    private AlertDialog bindingDialog;
    private View gradeRewardTipsBtn;

    /**
     * Tab row of the reward details dialog, kept in step with rewardDetailVP in both directions.
     */
    private RadioGroup titleGroup;
    private RadioButton rewardDetailBtn0;
    private RadioButton rewardDetailBtn1;
    private RadioButton rewardDetailBtn2;
    private RadioButton rewardDetailBtn3;
    /**
     * Pager of four reward images, whose height is set from the screen width in
     * showGradeRewardDetails.
     */
    private ViewPager rewardDetailVP;
    private View rewardDetailCloseBtn;
    /**
     * Small text popup for days without a box. It is built on first use and kept, so its text is
     * set only once.
     */
    private PopupWindow giftInfoWindow;
    /**
     * Full-width popup for box days. It is built once, but its rows are refilled on every
     * showGiftInfo call.
     */
    private PopupWindow giftBoxInfoWindow;

    /**
     * Main sign panel. Some dialogs hide it while they show, and their dismiss listeners make it
     * visible again.
     */
    private View signContentView;
    /**
     * Content of giftInfoWindow, inflated once on first use.
     */
    private View giftInfoView;
    /**
     * Content of giftBoxInfoWindow, inflated once; it holds the five reward rows and the tips
     * text.
     */
    private View giftBoxInfoView;
    /*分享内容起始*/
    private String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixvavel.sixninexiu#opened";
    /**
     * Share text and title, both read from string resources in onCreate and sent with every share
     * platform.
     */
    private String shareContent;
    private String shareTitle;
    /**
     * Share thumbnail, built in onCreate from a drawable and used by all four share buttons.
     */
    UMImage image = null;
    /*分享内容结束*/
    ArrayList<View> items = new ArrayList<View>(5);
    /**
     * Tips line of the box popup, found when that popup is first built.
     */
    TextView tvBoxTips;
    /**
     * Current sign data. It comes from the intent and is replaced by each successful refetch, or
     * patched in place when a refetch fails.
     */
    private SignDataNew signData;

    /* 签到动画 */
    private ImageView animView;
    /**
     * Frame animation of the current reward dialog, taken from animView's background after that
     * background is set.
     */
    private AnimationDrawable rocketAnimation;
    /**
     * Reward animation dialog. showGiftAnimDialog creates a new one on every call.
     */
    private Dialog giftAnimDialog;
    /* 预签到信息文本 **/
    private TextView preRewardDesc;
    /**
     * Gift picture in the reward dialog. It is hidden for experience rewards and shown for gift
     * rewards.
     */
    private ImageView giftImg;
    /* 后签到信息文本 **/
    private TextView sufRewardDesc;
    /* 图片 */
    private static DisplayImageOptions mOptions;
    /* 签到天数 */
    private int signedDays;
    /**
     * Parsed from signData's month day string when that string is not empty, otherwise left
     * unchanged. Compared with getSignDays to tell whether every day is signed, and with positions
     * to find the chest day.
     */
    private int monthDay;

    /**
     * Share SDK handle, needed by onActivityResult to pass platform results back to the SDK.
     */
    private UMShareAPI umShareAPI;
    /* 图片 */
    private String[] pageResourceUrls = {"http://static.cdn.example/public/webImg/common/1.png",
            "http://static.cdn.example/public/webImg/common/2.png",
            "http://static.cdn.example/public/webImg/common/3.png",
            "http://static.cdn.example/public/webImg/common/4.png"};
    /**
     * The four pager pages. They are built lazily by preparePagerDatas and cleared on every
     * onResume so the next details dialog builds them again.
     */
    ArrayList<ImageView> pagerImages = new ArrayList<ImageView>(4);
    /**
     * Query string appended to every page image URL. onResume sets it to the current time, so URLs
     * differ on each resume and cached images keyed by URL are not reused.
     */
    private String urlSuffix = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The sign data is required; when it is missing the activity finishes and shows an
                // error toast instead of building the screen.
                signData = (SignDataNew) bundle.get("SignInfo");
                if (signData == null) {
                    this.finish();
                    CommonUtils.showToast("签到信息出错！");
                    return;
                }
            } else {
                this.finish();
                CommonUtils.showToast("签到信息出错！");
            }
        }

        // Share assets and image options are set up before the views, because later clicks and
        // callbacks read them.
        image = new UMImage(this, R.drawable.sign_quanqin_share_icon);
        shareContent = this.getString(R.string.sign_reward_share_description);
        shareTitle = this.getString(R.string.sign_reward_share_title);
        // mOptions is static, so each onCreate rebuilds it. It is used only for the gift picture
        // in showBoxAnim, with the default gift drawable shown while loading, for an empty URL and
        // on failure.
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.sign_gift_default).showImageForEmptyUri(R.drawable.sign_gift_default)
                .showImageOnFail(R.drawable.sign_gift_default).showStubImage(R.drawable.sign_gift_default).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        // initView must come before initData, because refreshData changes signBtn, which is null
        // until initView finds it.
        initView();
        initData();
        // Kept so that onActivityResult can forward results to the share SDK.
        umShareAPI = UMShareAPI.get(this);
    }

    @Override
    protected void setContentView() {
        // A transparent decor background lets the screen underneath show around the sign layout.
        getWindow().getDecorView().setBackgroundDrawable(
                getResources().getDrawable(R.color.transparent));
        setContentView(R.layout.sign_layout_main_new);
    }

    private void initView() {
        signContentView = findViewById(R.id.sign_content_view);
        gvSignArea = (GridView) findViewById(R.id.gv_sign_area);
        gradeRewardTipsBtn = findViewById(R.id.ll_tips);
        signBtn = (ImageView) findViewById(R.id.iv_sign_btn);
        signExit = findViewById(R.id.iv_sign_exit);
        // All three buttons route to onClick, which switches on the view id.
        gradeRewardTipsBtn.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        signExit.setOnClickListener(this);
    }

    private void initData() {
        // refreshData must run first, because the adapter and the click rules below read the
        // fields it sets.
        refreshData();
        // The listener is reused across the repeated initData calls after each refetch; only the
        // first call creates it.
        if (callBack == null)
            callBack = new SignGridAdapter.ShareDialogListener() {
                @Override
                public void showShareDia() {
                    if (!iSSignShared())
                        showShareDialog();
                }
            };
        // Every call makes a new adapter over the current signData, which is how a refetch or a
        // local patch reaches the grid.
        SignGridAdapter gridAdapter = new SignGridAdapter(this, signData, callBack);
        // A transparent selector hides the grid's default press highlight.
        gvSignArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gvSignArea.setAdapter(gridAdapter);
        gvSignArea.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Splits clicks by day. With eight day entries, currentday is 8, so position 7 is
                // today, positions 0 to 6 are past and anything above 7 is future.
                if (position < currentday - 1) {// 可以补签，判断是否签过
                    // Only a past day whose state is 0, meaning unsigned, offers the paid make-up;
                    // past days that are already signed ignore the click.
                    if (days.get("" + position) == 0) {
                        showRepSignDilog(position);
                    }
                } else if (position == currentday - 1) {// 当天，判断是否已经签过，是否领走了箱子
                    // If today is not signed yet, tapping its cell only previews the reward;
                    // signing happens through the sign button.
                    if (signStatus == 0)
                        showGiftInfo(position, parent, view);
                    else if (signStatus == 1 && position == monthDay - 1) {
                        // Once today is signed and it is the month's last day, chest status 1
                        // means the chest is ready to claim and 0 means only a preview.
                        if (signData.getChestStatus() == 1) {
                            // 领取全勤
                            if (iSSignShared()) {
                                getQuanQinGift();
                            } else {
                                showShareDialog();
                            }
                        } else if (signData.getChestStatus() == 0) {
                            showGiftInfo(position, parent, view);
                        }
                    }
                } else {// 之后不能签到
                    // Future days can only be previewed.
                    showGiftInfo(position, parent, view);
                }
            }
        });
    }

    private void refreshData() {
        // Derives all working fields from signData, and sets the sign button only for the signed
        // case.
        signStatus = signData.getSignStatus();
        if (signStatus == 1) {//已签
            // Signed with the chest ready: the button switches to the share-prize image and stays
            // clickable, and onClick then treats it as a share button.
            if(signData.getChestStatus() == 1){//全勤分享按钮
                signBtn.setImageResource(R.drawable.sign_shareprize);
                signBtn.setEnabled(true);
                signBtn.setClickable(true);
            }else {
                // Signed with no chest to claim: the button shows its disabled image and stops
                // taking clicks.
                signBtn.setImageResource(R.drawable.sign_btn_unable);
                signBtn.setClickable(false);
            }
        }
        days = signData.getList();
        // 可签到天数
        currentday = signData.getList() != null ? signData.getList().size() : 0;
        awardList = signData.getAwardList();
        // The month day string must hold a decimal number when it is not empty.
        if (!TextUtils.isEmpty(signData.getMonthDay())) {
            monthDay = Integer.valueOf(signData.getMonthDay());
        }
    }

    /**
     * Shows the popup for one grid cell, anchored to that cell: a text bubble for days without an
     * awardList entry and a full-width box listing for days with one.
     */
    private void showGiftInfo(int position, View parent, View view) {
        ArrayList<GiftNew> list = null;
        int left = 0;
        // 经验、普通礼物
        if (awardList.get("" + position) == null) {
            // The view and the window are built only the first time, so the red-highlighted
            // experience text is fixed from the signData of that first call.
            if (giftInfoView == null)
                giftInfoView = getLayoutInflater().inflate(R.layout.sign_gift_info_layout, null);
            if (giftInfoWindow == null) {
                giftInfoWindow = new PopupWindow(giftInfoView, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                giftInfoWindow.setFocusable(true);
                giftInfoWindow.setBackgroundDrawable(new BitmapDrawable());
                giftInfoWindow.setOutsideTouchable(true);
                TextView view2 = (TextView) giftInfoView.findViewById(R.id.tv_gift_info);
                view2.setTextColor(getResources().getColor(R.color.white));
                // Colours the text red from index 5 up to three characters before the end, so the
                // formatted string must keep a five-character prefix and a three-character suffix.
                SpannableStringBuilder style2 = new SpannableStringBuilder(getString(R.string.gift_info, signData.getGet()+""));
                style2.setSpan(new ForegroundColorSpan(getResources().getColor(
                                R.color.sign_gift_info_red)), 5, style2.length() - 3,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                view2.setText(style2);
            }
            // The code treats the popup as 132dp wide. At 1 px per dp, left starts at (132 - 36) /
            // 2 = 48, which centres the popup over a 36dp cell; a cell at x = 20 lowers left to
            // 20, so the popup starts at the grid's left edge.
            left = (CommonUtils.dip2px(context, 132) - CommonUtils.dip2px(context, 36)) / 2;
            if (left > view.getLeft()) {
                left = view.getLeft();
            }
            // This clamps on the right. On a 360 px grid, max = 228; for a cell at x = 300, 300 -
            // 48 = 252 is more than 228, so left becomes 72 and the popup spans 228 to 360.
            int max = gvSignArea.getWidth() - CommonUtils.dip2px(context, 132);
            if (view.getLeft() - left > max) {
                left = view.getLeft() - max;
            }
            // The negative x offset moves the popup left of the cell, and it drops 5dp below the
            // cell.
            giftInfoWindow.showAsDropDown(view, -left, CommonUtils.dip2px(context, 5));
        } else {// 宝箱
            if (giftBoxInfoView == null) {
                giftBoxInfoView = getLayoutInflater().inflate(R.layout.sign_gift_box_info_layout,
                        null);
            }
            if (giftBoxInfoWindow == null) {
                giftBoxInfoWindow = new PopupWindow(giftBoxInfoView, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                giftBoxInfoWindow.setFocusable(true);
                giftBoxInfoWindow.setBackgroundDrawable(new BitmapDrawable());
                giftBoxInfoWindow.setOutsideTouchable(true);

                View segblock = giftBoxInfoView.findViewById(R.id.sign_gift_info_view);
                LayoutParams params = segblock.getLayoutParams();
                // The box block is sized to the grid's current width, measured when the popup is
                // first built.
                params.width = gvSignArea.getWidth();

                segblock.setLayoutParams(params);

                View v1 = giftBoxInfoView.findViewById(R.id.sign_box_info_item1);
                View v2 = giftBoxInfoView.findViewById(R.id.sign_box_info_item2);
                View v3 = giftBoxInfoView.findViewById(R.id.sign_box_info_item3);
                View v4 = giftBoxInfoView.findViewById(R.id.sign_box_info_item4);
                View v5 = giftBoxInfoView.findViewById(R.id.sign_box_info_item5);

                tvBoxTips = (TextView) giftBoxInfoView.findViewById(R.id.tv_box_tips);

                // Cleared before the five rows are added, so items always holds exactly these five
                // rows in order.
                items.clear();
                items.add(v1);
                items.add(v2);
                items.add(v3);
                items.add(v4);
                items.add(v5);
            }
            list = awardList.get("" + position);
            // The first gift's contday picks the tip text: "-1" selects the full-attendance text,
            // and any other value is shown as a day count.
            String day = list.get(0).getContday();
            if("-1".equals(day))
                tvBoxTips.setText(getString(R.string.box_quanqin_gift_tips));
            else
                tvBoxTips.setText(getString(R.string.box_gift_tips, day));
            // Hides the unused rows counting down from five. With three gifts, i = 5 hides row 5
            // and i = 4 hides row 4, then the loop stops at 3.
            for (int i = 5; i > list.size(); i--) {
                items.get(i - 1).setVisibility(View.GONE);
            }

            View item;
            TextView desc;
            ImageView icon;
            // Fills one row per gift, which requires at most five gifts per day, the number of
            // rows in items.
            for (int i = 0; i < list.size(); i++) {
                item = items.get(i);
                item.setVisibility(View.VISIBLE);
                GiftNew temp = list.get(i);
                icon = (ImageView) item.findViewById(R.id.iv_box_giftinfo_icon);
                ZalvoTiaApplication.displayImage(icon, temp.getGiftimg());

                String gifttype = temp.getGifttype();
                int index;
                // Maps the type string to a display case: "0" is a gift, "1" is a noble item, "-1"
                // is experience, and anything else counts as a timed item.
                switch (gifttype) {
                    case "0":// 礼物
                        index = 1;
                        break;
                    case "1":// 贵族
                        index = 2;
                        break;
                    case "-1":// 经验
                        index = 0;
                        break;
                    default:
                        index = -1;
                }
                switch (index) {
                    case 0:// 经验
                        String num = "0";
                        if (!TextUtils.isEmpty(temp.getNum())) {
                            int giftNumberGet = Integer.valueOf(temp.getNum());
                            // Large amounts are shortened with integer division, so 2,500,000
                            // shows as 2百万 and 15,000,000 as 1千万, while 999,999 shows in full. An
                            // empty amount shows as 0.
                            if (giftNumberGet < 1000000) {
                                num = giftNumberGet + "";
                            } else if (giftNumberGet < 10000000) {
                                num = giftNumberGet / 1000000 + "百万";
                            } else {
                                // 大于1千万
                                num = giftNumberGet / 10000000 + "千万";
                            }
                        }
                        desc = (TextView) item.findViewById(R.id.iv_box_giftinfo_desc);
                        desc.setText(num + "经验");
                        break;
                    case 1:// 普通礼物
                    case 2:// 贵族礼物
                        desc = (TextView) item.findViewById(R.id.iv_box_giftinfo_desc);
                        // Gifts and noble items show as name, X, and count.
                        desc.setText(temp.getGiftname() + "X" + temp.getNum());
                        break;
                    default:
                        desc = (TextView) item.findViewById(R.id.iv_box_giftinfo_desc);
                        // Other types show as name, amount and 天.
                        desc.setText(temp.getGiftname() + temp.getNum() + "天");
                        break;
                }
            }

            // With Gravity.BOTTOM, y counts upward from the bottom edge. It starts from the cell's
            // distance to the grid bottom and adds 29dp in total, so the box sits above the tapped
            // cell.
            int y = gvSignArea.getHeight() - view.getBottom();
            y += CommonUtils.dip2px(context, 19);
            giftBoxInfoWindow.showAtLocation(gvSignArea, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                    y + CommonUtils.dip2px(context, 10));
        }

    }

    /**
     * Single handler for the screen buttons and for the buttons that showBindingDialog,
     * showShareDialog and showGradeRewardDetails register in their dialogs.
     */
    @Override
    public void onClick(View v) {
        // Repeated taps within the fast-click window are dropped, which keeps one tap from
        // starting two requests or two dialogs.
        if(CommonUtils.isFastDoubleClick()){
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_tips:
                showGradeRewardDetails();
                break;
            case R.id.iv_sign_exit:
                this.finish();
                break;
            case R.id.iv_sign_btn:
                // When today is signed and the chest is ready, the sign button acts as a share
                // button: it does nothing if a share is already recorded today, and otherwise
                // opens the share dialog.
                if (signStatus == 1 && signData.getChestStatus() == 1) {
                    if (iSSignShared()) {
                        return;
                    } else {
                        showShareDialog();
                        return;
                    }
                }

                // A new loading dialog replaces the field, and the sign callbacks below dismiss
                // it.
                dialog = CommonUtils.createLoadingDialog(context, "签到中..", true);
                showDialog(dialog);
                SignInfoLoader.getInstance().sign(new SignInfoLoader.StringResponseListener() {
                    private String message = null;
                    @Override
                    public void onSuccess(String response) {
                        // The dismiss is skipped once the activity is finishing.
                        if(!SignNewActivity.this.isFinishing() && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        if(CommonUtils.isValidResponse(response))
                        {
                            try {
                                JSONObject json = new JSONObject(response);
                                int code = json.optInt("code");
                                message = json.optString("message");
                                // Codes 200 and 401 both go down the success path; 9001 asks for
                                // account binding, and any other code shows the server message.
                                if (code == 200 || code == 401) { // 签到成功
                                    // Marks the global user's copy of the sign data as signed, so
                                    // it matches what the server now holds.
                                    if (mUserBase != null && mUserBase.mSignDataNew != null) {
                                        mUserBase.mSignDataNew.setSignStatus(1);
                                    }

                                    // The button is disabled straight away, without waiting for
                                    // the refetch.
                                    signBtn.setImageResource(R.drawable.sign_btn_unable);
                                    signBtn.setEnabled(false);
                                    signBtn.setClickable(false);
                                    ZalvoTiaApplication.setSignDate(CommonUtils.getCurrentDate());

                                    // Fresh sign info replaces signData and the global copy
                                    // together, and initData redraws the grid from it.
                                    SignInfoLoader.getInstance().getSignInfo(new SignInfoLoader.SignInfoCallback() {
                                        @Override
                                        public void onSuccess(SignInfoNew newResult) {
                                            if (newResult != null && newResult.data != null && ZalvoTiaApplication.mUserBase != null) {
                                                ZalvoTiaApplication.mUserBase.mSignDataNew = newResult.data;
                                                signData = newResult.data;
                                                initData();
                                            }
                                            // Set to false after a successful refetch and to true
                                            // after a failed one.
                                            ZalvoTiaApplication.sign_getSignInfo_flag = false;
                                        }

                                        @Override
                                        public void onFailure() {
                                            // If the refetch fails, signData is patched locally:
                                            // today becomes signed, the streak grows by one, and
                                            // the chest is marked ready when every day of the
                                            // month is now signed.
                                            if (mUserBase != null && mUserBase.mSignDataNew != null) {
                                                signData.setSignStatus(1);
                                                signData.setContinueDay(signData.getContinueDay() + 1);
                                                signStatus = 1;
                                                // For example, with monthDay 30, signing the
                                                // thirtieth signed day makes getSignDays return 30,
                                                // so the chest status becomes 1.
                                                if (getSignDays() == monthDay) {
                                                    signData.setChestStatus(1);
                                                }
                                                initData();
                                            }
                                            ZalvoTiaApplication.sign_getSignInfo_flag = true;
                                        }
                                    });
                                    // The reward animation is driven by the sign response itself,
                                    // not by the refetched data.
                                    JSONObject data = json.optJSONObject("data");
                                    SignResultData signResult = toSignResultData(data);
                                    showGift(signResult);
                                } else if(code == 9001) {
                                    // Code 9001 asks the user to bind an account before signing.
                                    showBindingDialog();
                                } else {
                                    CommonUtils.showToast(message);
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The loading dialog is closed before the network error toast appears.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        ToastUtils.showToast(context, "网络异常，请检查网络连接..");
                    }
                });
                break;
            case R.id.iv_binding_close:
                // Close button of the binding dialog.
                goneBindingDialog();
                break;
            case R.id.sign_binding_surebtn:
                // Opens registration with type 3, then closes the binding dialog.
                intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                goneBindingDialog();
                break;
            case R.id.sign_reward_detail_close:
                // The reward details dialog can only be closed through this button.
                gradeRewardDetailsDialog.dismiss();
                break;
            case R.id.reward_detail_btn3:
                break;
            case R.id.sign_share_qq:
                // All four share buttons send the same link, title, text and image, and differ
                // only in platform; results arrive at umShareListener.
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(
                                ShareHelper.buildWebMedia(shareUrl, shareTitle,shareContent , image))
                        .setCallback(umShareListener).share();
                break;
            case R.id.sign_share_qqarea:
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(
                                ShareHelper.buildWebMedia(shareUrl, shareTitle,shareContent , image))
                        .setCallback(umShareListener).share();
                break;
            case R.id.sign_share_wx:
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withMedia(
                                ShareHelper.buildWebMedia(shareUrl, shareTitle,shareContent , image))
                        .setCallback(umShareListener).share();
                break;
            case R.id.sign_share_sina:
                new ShareAction(this)
                        .setPlatform(SHARE_MEDIA.SINA)
                        .withMedia(
                                ShareHelper.buildWebMedia(shareUrl, shareTitle,shareContent , image))
                        .setCallback(umShareListener).share();
                break;
            case R.id.iv_sign_share_close:
                // Close button of the share dialog, which leaves the chest unclaimed.
                goneShareDialog();
                break;
        }
    }

    /**
     * 显示等级奖励详情对话框
     */
    private void showGradeRewardDetails() {
        LogUtil2.d("schtest", "showGradeRewardDetails()");
        // A new dialog is built on every tap, and the field then points at the newest one.
        gradeRewardDetailsDialog = new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog).create();
        gradeRewardDetailsDialog.getWindow().setGravity(Gravity.BOTTOM);
        gradeRewardDetailsDialog.getWindow().setWindowAnimations(R.style.bottomAnimation);
        // The dialog is shown before its content is set. AlertDialog installs its own layout when
        // first shown, so calling window.setContentView afterwards keeps this custom layout from
        // being replaced.
        showDialog(gradeRewardDetailsDialog);
        // Fills the screen width and the height below the status bar.
        gradeRewardDetailsDialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(context),
                ZalvoTiaApplication.getScreenHeight(context) - ZalvoTiaApplication.getStatusBarHeight(context));
        Window window = gradeRewardDetailsDialog.getWindow();
        // Back and outside taps are ignored, so the close button is the only way out.
        gradeRewardDetailsDialog.setCancelable(false);
        gradeRewardDetailsDialog.setCanceledOnTouchOutside(false);
        gradeRewardDetailsDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                signContentView.setVisibility(View.VISIBLE);
            }
        });
        View view = LayoutInflater.from(context)
                .inflate(R.layout.sign_grade_reward_detail_layout, null);
        window.setContentView(view);

        // AlertDialog can set this flag, which blocks the soft keyboard; clearing it lets an input
        // method attach to this window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // 初始化组件
        titleGroup = (RadioGroup) gradeRewardDetailsDialog
                .findViewById(R.id.sign_rewarddetail_radio_group);

        rewardDetailBtn0 = (RadioButton) gradeRewardDetailsDialog.findViewById(R.id.reward_detail_btn0);
        rewardDetailBtn1 = (RadioButton) gradeRewardDetailsDialog.findViewById(R.id.reward_detail_btn1);
        rewardDetailBtn2 = (RadioButton) gradeRewardDetailsDialog.findViewById(R.id.reward_detail_btn2);
        rewardDetailBtn3 = (RadioButton) gradeRewardDetailsDialog.findViewById(R.id.reward_detail_btn3);

        rewardDetailVP = (ViewPager) gradeRewardDetailsDialog.findViewById(R.id.sign_reward_detail_vp);
        ViewGroup.LayoutParams vpParams = rewardDetailVP.getLayoutParams();
        // Keeps the pages at 684 by 517. With a 1080 px screen and 40dp at 120 px, (1080 - 120) *
        // 517 / 684 = 725 px; multiplying first means the division truncates only once.
        vpParams.height = (ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 40))
                * 517 / 684;
        rewardDetailVP.setLayoutParams(vpParams);
        // A limit of 3 keeps all four pages alive, so MPagerAdapter rarely removes views.
        rewardDetailVP.setOffscreenPageLimit(3);

        rewardDetailCloseBtn = gradeRewardDetailsDialog.findViewById(R.id.sign_reward_detail_close);

        rewardDetailCloseBtn.setOnClickListener(this);
        // A tab change moves the pager, and a page change checks the matching tab. Both sides
        // compare with the current state first, so neither re-triggers the other.
        titleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.reward_detail_btn0:
                        setVPItem(0);
                        break;
                    case R.id.reward_detail_btn1:
                        setVPItem(1);
                        break;
                    case R.id.reward_detail_btn2:
                        setVPItem(2);
                        break;
                    case R.id.reward_detail_btn3:
                        setVPItem(3);
                        break;
                }
            }
        });
        rewardDetailVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        if (titleGroup.getCheckedRadioButtonId() != R.id.reward_detail_btn0) {
                            rewardDetailBtn0.setChecked(true);
                        }
                        break;
                    case 1:
                        if (titleGroup.getCheckedRadioButtonId() != R.id.reward_detail_btn1) {
                            rewardDetailBtn1.setChecked(true);
                        }
                        break;
                    case 2:
                        if (titleGroup.getCheckedRadioButtonId() != R.id.reward_detail_btn2) {
                            rewardDetailBtn2.setChecked(true);
                        }
                        break;
                    case 3:
                        if (titleGroup.getCheckedRadioButtonId() != R.id.reward_detail_btn3) {
                            rewardDetailBtn3.setChecked(true);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The four pages must exist before the adapter is set, because MPagerAdapter reads
        // pagerImages by position.
        preparePagerDatas();
        MPagerAdapter mpAdapter = new MPagerAdapter();
        rewardDetailVP.setAdapter(mpAdapter);
    }

    private void setVPItem(int index) {
        // Leaves the pager alone if it is already on that page, which stops the tab and page
        // listeners from echoing each other.
        if (rewardDetailVP.getCurrentItem() != index) {
            rewardDetailVP.setCurrentItem(index);
        }
    }

    private void showBindingDialog() {

        bindingDialog = new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog).create();
        bindingDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        // Hides the sign panel once the dialog is visible; the dismiss listener below shows it
        // again.
        bindingDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                signContentView.setVisibility(View.INVISIBLE);
            }
        });

        // Shown before the layout and content are set, for the same reason as in
        // showGradeRewardDetails.
        showDialog(bindingDialog);
        bindingDialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(context),
                ZalvoTiaApplication.getScreenHeight(context) - ZalvoTiaApplication.getStatusBarHeight(context));

        Window window = bindingDialog.getWindow();

        bindingDialog.setCancelable(false);
        bindingDialog.setCanceledOnTouchOutside(false);
        bindingDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                signContentView.setVisibility(View.VISIBLE);
            }
        });
        View view = LayoutInflater.from(context).inflate(R.layout.sign_binding_dialog_layout, null);
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        view.findViewById(R.id.iv_binding_close).setOnClickListener(this);
        view.findViewById(R.id.sign_binding_surebtn).setOnClickListener(this);
    }

    private void showShareDialog() {

        // A new share dialog is built on every call and follows the same show-then-set-content
        // order as the other dialogs.
        shareDialog = new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog).create();
        showDialog(shareDialog);
        shareDialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(context),
                ZalvoTiaApplication.getScreenHeight(context) - ZalvoTiaApplication.getStatusBarHeight(context));

        Window window = shareDialog.getWindow();

        // Only the close button or a successful share closes it.
        shareDialog.setCancelable(false);
        shareDialog.setCanceledOnTouchOutside(false);
        shareDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                signContentView.setVisibility(View.VISIBLE);
            }
        });
        window.setWindowAnimations(R.style.dialogWindowAnim);

        View view = LayoutInflater.from(context).inflate(R.layout.sign_share_dialog_layout, null);
        window.setContentView(view);

        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        view.findViewById(R.id.iv_sign_share_close).setOnClickListener(this);
        view.findViewById(R.id.sign_share_wx).setOnClickListener(this);
        view.findViewById(R.id.sign_share_qqarea).setOnClickListener(this);
        view.findViewById(R.id.sign_share_qq).setOnClickListener(this);
        view.findViewById(R.id.sign_share_sina).setOnClickListener(this);
    }

    /**
     * Builds the four pages once per resume. After the first call it returns early until onResume
     * clears the list.
     */
    private void preparePagerDatas() {
        int count = pagerImages.size();
        if (count > 0)
            return;

        for (int i = 0; i < 4; i++) {
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.sign_reward_detail_pageitem, null);
            // Each URL gets urlSuffix, so images are fetched again after every resume.
            ZalvoTiaApplication.displayImage(imageView, pageResourceUrls[i] + urlSuffix);
            pagerImages.add(imageView);
        }
    }

    private void goneBindingDialog() {
        // Does nothing if the dialog was never created or is already closed.
        if (bindingDialog != null && bindingDialog.isShowing()) {
            bindingDialog.dismiss();
        }
    }

    private void goneShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still open when the activity is destroyed.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Asks the user to confirm a paid make-up for a past day, then sends the make-up request for
     * that day index.
     */
    private void showRepSignDilog(final int onclickDay) {
        // The prompt shows the make-up cost from signData. Cancelling does nothing.
        CommonUtils.showConfirmDialog(
                context,
                "我要补签",
                "犹豫一下",
                "亲，消耗" + signData.getRepSignMoney() + "九币/九点即可完成补签哦",
                1, new CommonUtils.ConfirmCallback() {
                    @Override
                    public void confirm(String uid) {
                        dialog = CommonUtils.createLoadingDialog(context, "补签中..", true);
                        showDialog(dialog);
                        // onclickDay is the grid position of the day to make up.
                        SignInfoLoader.getInstance().repSign(onclickDay, new SignInfoLoader.StringResponseListener() {
                            private String message;
                            @Override
                            public void onSuccess(String response) {
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                if(CommonUtils.isValidResponse(response)){
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        int code = json.optInt("code");
                                        message = json.optString("message");
                                        // Only code 200 counts as a successful make-up; 9001 asks
                                        // for binding and other codes show the server message.
                                        if (code == 200) { //补签成功
                                            SignInfoLoader.getInstance().getSignInfo(new SignInfoLoader.SignInfoCallback() {
                                                @Override
                                                public void onSuccess(SignInfoNew newResult) {
                                                    if(newResult != null &&  newResult.data != null && ZalvoTiaApplication.mUserBase != null){
                                                        // On a successful refetch, signData and the global
                                                        // copy get the same new object, and the grid is
                                                        // rebuilt from it.
                                                        ZalvoTiaApplication.mUserBase.mSignDataNew = signData = newResult.data;
                                                        initData();
                                                    }
                                                    ZalvoTiaApplication.sign_getSignInfo_flag = false;
                                                }

                                                @Override
                                                public void onFailure() {
                                                    ZalvoTiaApplication.sign_getSignInfo_flag = true;
                                                    // If the refetch fails, the day is marked -1
                                                    // locally, which counts as signed, and the chest is
                                                    // marked ready when every day is now signed.
                                                    days.put("" + onclickDay, -1);
                                                    if (getSignDays() == monthDay) {
                                                        signData.setChestStatus(1);
                                                    }
                                                    initData();
                                                }
                                            });


                                        } else if(code == 9001) {
                                            showBindingDialog();
                                        } else {
                                            CommonUtils.showToast(message);
                                        }
                                    } catch (JSONException e) {
                                        LogUtil2.e("JSONException", "e.printStackTrace()"+e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                                if(dialog.isShowing())
                                    dialog.dismiss();
                                ToastUtils.showToast(context, "网络异常，请重试..");
                            }
                        });
                    }

                    @Override
                    public void cancle() {
                    }
                });
    }

    /**
     * Counts signed days: each checked key holding 1 or -1, plus one if today is signed. The loop
     * stops before the last index.
     */
    private int getSignDays() {
        signedDays = 0;
        // With keys "0" to "7", keys "0" to "6" are checked. Values 1, -1, 0, 1, 1, 0, 1 give 5,
        // and a signed today makes 6.
        for (int i = 0; i < days.size() - 1; i++)// 不算全勤宝箱
            if (days.get("" + i) == 1 || days.get("" + i) == -1) {
                signedDays++;
            }
        if (signStatus != 0)
            signedDays++;
        return signedDays;
    }

    /**
     * 显示签到礼物动画对话框
     */
    private void showGiftAnimDialog() {
        // Creates a new full-screen reward dialog on every call and rebinds animView, giftImg and
        // both text fields to its views. Callers must call it before they touch those fields.
        giftAnimDialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog)
                .create();

        showDialog(giftAnimDialog);
        giftAnimDialog.getWindow().setLayout(ZalvoTiaApplication.getScreenWidth(context),
                ZalvoTiaApplication.getScreenHeight(context));

        Window window = giftAnimDialog.getWindow();

        // Unlike the other dialogs, this one closes on back, on an outside tap or on a tap
        // anywhere in it.
        giftAnimDialog.setCancelable(true);
        giftAnimDialog.setCanceledOnTouchOutside(true);
        window.setWindowAnimations(R.style.dialogWindowAnim);

        View view = LayoutInflater.from(context).inflate(R.layout.sign_gift_anim_layout, null);
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        animView = (ImageView) view.findViewById(R.id.tv_sign_gift_anim);
        giftImg = (ImageView) view.findViewById(R.id.iv_gift_img);
        preRewardDesc = (TextView) view.findViewById(R.id.tv_gift_desc_begin);
        sufRewardDesc = (TextView) view.findViewById(R.id.tv_gift_desc_end);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftAnimDialog.isShowing()) {
                    giftAnimDialog.dismiss();
                }
            }
        });
    }

    private void showGift(SignResultData result) {
        // Shows nothing when the response had no data object.
        if (result == null)
            return;
        GiftNew gift = result.getAward();
        // Chest status 0 is a plain daily reward: no gift, or a gift with an empty type, plays the
        // common animation, and any typed gift plays the box animation.
        if (result.getChestStatus() == 0) {
            if (gift == null || TextUtils.isEmpty(gift.getGifttype())) {// 经验
                showCommonAnim();
            } else {// 礼物或者贵族
                showBoxAnim(gift);
            }
        } else if (result.getChestStatus() == 1) {
            // Chest status 1 hides the sign panel and reports the streak reward only in a toast.
            // Any other status shows nothing.
            signContentView.setVisibility(View.INVISIBLE);
            if (gift != null) {
                String desc = "";
                String gifttype = gift.getGifttype();
                int index;
                // Uses the same type mapping as showGiftInfo; the text is built from the raw
                // amount, without the 百万 or 千万 shortening.
                switch (gifttype) {
                    case "0":// 礼物
                        index = 1;
                        break;
                    case "1":// 贵族
                        index = 2;
                        break;
                    case "-1":// 经验
                        index = 0;
                        break;
                    default:
                        index = -1;
                }
                switch (index) {
                    case 0:
                        desc = gift.getNum() + "经验";
                        break;
                    case 1:
                    case 2:
                        desc = gift.getGiftname() + "X" + gift.getNum();
                        break;
                    default:
                        desc = gift.getGiftname() + gift.getNum() + "天";
                }
                CommonUtils.showToast("连续" + gift.getContday() + "天签到奖励 " + desc + " 已领取");
            }
        }
    }

    private void showCommonAnim() {
        // The experience shown comes from the current signData, not from the sign response.
        showGiftAnimDialog();
        animView.setBackgroundResource(R.drawable.sign_gift_anim_putong);
        // Reads the animation back from the background that was just set, which must be a frame
        // animation resource.
        rocketAnimation = (AnimationDrawable) animView.getBackground();
        rocketAnimation.start();
        preRewardDesc.setText("恭喜你获得 " + signData.getGet() + " 经验");
        giftImg.setVisibility(View.GONE);
        sufRewardDesc.setVisibility(View.GONE);
    }

    /**
     * Fills the reward dialog according to the gift type, then picks an animation according to the
     * award type.
     */
    private void showBoxAnim(GiftNew gift) {
        showGiftAnimDialog();
        switch (gift.getGifttype()) {
            case "0": // 礼物
            case "1": // 贵族
                giftImg.setVisibility(View.VISIBLE);
                sufRewardDesc.setVisibility(View.VISIBLE);

                this.preRewardDesc.setText(getString(R.string.sign_gift_desc_begin,gift.getGiftname()) + " ");
                ZalvoTiaApplication.displayImage(giftImg, gift.getGiftimg(), mOptions);
                sufRewardDesc.setText(" X" + gift.getNum());
                break;
            case "-1": // 经验
                giftImg.setVisibility(View.GONE);
                sufRewardDesc.setVisibility(View.GONE);
                this.preRewardDesc.setText("恭喜你获得 " + gift.getNum() + " 经验");
                break;
            default:
                giftImg.setVisibility(View.VISIBLE);
                sufRewardDesc.setVisibility(View.VISIBLE);

                this.preRewardDesc.setText(getString(R.string.sign_gift_desc_begin,gift.getGiftname()) + " ");
                ZalvoTiaApplication.displayImage(giftImg, gift.getGiftimg(), mOptions);
                sufRewardDesc.setText(" " + gift.getNum() + "天");
                break;
        }

        // awardtype "1", "2" and "3" pick the mu, yin and jin animations, "-1" keeps the zuan
        // default, and any other value, including an empty one, picks putong.
        int index = R.drawable.sign_gift_anim_zuan;
        if ("1".equals(gift.getAwardtype())) {
            index = R.drawable.sign_gift_anim_mu;
        } else if ("2".equals(gift.getAwardtype())) {
            index = R.drawable.sign_gift_anim_yin;
        } else if ("3".equals(gift.getAwardtype())) {
            index = R.drawable.sign_gift_anim_jin;
        } else if (!"-1".equals(gift.getAwardtype())) {
            index = R.drawable.sign_gift_anim_putong;
        }
        animView.setBackgroundResource(index);
        rocketAnimation = (AnimationDrawable) animView.getBackground();
        startAnim(rocketAnimation);
    }

    /**
     * 启动动画
     */
    private void startAnim(AnimationDrawable animationDrawable) {
        animationDrawable.start();
    }

    /**
     * Serves the four pages held in pagerImages. preparePagerDatas must have filled them before
     * the adapter is set.
     */
    class MPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Fixed at four, matching the four image URLs.
            return 4;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added for that position.
            container.removeView(pagerImages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 获取当前要显示的小窗口
            View cutImage = pagerImages.get(position);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            container.addView(cutImage);
            return cutImage;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Copies the chest status and optional award out of a sign or chest response. It returns null
     * for a missing data object, which showGift and getQuanQinGift then skip.
     */
    private SignResultData toSignResultData(JSONObject jsonObject) {
        if (jsonObject == null)
            return null;
        SignResultData resultData = new SignResultData();
        // A missing chestStatus reads as 0, the plain daily reward case.
        resultData.setChestStatus(jsonObject.optInt("chestStatus"));

        // A missing or non-object award leaves the award null, which showGift treats as an
        // experience reward.
        JSONObject jsonObject2 = jsonObject.optJSONObject("award");
        if (jsonObject2 != null && !"null".equals(jsonObject2)) {
            GiftNew gift = new GiftNew();
            gift.setId(jsonObject2.optString("id"));
            gift.setAwardtype(jsonObject2.optString("awardtype"));
            gift.setContday(jsonObject2.optString("contday"));
            gift.setGid(jsonObject2.optString("gid"));
            gift.setGiftname(jsonObject2.optString("giftname"));
            gift.setGifttype(jsonObject2.optString("gifttype"));
            gift.setGiftimg(jsonObject2.optString("giftimg"));
            // optString gives an empty string for missing keys, so the type switches in this class
            // never receive null from here.
            gift.setNum(jsonObject2.optString("num"));
            gift.setRate(jsonObject2.optString("rate"));
            resultData.setAward(gift);
        } else {
            resultData.setAward(null);
        }
        return resultData;
    }

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Stores today's date under SignSharedDate, with the preference name built from the
            // username or the IMEI code, matching the name and key that iSSignShared reads back.
            CommonUtils.saveSharedPreference(context,
                    (ZalvoTiaApplication.mUserBase == null ? ZalvoTiaApplication.IMEIcode : ZalvoTiaApplication.mUserBase.getUsername()),
                    "SignSharedDate", CommonUtils.getCurrentDate());
            if(shareDialog != null && shareDialog.isShowing()){
                shareDialog.dismiss();
            }
            // A completed share claims the chest right away.
            getQuanQinGift();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A failed or cancelled share records nothing, so the share dialog stays open and the
            // chest stays unclaimed.
            CommonUtils.showToast(platform + " 分享失败啦");
            if (null != t) {
                Log.e("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            CommonUtils.showToast(platform + " 分享取消了");
        }

        @Override
        public void onStart(SHARE_MEDIA arg0) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK, which needs them to finish shares handed off to
        // platform apps.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Claims the full-attendance chest after a share, with the same loading, refetch and fallback
     * pattern as signing.
     */
    private void getQuanQinGift() {
        dialog = CommonUtils.createLoadingDialog(context, "全勤奖励发放中..", true);
        showDialog(dialog);
        SignInfoLoader.getInstance().getQuanQinGift(context, new SignInfoLoader.StringResponseListener() {
            private String message = null;
            @Override
            public void onSuccess(String response) {
                if (dialog.isShowing())
                    dialog.dismiss();
                if(CommonUtils.isValidResponse(response)){
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.optInt("code");
                        message = json.optString("message");
                        // Only code 200 counts as claimed; every other code shows a generic
                        // failure toast.
                        if (code == 200) {
                            if (mUserBase != null && mUserBase.mSignDataNew != null) {
                                mUserBase.mSignDataNew.setSignStatus(1);
                            }

                            signBtn.setImageResource(R.drawable.sign_btn_unable);
                            signBtn.setEnabled(false);
                            signBtn.setClickable(false);
                            ZalvoTiaApplication.setSignDate(CommonUtils.getCurrentDate());

                            SignInfoLoader.getInstance().getSignInfo(new SignInfoLoader.SignInfoCallback() {
                                @Override
                                public void onSuccess(SignInfoNew newResult) {
                                    if (newResult != null && newResult.data != null && ZalvoTiaApplication.mUserBase != null) {
                                        ZalvoTiaApplication.mUserBase.mSignDataNew = signData = newResult.data;
                                        initData();
                                    }
                                    ZalvoTiaApplication.sign_getSignInfo_flag = false;
                                }

                                @Override
                                public void onFailure() {
                                    if (mUserBase != null && mUserBase.mSignDataNew != null) {
                                        signData.setSignStatus(1);
                                        // If the refetch fails, the chest is set locally to status
                                        // 2, which is neither 0 nor 1. The grid then previews
                                        // nothing for the last day, and refreshData leaves the
                                        // button disabled.
                                        signData.setChestStatus(2);
                                        initData();
                                    }
                                    ZalvoTiaApplication.sign_getSignInfo_flag = true;
                                }
                            });
                            JSONObject data = json.optJSONObject("data");
                            SignResultData signResult = toSignResultData(data);
                            // The claim animation plays only when the response carries an award.
                            if (signResult != null && signResult.getAward() != null)
                                showBoxAnim(signResult.getAward());
                        } else {
                            ToastUtils.showToast(context, "领取全勤奖励失败!" );
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure() {
                if (dialog.isShowing())
                    dialog.dismiss();
                ToastUtils.showToast(context, "网络异常，请检查网络连接..");
            }
        });  // 领取宝箱
    }

    private boolean iSSignShared() {
        // Preferences are separated per user, using the IMEI code when nobody is logged in.
        String userName = (ZalvoTiaApplication.mUserBase == null ? ZalvoTiaApplication.IMEIcode : ZalvoTiaApplication.mUserBase.getUsername());
        SharedPreferences sp = getSharedPreferences(userName, Context.MODE_PRIVATE);
        String date = CommonUtils.getCurrentDate();
        String flag = sp.getString("SignSharedDate", "");
        // A share counts only on the day it was made: an empty value or an older date returns
        // false.
        return !TextUtils.isEmpty(flag) && flag.equals(date);
    }

    @Override
    protected void onResume() {
        // Set before the pages are cleared, so the next details dialog rebuilds them with the new
        // suffix.
        urlSuffix = "?" + System.currentTimeMillis();
        pagerImages.clear();
        super.onResume();
    }

    private void showDialog(Dialog dia){
        // Ignores null, already-showing dialogs and a finishing activity, because showing a dialog
        // on a finishing activity can fail with a window token error.
        if (dia == null || dia.isShowing() || isFinishing())
            return;
        dia.show();
    }
}
