/*
 * Shows a user's profile page: avatar, nickname, account number, fan and follow counts, a follow
 * button, and a one-page ViewPager holding that user's video list. onCreateView reads uid and
 * isMinePage from the hosting activity's intent extras. On the first call it also inflates the
 * layout and runs initViews, then refreshUserInfo. refreshUserInfo fills the own page from the
 * logged-in user, then asks the server for the full profile by uid, and bindUserInfo overwrites
 * the views with it. A login broadcast repeats that refresh. Clicks open editing or settings, show
 * a report popup, close the activity, or call followUser, which calls the follow or unfollow
 * endpoint and posts a follow-change event.
 */
package com.ixvavel.sixninexiu.moen;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.UserPageInfoBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.fragment.BaseFragment;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户主页
 */


public class UserHomepageFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ImageView backButton;
    private ImageView moreButton;

    private CircularImageView userIcon;
    private TextView nicknameText;
    private TextView beautifulNumberText;

    private TextView followButton;
    private DisplayImageOptions imageOptions;
    private boolean isFriend = false;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private MbOperationDialog popupMenu;
    /**
     * Set to the data of the last profile response that came back with code 200.
     */
    private UserPageInfoBean.UserBean userBean;
    /**
     * The profile owner's id. It comes from the intent extras, is replaced by the logged-in user's
     * id on the own page, and is sent as "uid" to the profile and video requests and as
     * "followuid" to the follow requests.
     */
    private String uid;
    private TextView fansText;
    private TextView attentionText;

    /**
     * 是否是自己的页面
     */
    private boolean isMinePage = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Extras are re-read on every onCreateView call, but the setup below runs only once, so
        // later calls change uid and isMinePage without rebuilding the views or the video list.
        if (getActivity() != null) {
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                uid = bundle.getString("uid", "");
                isMinePage = bundle.getBoolean("isMinePage", true);
                isFriend = IMUserInfoManager.getInstans().hasFriend(uid);
            }
        }
        // The inflated view is cached, so inflation, image options and the first load happen once
        // even if the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.morein_user_homepage_fragment_layout, container, false);
            // RGB_565 stores no alpha and uses two bytes per pixel. The same default avatar is
            // shown while loading, for an empty URL and on failure.
            imageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
                    .showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren)
                    .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

            // initViews must come first: it assigns the view fields that refreshUserInfo writes
            // to, and on the own page it sets uid before the video fragment receives it.
            initViews();
            refreshUserInfo();
        }
        return rootView;
    }


    private void refreshUserInfo() {
        // On the own page with a logged-in user, local data is shown at once, before the network
        // reply arrives.
        if (isMinePage && ZalvoTiaApplication.mUserBase != null) {
            ZalvoTiaApplication.mImageLoader.displayImage(ZalvoTiaApplication.mUserBase.getAvatarUrl120(), userIcon, imageOptions);
            uid = ZalvoTiaApplication.mUserBase.getUid() + "";
            // The avatar URL is kept as the view tag so bindUserInfo can skip reloading the same
            // picture.
            userIcon.setTag(ZalvoTiaApplication.mUserBase.getAvatarUrl120());
            nicknameText.setText(ZalvoTiaApplication.mUserBase.getNickname());
            beautifulNumberText.setText("魔音号：" + ZalvoTiaApplication.mUserBase.getAccountid());
            followButton.setVisibility(View.GONE);
        }
        // Runs in every case; on someone else's page it is the only source of the profile data.
        loadUserAllInfo();
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    /**
     * 个人信息、粉丝、关注信息
     */
    private void loadUserAllInfo() {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("uid", uid);
        nsHttpClient.get("http://api.videohall.example/im/getuserallinfo", requestParams, new BaseJsonHttpResponseHandler<UserPageInfoBean>() {
            @Override
            protected UserPageInfoBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Malformed JSON yields null, and handleSuccess then leaves the views as they are.
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, UserPageInfoBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UserPageInfoBean response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }


            public void handleSuccess(final int statusCode, final Header[] headers, final String rawJsonResponse, final UserPageInfoBean info) {
                // Views change only for a non-null response with code 200; other codes and
                // transport failures leave the current contents in place.
                if (info != null && info.getCode() == 200) {
                    userBean = info.getData();
                    bindUserInfo(info.getData());
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UserPageInfoBean errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            public void handleFailure(final int statusCode, final Header[] headers, final Throwable throwable, final String rawJsonData, final UserPageInfoBean info) {

            }
        });
    }

    private void bindUserInfo(final UserPageInfoBean.UserBean info) {
        //用户头像
        if (!info.getPortrait().equals(userIcon.getTag())){
            ZalvoTiaApplication.mImageLoader.displayImage(info.getPortrait(), userIcon, imageOptions);
        }
        nicknameText.setText(info.getNickname());
        beautifulNumberText.setText("魔音号：" + info.getAccountid());
        fansText.setText(info.getFansNum() + "");
        attentionText.setText(info.getFollowNum() + "");
        // An is_follow of 1 hides the follow button; any other value shows it.
        if (info.getIs_follow()==1) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }

        // Applied last, so the own page never shows the follow button, whatever is_follow says.
        if (isMinePage) {
            followButton.setVisibility(View.GONE);
        }
    }


    private void initViews() {
        backButton = rootView.findViewById(R.id.back_btn);
        userIcon = rootView.findViewById(R.id.user_icon);
        nicknameText = rootView.findViewById(R.id.user_nickname);
        beautifulNumberText = rootView.findViewById(R.id.beautiful_number);
        followButton = rootView.findViewById(R.id.tv_attention);
        viewPager = rootView.findViewById(R.id.user_page_viewPager);
        fansText = rootView.findViewById(R.id.user_fans);
        attentionText = rootView.findViewById(R.id.user_attention);
        moreButton = rootView.findViewById(R.id.iv_more);

        // Own page: the more button (settings) is shown, the back button is hidden and uid becomes
        // the logged-in user's id. Another user's page: back is shown, and more is hidden when the
        // extras uid equals the logged-in id. For example, uid "42" with a logged-in uid of 42
        // hides it.
        if (isMinePage) {
            moreButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            if (ZalvoTiaApplication.mUserBase != null) {
                uid = ZalvoTiaApplication.mUserBase.getUid() + "";
            }
        } else {
            backButton.setVisibility(View.VISIBLE);
            if (ZalvoTiaApplication.mUserBase != null) {
                String myUId = ZalvoTiaApplication.mUserBase.getUid() + "";
                if (uid.equals(myUId)) {
                    moreButton.setVisibility(View.GONE);
                }
            }
        }
        moreButton.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        followButton.setOnClickListener(this);

        // The video list gets uid and isMinePage through its arguments, using uid as set just
        // above.
        UserVideoListFragment userLiveFragment = new UserVideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putBoolean("isMinePage", isMinePage);
        userLiveFragment.setArguments(bundle);

        // Clearing first keeps the list at exactly one page.
        fragments.clear();
        fragments.add(userLiveFragment);

        // The adapter reads the shared fragments list. It uses the child fragment manager so the
        // page fragments are tied to this fragment.
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Only the login action is added to the filter. On login, onReceive re-runs
        // refreshUserInfo so the page shows the newly logged-in user.
        filter.addAction("com.zalvotia.login");
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle intent) {
        if ("com.zalvotia.login".equals(action)) {
            refreshUserInfo();
        } else if ("com.zalvotia.logout".equals(action)) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The avatar opens the profile editor only on the own page; on other pages the tap does
        // nothing.
        switch (v.getId()) {
            case R.id.user_icon:
                if (isMinePage) {
                    startActivity(new Intent(getActivity(), MoenEditUserInfoActivity.class));
                }
                break;
            case R.id.back_btn:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.tv_attention:
            // Both follow ids share one login check: tv_attention follows the user and
            // ll_cancel_attention unfollows.
            case R.id.ll_cancel_attention:
                // A logged-out user with an attached activity gets the login dialog instead of a
                // request.
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                } else {
                    if (v.getId() == R.id.tv_attention) {
                        followUser(true);
                    } else {
                        followUser(false);
                    }
                }
                break;
            case R.id.iv_more:
                if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                } else {
                    // On the own page the more button opens settings. Otherwise it shows a report
                    // popup, created on first use and then reused, which takes uid as an int.
                    if (isMinePage) {
                        startActivity(new Intent(getActivity(), MoenSettingActivity.class));
                    } else {
                        if (popupMenu == null) {
                            popupMenu = new MbOperationDialog();
                        }
                        popupMenu.showReportPopupForUid(rootView, getActivity(), Integer.parseInt(uid));

                    }

                }
                break;

        }
    }


    /**
     * Sends the page owner's uid as followuid to the follow or the unfollow endpoint, depending on
     * the flag.
     */
    private void followUser(final boolean follow) {
        NSHttpClient nsHttpClient = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("followuid", uid);
        nsHttpClient.get(follow ? "http://api.videohall.example/dynamic/videoshort/followUser" : "http://api.videohall.example/dynamic/videoshort/cancleFollowUser", requestParams, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                    // On unparseable JSON the user is told parsing failed, and null is returned so
                    // handleSuccess does nothing.
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }


            public void handleSuccess(final int statusCode, final Header[] headers, final String rawJsonResponse, final BaseResultInfo info) {
                if (info != null) {
                    // For code 200 both branches post "action_follow_change" with the new status
                    // and the uid. Only a follow hides the button; an unfollow leaves its
                    // visibility unchanged.
                    if (info.getCode() == 200) {
                        Bundle bundle;
                        if (follow) {
                            followButton.setVisibility(View.GONE);

                            bundle = new Bundle();
                            bundle.putBoolean("attention_status", follow);
                            bundle.putString("uid", uid);
                            EventBus.getInstance().post("action_follow_change", bundle);
                        } else {
                            bundle = new Bundle();
                            bundle.putBoolean("attention_status", follow);
                            bundle.putString("uid", uid);
                            EventBus.getInstance().post("action_follow_change", bundle);
                        }
                    }
                    // The server message is toasted whatever the code was, so error texts reach
                    // the user too.
                    if (!TextUtils.isEmpty(info.getMessage())) {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, info.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }

            public void handleFailure(final int statusCode, final Header[] headers, final Throwable throwable, final String rawJsonData, final BaseResultInfo info) {

            }
        });
    }
}
