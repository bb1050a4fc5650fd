/*
 * Hosts the app's main bottom-tab screen and the startup work tied to it. The setContentView
 * override loads the layout and refreshes the signed-in user from the server. It also routes any
 * push payload in the launch intent, schedules the daily sign check and the announcement fetch,
 * and offers one-key registration on first use; initView then builds the tabs, and the
 * instant-messaging client connects last. A single Handler drives a five-minute stream-node
 * refresh loop and the delayed sign check, and onDestroy and onBackPressed both stop it.
 * Third-party login buttons go through ThirdPartyLogin, whose callbacks end in thirdLogin, while
 * broadcasts handled in onReceive switch tabs, show or hide the tab bar, or reload user info.
 */
package com.ixvavel.sixninexiu.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.bean.AnnouncementBean;
import com.ixvavel.sixninexiu.bean.MusicType;
import com.ixvavel.sixninexiu.bean.MusicTypeResult;
import com.ixvavel.sixninexiu.bean.SignGiftInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.AppConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PhoneBindDialog;
import com.ixvavel.sixninexiu.common.util.RatingPrefs;
import com.ixvavel.sixninexiu.common.util.RtmpUrlHelper;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.UpdateChecker;
import com.ixvavel.sixninexiu.common.util.VideoShareHelper;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.fragment.HomeFragment;
import com.ixvavel.sixninexiu.fragment.MbLiveRoomFragment;
import com.ixvavel.sixninexiu.fragment.PersonalFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.TestFragment;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginEntryActivity;
import com.ixvavel.sixninexiu.login.LoginErrorCode;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.login.LoginRequest;
import com.ixvavel.sixninexiu.login.ThirdPartyLogin;
import com.ixvavel.sixninexiu.moen.UserHomepageFragment;
import com.ixvavel.sixninexiu.state.AppStateHelper;
import com.ixvavel.sixninexiu.view.JXFragmentTabHost;
import com.ixvavel.sixninexiu.view.NSMiddleBtn;
import com.ixvavel.sixninexiu.view.PropertiesConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.rtmp.TXLiveBase;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.imkit.RongIM;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主界面
 */
@SuppressLint("NewApi")
public class MainTabActivity extends BaseActivity implements ThirdPartyLogin.LoginCallback, IUnReadMessageObserver {
    public static final String ACTIVITY_TAG = "MainTabActivity";
    /**
     * Message code for the repeating stream-node refresh in mHandler; each time it is handled, it
     * posts itself again.
     */
    public static final int MSG_UPDATE_LINE_IP = 1;
    /**
     * Message code for the once-a-day sign check, posted from setContentView with a 1500 ms delay.
     */
    public static final int MSG_SHOW_SIGN = 0x2;

    /**
     * Fragment class for each tab, in tab order. mImageViewArray and mTextviewArray are parallel
     * to it, and initView indexes all three with the same loop counter, so they must keep the same
     * order and at least this length.
     */
    @SuppressWarnings("rawtypes")
    private Class fragmentArray[] = {HomeFragment.class, TestFragment.class,
            UserHomepageFragment.class};
    private LayoutInflater layoutInflater;
    /**
     * Icon resource per tab, at the same index as fragmentArray; getTabItemLayout reads it only
     * for the middle button at index 1.
     */
    private int mImageViewArray[] = {R.drawable.ns_maintab_xin,
            R.drawable.ns_maintab_kuai, R.drawable.ns_maintab_le};
    /**
     * Tab labels. Each label is also the tab's tag, and so the tabId passed to the tab-change
     * listener; the listener recognises the home tab by comparing against index 0, so renaming a
     * label changes that id.
     */
    private String mTextviewArray[] = {"首页", "", "我的"};
    private JXFragmentTabHost mTabHost;
    private ImageView login_official_iv, login_qq_iv, login_weibo_iv, login_weixin_iv;
    private LinearLayout loginLayout;
    private PushManager pushManager;
    private LoginErrorHandler mTokenHelper;
    private UMShareAPI umShareAPI;
    /**
     * Tag of the first tab, captured while initView builds the tabs.
     */
    private String tag;
    private AlertDialog signDialog;
    /**
     * The one-key registration dialog, kept in a field so that the dialog's own buttons and
     * onekeyRegister's callbacks can dismiss it.
     */
    private Dialog dialog = null;
    /**
     * Random nickname and avatar URL fetched by getOneKeyRegistryDate; they are shown in the
     * one-key dialog and then submitted unchanged by onekeyRegister.
     */
    private String nickname;
    private String headimage;
    private List<SignGiftInfo> gInfts = new ArrayList<SignGiftInfo>();
    private View emptyView;
    private String connectResultId;
    /**
     * Set to this near the end of setContentView and cleared in onDestroy;
     * showOneKeyRegistryDialog, onStart and onResume use it, so nothing tied to it runs before
     * setup or after teardown.
     */
    public MainTabActivity activity = null;
    /**
     * Created on the first resume that needs it and reused on later resumes.
     */
    private PhoneBindDialog boundDialogUtils;
    /**
     * Loading dialog for login, created once by showProgressDialog and reused for every later
     * login attempt.
     */
    private Dialog mDialog;
    /**
     * Holds the most recent middle-tab button built by getTabItemLayout.
     */
    private NSMiddleBtn middleBtn = null;
    boolean isAutoSelectMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        "Meizu".equals(CommonUtils.getBrand());
        // Kept for two jobs: forwarding activity results in onActivityResult and authorising every
        // third-party login started from this screen.
        umShareAPI = UMShareAPI.get(MainTabActivity.this);

        // Starts the node refresh at once; the handler then repeats it every five minutes until
        // its messages are removed.
        checkSpeedIpNodeTask();
        LogUtil2.i(ACTIVITY_TAG, "腾讯短视频 SDK 版本 ："
                + TXLiveBase.getSDKVersionStr());
    }

    /**
     * 给第三方客户端使用，回调请求的参数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets a third-party authorisation started here finish and report
        // back through the ThirdPartyLogin callbacks that this activity implements.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
        LogUtil2.d("------requestCode------" + requestCode + "resultCode  = " + resultCode
                + "data" + data);
        // When the login bar exists it ends up hidden; the null branch only avoids touching it
        // before initView has looked it up.
        if (ZalvoTiaApplication.mAccountManager.isLoggedIn() && loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        } else if (loginLayout == null) {
            return;
        }
        loginLayout.setVisibility(View.GONE);
    }

    /**
     * Posts MSG_UPDATE_LINE_IP with no delay, so the first refresh runs on the next pass of the
     * main looper.
     */
    public void checkSpeedIpNodeTask() {
        mHandler.sendEmptyMessage(MSG_UPDATE_LINE_IP);

    }

    /**
     * Created during construction on the main thread, so its messages run on the UI looper. It
     * serves both the refresh loop and the delayed sign check.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_LINE_IP:
                    // Reloads both node IP lists, then schedules the next run after 1000 * 60 * 5
                    // = 300000 ms, which is five minutes. The null check matters because
                    // onBackPressed sets mHandler to null to end the loop.
                    RtmpUrlHelper.initChinaNetIps();
                    RtmpUrlHelper.initQiniuIps();
                    if(mHandler != null){
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LINE_IP, 1000 * 60 * 5);
                    }
                    break;
                case MSG_SHOW_SIGN:
                    // Reached 1500 ms after setup, when setContentView's conditions allowed the
                    // sign check.
                    isShowSign();
                    break;
            }
        }
    };

    // 一键注册
    private void showOneKeyRegistryDialog() {
        // Returns before setup and once the activity is finishing, because a dialog needs a live
        // activity window to attach to.
        if (activity == null) {
            return;
        } else if (activity != null && activity.isFinishing()) {
            return;
        }
        // The dialog is shown first and its window content is then replaced with the custom
        // layout. Because outside touches do not dismiss it, the user has to pick one of its
        // actions or the close icon.
        dialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window dialogwindow = dialog.getWindow();
        View convertView = LayoutInflater.from(activity).inflate(R.layout.ns_onekeyregist_dialog,
                null);
        dialogwindow.setContentView(convertView);
        final CircularImageView onkeyregist_icon = (CircularImageView) convertView
                .findViewById(R.id.iv_onkeyregist_icon);
        TextView tv_onkeyregist_nickname = (TextView) convertView
                .findViewById(R.id.tv_onkeyregist_nickname);
        Button bt_onekeyregist = (Button) convertView.findViewById(R.id.bt_onekeyregist);
        Button bt_haveAccount = (Button) convertView.findViewById(R.id.bt_haveAccount);
        ImageView iv_sina_login = (ImageView) convertView.findViewById(R.id.iv_sina_login);
        ImageView iv_qq_login = (ImageView) convertView.findViewById(R.id.iv_qq_login);
        ImageView ns_onekeyregist_del = (ImageView) convertView.findViewById(R.id.ns_onekeyregist_del);
        ImageView iv_wx_login = (ImageView) convertView.findViewById(R.id.iv_wx_login);
        tv_onkeyregist_nickname.setText(nickname);
        // While the avatar loads, and again if loading fails, the default anchor image is shown,
        // so the circle is never left empty.
        ImageLoader.getInstance().displayImage(headimage, onkeyregist_icon,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        onkeyregist_icon.setImageResource(R.drawable.anthor_moren);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        onkeyregist_icon.setImageResource(R.drawable.anthor_moren);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                });
        ns_onekeyregist_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        // Submits the fetched nickname and avatar; the dialog is closed from onekeyRegister's
        // callbacks, not here.
        bt_onekeyregist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onekeyRegister(nickname, headimage);
            }
        });
        // Users who already have an account are sent to the login entry screen, and the
        // registration dialog is closed.
        bt_haveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainTabActivity.this, LoginEntryActivity.class);
                startActivity(intent);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        // Each social button starts authorisation with this activity as the callback, then closes
        // the dialog; a successful result reaches thirdLogin through the matching ...CallBack
        // method.
        iv_sina_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdPartyLogin.authorize(umShareAPI, MainTabActivity.this, SHARE_MEDIA.SINA,
                        MainTabActivity.this);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        iv_qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThirdPartyLogin.authorize(umShareAPI, MainTabActivity.this, SHARE_MEDIA.QQ,
                        MainTabActivity.this);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
        iv_wx_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UMShareAPI.get(MainTabActivity.this);
                ThirdPartyLogin.authorize(umShareAPI, MainTabActivity.this, SHARE_MEDIA.WEIXIN,
                        MainTabActivity.this);
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        Log.i(ACTIVITY_TAG, "onResume");
        super.onResumeFragments();
    }

    @Override
    protected void onStart() {
        // Push is switched on only when AppStateHelper reports state 0 and activity has already
        // been set. The push manager is looked up once and reused, and all of this runs before
        // super.onStart.
        if (new AppStateHelper(getApplicationContext()).getState() == 0) {
            if(pushManager == null){
                pushManager = PushManager.getInstance();
            }
            if (activity != null && !pushManager.isPushTurnedOn(activity)) {
                pushManager.turnOnPush(activity);
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(ACTIVITY_TAG, "onDestroy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued message ends the five-minute refresh loop and cancels a pending
        // sign check, so the handler does not outlive the screen.
        if(mHandler != null){
            mHandler.removeCallbacksAndMessages(null);
        }
        // Closes the loading dialog if it is still showing, so it is not left open on a destroyed
        // window.
        dismissProgressDialog();
        // Finishing the main activity marks the account as logged out.
        if (isFinishing()) {
            ZalvoTiaApplication.mAccountManager.setLoggedIn(false);
        }

        // With activity cleared, later async callbacks that open the one-key dialog return early
        // instead of showing on a dead window.
        activity = null;
        Log.i(ACTIVITY_TAG, "onDestroy");
        /** 注销监听，移除所有会话的未读消息数变化回调 */
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(this);
        /** 关闭融云 */
        RongIM.getInstance().disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; RatingPrefs decides whether the rating prompt is due.
        judgeRating();
        if (ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
            // The phone-binding dialog appears for logged-in users who registered by one key, have
            // not changed that account's password, and have charged. It is shown again on each
            // resume for as long as all three hold.
            if (ZalvoTiaApplication.isUseOnekeyReister() && !ZalvoTiaApplication.isChangeOnekeyReisterPwd() && ZalvoTiaApplication.isCharged()) {
                if (boundDialogUtils == null) {
                    boundDialogUtils = new PhoneBindDialog();
                }
                boundDialogUtils.show(activity);
            }
        }
        if (ZalvoTiaApplication.mAccountManager.isLoggedIn() && loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        } else if (loginLayout != null) {
            loginLayout.setVisibility(View.GONE);
        }
        // 推送相关
        if (ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
            // Both read getIntent(), which stays the launch intent because onNewIntent does not
            // replace it, so each resume of a logged-in user acts on the launch intent again.
            getConversationPush();
            getPushMessage();
        }
    }

    private void getAnnouncement() {
        // parseResponse below converts the body into AnnouncementBean and returns null when the
        // JSON is malformed; onSuccess's null check then drops that case.
        NSHttpClient.getInstance().get("https://api.liveshow.example/live/notice/getNoticeList", null, new BaseJsonHttpResponseHandler<AnnouncementBean>() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers, String rawJsonResponse, final AnnouncementBean response) {
                // Acts only on code 200 with a non-empty list. Every item is passed to
                // showAnnouncementDialog on the UI thread, and each item decides there whether it
                // is new enough to show.
                if (response != null && response.getCode() == 200 && response.getData() != null && response.getData().size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < response.getData().size(); i++) {
                                showAnnouncementDialog(MainTabActivity.this, response.getData().get(i));
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, String rawJsonData, final AnnouncementBean response) {
                // The application context is used for the toast, so it can be shown even if this
                // activity is going away.
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "获取公告信息出错,请重试!");
            }

            @Override
            protected AnnouncementBean parseResponse(String arg0, boolean arg1) throws Throwable {
                Gson gson = new GsonBuilder().create();
                AnnouncementBean result = null;
                try {
                    result = gson.fromJson(arg0, AnnouncementBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return result;
            }
        });
    }

    /**
     * Shows an announcement only if its numeric version is greater than the stored one. For
     * example, with a stored version of 3, an item with version "4" is shown and one with "3" is
     * skipped. getVersion must hold an integer string, because Integer.parseInt throws
     * NumberFormatException on anything else.
     */
    public void showAnnouncementDialog(final Context context, final AnnouncementBean.DataBean annoucement) {
        if (annoucement == null) {
            return;
        }
        int localVersion = AppConfig.getInstance().getAnnounceVersion();
        if (Integer.parseInt(annoucement.getVersion()) <= localVersion) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        dialog.show();
        // Back can close the dialog but an outside touch cannot; either way the dismiss listener
        // below still records the version.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogwindow = dialog.getWindow();
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.ns_announcement_dialog_layout, null);
        dialogwindow.setContentView(convertView);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window take input-method focus.
        dialogwindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView tv_main_tittle = (TextView) convertView.findViewById(R.id.tv_main_tittle);
        TextView tv_second_tittle = (TextView) convertView.findViewById(R.id.tv_second_tittle);
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        Button bt_go_to = (Button) convertView.findViewById(R.id.bt_go_to);
        ImageView iv_close_bt = (ImageView) convertView.findViewById(R.id.iv_close_bt);
        tv_main_tittle.setText(annoucement.getTitle());
        tv_second_tittle.setText(annoucement.getSubtitle());
        tv_content.setText(annoucement.getContent());
        bt_go_to.setText(annoucement.getBtname());
        // Opens the announcement's link in AdvertiseActivity, passing its title, then dismisses
        // the dialog, which also saves its version.
        bt_go_to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AdvertiseActivity.class);
                intent.putExtra("url", annoucement.getLink());
                intent.putExtra("title", annoucement.getTitle());
                startActivity(intent);
                dialog.dismiss();
            }
        });
        iv_close_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The version is saved on dismiss rather than on show, so an announcement killed while
        // still on screen is offered again on a later launch.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppConfig.getInstance().setAnnounceVersion(Integer.parseInt(annoucement.getVersion()));
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil2.d(ACTIVITY_TAG, "onSaveInstanceState");
    }

    /**
     * 初始化组件
     */

    private void initView() {
        // 实例化布局对象
        layoutInflater = LayoutInflater.from(this);
        // 实例化TabHost对象，得到TabHost
        mTabHost = (JXFragmentTabHost) findViewById(R.id.tb_main);
        emptyView = findViewById(R.id.vv_empty);
        // setup must come before any addTab call; every tab's fragment is placed in the
        // realtabcontent container.
        mTabHost.setup(this, this.getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                boolean isHiddenRecomend = false;
                // tabId is the tab's label. On the home tab the bar goes transparent only when
                // HomeFragment has its recommend view selected; otherwise the bar's background is
                // left as it was. Any other tab makes the bar opaque.
                if (TextUtils.equals(mTextviewArray[0], tabId)) {
                    if (HomeFragment.isRecommendSelected()) {
                        checkTabBgState(true);
                    } else {
                        isHiddenRecomend = true;
                    }
                } else {
                    isHiddenRecomend = true;
                    checkTabBgState(false);
                }
                Bundle data = new Bundle();
                data.putBoolean("isHiddenRecomend", isHiddenRecomend);
                // Subscribers get isHiddenRecomend = true on every tab change except a switch to
                // home while recommend is selected.
                EventBus.getInstance().post("recommend_hide", data);
            }
        });

        // 得到fragment的个数
        int count = fragmentArray.length;
        // One pass per entry in fragmentArray; each tab gets its label as tag and an indicator
        // view from getTabItemLayout.
        for (int i = 0; i < count; i++) {
            // 给每个Tab按钮设置标签、图标和文字
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
                    .setIndicator(getTabItemLayout(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 设置Tab按钮的高度
            ViewGroup.LayoutParams params = mTabHost
                    .getTabWidget().getChildAt(i).getLayoutParams();
            // Converts 54 dp to pixels for this screen, so at a density of 3 the tab row is about
            // 162 px tall.
            params.height = CommonUtils.dip2px(this, 54);
            mTabHost.getTabWidget().getChildAt(i).setLayoutParams(params);
            if (i == 0) {
                tag = tabSpec.getTag();
                // These listeners replace the tab widget's default click handling. The home tab
                // switches only when it is not already current, records its stats event, and sets
                // the child selected so its indicator stays highlighted.
                mTabHost.getTabWidget().getChildAt(i)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTabHost.getCurrentTab() != 0) {
                                    StatsTracker.recordEventAndSend("91005");
                                    mTabHost.setCurrentTab(0);
                                    mTabHost.getTabWidget().getChildAt(0).setSelected(true);
                                }
                            }
                        });
            }
            if (1 == i) {
                // Clicking the middle tab never makes it current; its listener opens the
                // short-video recorder instead.
                mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startRecordShortVideo();
                    }
                });
            }
            if (i == 2) {
                mTabHost.getTabWidget().getChildAt(i)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The profile tab needs a signed-in user; without mUserBase it
                                // starts login and leaves the current tab unchanged.
                                if (ZalvoTiaApplication.mUserBase == null) {
                                    CommonUtils.startLogin(MainTabActivity.this);
                                    return;
                                }
                                if (mTabHost.getCurrentTab() != 2) {
                                    StatsTracker.recordEventAndSend("91005");
                                    mTabHost.setCurrentTab(2);
                                    mTabHost.getTabWidget().getChildAt(2).setSelected(true);
                                }
                            }
                        });
            }
            if (i == 3) {

                mTabHost.getTabWidget().getChildAt(i)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mTabHost.getCurrentTab() != 3) {
                                    StatsTracker.recordEventAndSend("91004");
                                    mTabHost.setCurrentTab(3);
                                    mTabHost.getTabWidget().getChildAt(3).setSelected(true);
                                    if (!AppConfig.getInstance().isClickDiscover()) {
                                        AppConfig.getInstance().setClickDiscover(true);
                                    }
                                    refershTabView(3);
                                }
                            }
                        });
            }

            if (i == 4) {

                mTabHost.getTabWidget().getChildAt(i)
                        .setOnClickListener(new View.OnClickListener() {


                            @Override
                            public void onClick(View v) {
                                if (mTabHost.getCurrentTab() != 4) {
                                    StatsTracker.recordEventAndSend("91005");
                                    mTabHost.setCurrentTab(4);
                                    mTabHost.getTabWidget().getChildAt(4).setSelected(true);
                                }

                            }
                        });
            }
        }

        // 登录按钮
        login_official_iv = (ImageView) findViewById(R.id.login_zalvotia_btn);
        login_qq_iv = (ImageView) findViewById(R.id.login_tencent_btn);
        login_weibo_iv = (ImageView) findViewById(R.id.login_sina_btn);
        login_weixin_iv = (ImageView) findViewById(R.id.login_wx_btn);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);

        // Official login uses request code 20 with from = 2; the result comes back through
        // onActivityResult, which hides the login bar.
        login_official_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                intent.putExtra("from", 2);
                startActivityForResult(intent, 20);
            }
        });
        // The QQ, Weibo and WeChat buttons show the loading dialog before authorising;
        // thirdLogin's callbacks or onCancel dismiss it again.
        login_qq_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                ThirdPartyLogin.authorize(umShareAPI, MainTabActivity.this, SHARE_MEDIA.QQ,
                        MainTabActivity.this);
            }
        });
        login_weibo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                ThirdPartyLogin.authorize(umShareAPI, MainTabActivity.this, SHARE_MEDIA.SINA,
                        MainTabActivity.this);
            }
        });

        login_weixin_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog();
                ThirdPartyLogin.authorize(umShareAPI, MainTabActivity.this, SHARE_MEDIA.WEIXIN,
                        MainTabActivity.this);
            }
        });
        // Hides the login bar straight away for a user who is already logged in.
        if (ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
            loginLayout.setVisibility(View.GONE);
        }

        UpdateChecker.getInstance().checkUpdate(MainTabActivity.this, false, null);
        // Handles a view-link launch only after the tabs exist, so the live room opens on top of a
        // complete main screen.
        onBrowsableIntent(getIntent());
    }

    private View getTabItemView(int index) {
        if (index == 2) {
            middleBtn = new NSMiddleBtn(this);
            middleBtn.setContent(mImageViewArray[index], mTextviewArray[index], false);
            return middleBtn;
        }
        View view = layoutInflater.inflate(R.layout.ns_maintab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        ImageView iv_tag = (ImageView) view.findViewById(R.id.imageview_tag);
        imageView.setImageResource(mImageViewArray[index]);
        TextView textView = (TextView) view.findViewById(R.id.textview);
        textView.setText(mTextviewArray[index]);
        textView.setTextColor(getResources().getColorStateList(R.color.ns_maintab_text_color));
        return view;
    }

    /**
     * Builds a tab indicator. Index 1 becomes an NSMiddleBtn using the icon array, and every other
     * index inflates the shared item layout. The home tab (index 0) gets its own text-colour list
     * and indicator drawable; the rest share the normal ones.
     */
    private View getTabItemLayout(int index) {

        if (index == 1) {
            middleBtn = new NSMiddleBtn(this);
            middleBtn.setContent(mImageViewArray[index], mTextviewArray[index], true);
            return middleBtn;
        }

        View view = layoutInflater.inflate(R.layout.ns_maintab_item_layout, null);
        TextView tv_name = (TextView) view.findViewById(R.id.tv_tab_name);
        ImageView iv_idx = (ImageView) view.findViewById(R.id.iv_idx);
        tv_name.setText(mTextviewArray[index]);
        if (index == 0) {
            tv_name.setTextColor(getResources().getColorStateList(
                    R.color.mn_maintab_home_text_color));
            iv_idx.setBackgroundResource(R.drawable.mn_maintab_idx_home_color);
        } else {
            tv_name.setTextColor(getResources().getColorStateList(R.color.mn_maintab_text_color));
            iv_idx.setBackgroundResource(R.drawable.mn_maintab_idx_nomal_color);
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // Back never exits directly; it opens a confirmation dialog, and the exit work happens in
        // that dialog's cancle callback.
        CommonUtils.showConfirmDialog(this, getString(R.string.hall_cacle),
                getString(R.string.ensure), getString(R.string.Exit), DialogConstants.TYPE_EXIT,
                new CommonUtils.ConfirmCallback() {
                    @Override
                    public void cancle() {
                        try {
                            // Finishes the activity, clears notifications, tells the message
                            // centre to refresh, and runs the account manager's exit handling.
                            // Setting mHandler to null stops the refresh loop from scheduling
                            // itself again. Any exception is sent to the crash reporter instead of
                            // crashing the exit.
                            if (!isFinishing()) {
                                finish();
                            }
                            ZalvoTiaApplication.clearNotifications();
                            EventBus.getInstance().post(
                                    "action_refersh_message_center",
                                    EventBus.DEFAULT_CODE, null);
                            ZalvoTiaApplication.mAccountManager.onAppExit();
                            if (mHandler != null) {
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler = null;
                            }
                        } catch (Exception e) {
                            CrashReport.postCatchedException(e);
                        }
                    }

                    @Override
                    public void confirm(String edittext) {
                    }
                });
    }

    private void onekeyRegister(final String nickname, final String headimage) {
        // On success the dialog is closed and the one-key flags are set (one-key account, password
        // unchanged), which are the same flags onResume checks before showing the phone-binding
        // dialog.
        LoginRequest.oneKeyRegister(nickname, headimage, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object object) {
                if(dialog != null){
                    dialog.dismiss();
                }
                UserBase userBase = (UserBase) object;
                ToastUtils.showToast(MainTabActivity.this, "一键注册成功");
                ZalvoTiaApplication.setuseOnkeyRegist(true);
                ZalvoTiaApplication.setOnkeyRegisterChangePwd(false);
                StatsTracker.recordEvent(getApplicationContext(), "94015");
                // The login bar is hidden on the UI thread because the request callback is not
                // guaranteed to run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginLayout.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void error(int errorCode) {
                // A server error closes the dialog before showing its toast, while a network error
                // only shows a toast and leaves the dialog open so the user can try again.
                if(dialog != null){
                    dialog.dismiss();
                }
                LoginErrorCode.showErrorToast(MainTabActivity.this, errorCode);

            }

            @Override
            public void neterror(int errorCode, String errorMessage) {
                LoginErrorCode.showErrorToastWithMessage(MainTabActivity.this, errorCode,
                        errorMessage);
            }
        });
    }

    /**
     * Looks up the tab's indicator view and returns quietly if the tab host or that child does not
     * exist yet.
     */
    private void refershTabView(int index) {
        if (mTabHost == null) {
            return;
        }
        View view = mTabHost.getTabWidget().getChildAt(index);
        if (view == null) {
            return;
        }
        ImageView iv_tag = (ImageView) view.findViewById(R.id.imageview_tag);
        switch (index) {
            case 0:// 首页

                break;
            case 1:// 短视频

                break;
            case 2:// 个人中心

                break;
            case 3:// 发现
                // The discover badge stays visible until the click flag is stored in AppConfig,
                // after which it is hidden for good.
                if (iv_tag == null) {
                    return;
                }
                if (AppConfig.getInstance().isClickDiscover()) {
                    iv_tag.setVisibility(View.GONE);
                } else {
                    iv_tag.setVisibility(View.VISIBLE);
                }
                break;
            case 4:
                if (iv_tag == null) {
                    return;
                }
                boolean isChanged = ZalvoTiaApplication.isUseOnekeyReister();
                boolean isChangePwd = ZalvoTiaApplication.isChangeOnekeyReisterPwd();
                int num = ZalvoTiaApplication.unreadAnchors + ZalvoTiaApplication.unreadActivities;
                if (ZalvoTiaApplication.mAccountManager.isLoggedIn() && isChanged && !isChangePwd) {
                    iv_tag.setVisibility(View.GONE);
                } else if (num > 0) {
                    iv_tag.setVisibility(View.GONE);
                } else {
                    iv_tag.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void getOneKeyRegistryDate() {
        // Fetches a random nickname and avatar, stores both in fields, then opens the one-key
        // dialog on the UI thread. A null result shows nothing, and errors are only toasted.
        LoginRequest.getRandomNickname(new LoginRequest.LoginCallback() {
            @Override
            public void success(Object object) {
                if (object == null) {
                    return;
                }
                UserBase userBase = (UserBase) object;
                nickname = userBase.getNickname();
                headimage = userBase.getAvatarUrl120();
                runOnUiThread(new Runnable() {
                    public void run() {
                        showOneKeyRegistryDialog();
                    }
                });
            }

            @Override
            public void error(int errorCode) {
                LoginErrorCode.showErrorToast(MainTabActivity.this, errorCode);
            }

            @Override
            public void neterror(int errorCode, String errorMessage) {
                LoginErrorCode.showErrorToastWithMessage(MainTabActivity.this, errorCode,
                        errorMessage);
            }
        });
    }

    public void dialogDismiss() {
        // Public entry point for closing the login loading dialog from outside this class.
        dismissProgressDialog();
    }

    /**
     * 三方登录
     */
    private void thirdLogin(final String uid, final String access_token, final String third,
                            final String unionid) {
        // Each of the three callbacks dismisses the loading dialog first. Success hides the login
        // bar and, if the account now reports logged in, refreshes the personal info.
        LoginRequest.thirdLogin(uid, access_token, third, unionid, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object object) {

                dismissProgressDialog();
                if (ZalvoTiaApplication.mAccountManager.isLoggedIn() && loginLayout != null) {
                    loginLayout.setVisibility(View.GONE);
                    refreshPersonalInfo();
                } else if (loginLayout != null) {
                    loginLayout.setVisibility(View.GONE);
                }

                // Stats are recorded only outside debug mode, and only for "qq" and "weixin"; any
                // other platform name, such as the one from a Weibo login, records nothing.
                if (!CommonUtils.isDebugMode()) {
                    if (!TextUtils.isEmpty(third)) {
                        if (third.equals("qq")) {
                            StatsTracker.recordEvent(getApplicationContext(), "94010");
                        } else if (third.equals("weixin")) {
                            StatsTracker.recordEvent(getApplicationContext(), "94011");
                        }
                    }
                }

                ToastUtils.showToast(MainTabActivity.this, "登录成功");
            }

            @Override
            public void error(int errorCode) {
                dismissProgressDialog();
                LoginErrorCode.showErrorToast(MainTabActivity.this, errorCode);
            }

            @Override
            public void neterror(int errorCode, String errorMessage) {
                dismissProgressDialog();
                LoginErrorCode.showErrorToastWithMessage(MainTabActivity.this, errorCode,
                        errorMessage);
            }
        });
    }

    @Override
    public void wxLoginCallBack(String token, String openid, String loginHandType) {
        // Forwards the token, open id and platform name to thirdLogin with an empty union id;
        // sinaCallBack and qqCallBack below do the same.
        thirdLogin(token, openid, loginHandType, "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 这种情况下是收到消息的时候，可能存在多个消息，需要处理点击通知栏的问题
        Log.e("TAG", "Main_onNewIntent 触发了");
        super.onNewIntent(intent);
        // A notification payload arrives nested under the "bundle" extra. If extras exist but hold
        // no nested bundle, the method returns before onBrowsableIntent, so a view link in that
        // intent is ignored.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Bundle b = bundle.getBundle("bundle");
                if (b == null) {
                    Log.e("TAG", "Main_onNewIntent 触发了       Bundle 为");
                    return;
                }
                // pushOutActivity sends the nested bundle on to AdvertiseActivity; every other
                // payload opens the live room.
                if (b.getBoolean("pushOutActivity")) {
                    Log.e("TAG", "pushActivity触发");
                    Intent intent2 = new Intent(MainTabActivity.this,
                            AdvertiseActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putBundle("bundle", b);
                    intent2.putExtras(bundle2);
                    startActivity(intent2);
                } else {
                    Log.e("TAG", "liveroom触发");
                    Intent mbiIntent = new Intent(MainTabActivity.this,
                            MBLiveRoomActivity.class);
                    AnchorNotification anchorNotifi = (AnchorNotification) bundle
                            .getBundle("bundle").getSerializable("notification");
                    // For room_type 6 or 0, an AnchorInfo is pre-filled from the notification,
                    // with the host image used as both poster and head image. The status string is
                    // parsed only when it is non-empty, and a non-numeric value throws
                    // NumberFormatException.
                    if (anchorNotifi != null && (anchorNotifi.getRoom_type() == 6 || anchorNotifi.getRoom_type() == 0)) {
                        AnchorInfo anchorInfo = new AnchorInfo();
                        anchorInfo.setRid(anchorNotifi.getRoomid());
                        if (!TextUtils.isEmpty(anchorNotifi.getStatus())) {
                            anchorInfo.setStatus(Integer.parseInt(anchorNotifi.getStatus()));
                        }
                        anchorInfo.setPhonehallposter(anchorNotifi.getHostimage());
                        anchorInfo.setHeadimage120(anchorNotifi.getHostimage());
                        b.putSerializable("mb_anchor", anchorInfo);
                    }
                    // The live room receives the same nested bundle, which now also carries
                    // mb_anchor when it was built above, along with the fragment class to host.
                    mbiIntent.putExtra("bundle", bundle.getBundle("bundle"));
                    mbiIntent.putExtra("CLASSFRAMENT", MbLiveRoomFragment.class);
                    startActivity(mbiIntent);
                }
            }
            onBrowsableIntent(intent);
        }
    }


    /**
     * Opens a live room from a VIEW link by splitting the whole URI on "=". A URI with no "="
     * splits into one part and is ignored.
     */
    private void onBrowsableIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String actionStr = intent.getAction();
        if (Intent.ACTION_VIEW.equals(actionStr)) {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            try {
                String dataStr = data.toString();
                String[] dataSplits = dataStr.split("=");
                if (dataSplits.length == 1) {
                    return;
                }
                String rid = "";
                int roomType = 0;
                // With exactly one "=", everything after it is the room id; for example
                // "…?rid=123" gives rid "123" and roomType 0.
                if (dataSplits.length == 2) {
                    // 没有roomtype的链接
                    rid = dataSplits[1].substring(0, dataSplits[1].length());
                } else if (dataSplits.length >= 3) {
                    // With two or more "=", the id ends at the first "&" and the third part is
                    // parsed as the room type. For example "…?rid=123&type=6" splits into "…?rid",
                    // "123&type" and "6", giving rid "123" and roomType 6. A second part without
                    // "&" makes substring throw, and a non-numeric type makes valueOf throw; both
                    // are caught silently, so no room opens.
                    rid = dataSplits[1].substring(0, dataSplits[1].indexOf("&"));
                    if (!TextUtils.isEmpty(dataSplits[2])) {
                        roomType = Integer.valueOf(dataSplits[2]);
                    }
                }
                Intent mbiIntent = new Intent(MainTabActivity.this, MBLiveRoomActivity.class);
                Bundle b = new Bundle();
                b.putInt("roomType", roomType);
                b.putString("roomId", rid);
                AnchorInfo anchorInfo = new AnchorInfo();
                anchorInfo.setRid(rid);
                // Links always open with status 1, since the link carries no status.
                anchorInfo.setStatus(1);
                b.putSerializable("mb_anchor", anchorInfo);
                mbiIntent.putExtra("CLASSFRAMENT", MbLiveRoomFragment.class);
                mbiIntent.putExtra("bundle", b);
                startActivity(mbiIntent);

            } catch (Exception ex) {
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void isShowSign() {
        // The preferences file is named after the username, or after the device's IMEI code for a
        // guest, so each account keeps its own last-sign date.
        String userMessage = (ZalvoTiaApplication.mUserBase != null ?
                ZalvoTiaApplication.mUserBase.getUsername() : ZalvoTiaApplication.IMEIcode);
        String todayDate = CommonUtils.getCurrentDate();
        SharedPreferences sp = getSharedPreferences(
                userMessage, Context.MODE_PRIVATE);
        String date = sp.getString("date", "");
        // Runs the sign step at most once per day per account. For example, a stored date from
        // yesterday triggers it and saves today's date, and a second call on the same day finds
        // the dates equal and does nothing. The comparison is plain string equality on
        // getCurrentDate's format.
        if (TextUtils.isEmpty(date) || !date.equals(todayDate)) {
            startSignActivity();
            CommonUtils.saveSharedPreference(
                    this,
                    ZalvoTiaApplication.mUserBase == null ? ZalvoTiaApplication.IMEIcode
                            : ZalvoTiaApplication.mUserBase.getUsername(),
                    "date", CommonUtils.getCurrentDate());
        }
    }

    public void startSignActivity() {
    }

    public void getUserInfo(){


        // Does nothing when no user is logged in. The reply is merged into
        // ZalvoTiaApplication.mUserBase, so that object must exist.
        if (ZalvoTiaApplication.mUserBase == null) {
            return;
        }

        NSHttpClient client = NSHttpClient.getInstance();
        client.setTimeout(1000);
        RequestParams params = new RequestParams();
        client.get("https://api.liveshow.example/user/getuserinfo", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, String httpResponse) {
                if (httpResponse != null) {
                    Gson gson = new Gson();
                    try {
                        UserInfoResult result = gson.fromJson(httpResponse, UserInfoResult.class);
                        if (result != null) {
                            // Code 4101 stores the token from the reply, or toasts if it is empty,
                            // and then stops without merging any user fields.
                            if (result.getCode() == 4101) {
                                if(!TextUtils.isEmpty(result.getData().getToken())){
                                    ZalvoTiaApplication.mAccountManager.updateToken(result.getData().getToken());
                                }else{
                                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"token服务器异常");
                                }
                                return;
                            }
                            // Fields are copied one by one into the existing mUserBase rather than
                            // replacing it, so fields not listed here keep their old values. The
                            // avatar is overwritten only when the reply has a non-empty one.
                            UserBase mBase = result.getData();
                            ZalvoTiaApplication.mUserBase.setMoney(mBase.getMoney());
                            ZalvoTiaApplication.mUserBase.setPhone(mBase.getPhone());
                            ZalvoTiaApplication.mUserBase.setNickname(mBase.getNickname());
                            if (!TextUtils.isEmpty(mBase.getHeadimage120())) {
                                ZalvoTiaApplication.mUserBase.setAvatarUrl120(mBase.getHeadimage120());
                            }
                            ZalvoTiaApplication.mUserBase.setWealth(mBase.getWealth());
                            ZalvoTiaApplication.mUserBase.setWealthlevel(mBase.getWealthlevel());
                            ZalvoTiaApplication.mUserBase.setTokencoin(mBase.getTokencoin());
                            ZalvoTiaApplication.mUserBase.setNextlevelvalues(mBase.getNextlevelvalues());
                            ZalvoTiaApplication.mUserBase.setWealthlevel(mBase.getWealthlevel());
                            ZalvoTiaApplication.mUserBase.setSex(mBase.getSex());
                            ZalvoTiaApplication.mUserBase.setStealthState(mBase.getStealthState());
                            ZalvoTiaApplication.mUserBase.setStealthDueTime(mBase.getStealthDueTime());
                            ZalvoTiaApplication.mUserBase.setRid(mBase.getRid());
                            ZalvoTiaApplication.mUserBase.setIs_anchor(mBase.getIs_anchor());
                            ZalvoTiaApplication.mUserBase.setVipId(mBase.getVipId());
                            ZalvoTiaApplication.mUserBase.setIsCharge(mBase.getIsCharge());
                            ZalvoTiaApplication.mUserBase.setCredit(mBase.getCredit());
                            ZalvoTiaApplication.mUserBase.setIsCert(mBase.getIsCert());
                            ZalvoTiaApplication.mUserBase.setPictureState(mBase.getPictureState());
                            ZalvoTiaApplication.mUserBase.setPictureDueTime(mBase.getPictureDueTime());
                            ZalvoTiaApplication.mUserBase.setDt_ticket(mBase.getDt_ticket());
                            // Persists the merged user through the account manager after all the
                            // copies are done.
                            ZalvoTiaApplication.mAccountManager.updateUser(ZalvoTiaApplication.mUserBase);
                            // The IM token is stored under the user's uid, the same key
                            // setContentView and getPushMessage read, and a connection is then
                            // started; with no token in the reply, a new one is requested instead.
                            if (!TextUtils.isEmpty(mBase.getIm_token())) {
                                UserConfig.getInstance().setString("" + ZalvoTiaApplication.mUserBase.getUid(), mBase.getIm_token());
                                IMUserInfoManager.getInstans().connectToRongYun();
                            } else {
                                IMUserInfoManager.getInstans().getRongyunToken();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or merging hands the raw body to the login
                        // error handler, which exists because setContentView creates it before
                        // calling getUserInfo.
                        if (mTokenHelper != null) {
                            mTokenHelper.handleErrorJson(MainTabActivity.this, httpResponse);
                        }
                    }
                }
            }

            // Network failures are ignored; the user data simply stays as it was until the next
            // refresh.
            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
            }
        });
    }

    @Override
    protected void setContentView() {
        // Order matters here: mTokenHelper is created before getUserInfo so that its error path
        // can use it, and activity is set before any dialog is scheduled.
        setContentView(R.layout.ns_maintab_activity);
        mTokenHelper = new LoginErrorHandler();
        getUserInfo();
        if (getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras().getBundle("bundle");
            if (b != null) {
                // Routes a push payload found in the launch intent: pushOutActivity goes to
                // AdvertiseActivity; an "offline" app status or a non-zero isPlay opens the live
                // room; anything else opens the anchor's personal home page.
                if (b.getBoolean("pushOutActivity")) {

                    Intent intent = new Intent(this, AdvertiseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBundle("bundle", b);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    if ("offline".equals(b.getString("pushAppstatus"))
                            || b.getInt("isPlay") != 0) {
                        CommonUtils.startLiveRoom(MainTabActivity.this, b.getInt("roomType"),
                                b.getString("roomId"), b.getInt("isPlay"), "");
                    } else {
                        Intent mbiIntent = new Intent(MainTabActivity.this,
                                TranslucentSubPageActivity.class);
                        mbiIntent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("roomType", b.getInt("roomType"));
                        bundle.putString("uid", b.getString("anchorId"));
                        mbiIntent.putExtras(bundle);
                        startActivity(mbiIntent);

                    }
                }
            }
        }
        activity = this;
        boolean showGuide = showMainTabGuid();
        //加载本地配置文件
        String RCtxt = PropertiesConfig.getInstance().getProperty("RC");
        // The sign check and announcements run when this is not first use, when an RC property is
        // configured, or when the user is logged in. showMainTabGuid returns false, so the 1500 ms
        // sign check is always queued when that condition holds, while announcements also need a
        // logged-in user.
        if (!ZalvoTiaApplication.isFirstUsed() || !TextUtils.isEmpty(RCtxt) || ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
            if (!showGuide) {
                mHandler.sendEmptyMessageDelayed(MSG_SHOW_SIGN, 1500);
            }
            if(ZalvoTiaApplication.mAccountManager.isLoggedIn()){
                getAnnouncement();
            }
        }
        // One-key registration is offered only on first use without a login. The first-use flag is
        // cleared right after, so it is offered at most once.
        if (ZalvoTiaApplication.isFirstUsed() && !ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
            getOneKeyRegistryDate();
        }
        ZalvoTiaApplication.setFirstUsed(false);
        ZalvoTiaApplication.setIsAssignVerFirst(false);
        // Tabs and login buttons are built only after the routing above, so fields such as
        // loginLayout stay null until this point.
        initView();
        // 融云连接
        if (ZalvoTiaApplication.mUserBase != null) {
            String token = UserConfig.getInstance().getString(
                    "" + ZalvoTiaApplication.mUserBase.getUid());
            if (!TextUtils.isEmpty(token)) {
                // Connects to the IM service only if a token was saved earlier under the user's
                // uid; getUserInfo may connect again once fresh data arrives.
                RongIM.connect(token, IMAppContext.getInstance().getConnectCallback());
            }
        }
        IMAppContext.getInstance().initMsg();
        // 添加一个未读消息的监听器：设置需要监听的未读消息的会话
        Conversation.ConversationType[] myGather = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE,}; /* 添加未读消息的会话类型 */
        // Counts unread messages across these five conversation types; each change is delivered to
        // onCountChanged, which drives the middle-tab badge.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, myGather);
        // Loads the music categories used by the recorder once per screen setup.
        getMusicType();
    }

    /**
     * 注册广播
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Each action registered here has a branch in onReceive.
        filter.addAction("com.zalvotia.logining");
        filter.addAction("com.zalvotia.login");
        filter.addAction("com.zalvotia.maintabactivity");
        filter.addAction("vd_up_ok");
        filter.addAction("mv_tab_change");
        filter.addAction("com.zalvotia.logout");
    }

    /**
     * 接受广播
     */
    @Override
    public void onReceive(String action, int flag, final Bundle bundle) {
        // A "logining" broadcast shows the login prompt, but only once the first tab view exists,
        // meaning the screen has been built.
        if ("com.zalvotia.logining".equals(action)) {
            if (mTabHost != null && mTabHost.getTabWidget() != null
                    && mTabHost.getTabWidget().getChildAt(0) != null) {
                CommonUtils.showLoginDialog(this, getString(R.string.live_login_more));
            }
        } else if ("com.zalvotia.maintabactivity".equals(action)) {
            if (mTabHost != null) {
                // hiddenOrShow = true shows the tab bar after a 500 ms delay, while false hides it
                // at once.
                if (bundle.getBoolean("hiddenOrShow")) {
                    mTabHost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTabHost.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                } else {
                    mTabHost.setVisibility(View.GONE);
                }
            } else {
                return;
            }
        } else if ("com.zalvotia.login".equals(action)) {
            // After a login broadcast, the user data is fetched again and merged into mUserBase.
            getUserInfo();
        } else if ("vd_up_ok".equals(action)) {
            // 延时弹框
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ViewImageHelper.isActivityOnTop(MainTabActivity.this, MainTabActivity.class.getName())) {
                        VideoShareHelper helper = new VideoShareHelper();
                        helper.shareVideoFromServer(bundle.getInt("share_type"),
                                MainTabActivity.this);
                    }
                }
            }, 200);
        } else if ("mv_tab_change".equals(action)) {
            // Transparent bar when the recommend view is selected, opaque otherwise.
            if (bundle.getBoolean("sl_recommend")) {
                checkTabBgState(true);
            } else {
                checkTabBgState(false);
            }
        } else if ("com.zalvotia.logout".equals(action)) {
            // A logout sends the user back to the home tab, provided the tab host has been built.
            if (mTabHost == null || mTabHost.getChildAt(0) == null) {
                return;
            }
            mTabHost.setCurrentTab(0);
        }
    }

    @Override
    public void sinaCallBack(String token, String openid, String loginHandType) {
        thirdLogin(token, openid, loginHandType, "");
    }

    @Override
    public void qqCallBack(String token, String openid, String loginHandType) {
        thirdLogin(token, openid, loginHandType, "");
    }

    @Override
    public void onCancel(String errorMsg) {
        // A cancelled authorisation closes the loading dialog and toasts the reason only when one
        // is given.
        dismissProgressDialog();
        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtils.showShortToast(this, errorMsg);
        }
    }

    private void refreshPersonalInfo() {
        // 刷新个人信息页面
        if (mTabHost != null && mTabHost.getCurrentTab() == 4) {// 4是个人页面
            PersonalFragment personalFragment = (PersonalFragment) this.getSupportFragmentManager().findFragmentByTag(mTextviewArray[4]);
            if (personalFragment != null) {
                personalFragment.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void judgeRating() {
        // 判断是否达到评价条件
        if (RatingPrefs.canShowRating()) {
            CommonUtils.showRatingDialog(this);
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (mTabHost == null) {
            return;
        }
        View _View = mTabHost.getTabWidget().getChildAt(1);
        ImageView tagView = (ImageView) _View.findViewById(R.id.imageview_tag);
        if (tagView == null) {
            return;
        }
        tagView.bringToFront();
        if (count > 0) {
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    /**
     * Always reports that no guide is showing, so setContentView never skips the sign check for a
     * guide.
     */
    private boolean showMainTabGuid() {
        return false;
    }

    private void getConversationPush() {
        if (getIntent() != null && getIntent().hasExtra("PUSH_CONVERSATIONTYPE")
                && getIntent().hasExtra("PUSH_TARGETID")) {
            final String conversationType = getIntent().getStringExtra("PUSH_CONVERSATIONTYPE");
            final String targetId = getIntent().getStringExtra("PUSH_TARGETID");
            RongIM.getInstance().getConversation(
                    Conversation.ConversationType.valueOf(conversationType), targetId,
                    new RongIMClient.ResultCallback<Conversation>() {
                        @Override
                        public void onSuccess(Conversation conversation) {
                            if (conversation != null) {
                                // A conversation whose latest message is a contact notification is
                                // left unopened.
                                if (conversation.getLatestMessage() instanceof ContactNotificationMessage) {
                                    return;
                                }
                                Uri uri = Uri
                                        .parse("rong://" + getApplicationInfo().packageName)
                                        .buildUpon()
                                        .appendPath("conversation")
                                        .appendPath(conversationType)
                                        .appendQueryParameter("targetId", targetId).build();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }

                        // Lookup errors are ignored, so the app simply stays on the main screen.
                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
        }
    }

    private void getPushMessage() {
        // Acts only on a "rong" launch URI whose path contains push_message. It reads the IM token
        // stored under the user's uid; without a token it sends the user to login, and otherwise
        // it reconnects if the client is not already connected. The connect callbacks ignore every
        // outcome.
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null
                && intent.getData().getScheme().equals("rong")) {
            String path = intent.getData().getPath();
            if (path.contains("push_message")) {
                String token = UserConfig.getInstance().getString(
                        "" + ZalvoTiaApplication.mUserBase.getUid());
                if (TextUtils.isEmpty(token)) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                if (!RongIM.getInstance().getCurrentConnectionStatus().equals(
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {
                        }

                        @Override
                        public void onSuccess(String userid) {
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
                }
            }
        }
    }

    private void startRecordShortVideo() {
        // Does nothing while a recording is busy, and sends a guest to login; otherwise it opens
        // the recording page and records its stats event.
        if (CommonUtils.isRecordingBusy()) {
            return;
        }
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.startLogin(this);
            return;
        }
        CommonUtils.openRecordPage(this);
        StatsTracker.recordEventAndSend("930009");
    }

    private void showProgressDialog() {
        // The dialog is built once with the logging-in text and then reused on every later login
        // attempt.
        if(mDialog == null){
            mDialog = CommonUtils.createLoadingDialog(this,
                    this.getResources().getString(R.string.login_logining), true);
        }
        mDialog.show();
    }

    private void dismissProgressDialog() {
        // Dismisses only when the dialog is showing and the activity is not finishing, so a
        // dismiss is never sent to a window that is going away.
        if (mDialog != null && mDialog.isShowing() && !isFinishing()) {
            mDialog.dismiss();
        }

    }

    private void register(final Context context, final String uid, final String access_token,
                          final String third, final String unionid) {
        LoginRequest.thirdLogin(uid, access_token, third, unionid, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object object) {
                if (ZalvoTiaApplication.mAccountManager.isLoggedIn() && loginLayout != null) {
                    loginLayout.setVisibility(View.GONE);
                    refreshPersonalInfo();
                } else if (loginLayout != null) {
                    loginLayout.setVisibility(View.GONE);
                }

                if (!CommonUtils.isDebugMode()) {
                    if (!TextUtils.isEmpty(third)) {
                        if (third.equals("qq")) {
                            StatsTracker.recordEvent(getApplicationContext(), "94010");
                        } else if (third.equals("weixin")) {
                            StatsTracker.recordEvent(getApplicationContext(), "94011");
                        }
                    }
                }

                dismissProgressDialog();
                if (context != null) {
                    Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
                IMUserInfoManager.getInstans().getRongyunToken();
                IMAppContext.getInstance().initMsg();
            }

            @Override
            public void error(int errorCode) {
                LoginErrorCode.showErrorToast((Activity) context, errorCode);
            }

            @Override
            public void neterror(int errorCode, String errorMessage) {
                LoginErrorCode.showErrorToastWithMessage((Activity) context, errorCode,
                        errorMessage);
            }
        });
    }

    private void getMusicType() {
        // Stores the server's music categories as two comma-joined strings for the recorder.
        NSHttpClient.getInstance().post("https://api.liveshow.example/dynamic/music/getMusicTypeList", null,
                new BaseJsonHttpResponseHandler<MusicTypeResult>() {
                    @Override
                    public void onSuccess(final int statusCode, final Header[] headers, String rawJsonResponse, final MusicTypeResult response) {
                        if (response != null && response.getCode() == 200 && response.getData() != null) {
                            StringBuilder muids = new StringBuilder();
                            StringBuilder mtypes = new StringBuilder();
                            // Keeps only entries whose id and type are both non-empty, so the two
                            // lists stay aligned by position. For example, ids 1 and 2 with types
                            // pop and rock give "1,2," and "pop,rock,", each with a trailing
                            // comma.
                            for (MusicType musicType : response.getData())  {
                                if (!TextUtils.isEmpty(musicType.getId())
                                        && !TextUtils.isEmpty(musicType.getMtype())) {
                                    muids.append(musicType.getId()+",");
                                    mtypes.append(musicType.getMtype()+",");
                                }
                            }
                            // Saves only when at least one entry passed the filter, so an empty
                            // list keeps the previous values.
                            if (!TextUtils.isEmpty(muids.toString()) && !TextUtils.isEmpty(mtypes.toString())) {
                                ZalvoTiaApplication.setRecordMusicType(muids.toString(), mtypes.toString());
                            }
                        }
                    }

                    // Failures are ignored, and the previously saved categories stay in use.
                    @Override
                    public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, String rawJsonData, final MusicTypeResult response) {

                    }

                    @Override
                    protected MusicTypeResult parseResponse(String arg0, boolean arg1) throws Throwable {
                        Gson gson = new GsonBuilder().create();
                        MusicTypeResult result = null;
                        try {
                            result = gson.fromJson(arg0, MusicTypeResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }
                });
    }

    /**
     * Animates the tab bar's background alpha over 120 ms. Showing the recommend view fades it
     * from opaque to transparent, and any other state fades it back. For example, an animated
     * value of 0.5 gives alpha (int)(255 * 0.5) = 127 on colour (250, 250, 250).
     */
    private void checkTabBgState(boolean isSHowBG) {
        if (isSHowBG) {
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.setDuration(120);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    int color = Color.argb((int) (255 * f), 250, 250,  250);
                    mTabHost.setBackgroundColor(color);
                }
            });
            animator.start();
            if (mTabHost != null) {
                // Marking the home tab activated switches its indicator to its activated look
                // while the bar is transparent; the else branch below clears it again.
                mTabHost.getTabWidget().getChildAt(0).setActivated(true);

            }
        } else {

            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(120);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (Float) animation.getAnimatedValue();
                    int color = Color.argb((int) (255 * f), 250, 250,  250);
                    mTabHost.setBackgroundColor(color);
                }
            });
            animator.start();
            if (mTabHost != null) {
                mTabHost.getTabWidget().getChildAt(0).setActivated(false);

            }
        }

    }

}
