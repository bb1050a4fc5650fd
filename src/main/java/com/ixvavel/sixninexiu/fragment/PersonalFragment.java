/*
 * Builds the personal-center screen: the signed-in user's avatar, nickname, formatted balances and
 * wealth-level icon, a horizontal badge strip, and three child pages in a pager that can't be
 * swiped and is switched by tab headers. onCreate registers a login-state listener, onCreateView
 * inflates the layout once and wires it in bindViews, and every onResume redraws from the shared
 * ZalvoTiaApplication.mUserBase before fetching fresh user data from the server. Badges follow two
 * paths: when logged out, URLs come from a local cache that fetchSysBadges fills; when logged in,
 * fetchMyBadges loads them once, guarded by badgeLoaded, and redraws through badgeHandler. The
 * badgeUrls list, badgesData and badgeLoaded are shared between these paths, the login listener
 * and the "action_refersh_badge" broadcast, which clears the flag to force a reload.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EditUserInfoActivity;
import com.ixvavel.sixninexiu.activity.NewerTaskActivity;
import com.ixvavel.sixninexiu.activity.SettingActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.BadgeAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Badge;
import com.ixvavel.sixninexiu.bean.BadgesData;
import com.ixvavel.sixninexiu.bean.BadgesResult;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserInfoResult;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.AccountManager;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginErrorHandler;
import com.ixvavel.sixninexiu.login.LoginStateListener;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.view.NoScrollViewPager;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Lower bound of the ten-thousand display unit in updateWealthView; amounts below it are shown
     * as plain digits.
     */
    public static final long TEN_THOUSAND = 10000;
    /**
     * Upper bound of the ten-thousand unit; amounts strictly above it switch to the
     * hundred-million unit, so exactly 100000000 is still shown as 10000.0 ten-thousands.
     */
    public static final long HUNDRED_MILLION = 100000000;
    /**
     * Pager index of the personal-center page, which bindViews selects first; 1 and 2 are the
     * attention and history pages.
     */
    private static final int TAB_PERSONAL_CENTER = 0;
    private ImageView avatarView;
    private TextView userNameView;
    private TextView walletView;
    private ImageView levelIcon;
    private View settingFlagView;
    private RelativeLayout centerLayout, attentionLayout, historyLayout;
    private TextView centerTab, attentionTab, historyTab;
    private View centerLine, attentionLine, historyLine;
    private NoScrollViewPager contentPager;
    /**
     * Holds the three child pages in tab order; the index must match TabPagerAdapter.titles and
     * the indices used by selectTab, updateTabIndicator and onClick.
     */
    private Fragment[] pageFragments = new Fragment[3];
    /**
     * Last tab chosen, re-applied in onResume so the tab colours and indicator match the page the
     * pager is showing.
     */
    private int currentTab;
    private PersonalCenterFragment personalCenterFragment;
    private AttentionFragment attentionFragment;
    private HistoryFragment historyFragment;
    private View rootView;
    /**
     * 勋章
     */
    private View badgeView;
    private HorizontalListView badgeList;
    private BadgesData badgesData;
    /**
     * Badge image URLs shown by the strip; it is refilled in place by hasBadges or refreshBadges,
     * and this same list object is what the BadgeAdapter is built with.
     */
    List<String> badgeUrls = new ArrayList<String>();
    private BadgeAdapter badgeAdapter;
    private LoginErrorHandler errorHandler;
    private LoginStateListener loginListener;
    /**
     * 徽章是否加载完毕,加载中为0,1为加载完毕
     */
    public int badgeLoaded = 0;

    /**
     * 个人中心
     */
    public PersonalFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handles server replies that can't be parsed in fetchUserInfo, given the raw response
        // text.
        errorHandler = new LoginErrorHandler();
        // Reacts to login and logout reported by the application's manager; it is removed again in
        // onDestroy.
        loginListener = new LoginStateListener() {

            @Override
            public void onLoginStateChanged() {
                if (!AccountManager.loginFlag) {// 退出登录
                    // On logout the cached badge data is dropped and the flag reset, so the next
                    // refreshBadges takes the logged-out cache path and a later login fetches the
                    // user's badges again.
                    badgeLoaded = 0;
                    badgesData = null;
                    showLoggedOut();
                } else {
                    // On login only the balances are redrawn here; avatar, name and badges are
                    // refreshed on the next onResume.
                    updateWealthView();
                }

            }
        };
        ZalvoTiaApplication.getManager().addListener(loginListener);
        // Starts each new fragment instance with badges marked as not loaded, so the first
        // onResume of a logged-in user requests them.
        badgeLoaded = 0;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view re-creation, so views and child fragments are
        // bound only once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the kept root view from its old parent; without this, returning the same view
        // from the next onCreateView would fail because a view can't be added to a second parent.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters the listener so the application's manager stops calling back into this
        // fragment after it is destroyed.
        if (loginListener != null) {
            ZalvoTiaApplication.getManager().removeListener(loginListener);
        }
        super.onDestroy();
    }

    /**
     * Looks up every view, routes all clicks to onClick, creates the three child fragments and
     * attaches them to the pager through the child fragment manager, then selects the first tab.
     */
    private void bindViews(View rootView) {
        avatarView = (ImageView) rootView.findViewById(R.id.imageButton_personal_icon);
        userNameView = (TextView) rootView.findViewById(R.id.textView_personal_userName);
        badgeView = rootView.findViewById(R.id.ll_badge_view);
        badgeList = (HorizontalListView) rootView.findViewById(R.id.hlv_badge_list);
        avatarView.setOnClickListener(this);
        rootView.findViewById(R.id.ll_username_layout).setOnClickListener(this);
        rootView.findViewById(R.id.rl_account_wealth).setOnClickListener(this);
        rootView.findViewById(R.id.rl_task).setOnClickListener(this);
        rootView.findViewById(R.id.bt_settting).setOnClickListener(this);
        rootView.findViewById(R.id.bt_message).setOnClickListener(this);
        // The badge strip starts hidden and is shown only when updateBadgeView finds at least one
        // URL.
        badgeView.setVisibility(View.GONE);
        badgeView.setOnClickListener(this);
        badgeList.setOnClickListener(this);

        walletView = (TextView) rootView.findViewById(R.id.tv_account_nine_wealth);
        levelIcon = (ImageView) rootView.findViewById(R.id.icon_user_level);
        settingFlagView = rootView.findViewById(R.id.setting_flag);

        centerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_center);
        attentionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_attention);
        historyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_history);

        centerTab = (TextView) rootView.findViewById(R.id.tv_personal_center);
        attentionTab = (TextView) rootView.findViewById(R.id.tv_attention_date);
        historyTab = (TextView) rootView.findViewById(R.id.tv_personal_history);

        centerLine = rootView.findViewById(R.id.personal_center_line);
        attentionLine = rootView.findViewById(R.id.personal_attention_line);
        historyLine = rootView.findViewById(R.id.personal_history_line);

        centerLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        contentPager = (NoScrollViewPager) rootView.findViewById(R.id.personal_viewPager);
        personalCenterFragment = new PersonalCenterFragment();
        // Gives the personal-center page a reference back to this fragment.
        personalCenterFragment.setListener(this);
        attentionFragment = new AttentionFragment();
        historyFragment = new HistoryFragment();
        pageFragments[0] = personalCenterFragment;
        pageFragments[1] = attentionFragment;
        pageFragments[2] = historyFragment;

        contentPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        // Disables swiping so pages change only through the tab headers in onClick.
        contentPager.setNoScroll(true);
        // With three pages, a limit of 3 keeps all of them attached, so switching tabs does not
        // rebuild a page.
        contentPager.setOffscreenPageLimit(3);
        selectTab(TAB_PERSONAL_CENTER);
    }

    /**
     * Colours the chosen tab with the selected colour and the other two with the normal colour,
     * records it, sizes and shows its underline, then moves the pager; an index outside 0 to 2
     * leaves every tab normal and no underline changed.
     */
    public void selectTab(int index) {
        centerTab.setTextColor(index == 0 ? getResources().getColor(R.color.public_selece_textcolor)
                : getResources().getColor(R.color.live_tab_title_normal));
        attentionTab.setTextColor(index == 1 ? getResources().getColor(R.color.public_selece_textcolor)
                : getResources().getColor(R.color.live_tab_title_normal));
        historyTab.setTextColor(index == 2 ? getResources().getColor(R.color.public_selece_textcolor)
                : getResources().getColor(R.color.live_tab_title_normal));
        currentTab = index;
        updateTabIndicator(index);
        contentPager.setCurrentItem(index);
    }

    /**
     * Serves the pre-built fragments from pageFragments instead of creating new ones, with one
     * title per page.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private String[] titles = { "个人中心", "关注", "历史" };

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so titles and pageFragments must stay the same
            // length.
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments[position];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Clears every child of the container's parent group before the default detachment of
            // the page.
            ViewGroup viewGroup = (ViewGroup) container.getParent();
            if (viewGroup != null) {
                viewGroup.removeAllViews();
            }
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached user first so the screen fills at once, then asks the server for
        // fresh values, which redraw the balances when the reply arrives.
        refreshUserInfo();
        fetchUserInfo();
        updateOnekeyFlag();
        // Re-applies the stored tab so colours and underline match after the view comes back.
        selectTab(currentTab);
        // Posts a refresh event for the message center with the default code and no payload.
        EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);

    }

    /**
     * Shows the settings marker only for a logged-in user who registered with one-key registration
     * and has not yet changed that password; INVISIBLE keeps the marker's layout space when
     * hidden.
     */
    public void updateOnekeyFlag() {
        boolean onekeyReister = ZalvoTiaApplication.isUseOnekeyReister();
        boolean changePwd = ZalvoTiaApplication.isChangeOnekeyReisterPwd();
        if (ZalvoTiaApplication.mUserBase != null && onekeyReister && changePwd == false) {
            settingFlagView.setVisibility(View.VISIBLE);
        } else {
            settingFlagView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Badges are refreshed first in both states; then either the logged-out placeholders are shown
     * or the avatar, nickname and balances are drawn from the cached user.
     */
    private void refreshUserInfo() {
        refreshBadges();
        if (ZalvoTiaApplication.mUserBase == null) {
            showLoggedOut();
            return;
        }
        if (ZalvoTiaApplication.mUserBase != null) {
            // When the user has no avatar URL, the image already in the view is left unchanged.
            if (ZalvoTiaApplication.mUserBase.getAvatarUrl120() != null)

                ZalvoTiaApplication.displayImage(avatarView, ZalvoTiaApplication.mUserBase.getAvatarUrl120());

        }
        userNameView.setText(ZalvoTiaApplication.mUserBase.getNickname());
        updateWealthView();

    }

    /**
     * Logged out: cached URLs are shown if there are any, otherwise the strip is hidden and a
     * system-badge request is sent to fill the cache, which is read on a later call. Logged in: a
     * request goes out only while badgeLoaded is 0, so repeated resumes do not re-fetch.
     */
    private void refreshBadges() {
        if (ZalvoTiaApplication.mUserBase == null) {// 未登录模式
            boolean hasbadges = false;
            List<String> urls;
            urls = CommonUtils.getCachedBadgeUrls();

            if (urls != null && urls.size() > 0) {
                hasbadges = true;
                badgeUrls.clear();
                badgeUrls.addAll(urls);
            } else {
                fetchSysBadges();
            }
            // Called in both logged-out cases, so an empty cache hides the strip right away rather
            // than showing stale URLs.
            updateBadgeView(hasbadges);

        } else if (ZalvoTiaApplication.mUserBase != null && badgeLoaded == 0) {// 请求勋章信息未加载
            fetchMyBadges();
        }
    }

    /**
     * Formats the balance from getMoney and the one from getTokencoin into the personal_nine_gold
     * string and sets the wealth-level icon; it does nothing when no user is cached.
     */
    private void updateWealthView() {
        if (ZalvoTiaApplication.mUserBase == null) {
            return;
        }
        String wealth = "";
        long money = ZalvoTiaApplication.mUserBase.getMoney();
        long goldMoney = ZalvoTiaApplication.mUserBase.getTokencoin();
        // If both amounts are negative, the wallet text is set to an empty string; a single
        // negative amount falls to the plain-digit branch and is shown with its minus sign.
        if (money >= 0 || goldMoney >= 0) {
            String textMoney = "";
            String gold = "";
            // Example: 25000 is between the bounds, so formatTenThousand receives 2.5; 250000000
            // is above the upper bound, so formatHundredMillion receives 2.5; 9999 is shown as
            // "9999".
            if (money >= TEN_THOUSAND && money <= HUNDRED_MILLION) {
                textMoney = CommonUtils.formatTenThousand(money / 10000.0);
            } else if (money > HUNDRED_MILLION) {
                textMoney = CommonUtils.formatHundredMillion(money / 100000000.0);
            } else {
                textMoney = money + "";
            }

            // The second amount uses the same three ranges; for example 100000000 passes 10000.0
            // to formatTenThousand.
            if (goldMoney >= TEN_THOUSAND && goldMoney <= HUNDRED_MILLION) {
                gold = CommonUtils.formatTenThousand(goldMoney / 10000.0);

            } else if (goldMoney > HUNDRED_MILLION) {
                gold = CommonUtils.formatHundredMillion(goldMoney / 100000000.0);
            } else {
                gold = goldMoney + "";
            }
            wealth = getResources().getString(R.string.personal_nine_gold, textMoney, gold);

        }
        walletView.setText(wealth);
        levelIcon.setVisibility(View.VISIBLE);
        // The icon is chosen from the user's wealth level by CommonUtils.getWealthLevelIcon.
        levelIcon.setImageResource(CommonUtils.getWealthLevelIcon(ZalvoTiaApplication.mUserBase.getWealthlevel()));
    }

    /**
     * Resets the header to a default avatar, a login prompt and no level icon; the wallet
     * placeholder needs getResources only indirectly, but it is written only while the fragment is
     * attached.
     */
    public void showLoggedOut() {
        avatarView.setImageResource(R.drawable.icon_default_avatar);
        userNameView.setText("登录/注册");
        levelIcon.setVisibility(View.GONE);
        if (isAdded()) {
            walletView.setText("钱包空空");
        }
    }

    /**
     * Every entry except the tab headers and the message button ignores rapid repeated taps;
     * entries that need an account send a logged-out user to LoginActivity and stop.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.imageButton_personal_icon:
        case R.id.ll_username_layout:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (ZalvoTiaApplication.mUserBase == null) {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }

            }
            // Reached by logged-in users to open profile editing.
            openEditUserInfo();
            break;
        case R.id.rl_account_wealth:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (ZalvoTiaApplication.mUserBase == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            // Logged-in users go to the payment screen.
            startActivity(new Intent(getActivity(), ZhifuActivity.class));
            break;
        case R.id.rl_task:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (ZalvoTiaApplication.mUserBase == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }
            openNewerTask();
            break;
        case R.id.rl_personal_center:
            selectTab(0);
            break;
        case R.id.rl_attention:
            selectTab(1);
            break;
        case R.id.rl_history:
            selectTab(2);
            break;
        case R.id.bt_settting:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            startActivity(new Intent(getActivity(), SettingActivity.class));
            break;
        case R.id.bt_message:
            // Opens the messaging library's conversation list directly; there is no login or
            // double-tap check on this entry.
            RongIM.getInstance().startConversationList(getActivity());
            break;
        case R.id.ll_badge_view:
        case R.id.hlv_badge_list:
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            if (ZalvoTiaApplication.mUserBase == null) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                return;
            }

            // The badge page opens only after fetchMyBadges has stored data; until then the tap
            // does nothing. SubPageActivity gets the fragment class under "CLASSFRAMENT" and a
            // bundle with the user type and the serialized badge data.
            if (badgesData != null) {
                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", BadgesFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("userType", ZalvoTiaApplication.mUserBase.getIs_anchor());
                bundle.putSerializable("badgesData", badgesData);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sizes the chosen tab's underline to the measured width of its title text plus 8 dp converted
     * to pixels, shows that underline and hides the other two; for example a title measuring 120
     * px on a screen where 8 dp is 24 px gives a 144 px line.
     */
    @SuppressLint("NewApi")
    public void updateTabIndicator(int index) {
        FragmentActivity activity;
        switch (index) {
        case 0:
            ViewGroup.LayoutParams layoutParams = centerLine.getLayoutParams();
            int width = CommonUtils.getTextWidth(centerTab, centerTab.getText().toString());
            activity = getActivity();
            layoutParams.width = width + CommonUtils.dip2px(activity, 8.0F);
            centerLine.setVisibility(View.VISIBLE);
            attentionLine.setVisibility(View.INVISIBLE);
            historyLine.setVisibility(View.INVISIBLE);
            centerLine.setLayoutParams(layoutParams);
            break;
        case 1:
            layoutParams = attentionLine.getLayoutParams();
            width = CommonUtils.getTextWidth(attentionTab, attentionTab.getText().toString());
            activity = getActivity();
            layoutParams.width = width + CommonUtils.dip2px(activity, 8.0F);
            centerLine.setVisibility(View.INVISIBLE);
            attentionLine.setVisibility(View.VISIBLE);
            historyLine.setVisibility(View.INVISIBLE);
            attentionLine.setLayoutParams(layoutParams);
            break;
        case 2:
            layoutParams = historyLine.getLayoutParams();
            width = CommonUtils.getTextWidth(historyTab, historyTab.getText().toString());
            activity = getActivity();
            layoutParams.width = width + CommonUtils.dip2px(activity, 8.0F);
            centerLine.setVisibility(View.INVISIBLE);
            attentionLine.setVisibility(View.INVISIBLE);
            historyLine.setVisibility(View.VISIBLE);
            historyLine.setLayoutParams(layoutParams);
            break;
        default:
            break;
        }
    }

    /**
     * Requests the current user's data and copies it into the shared cached user field by field,
     * keeping the same object, then redraws the balances; nothing is sent when no user is cached.
     */
    public void fetchUserInfo() {
        if (ZalvoTiaApplication.mUserBase == null) {
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        client.setTimeout(1000);
        RequestParams requestParams = new RequestParams();
        String url = "https://api.liveshow.example/user/getuserinfo";
        // URL encoding is turned off on the shared client before the request, which affects later
        // requests through the same instance.
        client.setURLEncodingEnabled(false);
        client.get(url, requestParams, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    Gson gson = new Gson();
                    try {
                        UserInfoResult resultBase = gson.fromJson(responseString, UserInfoResult.class);
                        if (resultBase != null && resultBase.getData() != null) {
                            // When the server answers with code 4101 and a new token, only the
                            // token is stored; returning here skips both the field copy and the
                            // balance redraw below.
                            if (resultBase.getCode() == 4101) {// token无效
                                if (!TextUtils.isEmpty(resultBase.getData().getToken())) {
                                    ZalvoTiaApplication.mAccountManager.updateToken(resultBase.getData().getToken());
                                } else {
                                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "token服务器异常");
                                }
                                return;
                            }
                            UserBase userBase = resultBase.getData();
                            ZalvoTiaApplication.mUserBase.setMoney(userBase.getMoney());
                            ZalvoTiaApplication.mUserBase.setWealth(userBase.getWealth());
                            ZalvoTiaApplication.mUserBase.setTokencoin(userBase.getTokencoin());
                            ZalvoTiaApplication.mUserBase.setNextlevelvalues(userBase.getNextlevelvalues());
                            ZalvoTiaApplication.mUserBase.setNickname(userBase.getNickname());
                            // An empty avatar URL from the server does not overwrite the cached
                            // one.
                            if (!TextUtils.isEmpty(userBase.getHeadimage120())) {
                                ZalvoTiaApplication.mUserBase.setAvatarUrl120(userBase.getHeadimage120());
                            }
                            ZalvoTiaApplication.mUserBase.setStealthState(userBase.getStealthState());
                            ZalvoTiaApplication.mUserBase.setStealthDueTime(userBase.getStealthDueTime());

                            ZalvoTiaApplication.mUserBase.setWealthlevel(userBase.getWealthlevel());
                            ZalvoTiaApplication.mUserBase.setRid(userBase.getRid());
                            ZalvoTiaApplication.mUserBase.setIs_anchor(userBase.getIs_anchor());
                            ZalvoTiaApplication.mUserBase.setVipId(userBase.getVipId());
                            ZalvoTiaApplication.mUserBase.setPhone(userBase.getPhone());
                            ZalvoTiaApplication.mUserBase.setIsCharge(userBase.getIsCharge());
                            ZalvoTiaApplication.mUserBase.setIsCert(userBase.getIsCert());
                            // Lets the personal-center page show the stealth state and due time
                            // just copied in.
                            personalCenterFragment.refreshStealthState();
                        }

                    } catch (Exception e) {
                        // Any exception from parsing or copying, including a JSON syntax error,
                        // sends the raw response to the login error handler.
                        if (errorHandler != null) {
                            errorHandler.handleErrorJson(getActivity(), responseString);
                        }
                    }
                }
                // The reply can arrive after the fragment is detached, when getResources in
                // updateWealthView would fail, so the redraw runs only while attached.
                if (isAdded()) {
                    updateWealthView();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a failed request the balances are still redrawn from whatever is cached.
                if (isAdded()) {
                    updateWealthView();
                }
            }
        });
    }

    public void openEditUserInfo() {
        startActivity(new Intent(getActivity(), EditUserInfoActivity.class));
    }

    public void openNewerTask() {
        startActivity(new Intent(getActivity(), NewerTaskActivity.class));
    }

    /**
     * Opens the login screen only while the fragment has a host activity.
     */
    public void openLogin() {
        if (getActivity() != null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 获取我的徽章的数据。
     */
    private void fetchMyBadges() {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        client.get("https://api.liveshow.example/ucenter/my/myBadge", params, new BaseJsonHttpResponseHandler<BadgesResult>() {

            @Override
            protected BadgesResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.create();
                BadgesResult data = null;
                // A syntax error is printed and null is returned, which onSuccess then treats as a
                // failed request and shows a toast.
                try {
                    data = gson.fromJson(rawJsonData, BadgesResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, BadgesResult response) {
                LogUtil2.d("onSuccess = " + arg2);
                // Only code 200 with data counts as success.
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    badgesData = response.getData();
                    Message msg = badgeHandler.obtainMessage();
                    msg.what = 0;
                    badgeHandler.sendMessage(msg);
                    badgeLoaded = 1;

                } else {
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据请求失败，请刷新页面。");
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BadgesResult response) {
            }
        });
    }

    /**
     * Rebuilds the badge strip through the message queue of the thread that created the fragment;
     * what 0 is the only message handled.
     */
    private Handler badgeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                updateBadgeView(hasBadges());
                break;
            default:
                break;
            }
        };
    };

    /**
     * Rebuilds badgeUrls from badgesData: activity badges first, then the anchor list if the
     * user's is_anchor is 1, else the user list, each of those with the same suffix appended.
     * Returns true when at least one URL results; for example 2 activity badges and 3 user badges
     * give 5 URLs and true.
     */
    private boolean hasBadges() {
        if (badgesData == null) {
            return false;
        }
        // The list is cleared in place rather than replaced, because the adapter was built on this
        // same list object.
        badgeUrls.clear();
        List<Badge> actBageList = badgesData.getActBageList();
        if (actBageList != null && actBageList.size() > 0) {
            for (int i = 0; i < actBageList.size(); i++) {
                badgeUrls.add(actBageList.get(i).getUrl());
            }
        }
        List<TaskBadge> bageList = null;
        if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {// 主播
            bageList = badgesData.getAnchorBadgeList();
        } else {// 用户类型
            bageList = badgesData.getUserBadgeList();
        }
        if (bageList != null && bageList.size() > 0) {
            for (int i = 0; i < bageList.size(); i++) {
                badgeUrls.add(bageList.get(i).getUrl() + "?9696");
            }
        }
        if (badgeUrls.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Shows the strip and creates the adapter on first use, or notifies the existing one of the
     * refilled list; with no badges the strip is hidden and the adapter left as is.
     */
    private void updateBadgeView(boolean isHasBadge) {
        if (isHasBadge) {
            badgeView.setVisibility(View.VISIBLE);
            if (badgeAdapter == null) {
                badgeAdapter = new BadgeAdapter(getActivity(), badgeUrls);
                badgeList.setAdapter(badgeAdapter);
            } else {
                badgeAdapter.notifyDataSetChanged();
            }

        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-out path: requests the system badges and only writes their URLs to the cache; the
     * strip reads that cache on the next refreshBadges.
     */
    private void fetchSysBadges() {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        client.get("https://api.liveshow.example/ucenter/my/sysBadge", params, new BaseJsonHttpResponseHandler<BadgesResult>() {

            @Override
            protected BadgesResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

                GsonBuilder gb = new GsonBuilder();
                Gson gson = gb.create();
                BadgesResult data = null;
                try {
                    data = gson.fromJson(rawJsonData, BadgesResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return data;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, BadgesResult response) {
                // Failures and unusable replies leave the cache unchanged, so refreshBadges will
                // request again next time it finds the cache empty.
                if (response != null && response.getCode() == 200 && response.getData() != null) {
                    saveBadgeUrls(response.getData());
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, BadgesResult response) {

            }
        });
    }

    /**
     * Builds the cached list the same way as hasBadges, but always from the user badge list, since
     * this path runs with no logged-in user; activity badge URLs come first, then user badge URLs
     * with the suffix.
     */
    private void saveBadgeUrls(BadgesData badgesData2) {
        List<String> urls = new ArrayList<String>();
        List<Badge> actBageList = badgesData2.getActBageList();
        if (actBageList != null && actBageList.size() > 0) {
            for (int i = 0; i < actBageList.size(); i++) {
                urls.add(actBageList.get(i).getUrl());
            }
        }
        List<TaskBadge> bageList = badgesData2.getUserBadgeList();// 用户类型
        if (bageList != null && bageList.size() > 0) {
            for (int i = 0; i < bageList.size(); i++) {
                urls.add(bageList.get(i).getUrl() + "?9696");
            }
        }
        CommonUtils.saveCachedBadgeUrls(urls);
    }

    /**
     * Adds the badge-refresh action to the filter prepared by the base class.
     */
    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("action_refersh_badge");
    }

    @Override
    public void onReceive(String context, int flag, Bundle bundle) {
        super.onReceive(context, flag, bundle);
        // The action is compared by exact string, so it must match the one added in
        // setBroadcastFilter; clearing badgeLoaded makes refreshBadges request the badges again
        // for a logged-in user.
        if (context.equals("action_refersh_badge")) {
            badgeLoaded = 0;
            refreshBadges();
        }
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }
}
