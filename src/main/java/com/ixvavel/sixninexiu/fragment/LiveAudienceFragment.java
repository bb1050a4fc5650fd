/*
 * Shows a live room's viewer panel as a three-page ViewPager. The pages are an audience list, a
 * manager list, and a third list that holds either guards or, in a deluxe room, the room's
 * anchors. The host must call setRoomSource before the view is created: onCreateView uses its room
 * id to request anchor info, and initViews uses its mode to order the pages and pick the tab
 * strip. Selecting a page starts the network loads, whose callbacks rebuild adapters over the
 * shared lists audienceUsers, managerUsers, guards and deluxeAnchors. After that, the host
 * forwards chat events to the onUser* and onManager* handlers to keep those adapters current. Tab
 * clicks and swipes both end in updateTabs, because onClick only moves the pager and the page
 * listener restyles the tabs.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.adapter.AudienceAdapter;
import com.ixvavel.sixninexiu.adapter.DeluxeAnchorAdapter;
import com.ixvavel.sixninexiu.adapter.GuardListAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.bean.DynamicAnchorInfo;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.GuardResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.UserComparator;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the single click listener for the tab buttons, the eight guard slots and
 * the add-guard button, and onClick tells them apart by view id.
 */
@SuppressLint("SimpleDateFormat")
public class LiveAudienceFragment extends Fragment implements View.OnClickListener {

    private ViewPager pager;
    private RelativeLayout audiencePage, guardPage, managePage;
    /**
     * Pages in pager order. The order depends on roomMode (see initViews), so an index used in
     * onPageSelected, onClick or selectNobleTab names a different page in each mode.
     */
    private ArrayList<RelativeLayout> pages;
    private AudienceAdapter audienceAdapter;
    private ListView audienceList;
    /**
     * Assigned only through setRoomSource. In deluxe mode (roomMode != 0) the code casts it to
     * DeluxeRoomLiveFragment, so a deluxe host must be of that type.
     */
    private LiveRoomHost roomProvider;
    /**
     * Expected viewer total. loadAudienceList appends reserve users to cover any gap between this
     * number and the count of parsed users.
     */
    private int audienceCount;
    private TextView nobleButton, manageButton, deluxeRoomButton1, deluxeRoomButton2, deluxeRoomButton3;
    private TextView audienceButton;
    private View audienceLoading, guardLoading, manageLoading;
    private LinearLayout emptyView, guardEmptyView, audienceEmptyView;
    private TextView addGuardButton;

    private ListView guardList;
    private GuardListAdapter guardAdapter;
    /**
     * Guards from the last successful guard request. The header slots and guardAdapter are built
     * from this list, and onUserLeft checks membership in it.
     */
    private List<GuardEntity> guards = new ArrayList<GuardEntity>();

    /**
     * Eight fixed slots in the guard list header, each with a layout, avatar, type icon and name,
     * filled in list order. The header is only inflated when roomMode is 0, so in deluxe mode
     * these fields and the personal* views stay null.
     */
    private LinearLayout guardLayout1,
            guardLayout2,
            guardLayout3,
            guardLayout4,
            guardLayout5,
            guardLayout6,
            guardLayout7,
            guardLayout8;
    private CircularImageView guardHead1,
            guardHead2,
            guardHead3,
            guardHead4,
            guardHead5,
            guardHead6,
            guardHead7,
            guardHead8,
            personalHead;
    private ImageView guardTypeIcon1,
            guardTypeIcon2,
            guardTypeIcon3,
            guardTypeIcon4,
            guardTypeIcon5,
            guardTypeIcon6,
            guardTypeIcon7,
            guardTypeIcon8,
            personalLevelIcon;
    private TextView guardName1,
            guardName2,
            guardName3,
            guardName4,
            guardName5,
            guardName6,
            guardName7,
            guardName8,
            personalName,
            personalNextLevel;

    /**
     * Created together with audienceAdapter in the audience-list success path. The chat event
     * handlers treat a null value as "lists not loaded yet" and skip their work.
     */
    private AudienceAdapter manageAdapter;
    /**
     * Rebuilt on each audience reply. It holds non-stealth users, plus a stealth user only when
     * that user is the room's anchor, followed by any reserve users.
     */
    private ArrayList<UserBase> audienceUsers = new ArrayList<UserBase>();
    /**
     * Users whose managerLevel is above 0. The stealth rule is not applied to this list, so a
     * stealth manager still appears here.
     */
    private ArrayList<UserBase> managerUsers = new ArrayList<UserBase>();
    /**
     * Only a prefix of this list is used: as many entries as audienceCount is still short after
     * parsing.
     */
    private ArrayList<UserBase> reserveUsers = new ArrayList<UserBase>(); // 备选用户
    /**
     * Opens the operation dialog for a tapped audience row. It is created at the end of initViews,
     * so row clicks depend on initViews having finished.
     */
    private MbOperationDialog clickHandler;
    /**
     * It becomes true as soon as the request starts, so swiping back to the page while the request
     * is in flight does not start a second one. Only a failed or rejected reply sets it back to
     * false, which lets the next visit retry.
     */
    private boolean guardLoaded = false;//守护列表是否已经加载

    /**
     * 0 selects the ordinary layout: audience, manage and guard pages with styled tabs. Any other
     * value selects the deluxe layout: audience, anchor and manage pages with a sliding indicator.
     */
    private int roomMode = 0;
    /**
     * Filled asynchronously by loadAnchorInfo and passed to the operation dialog when the anchor's
     * own row is tapped. It stays null until a 200 reply with data arrives.
     */
    private AnchorInfo anchorInfo;

    /**
     * Copy of the host's anchor list, refreshed each time deluxe page 1 is selected. The copy
     * holds the same anchor objects, so expand flags set on them persist between visits.
     */
    List<DeluxeRoomAnchorInfo> deluxeAnchors = new ArrayList<DeluxeRoomAnchorInfo>();
    private DeluxeAnchorAdapter deluxeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container. The three pager pages are inflated
        // separately in initViews and attached by the PagerAdapter.
        View view = inflater.inflate(R.layout.ns_live_audience_layout, container, false);
        // The anchor-info request starts before any view exists. This works because its callback
        // only writes anchorInfo. Without an earlier setRoomSource call nothing is requested, and
        // anchorInfo stays null for the fragment's lifetime.
        if (roomProvider != null) {
            loadAnchorInfo(roomProvider.getRoomId());
        }
        initViews(view);
        return view;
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
     * Call before onCreateView. The mode fixes the page order and which tab strip is visible, and
     * changing it later does not rebuild the pages.
     */
    public void setRoomSource(LiveRoomHost roomProvider, int mode) {
        this.roomProvider = roomProvider;
        this.roomMode = mode;
    }

    /**
     * Builds the three page views, orders them by roomMode, wires the tab buttons and page
     * listener, installs the pager adapter and styles the first tab. It calls getActivity(), so
     * the fragment must be attached when the view is created.
     */
    private void initViews(View view) {

        pager = (ViewPager) view.findViewById(R.id.audiencepager);

        // The audience and manage pages inflate the same list layout. Each lookup below must
        // therefore use its own page root to get separate list, loading and empty views.
        audiencePage = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.ns_live_audience_listview, null);
        emptyView = (LinearLayout) audiencePage
                .findViewById(R.id.ns_emptyview);
        guardPage = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.ns_live_guard_layout, null);
        guardEmptyView = (LinearLayout) guardPage.findViewById(R.id.ns_emptyview); // 守护空页面

        managePage = (RelativeLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.ns_live_audience_listview, null);
        audienceEmptyView = (LinearLayout) managePage.findViewById(R.id.ns_emptyview);
        pages = new ArrayList<RelativeLayout>();

        // Example: in deluxe mode the second deluxe button selects index 1, which is guardPage
        // reused for the anchor list, while the manage page moves to index 2.
        if (this.roomMode == 0) {
            pages.add(audiencePage);
            pages.add(managePage);
            pages.add(guardPage);
        } else {
            pages.add(audiencePage);
            pages.add(guardPage);
            pages.add(managePage);
        }
        audienceList = (ListView) audiencePage.findViewById(R.id.listview);
        audienceLoading = audiencePage.findViewById(R.id.loading_layout);

        guardList = (ListView) guardPage.findViewById(R.id.listview);
        addGuardButton = (TextView) guardPage.findViewById(R.id.tv_add_guard);
        guardList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        guardLoading = guardPage.findViewById(R.id.loading_layout);
        // Only the ordinary room gets the guard header and the add-guard click.
        // refreshRoomAndGuards, which writes into the header views, is reached only from
        // loadGuardList, and that runs only in mode 0. The header is added before any adapter is
        // set, which older platform versions require of ListView.
        if (roomMode == 0) {
            View header = getActivity().getLayoutInflater().inflate(R.layout.ns_live_guardlist_header, null);
            initGuardHeader(header);
            guardList.addHeaderView(header);
            addGuardButton.setOnClickListener(this);
        }

        manageList = (ListView) managePage.findViewById(R.id.listview);
        manageLoading = managePage.findViewById(R.id.loading_layout);
        manageTab = view.findViewById(R.id.ll_manage);
        nobleTab = view.findViewById(R.id.ll_noble);
        audienceTab = view.findViewById(R.id.ll_audience);
        audienceButton = (TextView) view.findViewById(R.id.audience_button);
        nobleButton = (TextView) view.findViewById(R.id.noble_button);
        manageButton = (TextView) view.findViewById(R.id.manage_button);

        deluxeRoomButton1 = (TextView) view.findViewById(R.id.deluxeroom_button01);
        deluxeRoomButton2 = (TextView) view.findViewById(R.id.deluxeroom_button02);
        deluxeRoomButton3 = (TextView) view.findViewById(R.id.deluxeroom_button03);
        indexImage = (ImageView) view.findViewById(R.id.iv_index);

        liveFansLayout = (LinearLayout) view.findViewById(R.id.live_room_fans);
        deluxeFansLayout = (FrameLayout) view.findViewById(R.id.deluxe_live_room_fans);

        if (roomMode == 0) {
            deluxeFansLayout.setVisibility(View.GONE);
            liveFansLayout.setVisibility(View.VISIBLE);
        } else {
            deluxeFansLayout.setVisibility(View.VISIBLE);
            liveFansLayout.setVisibility(View.GONE);
        }

        audienceButton.setOnClickListener(this);
        nobleButton.setOnClickListener(this);
        manageButton.setOnClickListener(this);

        deluxeRoomButton1.setOnClickListener(this);
        deluxeRoomButton2.setOnClickListener(this);
        deluxeRoomButton3.setOnClickListener(this);

        // Swipes and setCurrentItem calls from onClick both arrive here. Each selection restyles
        // the tabs and then loads or refreshes the content that belongs to that index in the
        // current mode.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {

                updateTabs(position);
                switch (position) {
                    case 0:
                        // An empty list means the list was never loaded or the last reply had no
                        // users, and both cases refetch. Otherwise the adapter only redraws to
                        // show changes made by chat events. The first page is shown without this
                        // callback firing, so the first audience load must come from a caller of
                        // loadAudienceList.
                        if (audienceUsers.size() == 0) {
                            loadAudienceList();
                        } else {
                            audienceAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        // In mode 0, index 1 is the manage page. The audience request has already
                        // filled it, so only a redraw is needed.
                        if (roomMode == 0) {
                            if (manageAdapter != null) {
                                manageAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Deluxe mode: index 1 is guardPage showing anchors. No request is
                            // made, so the loading view is hidden directly. The anchors are copied
                            // from the host on every visit, and a new adapter and click listener
                            // are set each time.
                            guardLoading.setVisibility(View.GONE);
                            deluxeAnchors.clear();
                            deluxeAnchors.addAll(((DeluxeRoomLiveFragment) roomProvider).getAnchorList());
                            if (deluxeAnchors.size() > 0) {
                                guardEmptyView.setVisibility(View.GONE);
                                deluxeAdapter = new DeluxeAnchorAdapter(roomProvider,deluxeAnchors);
                                guardList.setAdapter(deluxeAdapter);
                                // Fixes the list's height to the total of its rows. This is
                                // repeated after every expand or collapse below, because the row
                                // heights change.
                                fitListViewHeight(guardList);
                                guardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                                        // Posted to the list's message queue, so the toggle runs
                                        // after the current click has finished dispatching.
                                        guardList.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Guests get the login prompt and the row is left
                                                // unchanged.
                                                if (ZalvoTiaApplication.mUserBase == null) {
                                                    CommonUtils.showLoginDialog(getActivity(), ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
                                                    return;
                                                }
                                                // The position is used directly as the anchor index.
                                                // This holds because guardList gets no header in
                                                // deluxe mode, so list positions match adapter
                                                // indexes.
                                                DeluxeRoomAnchorInfo anchor = deluxeAdapter.getAnchors().get(position);
                                                // Tapping the viewer's own anchor row does nothing.
                                                if (!ZalvoTiaApplication.mUserBase.getAccountid().equals(anchor.getAccountid())) {

                                                    // Example: row 2 is open and row 4 is tapped. Every
                                                    // flag is cleared, then row 4 is set visible, so at
                                                    // most one row is open. Tapping row 4 again only
                                                    // clears its own flag and leaves all rows closed.
                                                    if (!anchor.isVisiable()) {
                                                        for (DeluxeRoomAnchorInfo deluxeRoomAnchorInfo : deluxeAdapter.getAnchors()) {
                                                            deluxeRoomAnchorInfo.setVisiable(false);
                                                        }
                                                    }

                                                    anchor.setVisiable(!anchor.isVisiable() ? true : false);
                                                    deluxeAdapter.notifyDataSetChanged();
                                                    fitListViewHeight(guardList);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {
                                // No anchors: only the empty view changes, so whatever adapter the
                                // list already had stays in place.
                                if (guardEmptyView != null) {
                                    guardEmptyView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        break;
                    case 2:
                        // In deluxe mode index 2 is the manage page, which the audience request
                        // fills, so nothing is loaded here.
                        if (roomMode == 0 && !guardLoaded) { //判断守护列表是否已经加载过，避免重复加载
                            loadGuardList();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        // Serves the prebuilt pages by index. The page object is the page view itself, which is
        // why isViewFromObject compares identity and destroyItem removes the same view that
        // instantiateItem added.
        pager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        // Styles the first tab directly, because setting the adapter does not report the initial
        // page to the listener above.
        updateTabs(0);

        clickHandler = new MbOperationDialog();
    }

    /**
     * Finds the eight guard slots and the anchor's own info row inside the header, and sends every
     * slot click to onClick. bindGuardSlot later removes the click from occupied slots.
     */
    private void initGuardHeader(View header) {
        guardLayout1 = (LinearLayout) header.findViewById(R.id.ll_guard_1);
        guardHead1 = (CircularImageView) header.findViewById(R.id.iv_guard_1);
        guardTypeIcon1 = (ImageView) header.findViewById(R.id.iv_guard_1_type);
        guardName1 = (TextView) header.findViewById(R.id.tv_guard_1);
        guardLayout2 = (LinearLayout) header.findViewById(R.id.ll_guard_2);
        guardHead2 = (CircularImageView) header.findViewById(R.id.iv_guard_2);
        guardTypeIcon2 = (ImageView) header.findViewById(R.id.iv_guard_2_type);
        guardName2 = (TextView) header.findViewById(R.id.tv_guard_2);
        guardLayout3 = (LinearLayout) header.findViewById(R.id.ll_guard_3);
        guardHead3 = (CircularImageView) header.findViewById(R.id.iv_guard_3);
        guardTypeIcon3 = (ImageView) header.findViewById(R.id.iv_guard_3_type);
        guardName3 = (TextView) header.findViewById(R.id.tv_guard_3);
        guardLayout4 = (LinearLayout) header.findViewById(R.id.ll_guard_4);
        guardHead4 = (CircularImageView) header.findViewById(R.id.iv_guard_4);
        guardTypeIcon4 = (ImageView) header.findViewById(R.id.iv_guard_4_type);
        guardName4 = (TextView) header.findViewById(R.id.tv_guard_4);
        guardLayout5 = (LinearLayout) header.findViewById(R.id.ll_guard_5);
        guardHead5 = (CircularImageView) header.findViewById(R.id.iv_guard_5);
        guardTypeIcon5 = (ImageView) header.findViewById(R.id.iv_guard_5_type);
        guardName5 = (TextView) header.findViewById(R.id.tv_guard_5);
        guardLayout6 = (LinearLayout) header.findViewById(R.id.ll_guard_6);
        guardHead6 = (CircularImageView) header.findViewById(R.id.iv_guard_6);
        guardTypeIcon6 = (ImageView) header.findViewById(R.id.iv_guard_6_type);
        guardName6 = (TextView) header.findViewById(R.id.tv_guard_6);
        guardLayout7 = (LinearLayout) header.findViewById(R.id.ll_guard_7);
        guardHead7 = (CircularImageView) header.findViewById(R.id.iv_guard_7);
        guardTypeIcon7 = (ImageView) header.findViewById(R.id.iv_guard_7_type);
        guardName7 = (TextView) header.findViewById(R.id.tv_guard_7);
        guardLayout8 = (LinearLayout) header.findViewById(R.id.ll_guard_8);
        guardHead8 = (CircularImageView) header.findViewById(R.id.iv_guard_8);
        guardTypeIcon8 = (ImageView) header.findViewById(R.id.iv_guard_8_type);
        guardName8 = (TextView) header.findViewById(R.id.tv_guard_8);
        personalHead = (CircularImageView) header.findViewById(R.id.iv_personal_info);
        personalLevelIcon = (ImageView) header.findViewById(R.id.iv_personal_level);
        personalName = (TextView) header.findViewById(R.id.tv_personal_name);
        personalNextLevel = (TextView) header.findViewById(R.id.tv_personal_nextlevel);

        // Every slot starts clickable. An occupied slot loses its listener only when bindGuardSlot
        // fills it with a guard.
        guardLayout1.setOnClickListener(this);
        guardLayout2.setOnClickListener(this);
        guardLayout3.setOnClickListener(this);
        guardLayout4.setOnClickListener(this);
        guardLayout5.setOnClickListener(this);
        guardLayout6.setOnClickListener(this);
        guardLayout7.setOnClickListener(this);
        guardLayout8.setOnClickListener(this);
    }

    /**
     * Fills the guard header: the anchor's avatar, level icon, name and remaining credit to the
     * next level, taken from the host's room info, then the eight guard slots from guards. It does
     * nothing to the personal row when the host or its room info is missing.
     */
    private void refreshRoomAndGuards() {
        if (roomProvider != null) {
            RoomInfo roomInfo = roomProvider.getRoomInfo();
            if (roomInfo != null) {
                ZalvoTiaApplication.displayImage(personalHead, roomInfo.getHeadimage());
                CommonUtils.setAnchorLevelIcon(roomInfo.getCreditlevel() + "", personalLevelIcon);
                personalName.setText(roomInfo.getNickname());
                long diff = CommonUtils.getCreditToNextLevel(roomInfo.getCredit()); // 升级差额
                if (personalNextLevel != null) {
                    personalNextLevel.setText("升级还差" + diff + "九币");
                }
            }
        }

        // Each case fills the first min(size, 8) slots in list order and resets the others. A
        // shorter list therefore also clears slots left over from a longer one. Example: 3 guards
        // fill slots 1 to 3 and empty slots 4 to 8; 11 guards take the default branch and show
        // only the first 8.
        if (guards != null) {
            switch (guards.size()) {
                case 0:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, null);
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, null);
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, null);
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, null);
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, null);
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, null);
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 1:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, null);
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, null);
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, null);
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, null);
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, null);
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 2:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, null);
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, null);
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, null);
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, null);
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 3:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, null);
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, null);
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, null);
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 4:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, guards.get(3));
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, null);
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, null);
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 5:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, guards.get(3));
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, guards.get(4));
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, null);
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 6:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, guards.get(3));
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, guards.get(4));
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, guards.get(5));
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, null);
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 7:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, guards.get(3));
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, guards.get(4));
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, guards.get(5));
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, guards.get(6));
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, null);
                    break;
                case 8:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, guards.get(3));
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, guards.get(4));
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, guards.get(5));
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, guards.get(6));
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, guards.get(7));
                    break;
                default:
                    bindGuardSlot(guardLayout1, guardHead1, guardName1, guardTypeIcon1, guards.get(0));
                    bindGuardSlot(guardLayout2, guardHead2, guardName2, guardTypeIcon2, guards.get(1));
                    bindGuardSlot(guardLayout3, guardHead3, guardName3, guardTypeIcon3, guards.get(2));
                    bindGuardSlot(guardLayout4, guardHead4, guardName4, guardTypeIcon4, guards.get(3));
                    bindGuardSlot(guardLayout5, guardHead5, guardName5, guardTypeIcon5, guards.get(4));
                    bindGuardSlot(guardLayout6, guardHead6, guardName6, guardTypeIcon6, guards.get(5));
                    bindGuardSlot(guardLayout7, guardHead7, guardName7, guardTypeIcon7, guards.get(6));
                    bindGuardSlot(guardLayout8, guardHead8, guardName8, guardTypeIcon8, guards.get(7));
                    break;
            }
        }
    }

    /**
     * The parameter names end in 2, but the method serves every slot. A null guard gives the
     * vacant look: placeholder name and avatar, hidden type icon, and a click that opens the shop.
     * A guard gives its nickname, avatar and a type image loaded from its URL.
     */
    private void bindGuardSlot(LinearLayout guardLayout2, CircularImageView guardHead2, TextView guardName2, ImageView guardTypeIcon2, GuardEntity guard) {
        if (guard == null) {
            guardName2.setText("虚位以待");
            guardHead2.setImageResource(R.drawable.family_detail_head);
            // INVISIBLE rather than GONE keeps the icon's space, so empty and filled slots keep
            // the same layout.
            guardTypeIcon2.setVisibility(View.INVISIBLE);
            guardLayout2.setOnClickListener(this);
        } else {
            guardName2.setText(guard.getNickname());
            ZalvoTiaApplication.displayImage(guardHead2, guard.getHeadimage());
            ZalvoTiaApplication.displayImage(guardTypeIcon2, guard.getUrl());
            guardTypeIcon2.setVisibility(View.VISIBLE);
            // Removing the listener means an occupied slot does nothing when tapped, while a
            // vacant one leads to the shop through onClick.
            guardLayout2.setOnClickListener(null);
        }
    }

    private View manageTab, nobleTab, audienceTab;
    private ListView manageList;
    /**
     * Width of the deluxe tab strip, read lazily in updateTabs. The indicator moves in thirds of
     * this width.
     */
    private int indicatorWidth;
    private ImageView indexImage;
    /**
     * Screen X of the strip's left edge, recorded together with the width.
     */
    private int indicatorX;
    TranslateAnimation animation;

    /**
     * Sets a ListView's height to the total of its rows plus the dividers between them, so the
     * list shows every row without scrolling itself. It returns early when no adapter is set. When
     * a header exists, the adapter returned here is the wrapping one, so the header is measured as
     * one of the rows.
     */
    private void fitListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // Each row is built fresh, with no recycled view, and measured with a 0, 0 spec. That
            // spec is UNSPECIFIED in both directions, so each row reports its natural height
            // whatever the list's width.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 120 px with a 2 px divider give 360 + 2 × (3 − 1) = 364 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Requests the room's guards by room id. On a 200 reply while attached, it replaces guards,
     * refreshes the header and installs a new GuardListAdapter. With no host it returns before
     * changing any state, so guardLoaded stays false.
     */
    private void loadGuardList() {
        if (roomProvider == null) {
            return;
        }
        final String URL = "http://api.liveroom.example/room/getGuardList";

        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomProvider.getRoomId());
        client.get(URL, params, new BaseJsonHttpResponseHandler<GuardResultInfo>() {
            @Override
            protected GuardResultInfo parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                Log.e("nobel", "get noble = " + rawJsonData);
                GuardResultInfo resultInfo = null;
                Gson gson = new GsonBuilder().create();
                try {
                    resultInfo = gson.fromJson(rawJsonData, GuardResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    resultInfo = null;
                }
                return resultInfo;
            }

            @Override
            public void onStart() {
                super.onStart();
                guardLoading.setVisibility(View.VISIBLE);
                // Setting the flag here, and not only on success, is what blocks a second request
                // while this one is in flight.
                guardLoaded = true; //将守护列表设置为正在加载状态
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  GuardResultInfo response) {
                guardLoading.setVisibility(View.GONE);
                // The add-guard button appears after any HTTP success, even when the body is
                // rejected. Only a transport failure hides it.
                addGuardButton.setVisibility(View.VISIBLE);
                // Cleared before the checks, so a rejected or unparsable reply also leaves guards
                // empty for onUserLeft's membership test.
                guards.clear();
                if (response != null) {
                    // The reply can arrive after the fragment has detached. This check keeps a
                    // null context out of the adapter and the header refresh.
                    if (response.getCode() == 200 && getActivity() != null) {
                        guardLoaded = true; // 设置对守护列表的请求处理结束
                        guards.addAll(response.getData());
                        refreshRoomAndGuards();
                        guardAdapter = new GuardListAdapter(getActivity(), guards, 0, R.color.text_color_detail);
                        guardList.setAdapter(guardAdapter);
                        fitListViewHeight(guardList);
                    } else {
                        ToastUtils.showToast(getActivity(),
                                "初始化信息失败，请重试");
                        guardLoaded = false;
                    }
                } else {
                    // A null body counts as a failed load. The flag is reset so the next visit to
                    // the page retries, but no toast is shown in this branch.
                    guardLoaded = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  String rawJsonData, GuardResultInfo response) {
                guardLoading.setVisibility(View.GONE);
                addGuardButton.setVisibility(View.GONE);
                guardLoaded = false; //将守护列表设置为请求失败状态
                ToastUtils.showToast(getActivity(),
                        "网络连接超时，请重试");
            }
        });
    }

    /**
     * Returns null when there is no host or the host has no room info yet. Callers check for null
     * before reading the anchor uid.
     */
    private RoomInfo getRoomInfo() {
        return roomProvider != null ? roomProvider.getRoomInfo() : null;
    }

    /**
     * Public so the host can trigger the first load; page 0 also calls it whenever audienceUsers
     * is empty. One request fills both the audience page and the manage page, and a 200 reply
     * rebuilds both adapters and their empty views.
     */
    public void loadAudienceList() {

        String url = "https://api.liveroom.example/room/getuserlist";
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // Without a host the request is still sent, just with no room id.
        if (roomProvider != null) {
            params.put("rid", roomProvider.getRoomId());
        }
        params.put("os", "1");
        params.put("offset", "0");
        // The token is added only for a logged-in user, so guests send an anonymous request.
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token",
                    ZalvoTiaApplication.mUserBase.getToken());
        }
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Both loading views are shown because this one reply fills both pages. The null
                // checks cover a call made before initViews has set them.
                if (audienceLoading != null) {
                    audienceLoading.setVisibility(View.VISIBLE);
                }
                if (manageLoading != null) {
                    manageLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                LogUtil2.d("audience", "responseString="
                        + responseString);
                if (audienceLoading != null) {
                    audienceLoading.setVisibility(View.GONE);
                }
                if (manageLoading != null) {
                    manageLoading.setVisibility(View.GONE);
                }
                // Both lists are cleared before parsing, so each reply replaces the previous data
                // instead of merging with it. A parse error below leaves them empty or partly
                // filled.
                audienceUsers.clear();
                managerUsers.clear();
                Log.i("LiveFansListFragment", "responseString"
                        + responseString);
                if (responseString != null) {
                    try {
                        JSONObject reader = new JSONObject(responseString);
                        if ("200".equals(reader.optString("code"))) {
                            // Users arrive under data.user as an object keyed by arbitrary names
                            // rather than as an array, so the loop walks names(). Each value wraps
                            // the profile under user, next to a weight. A missing data object
                            // throws at this point and ends in the catch below.
                            JSONObject jsonobject = reader.optJSONObject("data").optJSONObject("user");
                            if (jsonobject != null && jsonobject.names() != null) {
                                for (int i = 0; i < jsonobject.names().length(); i++) {
                                    JSONObject obj = jsonobject
                                            .getJSONObject((String) jsonobject.names().get(i));
                                    JSONObject build = obj.getJSONObject("user");
                                    int weight = obj.optInt("weight");
                                    UserBase user = parseUser(build);
                                    // Example: a stealth user (stealthCard 1) whose uid equals the
                                    // room's artistuid is still listed, and other stealth users
                                    // are skipped. The wrapper's weight is applied only in the
                                    // non-stealth branch, so the anchor's stealth entry keeps the
                                    // value parseUser read from identity.
                                    if (user.getStealthCard() != 1) {
                                        user.setWeight(weight);
                                        audienceUsers.add(user);
                                    } else if (getRoomInfo() != null
                                            && user.getUid() == getRoomInfo().getArtistuid()) {
                                        // 隐身用户只有主播本人会显示
                                        audienceUsers.add(user);
                                    }
                                    // This check is separate from the stealth check, so stealth
                                    // managers still reach the manage page. Each manager is added
                                    // through copyUserBase rather than as the audience entry
                                    // itself.
                                    if (user.getManagerLevel() > 0) {
                                        managerUsers.add(user.copyUserBase(user));
                                    }
                                }
                            }
                            // Sets a process-wide system property before sorting. On runtimes that
                            // honor it, Collections.sort falls back to the older merge sort, which
                            // does not reject comparators that break the general contract.
                            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                            Collections.sort(audienceUsers, UserComparator.getInstance());
                            Collections.sort(managerUsers, UserComparator.getInstance());

                            // fansCount is max(0, audienceCount − parsed users). Example:
                            // audienceCount 50 and 42 parsed users give 8. With 40 reserve users,
                            // 8 are then added; with 60 parsed users the result is 0 and none are
                            // added.
                            int fansCount = 0;
                            if (audienceCount - audienceUsers.size() <= 0) {
                                fansCount = 0;
                            } else {
                                fansCount = audienceCount - audienceUsers.size();
                            }

                            // Reserve users are appended after the sort, so they sit at the end of
                            // the list in their own order. reserveSize never exceeds the reserve
                            // list's size, which keeps subList in bounds.
                            if (reserveUsers != null && reserveUsers.size() != 0) {
                                int reserveSize = fansCount > reserveUsers.size() ? reserveUsers.size() : fansCount;
                                audienceUsers.addAll(reserveUsers.subList(0, reserveSize));
                            }

                            if (audienceUsers.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            // New adapters are built for each reply. The click listener looks up
                            // audienceAdapter at click time, so it always indexes the latest list.
                            audienceAdapter = new AudienceAdapter(roomProvider, audienceUsers);
                            audienceList.setAdapter(audienceAdapter);
                            audienceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // A guest gets the login prompt only while the fragment is
                                    // attached, since the prompt needs an activity.
                                    if (ZalvoTiaApplication.mUserBase == null && getActivity() != null) {
                                        CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_audience));
                                        return;
                                    }
                                    UserBase userBase = audienceAdapter.getUsers().get(position);
                                    // Tapping the anchor's own row opens the dialog with the room
                                    // info and anchorInfo. Any other row opens it with that user
                                    // instead. The second argument is 2 when the viewer's
                                    // managerLevel is positive and 3 otherwise, and the third
                                    // argument differs between the two cases.
                                    if (roomProvider != null && roomProvider.getRoomInfo() != null
                                            && roomProvider.getRoomInfo().getArtistuid() == userBase.getUid()) {
                                        if (roomProvider != null && roomProvider.getRoomInfo() != null) {
                                            clickHandler.showOperationDialog(getActivity(), ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 4, roomProvider.getRoomInfo(), null, roomProvider.getRoomId(), "", null, anchorInfo, null, roomProvider, 0);
                                        }
                                    } else {
                                        clickHandler.showOperationDialog(getActivity(), ZalvoTiaApplication.mUserBase.getManagerLevel() > 0 ? 2 : 3, 5, null, userBase, roomProvider.getRoomId(), "", null, null, null, roomProvider, 0);
                                    }
                                }
                            });

                            // The manage page keeps its own empty view, so an audience with no
                            // managers still shows the empty state there.
                            if (managerUsers.size() == 0) {
                                audienceEmptyView.setVisibility(View.VISIBLE);
                            } else {
                                audienceEmptyView.setVisibility(View.GONE);
                            }
                            manageAdapter = new AudienceAdapter(roomProvider, managerUsers);
                            manageList.setAdapter(manageAdapter);
                        } else {
                            ToastUtils.showToast(getActivity(), "初始化信息失败，请重试");
                        }
                    } catch (Exception e) {
                        // Any parse error lands here, including a missing key or a non-object
                        // entry. The adapters from an earlier load redraw, and the user gets the
                        // same error toast as for a non-200 code.
                        e.printStackTrace();
                        if (audienceAdapter != null) {
                            audienceAdapter.notifyDataSetChanged();
                        }
                        if (manageAdapter != null) {
                            manageAdapter.notifyDataSetChanged();
                        }
                        ToastUtils.showToast(getActivity(), "初始化信息失败，请重试");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (audienceLoading != null) {
                    audienceLoading.setVisibility(View.GONE);
                }
                if (manageLoading != null) {
                    manageLoading.setVisibility(View.GONE);
                }
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Maps profile keys to a UserBase with opt getters, so a missing key becomes 0 or an empty
     * string instead of throwing.
     */
    private UserBase parseUser(JSONObject build) throws JSONException {
        UserBase user = new UserBase();
        user.setUid(build.optLong("uid"));
        user.setAccountid(build.optString("accountid"));
        user.setNickname(build.optString("nickname"));
        user.setAvatarUrl120(build.optString("headimage120"));
        // headimage120 feeds both avatar fields.
        user.setHeadimage120(build.optString("headimage120"));
        user.setMoney(build.optInt("money"));
        user.setTokencoin(build.optInt("tokencoin"));
        user.setVipId(build.optInt("vipId"));
        user.setViplevel(build.optInt("viplevel"));
        user.setCarId(build.optInt("carId"));
        user.setWealth(build.optLong("wealth"));
        user.setWealthlevel(build.optInt("wealthlevel"));
        user.setFbadge(build.optString("familyBadge"));
        user.setRid(build.optString("rid"));
        user.setOs(build.optInt("os"));
        user.setManagerLevel(build.optInt("managerlevel"));
        // weight is first read from identity. loadAudienceList may then replace it with the
        // wrapper's weight.
        user.setWeight(build.optInt("identity"));
        user.setCredit(build.optString("credit"));
        user.setStealthCard(build.optInt("stealthCard"));
        return user;
    }

    /**
     * Handles a join event from chat. Stealth joiners are ignored, and each page's empty view
     * follows its adapter size afterwards. Before the audience list has loaded, both adapters are
     * null and only the guard step can run.
     */
    public void onUserEntered(ChatMessage message) {

        if (audienceAdapter != null) {
            if (message.getStealthCard() != 1) {
                audienceAdapter.addUser(message);
                if (audienceAdapter.getUsers().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
        // addManager receives every non-stealth joiner; managerLevel is not checked here before
        // the call.
        if (manageAdapter != null) {
            if (message.getStealthCard() != 1) {
                manageAdapter.addManager(message);
                if (manageAdapter.getUsers().size() == 0) {
                    audienceEmptyView.setVisibility(View.VISIBLE);
                } else {
                    audienceEmptyView.setVisibility(View.GONE);
                }
            }
        }

        // A joiner with a positive guardId is marked online in the guard list.
        if (guardAdapter != null && message.getGuardId() > 0) { // 处理守护用户
            guardAdapter.markOnline(message.getUid());
        }
    }

    /**
     * Handles a leave event, mirroring onUserEntered. Stealth leavers are ignored by both list
     * pages.
     */
    public void onUserLeft(ChatMessage message) {
        if (audienceAdapter != null) {
            if (message.getStealthCard() != 1) {
                audienceAdapter.removeUser(message.getUid());
                if (audienceAdapter.getUsers().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
        if (manageAdapter != null) {
            if (message.getStealthCard() != 1) {
                manageAdapter.removeManager(message.getUid());
                if (manageAdapter.getUsers().size() == 0) {
                    audienceEmptyView.setVisibility(View.VISIBLE);
                } else {
                    audienceEmptyView.setVisibility(View.GONE);
                }
            }
        }
        // Unlike the join path, which reads guardId, this tests membership with a GuardEntity
        // built from the uid alone. The result therefore depends on how GuardEntity defines
        // equality.
        if (guardAdapter != null && guards.contains(new GuardEntity(message.getUid()))) { // 守护用户下线
            guardAdapter.markOffline(message.getUid());
        }
    }

    /**
     * Handles a manager-granted event for dstuid. The whole body is skipped until manageAdapter
     * exists, and that includes the current user's own level update.
     */
    public void onManagerAdded(ChatMessage message) {
        if (manageAdapter != null) {
            // When the event targets the logged-in user, their global managerLevel becomes 1. This
            // changes the dialog argument used by later audience row taps.
            if (ZalvoTiaApplication.mUserBase != null
                    && ZalvoTiaApplication.mUserBase.getUid() == Long.valueOf(message.getDstuid())) {
                ZalvoTiaApplication.mUserBase.setManagerLevel(1);
            }
            for (int i = 0; i < audienceUsers.size(); i++) {
                if (audienceUsers.get(i).getUid() == Long.valueOf(message
                        .getDstuid())) {
                    audienceUsers.get(i).setManagerLevel(1);
                    UserBase adduser = audienceUsers.get(i);
                    manageAdapter.addManager(adduser);
                }
            }
            // The resort changes audienceUsers in place so the new level affects its order. Page 0
            // redraws the list the next time it is selected.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(audienceUsers, UserComparator.getInstance());
        }
    }

    /**
     * Handles a manager-revoked event for dstuid. It resets the level on the current user, on
     * matching audience entries and, in deluxe mode, on matching anchors, then resorts the
     * audience list. Like onManagerAdded, it does nothing before the lists have loaded.
     */
    public void onManagerRemoved(ChatMessage message) {
        if (manageAdapter != null) {
            if (ZalvoTiaApplication.mUserBase != null
                    && ZalvoTiaApplication.mUserBase.getUid() == Long.valueOf(message
                    .getDstuid())) {
                ZalvoTiaApplication.mUserBase.setManagerLevel(0);
            }
            for (int i = 0; i < audienceUsers.size(); i++) {
                if (audienceUsers.get(i).getUid() == Long.valueOf(message
                        .getDstuid())) {
                    manageAdapter.removeManager(Long.valueOf(message
                            .getDstuid()));
                    audienceUsers.get(i).setManagerLevel(0);
                }
            }
            // Deluxe mode also stores the level on the host's anchor objects. These are the same
            // objects the anchor page copies into deluxeAnchors.
            if (roomMode != 0) {
                List<DeluxeRoomAnchorInfo> anchors = ((DeluxeRoomLiveFragment) roomProvider).getAnchorList();

                for (int i = 0; i < anchors.size(); i++) {
                    // Anchor uids are strings, so dstuid is converted to a string for the match,
                    // and the level is written as "0".
                    if (anchors.get(i).getUid().equals(message.getDstuid() + "")) {
                        anchors.get(i).setManagerlevel("0");
                    }
                }
            }
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(audienceUsers, UserComparator.getInstance());
        }
    }

    /**
     * Removes the banned user from both list pages. manageAdapter is used without its own null
     * check; it is assigned in the same success branch as audienceAdapter.
     */
    public void onUserBanned(ChatMessage message) {
        if (audienceAdapter != null) {

            audienceAdapter.removeUser(Long.valueOf(message.getDstuid()));
            manageAdapter.removeManager(Long.valueOf(message.getDstuid()));
        }
    }

    /**
     * Maps each mode's tab buttons to pager indexes: ordinary tabs audience, manage, noble go to
     * 0, 1, 2, and the deluxe buttons go to the same three indexes. Guard slots and the add-guard
     * button all open the shop.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audience_button:
            case R.id.deluxeroom_button01:
                pager.setCurrentItem(0);
                break;
            case R.id.manage_button:
            case R.id.deluxeroom_button02:
                pager.setCurrentItem(1);
                break;
            case R.id.deluxeroom_button03:
            case R.id.noble_button:
                pager.setCurrentItem(2);
                break;
            case R.id.ll_guard_1:
            case R.id.ll_guard_2:
            case R.id.ll_guard_3:
            case R.id.ll_guard_4:
            case R.id.ll_guard_5:
            case R.id.ll_guard_6:
            case R.id.ll_guard_7:
            case R.id.ll_guard_8:
            case R.id.tv_add_guard:
                // Opens the shop in a SubPageActivity, passing the fragment class, toPage 1, and
                // the anchor's nickname, uid and avatar from the room info. This needs
                // roomProvider and its room info to be set.
                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("toPage", 1);
                bundle.putString("choosePeopleName", roomProvider.getRoomInfo().getNickname());
                bundle.putString("anchorUid", roomProvider.getRoomInfo().getArtistuid() + "");
                bundle.putString("hostImage", roomProvider.getRoomInfo().getHeadimage());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Index of the previously shown tab. animateIndicator reads it as the starting position before
     * updateTabs overwrites it.
     */
    private int currentTab = 0;
    private FrameLayout deluxeFansLayout;
    private LinearLayout liveFansLayout;

    /**
     * Reads the deluxe strip's size once it has one, styles the tabs for the current mode, and
     * records the index.
     */
    private void updateTabs(int index) {
        // While the strip reports width 0, for instance before layout or while GONE in mode 0, the
        // measurement is repeated on each call.
        if (indicatorWidth == 0) {
            int[] location = new int[2];
            deluxeFansLayout.getLocationOnScreen(location);
            indicatorWidth = deluxeFansLayout.getWidth();
            indicatorX = location[0];
        }

        // Mode 0 swaps colors and icons; deluxe mode recolors its buttons and slides the
        // indicator.
        if (roomMode == 0) {
            updateTabStyles(index);
        } else {
            animateIndicator(index);
        }
        currentTab = index;
    }

    /**
     * Highlights the selected deluxe button and slides the indicator image from the old third of
     * the strip to the new one. Offsets are relative X deltas in pixels from the image's laid-out
     * position, and fill-after keeps the image at the end point. Selecting the tab that is already
     * current recolors the buttons but starts no animation.
     */
    private void animateIndicator(int index) {
        switch (index) {
            case 0:
                deluxeRoomButton1.setTextColor(getResources().getColor(R.color.common_color_11));
                deluxeRoomButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
                deluxeRoomButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));

                // Example: with width 900 the thirds sit at 0, 300 and 600, so going from tab 1 to
                // tab 0 animates 300 to 0. With width 1000, 2 * 1000 / 3 is 666 by integer
                // division.
                if (currentTab == 1) {
                    animation = new TranslateAnimation(indicatorWidth / 3, 0, 0, 0);
                    animation.setDuration(100);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    indexImage.startAnimation(animation);
                } else if (currentTab == 2) {
                    animation = new TranslateAnimation(2 * indicatorWidth / 3, 0, 0, 0);
                    animation.setDuration(100);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    indexImage.startAnimation(animation);
                }
                break;
            case 1:
                deluxeRoomButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
                deluxeRoomButton2.setTextColor(getResources().getColor(R.color.common_color_11));
                deluxeRoomButton3.setTextColor(getResources().getColor(R.color.public_selece_textcolor));

                if (currentTab == 0) {
                    animation = new TranslateAnimation(0, indicatorWidth / 3, 0, 0);
                    animation.setDuration(100);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    indexImage.startAnimation(animation);
                } else if (currentTab == 2) {
                    animation = new TranslateAnimation(2 * indicatorWidth / 3, indicatorWidth / 3, 0, 0);
                    animation.setDuration(100);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    indexImage.startAnimation(animation);
                }
                break;
            case 2:
                deluxeRoomButton1.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
                deluxeRoomButton2.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
                deluxeRoomButton3.setTextColor(getResources().getColor(R.color.common_color_11));

                if (currentTab == 0) {
                    animation = new TranslateAnimation(0, 2 * indicatorWidth / 3, 0, 0);
                    animation.setDuration(100);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    indexImage.startAnimation(animation);
                } else if (currentTab == 1) {
                    animation = new TranslateAnimation(indicatorWidth / 3, 2 * indicatorWidth / 3, 0, 0);
                    animation.setDuration(100);
                    animation.setFillEnabled(true);
                    animation.setFillAfter(true);
                    indexImage.startAnimation(animation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets all three tab backgrounds, then highlights the selected one. Each case sets the text
     * color and icon of all three buttons, so nothing from an earlier selection remains.
     */
    private void updateTabStyles(int index) {
        manageTab.setBackgroundResource(R.color.ns_live_audience_tab_bg);
        nobleTab.setBackgroundResource(R.color.ns_live_audience_tab_bg);
        audienceTab.setBackgroundResource(R.color.ns_live_audience_tab_bg);
        switch (index) {
            case 0:
                audienceTab.setBackgroundResource(R.color.ns_live_audience_tab_select);
                audienceButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_select));
                nobleButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_nomal));
                manageButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_nomal));

                nobleButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_noble_uncheck), null, null,
                        null);
                manageButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_manage_uncheck), null, null,
                        null);
                audienceButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_audience_check), null, null,
                        null);
                break;

            case 1:
                manageButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_select));
                manageTab.setBackgroundResource(R.color.ns_live_audience_tab_select);
                audienceButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_nomal));
                nobleButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_nomal));
                nobleButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_noble_uncheck), null, null,
                        null);
                manageButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_manage_check), null, null,
                        null);
                audienceButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_audience_uncheck), null,
                        null,
                        null);
                break;

            case 2:
                nobleButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_select));
                nobleTab.setBackgroundResource(R.color.ns_live_audience_tab_select);
                audienceButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_nomal));
                manageButton.setTextColor(getResources().getColor(R.color.ns_live_audience_tab_text_nomal));
                nobleButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_noble_check), null, null,
                        null);
                manageButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_manage_uncheck), null, null,
                        null);
                audienceButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ns_live_audience_uncheck), null,
                        null,
                        null);
                break;

            default:
                break;
        }
    }


    /**
     * Fetches the anchor's details by room id and stores them in anchorInfo for the anchor-row
     * dialog. A later reply replaces an earlier one.
     */
    private void loadAnchorInfo(String anchorId) {
        // With no room id nothing is sent and anchorInfo stays unchanged.
        if (TextUtils.isEmpty(anchorId)) {
            return;
        }
        String url = "http://api.liveroom.example/v2/room_userlist/getAnchorInfo";
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", anchorId);

        client.get(url, params, new BaseJsonHttpResponseHandler<DynamicAnchorInfo>() {

            @Override
            protected DynamicAnchorInfo parseResponse(String rawJsonData,
                                                      boolean isFailure) throws Throwable {

                LogUtil2.d("anchorInfo", "rawJsonData=" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData,
                            DynamicAnchorInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, DynamicAnchorInfo response) {
                LogUtil2.v("PersonalHomePageFragment", "rawJsonResponse"
                        + rawJsonResponse);
                // Only a 200 reply with data overwrites anchorInfo. Other replies keep the
                // previous value.
                if (response != null) {
                    if (response.getCode() == 200) {
                        if (response.getData() != null) {
                            anchorInfo = response.getData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, DynamicAnchorInfo errorResponse) {
                // A failure is only printed, and anchorInfo keeps whatever it held before.
                throwable.printStackTrace();
            }

        });

    }

    /**
     * Jumps to index 2: the guard page in mode 0, the manage page in deluxe mode. The pager is
     * created in initViews, so this needs the view to exist.
     */
    public void selectNobleTab() {
        pager.setCurrentItem(2);
    }

}
