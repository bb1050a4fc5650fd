/*
 * Shows a user's personal home page: it reads the target uid and starting tab from the host
 * activity's intent, fetches that user's profile from the server and binds it into the header. It
 * also drives follow, unfollow, message, add-friend and report actions, and hosts a five-tab pager
 * of child fragments, each given the same uid. When the viewer is the page owner, a floating menu
 * lets them take a photo, pick pictures or manage photos. A captured photo is copied into the app
 * image directory and handed to a preview screen. Most state lives in fields that the network
 * callbacks and click handlers share.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomHelper2;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.FollowHelper;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.ViewAnimations;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.photowings.PhtotoWingsActivity;
import com.ixvavel.sixninexiu.view.photowings.ShowMorePicActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Fragment that handles its own clicks through onClick; the view tree is built once in
 * onCreateView, and initViews sets up the views, the pager and the profile request in that order.
 */
public class PersonalHomePageFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backButton;
    private CircularImageView avatarImage;
    private ImageView levelIcon;
    private TextView familyBadgeText;
    private TextView nicknameText;
    private TextView fansNumText;
    private TextView attentionNumText;
    private TextView followNumText;
    private TextView playStateText;
    private View attentionLayout;
    private View sendMsgLayout;
    private View addFriendLayout;
    private TextView attentionText;
    private TextView sendMsgText;
    private TextView addFriendText;
    private FrameLayout pendingVideoIcon;
    private View moreButton;
    private Dialog loadingDialog;
    private DisplayImageOptions imageOptions;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TabPagerAdapter pagerAdapter;
    private NSHttpClient httpClient;
    /**
     * Starts as the "uid" extra, is replaced by the uid the server returns in bindAnchorInfo, and
     * is sent as a parameter by every request, navigation intent and child tab.
     */
    private String targetUid = "";
    /**
     * Index of the tab shown first, read from the "toPage" extra (default 0); valid values are 0
     * to 4, one for each entry in TabPagerAdapter.tabTitles.
     */
    private int initialPage = 0;

    /**
     * Shared helper for the follow request; its result comes back through followListener.
     */
    private FollowHelper attentionHelper = new FollowHelper();
    /**
     * Mirrors the label on attentionText: true means the button shows "取消关注" and a click will
     * unfollow.
     */
    private boolean isFollowing = false;
    // 进驻方是否是自己
    private Boolean isSelf = false;

    /**
     * Null until the profile request succeeds; the report callback and the send-message handler
     * read it.
     */
    private AnchorInfo anchorInfo;
    /**
     * Love flag from the profile, passed to CommonUtils.cancelFollow and reset to 0 after an
     * unfollow succeeds.
     */
    private int loveState = 0;
    /**
     * Set by openCamera to the MediaStore entry the camera writes into, then read in
     * onActivityResult.
     */
    private Uri photoUri;
    /**
     * Destination of the copied photo inside the app image directory, built in onActivityResult.
     */
    private String photoPath;
    private FrameLayout bottomFrame;
    private LinearLayout bottomLayout;
    private View rootView;

    private MbOperationDialog moreMenu;

    //UGC文件
    private View ugcView;
    private RelativeLayout ugcLayout;
    private LinearLayout deleteLayout;
    private LinearLayout photoLayout;
    private LinearLayout picLayout;
    private ImageView addImage;
    private View bgView;

    /**
     * 关注操作回调
     */
    private FollowHelper.FollowListener followListener = new FollowHelper.FollowListener() {
        @Override
        public void onFollowChanged(boolean isFollow) {
            // Keeps the local follow flag in step with the helper's result, then broadcasts the
            // change so other screens can refresh.
            isFollowing = isFollow;
            EventBus.getInstance().post("action_attention_success", EventBus.DEFAULT_CODE, null);
        }
    };


    /**
     * 更多菜单操作回调：标记为已拉黑并重置关注状态
     */
    private MbOperationDialog.CloseListener moreMenuListener = new MbOperationDialog.CloseListener() {
        @Override
        public void onCloseRequested() {

            // Marks the loaded profile as blacklisted and puts the button back to the follow
            // state; anchorInfo has to be loaded before this runs.
            anchorInfo.setIs_black(1);
            attentionText.setText("关注");
            isFollowing = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Returns no view because onCreateView is overridden and builds the layout itself.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is cached in rootView, so when the view is created again the same
        // hierarchy is returned and initViews, including the profile request, is not run a second
        // time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.personal_homepage_fragment_layout_new, null, false);
            // One default avatar drawable serves for loading, empty URI, failure and stub; RGB_565
            // uses 2 bytes per pixel instead of 4 for ARGB_8888, and images are cached in memory.
            imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
                    .showImageOnFail(R.drawable.anthor_moren)
                    .showStubImage(R.drawable.anthor_moren)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
            initViews(rootView);
            bindClickListeners();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);
        addFriendLayout.setOnClickListener(this);
    }

    private void initViews(View rootView) {
        // Without extras targetUid stays empty, and loadAnchorInfo later shows an error and
        // finishes the activity.
        if (getActivity() != null) {
            Bundle data = getActivity().getIntent().getExtras();
            if (data != null) {
                targetUid = data.getString("uid");
                initialPage = data.getInt("toPage", 0);
            } else {
                targetUid = "";
            }
        }
        // Needs a logged-in user; when none exists isSelf stays false, so a visitor always sees
        // the more button.
        if (ZalvoTiaApplication.mUserBase != null) {
            isSelf = (ZalvoTiaApplication.mUserBase.getUid() + "").equals(targetUid);
        }
        httpClient = NSHttpClient.getInstance();

        backButton = (ImageView) rootView.findViewById(R.id.anchor_back_btn);
        moreButton = rootView.findViewById(R.id.anchor_more);
        if (isSelf) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        avatarImage = (CircularImageView) rootView.findViewById(R.id.imageButton_personal_icon);

        levelIcon = (ImageView) rootView.findViewById(R.id.iv_pre_level_icon);
        familyBadgeText = (TextView) rootView.findViewById(R.id.family_badge);
        nicknameText = (TextView) rootView.findViewById(R.id.tv_anchor_nickname);
        fansNumText = (TextView) rootView.findViewById(R.id.tv_fans_num);
        pendingVideoIcon = (FrameLayout) rootView.findViewById(R.id.fl_pending_video_icon);
        pendingVideoIcon.setOnClickListener(this);
        fansNumText.setOnClickListener(this);
        attentionNumText = (TextView) rootView.findViewById(R.id.tv_attention_num);
        playStateText = (TextView) rootView.findViewById(R.id.tv_play_state);
        followNumText = (TextView) rootView.findViewById(R.id.tv_follow_num);
        followNumText.setOnClickListener(this);
        attentionLayout = rootView.findViewById(R.id.ll_attention);
        sendMsgLayout = rootView.findViewById(R.id.ll_sendMsg);
        addFriendLayout = rootView.findViewById(R.id.ll_add_friend);
        attentionText = (TextView) rootView.findViewById(R.id.tv_is_attention);
        sendMsgText = (TextView) rootView.findViewById(R.id.tv_sendMsg);
        addFriendText = (TextView) rootView.findViewById(R.id.tv_add_friend);
        addFriendText.setOnClickListener(this);
        ugcView = rootView.findViewById(R.id.home_ugc);
        bgView = rootView.findViewById(R.id.bg_View);
        ugcLayout = (RelativeLayout) ugcView.findViewById(R.id.ugc);
        deleteLayout = (LinearLayout) ugcView.findViewById(R.id.ugc_delete);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.ll__bottom);
        bottomFrame = (FrameLayout) rootView.findViewById(R.id.fl_bottom);


        //相册和图片入口
        photoLayout = (LinearLayout) ugcView.findViewById(R.id.ugc_photo);
        picLayout = (LinearLayout) ugcView.findViewById(R.id.ugc_pic);
        addImage = (ImageView) ugcView.findViewById(R.id.ugc_add);
        // Owner check for the UGC menu. The isEmpty test runs before Long.parseLong, so an empty
        // uid never reaches the parse, but a non-numeric uid would throw NumberFormatException.
        if (ZalvoTiaApplication.mUserBase != null &&
                !TextUtils.isEmpty(targetUid) && ZalvoTiaApplication.mUserBase.getUid() == Long.parseLong(targetUid)) {
            ugcView.setVisibility(View.VISIBLE);
            setupUgcMenu();
            // When the owner is an anchor, the bottom action bar is hidden and the UGC menu stays
            // visible.
            if (ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
                bottomLayout.setVisibility(View.GONE);
                ugcView.setVisibility(View.VISIBLE);
            }
        } else {
            ugcView.setVisibility(View.GONE);
        }

        // Created up front; onClick also creates one if it is still null.
        moreMenu = new MbOperationDialog();
        viewPager = (ViewPager) rootView.findViewById(R.id.dyanmic_viewPager);

        // With five tabs, a limit of 4 keeps every page alive from any position, e.g. from page 0
        // the pages 1 to 4 are all within the limit, so switching tabs never rebuilds a child.
        viewPager.setOffscreenPageLimit(4);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.moretab_indicator);
        // Uses the child fragment manager so the tab fragments are tied to this fragment's
        // lifecycle, not the activity's.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.livehall_tab_text_unselected);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
        tabStrip.setTextSelectSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textselect_size));
        // The listener is registered on the tab strip, not directly on the ViewPager.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Index 2 is the "视频" tab (UserVideoFragment). A visitor or logged-out user never
                // sees the UGC menu there, and the owner sees either the pending-video icon or the
                // UGC menu.
                if (arg0 == 2) {
                    if (ZalvoTiaApplication.mUserBase == null || TextUtils.isEmpty(targetUid) ||
                            ZalvoTiaApplication.mUserBase.getUid() != Long.parseLong(targetUid)) {
                        ugcView.setVisibility(View.GONE);
                        return;
                    }
                    // If the application holds any video data, e.g. size 1, the pending-video
                    // entry replaces the UGC menu; with size 0 the UGC menu is shown instead.
                    if (ZalvoTiaApplication.getVideoDataInfo().size() > 0) {
                        pendingVideoIcon.setVisibility(View.VISIBLE);
                        ugcView.setVisibility(View.GONE);
                    } else {
                        pendingVideoIcon.setVisibility(View.GONE);
                        ugcView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Every other tab hides the pending-video icon, and for an anchor the bottom
                    // bar is hidden again and the UGC menu restored.
                    pendingVideoIcon.setVisibility(View.GONE);
                    if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
                        bottomLayout.setVisibility(View.GONE);
                        ugcView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Called after the adapter is attached so the requested tab can be selected; ViewPager
        // clamps an out-of-range index into 0..4.
        viewPager.setCurrentItem(initialPage);

        // Runs last so every view the response binds to already exists.
        loadAnchorInfo(targetUid);
    }

    /**
     * 获取主播信息
     */
    private void loadAnchorInfo(String targetUid) {
        // URL encoding is turned off on the shared client before the request is built.
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // An empty uid means nothing can be loaded, so the user gets a toast, the host activity is
        // finished and no request is sent.
        if (TextUtils.isEmpty(targetUid)) {
            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "参数错误!");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        } else {
            params.put("uid", targetUid);
        }
        // The token is sent only when a user is logged in; anonymous viewers request the profile
        // with the uid alone.
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        httpClient.get("https://api.liveshow.example/dynamic/artist/getArtistInfo", params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {

            @Override
            public void onStart() {
                super.onStart();
                // The loading dialog needs a live, non-finishing activity.
                if ((getActivity() != null && !getActivity().isFinishing())) {
                    showLoading();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  final String rawJsonResponse, DynamicAnchorInfo response) {
                LogUtil2.d("PersonalHomePageFragment", "rawJsonResponse" + rawJsonResponse);
                hideLoading();
                // The profile is stored and bound only for code 200 with non-null data; any other
                // code just closes the loading dialog and leaves the header unfilled.
                if (response != null && response.getCode() == 200) {
                    if (response.getData() != null) {
                        anchorInfo = response.getData();
                        bindAnchorInfo(response.getData());
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, DynamicAnchorInfo errorResponse) {
                // Network failure: the trace is printed, the dialog closed and a timeout toast
                // shown; no retry is made.
                throwable.printStackTrace();
                hideLoading();
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            protected DynamicAnchorInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil2.v("anchorInfo", "rawJsonData=" + rawJsonData);
                DynamicAnchorInfo info = null;
                Gson gson = new GsonBuilder().create();
                try {
                    info = gson.fromJson(rawJsonData, DynamicAnchorInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
                return info;
            }
        });
    }


    /*
     * 绑定主播信息
     */
    private void bindAnchorInfo(final AnchorInfo info) {
        // Fills the header from the profile; an empty family badge shows "无".
        CommonUtils.setAnchorLevelIcon(info.getCreditLevel() + "", levelIcon);
        familyBadgeText.setText(!TextUtils.isEmpty(info.getFamilyBadge()) ? info.getFamilyBadge() : "无");
        // Reads from the anchorInfo field, which onSuccess sets to this same object just before
        // calling here.
        loveState = anchorInfo.getIs_love();
        nicknameText.setText(info.getNickname());
        fansNumText.setText(info.getFanscount() + "  粉丝");
        attentionNumText.setText(info.getGuardcount() + " 守护");
        followNumText.setText(info.getFollow_num() + " 关注");
        // Any non-zero isfollow value counts as followed; 0 shows "关注".
        if (info.getIsfollow() == 0) {
            attentionText.setText("关注");
            isFollowing = false;
        } else {
            attentionText.setText("取消关注");
            isFollowing = true;
        }
        ZalvoTiaApplication.mImageLoader.displayImage(info.getHeadimage(), avatarImage, imageOptions);
        // Tapping the live-state label finishes the host activity when
        // EnterRoomHelper2.pendingFlag is set; otherwise it opens this user's live room.
        playStateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EnterRoomHelper2.pendingFlag) {
                    getActivity().finish();
                } else {
                    CommonUtils.startLiveRoom(getActivity(), info);
                }

            }
        });
        // Opens the album viewer with a single-item list at position 0; an empty avatar URL does
        // nothing on tap.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<String> pictruesList = new ArrayList<String>();
                if (!TextUtils.isEmpty(info.getHeadimage())) {
                    pictruesList.add(info.getHeadimage());
                    Intent intent = new Intent(getActivity(), AlbumBrowerActivity.class);
                    intent.putExtra("curPosition", 0);
                    intent.putStringArrayListExtra("photoList", pictruesList);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.zoom_in, 0);
                }
            }
        });
        //播放状态图片设置
        if (info.getIsplay() == 1) {
            playStateText.setBackgroundResource(R.drawable.persionpage_playstatus_yes);
        } else {
            playStateText.setBackgroundResource(R.drawable.persionpage_playstatus_not);
        }
        // Friends see the message button and non-friends the add-friend button; the two are never
        // visible together.
        if (info.getIs_friend() == 1) {
            addFriendLayout.setVisibility(View.GONE);
            sendMsgLayout.setVisibility(View.VISIBLE);
        } else {
            addFriendLayout.setVisibility(View.VISIBLE);
            sendMsgLayout.setVisibility(View.GONE);
        }
        // Replaces the uid from the intent with the server's value, so later clicks and any tab
        // fragments created after this point use it.
        targetUid = info.getUid();
    }

    @Override
    public void onClick(View v) {
        // Single dispatcher for all views that registered this fragment as their click listener.
        switch (v.getId()) {
            case R.id.anchor_back_btn:
                if (getActivity() != null) {
                    CommonUtils.finishActivity(getActivity());
                }
                break;
            case R.id.anchor_more:
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                if (moreMenu == null) {
                    moreMenu = new MbOperationDialog();
                }
                // The close listener is reattached on every open, so the report callback always
                // updates this fragment.
                moreMenu.setCloseListener(moreMenuListener);
                // Passes the loaded profile to the popup; anchorInfo is still null if the profile
                // request has not succeeded.
                moreMenu.showReportPopup(rootView, getActivity(), 4, anchorInfo);
                break;
            // Opens SubPageActivity hosting AttentionManageFragment, passing targetUid in the
            // extras under "uid".
            case R.id.tv_follow_num:
                //点击跳转我的关注页面
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                Intent myFollowFragmentIntent = new Intent(getActivity(), SubPageActivity.class);
                myFollowFragmentIntent.putExtra("CLASSFRAMENT", AttentionManageFragment.class);
                Bundle extraData = new Bundle();
                extraData.putString("uid", targetUid);
                myFollowFragmentIntent.putExtras(extraData);
                startActivity(myFollowFragmentIntent);
                break;
            // Same pattern as the follow list, but SubPageActivity hosts FansListFragment.
            case R.id.tv_fans_num:
                //点击跳转我的粉丝列表
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                Intent myFansFragmentIntent = new Intent(getActivity(), SubPageActivity.class);
                myFansFragmentIntent.putExtra("CLASSFRAMENT", FansListFragment.class);
                Bundle extraData1 = new Bundle();
                extraData1.putString("uid", targetUid);
                myFansFragmentIntent.putExtras(extraData1);
                startActivity(myFansFragmentIntent);
                break;
            case R.id.ll_attention://关注
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getString(R.string.live_login_sub));
                    return;
                }
                // Unfollow goes through CommonUtils.cancelFollow with the stored loveState; follow
                // goes through FollowHelper, which updates attentionText and reports back via
                // followListener.
                if (isFollowing) {
                    //取消关注
                    CommonUtils.cancelFollow(getActivity(), loveState, targetUid,
                            ZalvoTiaApplication.mUserBase.getToken(), false,
                            new CommonUtils.FollowResultCallback() {

                                @Override
                                public void onSuccess(BaseResultInfo resultInfo) {
                                    if (resultInfo != null) {
                                        if (resultInfo.getCode() == 200) {
                                            // On code 200 the local flag and label are reset and
                                            // "action_follow_change" is broadcast with the new
                                            // status and uid, so listeners can update their lists.
                                            isFollowing = false;
                                            attentionText.setText("关注");
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("attention_status", isFollowing);
                                            bundle.putString("uid", targetUid);
                                            EventBus.getInstance().post("action_follow_change", bundle);
                                            ToastUtils.showToast(getActivity(), "已取消关注");
                                            loveState = 0;
                                        } else {
                                            // Falls back to a message with the error code when the
                                            // server sends no text, e.g. code 500 gives "操作失败！ 错误码
                                            // = 500".
                                            String defaultText = resultInfo.getMessage();
                                            if (TextUtils.isEmpty(defaultText)) {
                                                defaultText = "操作失败！ 错误码 = " + resultInfo.getCode();
                                            }
                                            ToastUtils.showToast(FeedbackAPI.mContext, defaultText);
                                        }
                                    }
                                }
                            });
                } else {
                    //关注的接口
                    attentionHelper.toggleFollow("" + targetUid, attentionText,
                            isFollowing, null, null, null, followListener);
                }
                break;
            case R.id.ll_sendMsg://发送消息
                // A logged-out tap on the message button is ignored with no login prompt.
                if (ZalvoTiaApplication.mUserBase == null) {
                    return;
                }
                if (anchorInfo != null && getActivity() != null) {
                    //这里需要 进入聊天窗口
                    if (targetUid.equals("" + ZalvoTiaApplication.mUserBase.getUid())) {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "不能给自己发送消息!");
                    } else {
                        if (anchorInfo.getIs_friend() == 1) {
                            // Refreshes the RongIM user cache with the nickname and avatar before
                            // the private chat opens, so the chat shows this user's details, then
                            // pops the activities held by IMAppContext.
                            UserInfo userInfo = new UserInfo(targetUid, anchorInfo.getNickname(), Uri.parse(anchorInfo.getHeadimage()));
                            RongIM.getInstance().refreshUserInfoCache(userInfo);
                            IMUserInfoManager.getInstans().startPrivateChat(getActivity(), targetUid, anchorInfo.getNickname());
                            IMAppContext.getInstance().popAllActivity();
                        } else {
                            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "加为好友之后沟通更方便哦~");
                        }
                    }
                }
                break;
            case R.id.tv_add_friend://添加好友按钮
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                // Sends the friend request straight away; no confirmation is asked.
                requestAddFriend();
                break;
            case R.id.fl_pending_video_icon:
                //待审核视频
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                    return;
                }
                // Opens the pending-video list hosted in SubPageActivity, with no uid extra.
                Intent pendingVideoIntent = new Intent(getActivity(), SubPageActivity.class);
                pendingVideoIntent.putExtra("CLASSFRAMENT", PendingVideoFragment.class);
                startActivity(pendingVideoIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Wires the owner's floating UGC menu; initViews calls it only when the viewer owns the page.
     */
    private void setupUgcMenu() {
        ugcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu counts as open only when both the photo and picture entries are
                // visible; otherwise the tap opens it.
                if (photoLayout.getVisibility() == View.VISIBLE && picLayout.getVisibility() == View.VISIBLE) {
                    ViewAnimations.collapseArrow(addImage);
                    ViewAnimations.slideOutFadeOut(deleteLayout, getResources().getDimension(R.dimen.pagehome_table_delete_in));
                    ViewAnimations.slideOutFadeOut(photoLayout, getResources().getDimension(R.dimen.pagehome_table_photo_in));
                    ViewAnimations.slideOutFadeOut(picLayout, getResources().getDimension(R.dimen.pagehome_table_pic_in));
                    bgView.setVisibility(View.GONE);
                } else {
                    ViewAnimations.expandArrow(addImage);
                    ViewAnimations.slideInFadeIn(deleteLayout, getResources().getDimension(R.dimen.pagehome_table_delete_out));
                    ViewAnimations.slideInFadeIn(photoLayout, getResources().getDimension(R.dimen.pagehome_table_photo_out));
                    ViewAnimations.slideInFadeIn(picLayout, getResources().getDimension(R.dimen.pagehome_table_pic_out));
                    // Visibility is set after the slide-in animations start so the three entries
                    // are shown.
                    deleteLayout.setVisibility(View.VISIBLE);
                    photoLayout.setVisibility(View.VISIBLE);
                    picLayout.setVisibility(View.VISIBLE);
                    bgView.setVisibility(View.VISIBLE);
                }

            }
        });

        // The dimmed background closes the menu when tapped, with the same animations as the
        // toggle.
        bgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewAnimations.collapseArrow(addImage);
                ViewAnimations.slideOutFadeOut(deleteLayout, getResources().getDimension(R.dimen.pagehome_table_delete_in));
                ViewAnimations.slideOutFadeOut(photoLayout, getResources().getDimension(R.dimen.pagehome_table_photo_in));
                ViewAnimations.slideOutFadeOut(picLayout, getResources().getDimension(R.dimen.pagehome_table_pic_in));
                bgView.setVisibility(View.GONE);

            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Launches the camera and then closes the menu without animation.
                openCamera();
                hideUgcMenu();
            }
        });

        picLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the picture picker in a new task with an empty extras bundle.
                Intent intent = new Intent(getActivity(), PhtotoWingsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);

                hideUgcMenu();
            }
        });
        // Opens AnchorPhotoFragment with flag 1, passed under the "bundle" extra rather than
        // merged into the intent extras; needs a logged-in user.
        deleteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ZalvoTiaApplication.mUserBase != null) {
                    Intent anchorPhotoIntent = new Intent(getActivity(), SubPageActivity.class);
                    anchorPhotoIntent.putExtra("CLASSFRAMENT", AnchorPhotoFragment.class);
                    Bundle extraData = new Bundle();
                    extraData.putInt("flag", 1);
                    anchorPhotoIntent.putExtra("bundle", extraData);
                    getActivity().startActivity(anchorPhotoIntent);
                    hideUgcMenu();
                }
            }
        });

    }

    /**
     * Closes the menu at once, without slide-out animations, and turns the arrow back.
     */
    protected void hideUgcMenu() {
        deleteLayout.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        bgView.setVisibility(View.GONE);
        ViewAnimations.collapseArrow(addImage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result keeps photoUri unchanged and does nothing else.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // Request code 2 matches the one openCamera uses for the capture intent.
        if (requestCode == 2) {
            // If no output URI was kept, the data URI the camera returned is used instead; with
            // neither, a failure toast is shown.
            if (photoUri == null) {
                if (data != null && data.getData() != null) {
                    photoUri = data.getData();
                }
            }
            if (photoUri == null) {
                ToastUtils.showToast(getActivity(), "拍照失败   photoUri 为 :null");
                return;
            }

            // Turns the URI into a file system path; a null path skips the copy and the preview.
            photoUri = CommonUtils.resolvePhotoUri(getActivity(), photoUri);
            String path = CommonUtils.getPathFromUri(getActivity(), photoUri);
            LogUtil2.d("PersonalHomePageFragment", "存储路径---------------" + path);
            if (null != path) {
                // The bitmap is decoded before the file is deleted, so the image survives in
                // memory and can be written to the new location.
                Bitmap bitmap = CommonUtils.decodeBitmap(path);
                if (path != null) {
                    File f = new File(path);
                    if (f.exists()) {
                        Uri uri = Uri.fromFile(f);
                        String newPath = CommonUtils.getPathFromUri(getActivity(), uri);
                        if (path != null) {
                            File imageFile = new File(newPath);
                            if (imageFile != null) {
                                imageFile.delete();
                            }
                        }
                    }
                }
                // Keeps the original file name, e.g. "/storage/cam/1700.jpg" gives "/1700.jpg",
                // which is appended to the image directory path.
                int lastindex = path.lastIndexOf("/");
                photoPath = CommonUtils.getImageDir().concat(path.substring(lastindex));
                CommonUtils.saveBitmap(bitmap, photoPath);

                // Hands the saved copy to the preview screen as the first image (index 0) with
                // selectType 1.
                Intent intent = new Intent(getActivity(), ShowMorePicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("takePhotoPath", photoPath);
                bundle.putInt("picIndex", 0);
                bundle.putInt("selectType", 1);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }

        }
    }

    /**
     * 照相功能
     */
    public void openCamera() {
        // Capture needs mounted external storage; otherwise only a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            LogUtil2.d("PersonalHomePageFragment", "---------------  拍照开始");
            // The file name is the current time in milliseconds, so each capture gets a new file.
            String path = CommonUtils.getCameraDir(getActivity()) + "/" + System.currentTimeMillis() + ".jpg";
            try {
                // A failure to create the file is only logged, and the capture still goes ahead.
                FileUtils.createFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Registers the path with MediaStore and passes the returned content URI as
            // EXTRA_OUTPUT, so the camera writes the full-size image there; the URI is kept for
            // onActivityResult.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Started from the host activity with request code 2.
            getActivity().startActivityForResult(intent, 2);
        } else {
            ToastUtils.showToast(getActivity(), "本地没有SD卡或SD卡不可用");
        }
    }

    /**
     * The dialog is created and shown only while loadingDialog is still null and an activity is
     * attached.
     */
    public void showLoading() {
        if (loadingDialog == null && getActivity() != null) {

            loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", false);
            loadingDialog.show();

        }
    }

    /**
     * Dismisses only a dialog that is showing, so extra calls do nothing.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getFragmentTag() {
        // Fixed tag string identifying this fragment.
        return "个人主页PersonalHomePageFragment";
    }

    /**
     * Supplies the five profile tabs; the state adapter saves and restores their state when pages
     * are dropped.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Titles by index: 0 dynamics, 1 pictures, 2 videos, 3 info, 4 replays; the page
         * listener's index 2 check relies on this order.
         */
        private String[] tabTitles = {"动态", "图片", "视频", "资料", "回放"};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public String[] getTabTitles() {
            return tabTitles;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No bounds check; callers pass only indices below getCount().
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Maps each index to a new fragment; an index above 4 would leave fragment null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new AnchorDynamicFragment();
                    break;
                case 1:
                    fragment = new AnchorPhotoFragment();
                    break;
                case 2:
                    fragment = new UserVideoFragment();
                    break;
                case 3:
                    fragment = new AnchorRecordFragment();
                    break;
                case 4:
                    fragment = new AnchorVideoFragment();
                    break;
            }
            // Each tab receives the value targetUid holds when the tab is created, so tabs made
            // before the profile loads see the intent's uid.
            Bundle bundle = new Bundle();
            bundle.putString("uid", targetUid);
            fragment.setArguments(bundle);
            return fragment;
        }

    }

    /**
     * 发送好友请求
     */
    private void requestAddFriend() {
        final NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("dstuid", targetUid);
        params.put("content", "请求加为好友");
        client.post("http://api.liveshow.example/im/sendfriendrequest", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if (response != null) {
                    ToastUtils.showShortToast(response.getCode() == 200 ?
                            ZalvoTiaApplication.applicationContext : ZalvoTiaApplication.applicationContext, response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Malformed JSON shows a parse-error toast and returns null, so onSuccess shows
                // nothing.
                Gson gson = new GsonBuilder().create();
                BaseResultInfo resultInfo = null;
                try {
                    resultInfo = gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析异常!");
                    e.printStackTrace();
                    return null;
                }
                return resultInfo;
            }
        });
    }

}
