/*
 * Shows a bottom popup with a two-page ranking for a room PK: page 0 is a ranking list, and page 1
 * is either a family gift grid or a second list, depending on the PK type. The constructor keeps
 * the host and an initial DeluxePKDateInfo. show() inflates the window and calls initViews, which
 * binds that initial data at once and then requests fresh data by room id. Fresh data is rebound
 * through bindRankData. Tab clicks and page swipes both end in the pager's selection listener,
 * which updates the tab look through switchTab and reloads or rebinds the page. Tapping a family
 * in the grid calls loadFamilyAnchors, which swaps the grid for a list of that family's anchors.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DeluxePkRankAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DeluxePKDateInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKDateResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKFamilyDateResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxePKGrandPkAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKGrandPkFamily;
import com.ixvavel.sixninexiu.bean.DeluxePKRankAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKRankFamily;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DeluxePkPopup implements View.OnClickListener {

    /**
     * Null until show() runs, which is why dismiss() checks it.
     */
    private PopupWindow popup;
    private ViewPager pager;
    private RelativeLayout audienceView;
    private RelativeLayout familyView;
    private ListView audienceList;
    private LinearLayout audienceEmpty;
    private View audienceLoading;
    private GridView familyGrid;
    private FamilyGiftAdapter familyAdapter;
    private ListView familyList;
    private LinearLayout familyEmpty;
    private View familyLoading;
    /**
     * Adapter behind the page-0 list; it is rebuilt on every bind.
     */
    private DeluxePkRankAdapter rankAdapter;
    /**
     * Adapter behind the page-1 list; it is filled either from the bound data (limit 1) or from a
     * family's anchors.
     */
    private DeluxePkRankAdapter anchorAdapter;
    private FrameLayout rankContainer;
    private TextView anchorTab;
    private TextView familyTab;
    private ImageView tabIndicator;
    private ArrayList<RelativeLayout> pageViews;
    private ImageView emptyIcon;
    private TextView emptyText;
    /**
     * Stays 0 until the first switchTab measures rankContainer, so 0 also means "not measured
     * yet".
     */
    private int tabWidth;
    /**
     * These lists are replaced by references taken from the bound data, and bindRankData pads them
     * in place.
     */
    private List<DeluxePKGrandPkAnchor> grandAnchors = new ArrayList<>();
    private List<DeluxePKRankAnchor> rankAnchors = new ArrayList<>();
    private List<DeluxePKRankFamily> rankFamilies = new ArrayList<>();
    private int tabOffset;
    /**
     * switchTab compares the new tab with this value, so the indicator only slides when the tab
     * really changes.
     */
    private int currentTab = 0; // 0: audience, 1: family
    TranslateAnimation indicatorAnim;
    private LiveRoomHost owner;
    /**
     * Replaced after each successful rank request, so selecting page 1 later rebinds the newest
     * data.
     */
    private DeluxePKDateInfo dateInfo;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private List<DeluxePKGrandPkFamily> grandFamilies = new ArrayList<>();

    public DeluxePkPopup(LiveRoomHost owner, DeluxePKDateInfo dateInfo) {
        this.owner = owner;
        this.dateInfo = dateInfo;
        context = owner.getActivity2();
        imageLoader = ImageLoader.getInstance();
        // Options used only by loadGiftImage: a stub drawable is shown while loading, RGB_565 uses
        // 2 bytes per pixel instead of 4, and results are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ns_live_gift_default)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    public void show() {
        // With a null parent, the root's layout attributes are ignored; the PopupWindow supplies
        // full width and content height instead.
        View contentView = LayoutInflater.from(owner.getActivity2()).inflate(R.layout.ns_live_deluxepk_layout, null);
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setTouchable(true);
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });
        // Pages and adapters are built before the window appears, so it never shows empty widgets.
        initViews(popup.getContentView());
        popup.showAtLocation(owner.getRootView(), Gravity.BOTTOM, 0, 0);
    }
    public void dismiss(){
        if(popup!=null)popup.dismiss();
    }

    private void initViews(View contentView) {
        pager = (ViewPager) contentView.findViewById(R.id.pkpager);
        // The host is cast to DeluxeRoomLiveFragment, so a LiveRoomHost of any other type throws
        // ClassCastException here.
        audienceView = (RelativeLayout) (((DeluxeRoomLiveFragment)owner).getActivity().getLayoutInflater()).inflate(R.layout.ns_live_audience_listview, null);
        familyView = (RelativeLayout) (((DeluxeRoomLiveFragment)owner).getActivity().getLayoutInflater()).inflate(R.layout.ns_live_pkfamily_layout, null);

        // The order of this list sets the page indexes (0 audience, 1 family) that the
        // PagerAdapter and onPageSelected rely on.
        pageViews = new ArrayList<>();
        pageViews.add(audienceView);
        pageViews.add(familyView);

        audienceList = (ListView) audienceView.findViewById(R.id.listview);
        audienceEmpty = (LinearLayout) audienceView.findViewById(R.id.ns_emptyview);
        audienceLoading = audienceView.findViewById(R.id.loading_layout);
        audienceLoading.setVisibility(View.GONE);

        familyEmpty = (LinearLayout) familyView.findViewById(R.id.ns_emptyview);
        emptyText = (TextView) familyView.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) familyView.findViewById(R.id.iv_emptyview);
        familyList = (ListView) familyView.findViewById(R.id.listview);
        familyGrid = (GridView) familyView.findViewById(R.id.live_pkfamily_grid);
        familyList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        familyLoading = familyView.findViewById(R.id.loading_layout);
        familyLoading.setVisibility(View.GONE);

        anchorTab = (TextView) contentView.findViewById(R.id.deluxeroom_button01);
        familyTab = (TextView) contentView.findViewById(R.id.deluxeroom_button02);
        tabIndicator = (ImageView) contentView.findViewById(R.id.iv_index);
        rankContainer = (FrameLayout) contentView.findViewById(R.id.deluxe_live_room_rank);

        // This is the initial choice only; bindRankData and loadFamilyAnchors change these
        // visibilities again later.
        if(dateInfo.getPktype() == 1){//家族
            familyGrid.setVisibility(View.VISIBLE);
            familyList.setVisibility(View.GONE);
        }else{//礼物类型
            familyGrid.setVisibility(View.GONE);
            familyList.setVisibility(View.VISIBLE);
        }

        anchorTab.setOnClickListener(this);
        familyTab.setOnClickListener(this);
        currentTab = 0;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switchTab(position);
                switch (position) {
                    case 0:
                        loadRankData();
                        break;
                    case 1:
                        bindRankData(dateInfo);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The pages are the prebuilt views themselves, so instantiateItem returns the view and
        // isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(pageViews.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pageViews.get(position));
                return pageViews.get(position);
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
        });
        //加载排行数据
        bindRankData(dateInfo);
        // The pager is put on page 0, and the ranking is then requested explicitly so the
        // constructor data gets replaced.
        pager.setCurrentItem(0);
        loadRankData();
    }
    /**
     * Sends GET with the room id. A failure is ignored, and a body Gson can't parse becomes null
     * and is skipped, so in both cases the last binding stays on screen.
     */
    private void loadRankData() {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", owner.getRoomId());
        client.get("http://api.showroom.example/grandroompk/getGrandRoomPkRank", params, new BaseJsonHttpResponseHandler<DeluxePKDateResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, DeluxePKDateResultInfo deluxePKDateResultInfo) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, DeluxePKDateResultInfo deluxePKDateResultInfo) {
                // Storing the data keeps page 1's later rebind in step with what page 0 shows.
                if(null != deluxePKDateResultInfo && null !=deluxePKDateResultInfo.getData()){
                    dateInfo = deluxePKDateResultInfo.getData();
                    bindRankData(deluxePKDateResultInfo.getData());
                }
            }


            @Override
            protected DeluxePKDateResultInfo parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(s, DeluxePKDateResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

    }

    /**
     * Chooses the layout by pktype (0 gift, 1 family) and, for gift PKs, by limit (0 or 1); null
     * data or any other value changes nothing. The parameter shadows the field. Ranking lists must
     * be non-null, and short lists are padded to three rows; for example, 1 anchor runs the loop
     * twice and adds 2 empty entries.
     */
    private void bindRankData(DeluxePKDateInfo dateInfo) {
        if(dateInfo!=null && dateInfo.getPktype() == 0){//礼物类型
            // With limit 0 there is no second ranking, so page 1 hides both the list and the grid
            // and shows the empty view with the PK's designated gift icon.
            if(dateInfo.getLimit() == 0){
                rankAnchors = dateInfo.getRankAnchor();
                int size = rankAnchors.size();
                // 不足三名时补空位
                if(size < 3){
                    for(int i=0;i<3 - size;i++){
                        rankAnchors.add(new DeluxePKRankAnchor());
                    }
                    rankAdapter = new DeluxePkRankAdapter(owner,1,rankAnchors,rankFamilies, grandAnchors,false);
                }else{
                    rankAdapter = new DeluxePkRankAdapter(owner,1,rankAnchors,rankFamilies, grandAnchors,false);
                }
                audienceList.setAdapter(rankAdapter);
                familyList.setVisibility(View.GONE);
                familyGrid.setVisibility(View.GONE);
                familyEmpty.setVisibility(View.VISIBLE);
                // The icon address is built from the gift id.
                String giftUrl = "http://static.showmedia.example/resource/mobile/image/gift/mgift"+dateInfo.getGiftId()+".png";
                loadGiftImage(emptyIcon,giftUrl);
                emptyText.setText("本场PK指定礼物 ");
            }else if(dateInfo.getLimit() == 1){
                grandAnchors = dateInfo.getGrandPkAnchor();
                rankAnchors = dateInfo.getRankLimitAnchor();
                int size = rankAnchors.size();
                if(size < 3){
                    for(int i=0;i<3 - size;i++){
                        rankAnchors.add(new DeluxePKRankAnchor());
                    }
                    rankAdapter = new DeluxePkRankAdapter(owner,1,rankAnchors, rankFamilies,grandAnchors,false);

                }else{
                    rankAdapter = new DeluxePkRankAdapter(owner,1,rankAnchors, rankFamilies,grandAnchors,false);
                }
                audienceList.setAdapter(rankAdapter);
                anchorAdapter = new DeluxePkRankAdapter(owner,3,rankAnchors, rankFamilies,grandAnchors,false);
                familyList.setAdapter(anchorAdapter);
            }
        }else if(dateInfo!=null && dateInfo.getPktype() == 1){//家族类型
            familyGrid.setVisibility(View.VISIBLE);
            familyList.setVisibility(View.GONE);
            rankFamilies = dateInfo.getFamilyRank();
            grandFamilies = dateInfo.getGrandPkFamily();
            int size = rankFamilies.size();
            if(size < 3){
                for(int i=0;i<3 - size;i++){
                    rankFamilies.add(new DeluxePKRankFamily());
                }
                rankAdapter = new DeluxePkRankAdapter(owner,2,rankAnchors, rankFamilies,grandAnchors,false);

            }else{
                rankAdapter = new DeluxePkRankAdapter(owner,2,rankAnchors, rankFamilies,grandAnchors,false);
            }
            audienceList.setAdapter(rankAdapter);
            familyAdapter = new FamilyGiftAdapter();
            familyGrid.setAdapter(familyAdapter);
            // The click position indexes grandFamilies, the same list FamilyGiftAdapter counts, so
            // the two stay aligned.
            familyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    loadFamilyAnchors(grandFamilies.get(position));
                }
            });
        }
    }

    /**
     * Fetches one family's anchors by room id and family id. On success it hides the grid, shows
     * the list, and builds a mode-3 adapter whose last flag is true. Failures and unparsable
     * bodies leave the grid as it was. The anchor list in the response must be non-null.
     */
    private void loadFamilyAnchors(final DeluxePKGrandPkFamily family) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", owner.getRoomId());
        params.put("fid", family.getFid());
        client.get("http://api.showroom.example/grandroompk/getGrandPkFamilyAnchor", params, new BaseJsonHttpResponseHandler<DeluxePKFamilyDateResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, DeluxePKFamilyDateResultInfo deluxePKFamilyDateResultInfo) {

            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, DeluxePKFamilyDateResultInfo deluxePKFamilyDateResultInfo) {
                if(null != deluxePKFamilyDateResultInfo && null !=deluxePKFamilyDateResultInfo.getData()){
                    familyGrid.setVisibility(View.GONE);
                    familyList.setVisibility(View.VISIBLE);
                    List<DeluxePKGrandPkAnchor> anchors = deluxePKFamilyDateResultInfo.getData().getGrandPkFamilyAnchor();
                    // Each anchor is stamped with the family's gift id and badge, which come from
                    // the tapped family entry.
                    for(DeluxePKGrandPkAnchor anchor: anchors){
                        anchor.setGiftId(family.getGiftId());
                        anchor.setFbadge(family.getFbadge());
                    }
                    anchorAdapter = new DeluxePkRankAdapter(owner,3,rankAnchors, rankFamilies,anchors,true);
                    familyList.setAdapter(anchorAdapter);
                }
            }


            @Override
            protected DeluxePKFamilyDateResultInfo parseResponse(String s, boolean b) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(s, DeluxePKFamilyDateResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

    }

    /**
     * Sets the tab colours (common_color_11 marks the selected tab) and slides the indicator only
     * when moving between tabs. It moves half the measured width; for example, a width of 720
     * slides it between 0 and 360 px, and fillAfter keeps it at the end position.
     */
    private void switchTab(int tab) {
        // 首次切换时记录排行区域的宽度与位置
        if (tabWidth == 0) {
            // This runs lazily because the container has no width before layout; by the first
            // switch it is laid out.
            int[] location = new int[2];
            rankContainer.getLocationOnScreen(location);

            tabWidth = rankContainer.getWidth();
            tabOffset = location[0];
        }

        switch (tab) {
            case 0:
                anchorTab.setTextColor(context.getResources().getColor(R.color.common_color_11));
                familyTab.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
                if (currentTab == 1) {
                    indicatorAnim = new TranslateAnimation(tabWidth / 2, 0, 0, 0);
                    indicatorAnim.setDuration(100);
                    indicatorAnim.setFillEnabled(true);
                    indicatorAnim.setFillAfter(true);
                    tabIndicator.startAnimation(indicatorAnim);
                }
                break;
            case 1:
                anchorTab.setTextColor(context.getResources().getColor(R.color.public_selece_textcolor));
                familyTab.setTextColor(context.getResources().getColor(R.color.common_color_11));
                if (currentTab == 0) {
                    indicatorAnim = new TranslateAnimation(0, tabWidth / 2, 0, 0);
                    indicatorAnim.setDuration(100);
                    indicatorAnim.setFillEnabled(true);
                    indicatorAnim.setFillAfter(true);
                    tabIndicator.startAnimation(indicatorAnim);
                }
                break;

        }
        currentTab = tab;
    }

    private void loadGiftImage(final ImageView icon, String url) {
        imageLoader.displayImage(url, icon, displayOptions, null);
    }

    /**
     * Clicks only change the pager page; the selection listener does the loading and styling.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.deluxeroom_button01:
                pager.setCurrentItem(0);
                break;
            case R.id.deluxeroom_button02:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Reads the outer grandFamilies on each call, so it follows any list a rebind assigned. Item
     * ids are all 0, and the title shows the family badge.
     */
    private class FamilyGiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return grandFamilies.size();
        }

        @Override
        public Object getItem(int position) {
            return grandFamilies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder caches the child views on a recycled row, so findViewById runs only when
            // a row is first inflated.
            FamilyGiftHolder holder;
            if (null == convertView) {
                holder = new FamilyGiftHolder();
                convertView = View.inflate(context, R.layout.ns_live_pkfamily_gift_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.family_name);
                holder.icon = (ImageView) convertView.findViewById(R.id.family_gift_icon);
                convertView.setTag(holder);
            } else {
                holder = (FamilyGiftHolder) convertView.getTag();
            }
            DeluxePKGrandPkFamily family = grandFamilies.get(position);
            holder.title.setText(family.getFbadge());
            ZalvoTiaApplication.displayImage(holder.icon,"http://static.showmedia.example/resource/mobile/image/gift/mgift"+family.getGiftId()+".png");
            return convertView;
        }

        private class FamilyGiftHolder {
            public TextView title;
            public ImageView icon;
        }
    }

}
