/*
 * Hosts a live room's chat as a two-page ViewPager: page 0 holds the public message list and page
 * 1 the private one, each inflated from the same live_chat_list layout with its own bottom tools,
 * wave view, count label, title and tab icon. A LiveRoomHost supplied through setLiveController
 * drives it: page changes report the room mode and reset the input hint, touches on a list area
 * hide the keyboard, and clicks on the wave layouts or tab icons call back into the host. Incoming
 * ChatMessage objects go through addChatMessage, which routes each one to one list by message id
 * and caps each list at 100 entries. setTabType and setLiveController must run before the view is
 * created, because initViews reads both once.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ChatAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveInputManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.view.waveview.WaveView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so one onClick serves the four views wired in initViews: both wave
 * layouts and both tab icons.
 */
public class LiveChatFragment2 extends Fragment implements View.OnClickListener {

    // 聊天列表

    public ViewPager viewPager;

    /**
     * Root of page 0. Both page roots come from the same layout, so their children share ids and
     * are told apart only by which root they were looked up in.
     */
    private RelativeLayout privateChatLayout;
    private RelativeLayout publicChatLayout;
    private ListView privateListView;
    private ListView publicListView;

    /*************************************************************************************************************************底部输入框*/
    private LiveInputManager inputManager;
    /**
     * Host that receives page-mode changes, user updates and click callbacks. The touch handlers
     * and onClick use it without a null check, so it must be set before the view is created or
     * touched.
     */
    private LiveRoomHost liveController;

    /**
     * Per-page bottom tool bars. setToolBottomVisible hides them with INVISIBLE, which keeps their
     * space in the layout.
     */
    private FrameLayout firstToolBottom;
    private FrameLayout secondToolBottom;

    /*************************************************************************************************************************辅助类*/
    private TextFormatter helper;
    /**
     * Built in initChatAdapters over the two lists below; addChatMessage rebuilds either one if it
     * is null.
     */
    private ChatAdapter publicChatAdapter, privateChatAdapter;
    // 数据集合
    private List<ChatMessage> publicMessages = new ArrayList<>();
    /**
     * Private list data, capped the same way as the public list.
     */
    private List<ChatMessage> privateMessages = new ArrayList<>();
    /**
     * Page roots in ViewPager order, index 0 public and index 1 private. The PagerAdapter adds and
     * removes these same instances.
     */
    private List<RelativeLayout> pageViews = new ArrayList<>();
    /**
     * Clickable wave layouts. The fl_hear branch of onClick hands both to sendGift.
     */
    private FrameLayout publicHearLayout, privateHearLayout;
    private WaveView publicWaveView, privateWaveView;
    /**
     * Count labels. updateHearProgress writes hearNum into both as text.
     */
    private TextView publicHearCum, privateHearCum;
    // 存储聚聊的个数
    private int hearNum;

    /**
     * Page headers shown in place of the wave layout when tabType is 1 or 2, or after updateTabs.
     */
    private TextView publicTitle,privateTitle;
    private ImageView publicTabIcon,privateTabIcon;
    /**
     * Set by updateTabs. While true, a tab-icon click stops the PK and skips the tabType action.
     */
    private boolean pkMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Kept so getInputManager and setInputVisible can reach the inflated layout. getContentView
     * falls back to getView() while it is null.
     */
    private View rootView;

    private static final String TAG = "LiveChatFragment";

    // 当前的页数
    public int currentPage;

    /**
     * Builds both pages as soon as the layout is inflated. initViews relies on getActivity(),
     * tabType and liveController at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.ns_chat_layout, container, false);
        initViews(rootView);
        return rootView;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 设置直播间控制器
     */
    public void setLiveController(LiveRoomHost liveController) {
        // Only stores the host. The LiveInputManager built in initViews keeps the reference passed
        // at that time, so a later call does not reach an existing manager.
        this.liveController = liveController;
    }

    // 主控件初始化
    private void initViews(View view) {
        // pageViews is a field that outlives the view. Clearing it lets a recreated view start
        // with exactly two pages instead of four.
        pageViews.clear();
        viewPager = (ViewPager) view.findViewById(R.id.chat_viewpager);
        /************************************************************************************************初始化底部输入框*/
        inputManager = new LiveInputManager(getActivity(), view, liveController);
        // Inflated with a null parent, so the ViewPager applies its own layout params when the
        // page is added.
        publicChatLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.live_chat_list, null);
        publicWaveView=(WaveView) publicChatLayout.findViewById(R.id.wave_view);
        publicHearLayout=(FrameLayout) publicChatLayout.findViewById(R.id.fl_hear);
        firstToolBottom = (FrameLayout) publicChatLayout.findViewById(R.id.fl_tool_bottom);
        publicHearCum = (TextView) publicChatLayout.findViewById(R.id.tv_hear_cum);
        publicTitle = (TextView) publicChatLayout.findViewById(R.id.tv_yazhu_title);
        publicTabIcon=(ImageView) publicChatLayout.findViewById(R.id.iv_tab_type);

        publicListView = (ListView) publicChatLayout.findViewById(R.id.live_chat_list);
        privateChatLayout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.live_chat_list, null);
        privateWaveView=(WaveView) privateChatLayout.findViewById(R.id.wave_view);
        privateHearLayout=(FrameLayout) privateChatLayout.findViewById(R.id.fl_hear);
        secondToolBottom = (FrameLayout) privateChatLayout.findViewById(R.id.fl_tool_bottom);
        privateHearCum = (TextView) privateChatLayout.findViewById(R.id.tv_hear_cum);
        privateTitle = (TextView) privateChatLayout.findViewById(R.id.tv_yazhu_title);
        privateTabIcon=(ImageView) privateChatLayout.findViewById(R.id.iv_tab_type);
        privateListView = (ListView) privateChatLayout.findViewById(R.id.live_chat_list);
        // tabType picks the header. 0 shows the wave layout and its count; 1 shows the title with
        // the iv_tab_mic icon; 2 shows the title with the iv_tab_yazhu icon; 3 hides all four
        // views. Any other value leaves the XML defaults.
        if(tabType == 0){
            publicHearLayout.setVisibility(View.VISIBLE);
            publicHearCum.setVisibility(View.VISIBLE);
            publicTabIcon.setVisibility(View.GONE);
            publicTitle.setVisibility(View.GONE);

            privateHearLayout.setVisibility(View.VISIBLE);
            privateHearCum.setVisibility(View.VISIBLE);
            privateTabIcon.setVisibility(View.GONE);
            privateTitle.setVisibility(View.GONE);
        }else if(tabType == 1){
            publicHearLayout.setVisibility(View.GONE);
            publicHearCum.setVisibility(View.GONE);
            publicTabIcon.setVisibility(View.VISIBLE);
            publicTitle.setVisibility(View.VISIBLE);

            privateHearLayout.setVisibility(View.GONE);
            privateHearCum.setVisibility(View.GONE);
            privateTabIcon.setVisibility(View.VISIBLE);
            privateTitle.setVisibility(View.VISIBLE);
            publicTitle.setText("多麦");
            privateTitle.setText("多麦");
            publicTabIcon.setImageResource(R.drawable.iv_tab_mic);
            privateTabIcon.setImageResource(R.drawable.iv_tab_mic);
        }else if(tabType == 2){
            publicHearLayout.setVisibility(View.GONE);
            publicHearCum.setVisibility(View.GONE);
            publicTabIcon.setVisibility(View.VISIBLE);
            publicTitle.setVisibility(View.VISIBLE);

            privateHearLayout.setVisibility(View.GONE);
            privateHearCum.setVisibility(View.GONE);
            privateTabIcon.setVisibility(View.VISIBLE);
            privateTitle.setVisibility(View.VISIBLE);
            publicTitle.setText("押注");
            privateTitle.setText("押注");
            publicTabIcon.setImageResource(R.drawable.iv_tab_yazhu);
            privateTabIcon.setImageResource(R.drawable.iv_tab_yazhu);
        }else if(tabType ==3){
            publicHearLayout.setVisibility(View.GONE);
            publicHearCum.setVisibility(View.GONE);
            publicTabIcon.setVisibility(View.GONE);
            publicTitle.setVisibility(View.GONE);

            privateHearLayout.setVisibility(View.GONE);
            privateHearCum.setVisibility(View.GONE);
            privateTabIcon.setVisibility(View.GONE);
            privateTitle.setVisibility(View.GONE);
            publicTitle.setText("押注");
            privateTitle.setText("押注");
            publicTabIcon.setImageResource(R.drawable.iv_tab_yazhu);
            privateTabIcon.setImageResource(R.drawable.iv_tab_yazhu);
        }

        // Both pages share one listener. onClick switches on the view id, and the two pages share
        // ids, so a click on either page runs the same branch.
        publicHearLayout.setOnClickListener(this);
        privateHearLayout.setOnClickListener(this);
        publicTabIcon.setOnClickListener(this);
        privateTabIcon.setOnClickListener(this);
        pageViews.add(publicChatLayout);
        pageViews.add(privateChatLayout);
        // Serves the fixed pageViews instances instead of building new views. isViewFromObject can
        // compare by identity because instantiateItem returns the view itself as the key.
        viewPager.setAdapter(new PagerAdapter() {
                                 @Override
                                 public int getCount() {
                                     return pageViews.size();
                                 }

                                 @Override
                                 public boolean isViewFromObject(View view, Object object) {
                                     return view == object;
                                 }

                                 @Override
                                 public void destroyItem(ViewGroup container, int position, Object object) {
                                     // Detaches the view but keeps it in pageViews, so
                                     // instantiateItem can add the same instance back later.
                                     container.removeView(pageViews.get(position));
                                 }

                                 @Override
                                 public Object instantiateItem(ViewGroup container, int position) {
                                     container.addView(pageViews.get(position));
                                     return pageViews.get(position);
                                 }
                             }
        );
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // currentPage and the room mode change only when a host is set.
                if (liveController != null) {
                    currentPage = arg0;
                    LogUtil.info("chat_viewpager", "currentIndex" + currentPage);
                    // The page index is passed on as the room mode: 0 for public, 1 for private.
                    liveController.setRoomMode(currentPage);
                    // On the public page the input hint names the anchor. On the private page the
                    // target user is updated first and the hint then names the owner user.
                    if (currentPage == 0) {
                        if (getInputManager() == null) {
                            return;
                        }
                        if (liveController.getAnchorUser() == null) {
                            return;
                        }
                        getInputManager().updateHint( liveController.getAnchorUser());
                        return;
                    }
                    if (liveController.getAnchorUser() == null) {
                        return;
                    }
                    // A uid of 0 is treated as an anchor not yet filled in. In that case a
                    // UserBase is built from the room info's artist uid and nickname.
                    if (liveController.getAnchorUser().getUid() == 0L) {
                        liveController.updateUser( new UserBase(Long.valueOf(liveController.getRoomInfo().getArtistuid()), liveController.getRoomInfo().getNickname()));
                    } else {
                        liveController.updateUser( liveController.getAnchorUser());
                    }
                    if (getInputManager() == null) {
                        return;
                    }
                    getInputManager().updateHint(liveController.getOwnerUser());
                }
            }
        });


        // Consumes the touch only when the user is logged in. It stops the room's outer ViewPager
        // from intercepting, hides the keyboard and, while the face panel is shown, reloads the
        // room. When logged out it returns false and lets the outer pager intercept, so swipes
        // pass through.
        publicChatLayout.findViewById(R.id.click).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (liveController.isLoggedIn()) {
                    liveController.getViewPager().requestDisallowInterceptTouchEvent(true);
                    // 软键盘隐藏
                    CommonUtils.hideSoftInput(getActivity());
                    // 点击空白处输入框状态复原
                    if (isInputActive()) {
                        liveController.reloadRoom();
                    }
                    return true;
                } else {
                    liveController.getViewPager().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        });
        // Same handling for the private page. Both listeners have to be changed together to keep
        // the pages consistent.
        privateChatLayout.findViewById(R.id.click).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (liveController.isLoggedIn()) {
                    liveController.getViewPager().requestDisallowInterceptTouchEvent(true);
                    // 软键盘隐藏
                    CommonUtils.hideSoftInput(getActivity());
                    // 点击空白处输入框状态复原
                    if (isInputActive()) {
                        liveController.reloadRoom();
                    }
                    return true;
                } else {
                    liveController.getViewPager().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            }
        });

        // 获取聊天文本格式化工具
        helper = TextFormatter.getInstance();
    }

    /**
     * The null checks let this run before onCreateView, where it does nothing. Both pages' tool
     * bars always change together.
     */
    public void setToolBottomVisible(boolean visible) {
        if (null != firstToolBottom) {
            firstToolBottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (null != secondToolBottom) {
            secondToolBottom.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * type 1 enters PK mode with the iv_tab_pk icon; any other value leaves PK mode with the
     * iv_tab_mic icon. Both paths hide the wave layout and show the title and icon, whatever
     * tabType is. The views are used without null checks, so call this after onCreateView.
     */
    public void updateTabs(int type) {
        if (type == 1) {
            pkMode = true;
            publicHearLayout.setVisibility(View.GONE);
            publicHearCum.setVisibility(View.GONE);
            publicTabIcon.setVisibility(View.VISIBLE);
            publicTitle.setVisibility(View.VISIBLE);

            privateHearLayout.setVisibility(View.GONE);
            privateHearCum.setVisibility(View.GONE);
            privateTabIcon.setVisibility(View.VISIBLE);
            privateTitle.setVisibility(View.VISIBLE);
            publicTitle.setText("榜单");
            privateTitle.setText("榜单");
            publicTabIcon.setImageResource(R.drawable.iv_tab_pk);
            privateTabIcon.setImageResource(R.drawable.iv_tab_pk);
        } else {
            pkMode = false;
            publicHearLayout.setVisibility(View.GONE);
            publicHearCum.setVisibility(View.GONE);
            publicTabIcon.setVisibility(View.VISIBLE);
            publicTitle.setVisibility(View.VISIBLE);

            privateHearLayout.setVisibility(View.GONE);
            privateHearCum.setVisibility(View.GONE);
            privateTabIcon.setVisibility(View.VISIBLE);
            privateTitle.setVisibility(View.VISIBLE);
            publicTitle.setText("多麦");
            privateTitle.setText("多麦");
            publicTabIcon.setImageResource(R.drawable.iv_tab_mic);
            privateTabIcon.setImageResource(R.drawable.iv_tab_mic);
        }
    }

    /**
     * Stores hearNum for the next fl_hear click, which passes it to sendGift. For example, (40, 3)
     * sets both wave views to 40 and both labels to "3". Each label is written inside its wave
     * view's null check because both come from the same page.
     */
    public void updateHearProgress(int hearProgress, int hearNum) {
        this.hearNum = hearNum;
        if (publicWaveView != null) {
            publicWaveView.setProgress(hearProgress);
            publicHearCum.setText(hearNum + "");
        }
        if (privateWaveView != null) {
            privateWaveView.setProgress(hearProgress);
            privateHearCum.setText(hearNum + "");
        }
    }

    /**
     * Resets each list to one welcome line and builds fresh adapters. Without an anchor, public
     * gets default3 with id -1 and private gets default2 with id -3. With an anchor, both get
     * default1, with id -4 for public and -2 for private. These ids fall in addChatMessage's
     * public and private groups. Call after onCreateView, where helper and the list views are set.
     */
    public void initChatAdapters(UserBase anchor) {


        // Returns without changes while detached, since the welcome strings come from the
        // activity.
        if (this.getActivity() == null) return;
        ChatMessage firstWelcome = new ChatMessage();
        ChatMessage secondWelcome = new ChatMessage();
        if (publicMessages != null)
            publicMessages.clear();
        if (privateMessages != null)
            privateMessages.clear();
        if (anchor == null) {
            String welcomeText = getActivity().getString(R.string.live_chat_item_text_default3);
            firstWelcome.setMsgId(-1);
            firstWelcome.setContent(welcomeText);
            publicMessages.add(firstWelcome);
        } else {
            String welcomeText = getActivity().getString(R.string.live_chat_item_text_default1);
            firstWelcome.setContent(welcomeText);
            firstWelcome.setMsgId(-4);
            publicMessages.add(firstWelcome);
        }
        if (anchor == null) {
            String welcomeText = getActivity().getString(R.string.live_chat_item_text_default2);
            secondWelcome.setMsgId(-3);
            secondWelcome.setContent(welcomeText);
            privateMessages.add(secondWelcome);
        } else {
            String welcomeText = getActivity().getString(R.string.live_chat_item_text_default1);
            secondWelcome.setContent(welcomeText);
            secondWelcome.setMsgId(-2);
            privateMessages.add(secondWelcome);
        }

        publicChatAdapter = new ChatAdapter(getActivity(), publicMessages, helper, getView(), liveController, false);
        privateChatAdapter = new ChatAdapter(getActivity(), privateMessages, helper, getView(), liveController, true);
        publicListView.setAdapter(publicChatAdapter);
        privateListView.setAdapter(privateChatAdapter);
    }


    /**
     * Synchronized on the fragment instance, so concurrent callers add messages one at a time.
     */
    public synchronized void addChatMessage(ChatMessage msg) {

        // If either list is null, both lists and adapters are rebuilt and the incoming message is
        // dropped.
        if (null == publicMessages || null == privateMessages) {
            LogUtil2.d("ChatFragment", "publicChatMsg 被销毁");
            publicMessages = new ArrayList<>();
            privateMessages = new ArrayList<>();
            publicChatAdapter = new ChatAdapter(getActivity(), publicMessages, helper, getView(), liveController, false);
            privateChatAdapter = new ChatAdapter(getActivity(), privateMessages, helper, getView(), liveController, true);
            if (null != publicListView && null != privateListView) {
                publicListView.setAdapter(publicChatAdapter);
                privateListView.setAdapter(privateChatAdapter);
            }
            return;
        }

        // Before onCreateView, or if the list views are gone, a toast is shown and the message is
        // dropped.
        if (null == publicListView || null == privateListView) {
            LogUtil2.d("ChatFragment", "publicListView 被销毁");
            ToastUtils.showToast(getContext(),"你的手机内存空间不足，为了不影响你的娱乐体验，请关闭软件后重新启动");
            return;
        }

        // Routes by message id. Ids in the first group go to the public list, ids in the second
        // group go to the private list, and every other id is dropped.
        switch (msg.getMsgId()) {
            // 1001 has no break. Unless the stealth-card value is 1, it falls through into the
            // public group and gets the same filters.
            case 1001:
                // 使用隐身卡时不显示该消息
                if (msg.getStealthCard() == 1) {
                    return;
                }
            case -7:
            case -5:
            case -4:
            case -1:
            case 3:
            case 8:
            case 9:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 23:
            case 26:
            case 34:
            case 90:
            case 1100: {
                // 过滤指定礼物的消息
                if (msg.getMsgId() == 8 &&
                        (msg.getGid() == 2000084 || msg.getGid() == 2000085 || msg.getGid() == 2000086 || msg.getGid() == 2000240))
                    return;

                // A non-empty type must parse to 1 through 6, otherwise the message is dropped;
                // for example, "7" returns here. Integer.valueOf throws NumberFormatException on
                // text that is not a number.
                if (!TextUtils.isEmpty(msg.getType())) {
                    switch (Integer.valueOf(msg.getType())) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            break;
                        default:
                            return;
                    }
                }
                // The list is emptied at 100 entries, then the new message is added, so the list
                // never holds more than 100.
                if (null != publicMessages && publicMessages.size() >= 100) {
                    publicMessages.clear();
                }
                publicMessages.add(msg);
                // A rebuilt adapter wraps the same publicMessages instance, so
                // notifyDataSetChanged sees the message just added.
                if (null == publicChatAdapter) {
                    LogUtil2.d("ChatFragment", "publicChatAdapter 被销毁");
                    publicChatAdapter = new ChatAdapter(getActivity(), publicMessages, helper, getView(), liveController, false);
                    publicListView.setAdapter(publicChatAdapter);
                }
                publicChatAdapter.notifyDataSetChanged();
                // size() - 1 is the index of the message just added.
                CommonUtils.scrollToPosition("ChatFragment",publicListView, publicMessages.size() - 1);
                return;
            }
            // Private group. Ids -2 and -3 are the private welcome lines from initChatAdapters.
            // The same 100-entry cap applies, but without the gift or type filters.
            case -6:
            case -3:
            case -2:
            case 4:
            case 35: {
                if (null != privateMessages && privateMessages.size() >= 100) {
                    privateMessages.clear();
                }
                privateMessages.add(msg);
                if (null == privateChatAdapter) {
                    LogUtil2.d("ChatFragment", "privateChatAdapter 被销毁");
                    privateChatAdapter = new ChatAdapter(getActivity(), privateMessages, helper, getView(), liveController, true);
                    privateListView.setAdapter(privateChatAdapter);
                }
                privateChatAdapter.notifyDataSetChanged();
                CommonUtils.scrollToPosition("ChatFragment",privateListView, privateMessages.size() - 1);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Reads inputManager directly, so call this only after onCreateView has built it.
     */
    public boolean isInputVisible() {
      return inputManager.isFaceBoardShown();
    }

    /**
     * Lazily rebuilds the manager from rootView and the current liveController when it is null.
     * Before onCreateView, rootView is null as well.
     */
    public LiveInputManager getInputManager() {
        if (inputManager!=null) {
            return inputManager;
        } else {
            LogUtil2.d("LiveChatFragment", "inputManager  被回收 ");
            inputManager = new LiveInputManager(getActivity(), rootView, liveController);
            return inputManager;
        }
    }

    /**
     * Returns false when no manager exists, without creating one. The touch handlers use this to
     * decide whether to reload the room.
     */
    public boolean isInputActive() {
        return inputManager != null ? inputManager.isFacePanelShown() : false;
    }

    /**
     * 返回聊天ViewPager
     */
    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 是否处于ViewPager第二页
     */
    public boolean isOnSecondPage() {
        // Any index other than 0 counts. With two pages, that means page 1.
        return currentPage != 0;
    }

    /**
     * 聊天列表滚动到底部
     */
    public void scrollChatsToBottom() {
        // post runs setSelection later on the UI queue, so the list size is read when the runnable
        // runs, after the current layout pass.
        if (publicListView != null && publicListView.getAdapter() != null&& publicMessages!=null) {
        	publicListView.post(new Runnable() {
                @Override
                public void run() {
                	publicListView.setSelection(publicMessages.size() - 1);
                }
            });
        }
        if (privateListView != null && privateListView.getAdapter() != null && privateMessages!=null) {
        	privateListView.post(new Runnable() {
                @Override
                public void run() {
                	privateListView.setSelection(privateMessages.size() - 1);
                }
            });
        }
    }

    /**
     * Read in initViews and onClick. Values: 0 wave, 1 mic, 2 yazhu, 3 none. Set it before
     * onCreateView, or the header will not match.
     */
    private int tabType;

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /** the chat's own view (its background follows the room's keyboard layout) */
    public View getContentView() {
        // rootView is the view onCreateView returned, so both sources normally name the same view.
        return rootView != null ? rootView : getView();
    }

    /**
     * The keyboard came up over a chat tab: the page the user is on stays, the bottom tools make
     * room and the lists show their newest lines.
     */
    public void keepChatPage() {
        // Re-selects the stored page without animation, so the pager stays on the page the user
        // had.
        if (viewPager != null) {
            viewPager.setCurrentItem(currentPage, false);
        }
        setToolBottomVisible(false);
        scrollChatsToBottom();
    }

    /** the keyboard went away: the bottom tools come back and the lists show their newest lines */
    public void restoreChat() {
        setToolBottomVisible(true);
        scrollChatsToBottom();
    }

    /** shows or hides the chat's input bar (the room's own input takes over while hidden) */
    public void setInputVisible(boolean visible) {
        // Before onCreateView there is nothing to change.
        if (rootView == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The four input-bar controls are toggled together. GONE frees their space, and ids
        // missing from the layout are skipped.
        int[] ids = {R.id.live_face_icon, R.id.live_chat_input, R.id.live_chat_send, R.id.live_chat_gift};
        for (int id : ids) {
            View v = rootView.findViewById(id);
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
        // The delete key is only hidden here, never shown, so showing the bar leaves it as it was.
        if (!visible) {
            View del = rootView.findViewById(R.id.live_face_del);
            if (del != null) {
                del.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Both pages share these ids, so the same branch runs whichever page was clicked.
        int id = view.getId();
        switch (id) {
            // Logged-out users get a login dialog. Otherwise both wave layouts, the stored hearNum
            // and the room id go to sendGift. The stats event is recorded even when
            // getMessageList() is null.
            case R.id.fl_hear:
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    // The cast needs the fragment to be attached to an Activity.
                    CommonUtils.showLoginDialog((Activity) getContext(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_gift));
                    return;
                }
                if (liveController.getMessageList() != null)
                    liveController.getMessageList().sendGift(publicHearLayout, privateHearLayout, hearNum, liveController.getRoomId());
                StatsTracker.recordEventAndSend("90001");
                break;
            // After the login check, PK mode stops the PK and returns. Otherwise tabType 1 loads
            // private messages, 2 plays the entry animation, and other values do nothing. The
            // casts need the host to be a DeluxeRoomLiveFragment and throw ClassCastException
            // otherwise.
            case R.id.iv_tab_type:
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    CommonUtils.showLoginDialog((Activity) getContext(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
                    return;
                }
                if(pkMode){
                    ((DeluxeRoomLiveFragment)liveController).stopPk();
                    return;
                }
                if(tabType == 1){
                    ((DeluxeRoomLiveFragment)liveController).loadPrivateMessages();
                }else if(tabType == 2){
                    liveController.playEntryAnimation();

                }
                break;
        }
    }
}
