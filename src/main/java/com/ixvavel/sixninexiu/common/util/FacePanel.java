/*
 * Builds a chat emoji panel inside a given root view and wires its four tabs: common faces, VIP
 * faces, caitiao and doutu. The first three tabs swap pager adapters on one FaceViewPager, and the
 * doutu tab hides that pager and shows an NsDoutuLayout instead. Face grid taps insert a formatted
 * face code at the EditText cursor, and the last cell of each grid deletes backward. Caitiao taps
 * send color bars, and doutu picks send picture messages, both through the LiveRoomHost's message
 * list. The constructor builds everything, so the root view must already contain every view id
 * looked up.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.imagepipeline.image.ImageInfo;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FaceAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.view.FaceViewPager;
import com.ixvavel.sixninexiu.view.NSGifView;
import com.ixvavel.sixninexiu.view.NsDoutuLayout;

import java.util.ArrayList;

/**
 * 聊天面板
 */
public class FacePanel implements View.OnClickListener {

    /**
     * Tab ids passed to selectTab; selectTab compares against the literals 0 to 3 for colors and
     * indicators, so these values must stay in step with it.
     */
    private static final int TAB_COMMON = 0;
    private static final int TAB_VIP = 1;
    private static final int TAB_CAITIAO = 2;
    private static final int TAB_DOUTU = 3;

    private TextFormatter faceManager;
    private String[] faceNames;

    private TextView commonFaceTab;
    private TextView vipFaceTab;
    private TextView caitiaoFaceTab;
    private TextView doutuTitleTab;

    /**
     * Underline markers shown under the selected tab; exactly one is VISIBLE after selectTab, and
     * the rest stay INVISIBLE so the layout does not shift.
     */
    View commonFaceIdentify,vipFaceIdentify,caitiaoFaceIdentify,doutuIdentify;

    private FaceViewPager faceViewPager;
    private CirclePageIndicator pageIndicator;

    private FacePagerAdapter commonPagerAdapter;
    private FacePagerAdapter vipPagerAdapter;
    private FacePagerAdapter caitiaoPagerAdapter;

    private LinearLayout vipBugLayout;
    private TextView vipBugTab;

    private NsDoutuLayout doutuLayout;

    ArrayList<View> commonFaceViews;
    ArrayList<View> vipFaceViews;
    ArrayList<View> caitiaoViews ;

    /**
     * Null until the first doutu long press; each preview replaces it, and onTouchRelease
     * dismisses whatever it currently holds.
     */
    PopupWindow previewPopup = null;

    private Context context;
    private EditText inputEditText;
    private LiveRoomHost liveRoomHelper;

    /**
     * Starts false and is only read by isEnabled here.
     */
    private boolean enabled = false;

    /**
     * When false, the caitiao tab gets no click listener, so tapping it never switches tabs.
     */
    private boolean caitiaoClickable = true;

    private View rootView;

    /**
     * Fields are assigned before initViews because it reads context, liveRoomHelper and rootView.
     * liveRoomHelper must be non-null, since getRoomInfo is called on it without a check.
     */
    public FacePanel(LiveRoomHost liveRoomHelper, Context context, EditText inputView, View rootView,boolean caitiaoClickable) {
        commonFaceViews = new ArrayList<>();
        vipFaceViews = new ArrayList<>();
        caitiaoViews = new ArrayList<>();
        this.context = context;
        this.inputEditText = inputView;
        this.liveRoomHelper = liveRoomHelper;
        this.faceManager = TextFormatter.getInstance();
        // Face names come from the TextFormatter singleton; insertFace indexes this array with
        // grid item ids, so those ids must stay within its length.
        this.faceNames = faceManager.getFaceNames();
        this.rootView = rootView;
        this.caitiaoClickable = caitiaoClickable;
        initViews();
    }

    /**
     * Finds the views, applies room-type visibility rules, builds all grid pages and then selects
     * the common tab. initGridPages has to run before selectTab, or the common adapter would still
     * be null and the pager would stay empty.
     */
    private void initViews() {

        faceViewPager = (FaceViewPager) rootView.findViewById(R.id.live_room_face_viewpager);
        doutuLayout = (NsDoutuLayout) rootView.findViewById(R.id.ns_doutu_root);
        doutuLayout.setOnDoutuClickLinsener(new NsDoutuLayout.OnDoutuClickListener() {
            @Override
            public void onEmotionSelected(String url, int ProjectId, int iNum, int Willingness) {
                if (liveRoomHelper != null && liveRoomHelper.getMessageList() != null) {
                    // Numeric ids are sent as strings, and the final argument is always true. A
                    // false result means the message was not sent, and the toast asks the user to
                    // buy a card first.
                    boolean v = liveRoomHelper.getMessageList().sendPictureMessage(ProjectId + "", url, iNum + "", Willingness + "", true, ZalvoTiaApplication.mUserBase);
                    if (!v) {
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "发送失败，请先购买斗图卡！");
                    }
                    // Records the stat event whenever a host and message list exist, whether or
                    // not the send succeeded.
                    StatsTracker.recordEventAndSend("90053");
                }
            }

            @Override
            public void onEmotionLongPress(String url, View doutuView) {
                showPreview(url, doutuView);
            }

            @Override
            public void onTouchRelease() {
                // The preview popup lives only while the finger is down; releasing the touch
                // closes it.
                if (previewPopup !=null && previewPopup.isShowing()) {
                    LogUtil2.d("onTouchUp-------2");
                    previewPopup.dismiss();
                }

            }
        });
        vipBugLayout = (LinearLayout) rootView.findViewById(R.id.ll_bug_vip);
        vipBugTab = (TextView) rootView.findViewById(R.id.tv_bug_vip);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.live_room_face_viewpager_indicator);
        commonFaceTab = (TextView) rootView.findViewById(R.id.common_face);
        vipFaceTab = (TextView) rootView.findViewById(R.id.vip_face);
        caitiaoFaceTab = (TextView) rootView.findViewById(R.id.caitiao_face);
        doutuTitleTab = (TextView) rootView.findViewById(R.id.tv_doutu_title);
        // The doutu tab is shown or removed according to an application-wide flag read once here;
        // later changes to the flag do not update this tab.
        if (ZalvoTiaApplication.isShowDouTu) {
            doutuTitleTab.setVisibility(View.VISIBLE);
        } else {
            doutuTitleTab.setVisibility(View.GONE);
        }
        // In rooms of type 9, the caitiao and doutu tabs are hidden, even if the flag above made
        // doutu visible.
        if (liveRoomHelper.getRoomInfo() != null && liveRoomHelper.getRoomInfo().getRoomType() == 9) {
            ViewImageHelper.hideView(caitiaoFaceTab);
            ViewImageHelper.hideView(doutuTitleTab);
        }
        vipFaceIdentify = rootView.findViewById(R.id.vip_face_identify);
        commonFaceIdentify = rootView.findViewById(R.id.common_face_identify);
        caitiaoFaceIdentify = rootView.findViewById(R.id.caitiao_face_identify);
        doutuIdentify = rootView.findViewById(R.id.doutu_identify);

        initGridPages();
        selectTab(TAB_COMMON);
        commonFaceTab.setOnClickListener(this);
        vipFaceTab.setOnClickListener(this);
        if (caitiaoClickable) {
            caitiaoFaceTab.setOnClickListener(this);
        }

        doutuTitleTab.setOnClickListener(this);
        vipBugTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, context is cast to MBLiveRoomActivity, so this path requires the
                // panel to be created with that activity as its context. It clears isStopPlay
                // before opening SubPageActivity with ShopFragment passed as the "CLASSFRAMENT"
                // extra.
                CommonUtils.showConfirmDialog(context, "VIP表情,是否购买VIP?", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
                    @Override
                    public void confirm(String parameter) {
                        CommonUtils.dismissDialog(context);
                        ((MBLiveRoomActivity) context).isStopPlay = false;
                        Intent intent = new Intent(context, SubPageActivity.class);
                        intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void cancle() {
                    }
                });

            }
        });
    }

    /**
     * Goes through the tab's click listener, so it behaves the same as a user tap and runs
     * selectTab(TAB_VIP).
     */
    public void clickVipTab(){
        vipFaceTab.performClick();
    }

    /**
     * Resets every tab to its default look, then highlights the chosen one. The buy-VIP layout is
     * hidden first and shown again only for the VIP tab when there is no user or vipId is 0.
     */
    public void selectTab(int tab) {
        vipBugLayout.setVisibility(View.GONE);
        commonFaceTab.setTextColor(context.getResources().getColor(tab == 0 ? R.color.mb_face_pancel_tab_select : R.color.mb_face_pancel_tab_default));
        vipFaceTab.setTextColor(context.getResources().getColor(tab == 1 ? R.color.mb_face_pancel_tab_select : R.color.mb_face_pancel_tab_default));
        caitiaoFaceTab.setTextColor(context.getResources().getColor(tab == 2 ? R.color.mb_face_pancel_tab_select : R.color.mb_face_pancel_tab_default));
        doutuTitleTab.setTextColor(context.getResources().getColor(tab == 3 ? R.color.mb_face_pancel_tab_select : R.color.mb_face_pancel_tab_default));


        commonFaceIdentify.setVisibility(tab == 0 ? View.VISIBLE:View.INVISIBLE);
        vipFaceIdentify.setVisibility(tab == 1 ? View.VISIBLE:View.INVISIBLE);
        caitiaoFaceIdentify.setVisibility(tab == 2 ? View.VISIBLE:View.INVISIBLE);
        doutuIdentify.setVisibility(tab == 3 ? View.VISIBLE:View.INVISIBLE);

        // The doutu tab swaps the whole pager area for the doutu layout; every other tab shows the
        // pager.
        faceViewPager.setVisibility(tab == 3 ? View.GONE : View.VISIBLE);
        doutuLayout.setVisibility(tab == 3 ? View.VISIBLE : View.GONE);
        switch (tab) {
            case TAB_COMMON:
                if (commonPagerAdapter != null) {
                    faceViewPager.setAdapter(commonPagerAdapter);
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_VIP:
                if (ZalvoTiaApplication.mUserBase == null || ZalvoTiaApplication.mUserBase.getVipId() == 0) {
                    vipBugLayout.setVisibility(View.VISIBLE);
                }
                if (vipPagerAdapter != null) {
                    faceViewPager.setAdapter(vipPagerAdapter);
                    pageIndicator.setVisibility(View.VISIBLE);
                }
                break;
            case TAB_CAITIAO:
                if (caitiaoPagerAdapter != null) {
                    faceViewPager.setAdapter(caitiaoPagerAdapter);
                    // The caitiao pager holds a single page, so the dots are made INVISIBLE, which
                    // keeps their space, rather than GONE.
                    pageIndicator.setVisibility(View.INVISIBLE);
                }
                break;
            case TAB_DOUTU:
                pageIndicator.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Rebinds the indicator after any adapter swap so its dot count matches the new adapter.
        // For the doutu tab it still binds the pager's previous adapter while staying hidden.
        pageIndicator.setViewPager(faceViewPager);
    }

    /**
     * Builds every grid page up front, then wraps each list in its own FacePagerAdapter. Example:
     * 45 common icons make 45 / 20 = 2 pages, and the remainder of 5 adds a third page, giving 3.
     */
    private void initGridPages() {
        View gridView;
        View caitiaoView;
        int count = ApiConstants.liveFaceIconsFirst.length / 20;
        if ((ApiConstants.liveFaceIconsFirst.length % 20) > 0)
            count += 1;

        //1-20个为一组
        for (int i = 0; i < count; i++) {
            gridView = View.inflate(this.context, R.layout.live_room_face_gridview, null);
            GridView gv = (GridView) gridView;
            // Each FaceAdapter gets its page index and a flag (false here, true for VIP) and
            // decides which icons that page shows.
            FaceAdapter adapter = new FaceAdapter(this.context, i, false);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The last cell of every page acts as the delete key. All other cells carry an
                    // item id that indexes faceNames.
                    if (arg2 == arg0.getAdapter().getCount() - 1) {
                        deleteFace();
                    } else {
                        long ids = arg0.getAdapter().getItemId(arg2);
                        insertFace((int) ids);
                    }
                }

            });
            commonFaceViews.add(gridView);
        }

        int count2 = 0;
        // VIP icons are split 21 per page instead of 20, using the same round-up rule.
        count2 = ApiConstants.liveFaceIconsTail.length / 21;
        if (ApiConstants.liveFaceIconsTail.length % 21 > 0)
            count2 += 1;

        for (int i = 0; i < count2; i++) {
            gridView = View.inflate(this.context, R.layout.live_room_face_gridview, null);
            GridView gv = (GridView) gridView;
            FaceAdapter adapter = new FaceAdapter(this.context, i, true);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // Taps on VIP faces are ignored silently when there is no user or vipId is
                    // below 1. The buy prompt comes only from the layout selectTab shows.
                    if (ZalvoTiaApplication.mUserBase == null || ZalvoTiaApplication.mUserBase.getVipId() < 1) {
                        return;
                    }
                    if (arg2 == arg0.getAdapter().getCount() - 1) {
                        deleteFace();
                    } else {
                        long ids = arg0.getAdapter().getItemId(arg2);
                        insertFace((int) ids);
                    }
                }

            });
            vipFaceViews.add(gridView);
        }

        caitiaoView = View.inflate(this.context, R.layout.live_room_caitiao_gridview, null);
        GridView gvCaitiao = (GridView) caitiaoView;
        // Rooms of type 8 get the six-icon caitiao grid in four columns; every other room gets the
        // nine-text grid with the layout's default columns.
        if(liveRoomHelper.getRoomInfo() != null && liveRoomHelper.getRoomInfo().getRoomType() == 8){
            CaitiaoIconAdapter adapter = new CaitiaoIconAdapter();
            gvCaitiao.setNumColumns(4);
            gvCaitiao.setAdapter(adapter);
            gvCaitiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (ZalvoTiaApplication.mUserBase == null) {
                        CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
                        return;
                    }
                    if (liveRoomHelper.getMessageList() != null) {
                        // Icon positions 0 to 5 are sent as color bar ids 10 to 15, keeping them
                        // apart from the text ids 0 to 8 sent below. The second argument is true
                        // only while the host reports no panel showing.
                        liveRoomHelper.getMessageList().sendColorBar(position + 10, !liveRoomHelper.isShowingPanel());
                    }
                }
            });
        }else{
            CaitiaoTextAdapter adapter = new CaitiaoTextAdapter();
            gvCaitiao.setAdapter(adapter);
            gvCaitiao.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Without a logged-in user, a login dialog is shown instead of sending. This
                    // casts context to Activity.
                    if (ZalvoTiaApplication.mUserBase == null) {
                        CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
                        return;
                    }
                    if (liveRoomHelper.getMessageList() != null) {
                        liveRoomHelper.getMessageList().sendColorBar(position, !liveRoomHelper.isShowingPanel());
                    }
                }
            });
        }

        caitiaoViews.add(caitiaoView);

        commonPagerAdapter = new FacePagerAdapter(commonFaceViews);
        vipPagerAdapter = new FacePagerAdapter(vipFaceViews);
        caitiaoPagerAdapter = new FacePagerAdapter(caitiaoViews);
    }

    /**
     * Appends a space to the face name before formatting it. deleteFace relies on that trailing "]
     * " to find where a face code ends.
     */
    private void insertFace(int index) {
        String faceEmoji = faceNames[index];
        Editable editable = inputEditText.getText();
        int start = inputEditText.getSelectionStart();
        editable.insert(start, faceManager.formatFace(faceEmoji + " "));
    }


    // Deletes the whole "[...] " face code before the cursor, or a single character otherwise
    private void deleteFace() {
        int cursorPos = this.inputEditText.getSelectionStart();
        if (cursorPos <= 0) return;
        String text = this.inputEditText.getText().toString();
        if (TextUtils.isEmpty(text)) return;
        text = text.substring(0, cursorPos);
        int lastLeft = text.lastIndexOf("[");

        int lastRight = text.lastIndexOf("] ") + 2;
        if (lastLeft != -1 && lastRight != 1) {
            if (lastRight < cursorPos) {
                // text.length() - 1 equals cursorPos - 1, so this removes just the one character
                // before the cursor.
                this.inputEditText.getEditableText().delete(text.length() - 1, cursorPos);
                return;
            }
            this.inputEditText.getEditableText().delete(lastLeft, cursorPos);
        } else {
            this.inputEditText.getEditableText().delete(text.length() - 1, cursorPos);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_face:
                selectTab(TAB_COMMON);
                break;
            case R.id.vip_face:
                selectTab(TAB_VIP);
                break;
            case R.id.caitiao_face:
                selectTab(TAB_CAITIAO);
                break;
            // Only the doutu tab records a stat event when selected.
            case R.id.tv_doutu_title:
                selectTab(TAB_DOUTU);
                StatsTracker.recordEventAndSend("90050");
                break;
        }
    }

    /**
     * Builds a new popup on every long press, with its height fixed at 120 dp and its width kept
     * to the image's aspect ratio. The size comes from the ImageInfo tagged on the pressed view.
     * If that tag is missing or the height is 0, the popup is created but never shown.
     */
    private void showPreview(String url, View doutuView) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_doutu_preview, null);
        NSGifView ivDoutu = (NSGifView) popupView.findViewById(R.id.iv_doutu_preview);
        previewPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(context, 120), true);
        previewPopup.setTouchable(true);
        previewPopup.setOutsideTouchable(true);
        previewPopup.setFocusable(true);
        previewPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        previewPopup.update();
        if(ivDoutu != null) {
            ViewImageHelper.loadUrlWithAspectRatio(ivDoutu, url);
            final int[] location = new int[2];
            doutuView.getLocationOnScreen(location);
            ImageInfo image = (ImageInfo) doutuView.getTag(R.id.tag_doutu_image_size);
            if (image != null) {
                if(image.getHeight() == 0)return;
                // Example: with 120 dp = 360 px, a 200x100 image gives popWidth 200 * 360 / 100 =
                // 720. popLeftX is then the view's x minus (720 - 360) / 2 = 180, clamped at 0.
                // popTopY is the view's y minus 360, which places the preview above the pressed
                // item.
                int popWidth = image.getWidth() * CommonUtils.dip2px(context, 120) / image.getHeight();

                int popLeftX = location[0] - (popWidth - CommonUtils.dip2px(context, 120)) / 2;
                if (popLeftX <= 0) {
                    popLeftX = 0;
                }
                int popTopY = location[1] - CommonUtils.dip2px(context, 120);
                previewPopup.showAtLocation(doutuView, Gravity.NO_GRAVITY, popLeftX, popTopY);
            }
        }
    }

    /** back to the common face page */
    public void reset() {
        selectTab(TAB_COMMON);
    }

    /**
     * Asks the doutu layout to refresh its tips; it does nothing if that layout was never found.
     */
    public void releaseDoutu(){
        if(doutuLayout != null){
            doutuLayout.refreshTips();
        }
    }

    /**
     * Text adapter for ordinary rooms; its positions 0 to 8 are sent directly as color bar ids.
     */
    class CaitiaoTextAdapter extends BaseAdapter {
        String[] caitiaoTexts = {"冒个泡", "真好听", "加油!加油", "红心", "太感动了", "太强悍了", "你真棒", "啪啪啪", "赞赞赞"};

        @Override
        public int getCount() {
            return caitiaoTexts.length;
        }

        @Override
        public Object getItem(int position) {
            return caitiaoTexts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and its holder from the tag. Only nameView is filled,
            // because this layout has no icon.
            ItemHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ItemHolder();
                view = View.inflate(context, R.layout.ns_live_caitiao_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.type_name);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            holder.nameView.setText(caitiaoTexts[position]);
            return view;
        }
    }

    /**
     * Icon adapter used only in rooms of type 8; its positions are shifted by 10 before sending.
     */
    class CaitiaoIconAdapter extends BaseAdapter {
        int[] caitiaoIcons = {R.drawable.caitiao_666, R.drawable.caitiao_v587, R.drawable.caitiao_bangbangda, R.drawable.caitiao_nice, R.drawable.caitiao_fullmarks, R.drawable.caitiao_fabulous};

        @Override
        public int getCount() {
            return caitiaoIcons.length;
        }

        @Override
        public Object getItem(int position) {
            return caitiaoIcons[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same holder reuse as the text adapter, but only iconView is set. Both adapters share
            // ItemHolder and each leaves the other's field null.
            ItemHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new ItemHolder();
                view = View.inflate(context, R.layout.ns_live_caitiao_tianlai_item, null);
                holder.iconView = (ImageView) view.findViewById(R.id.type_icon);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            holder.iconView.setImageResource(caitiaoIcons[position]);
            return view;
        }
    }

    private final class ItemHolder {
        public TextView nameView;
        public ImageView iconView;
    }
}
