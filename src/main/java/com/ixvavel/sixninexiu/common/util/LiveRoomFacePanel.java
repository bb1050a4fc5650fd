/*
 * Runs the emoticon panel of a live-room chat input, inflated from a ViewStub the first time it is
 * shown. It has three tabs that swap adapters on one FaceViewPager. The common tab uses paged face
 * grids, the VIP tab uses paged face grids that only respond to VIP users, and the colour-bar tab
 * is a single grid of preset phrases. Picking a face inserts its formatted name at the EditText
 * cursor, and the last cell of a face grid deletes backwards. Deletion removes a whole face token
 * when the cursor sits right after one. Colour-bar picks go to the host's message list through
 * LiveRoomHost.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.adapter.FaceAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.view.FaceViewPager;

import java.util.ArrayList;

public class LiveRoomFacePanel {

    private Context context;
    private View faceView;
    private EditText editText;
    private ViewStub viewStub;
    /**
     * Supplies the message list that colour bars are sent through, and the panel state passed
     * along with them.
     */
    private LiveRoomHost callback;
    private FaceViewPager viewPager;
    private LinearLayout vipBugLayout;
    private TextView vipBugText;
    /**
     * Indexed by the item id of the clicked face grid cell, so every id a FaceAdapter reports must
     * be a valid index here.
     */
    private String[] faceNames;
    private TextView commonFaceButton;
    private TextView vipFaceButton;
    private TextView caitiaoFaceButton;

    /**
     * Page lists filled once by initGrids and wrapped in the three FacePagerAdapters.
     */
    ArrayList<View> commonPages = new ArrayList<View>();
    ArrayList<View> vipPages = new ArrayList<View>();
    ArrayList<View> caitiaoPages = new ArrayList<View>();

    private FacePagerAdapter commonAdapter;
    private FacePagerAdapter vipAdapter;
    private FacePagerAdapter caitiaoAdapter;
    private CirclePageIndicator indicator;
    private TextFormatter emoticonManager;
    /**
     * Mirrors visibility for isShown and is set by show and hide.
     */
    private boolean isShown = false;

    /**
     * Only stores references and loads the face names; nothing is inflated until the first show.
     */
    public LiveRoomFacePanel(LiveRoomHost callback, Context context, EditText editText, ViewStub viewStub) {
        this.context = context;
        this.editText = editText;
        this.viewStub = viewStub;
        this.callback = callback;
        emoticonManager = TextFormatter.getInstance();
        faceNames = emoticonManager.getFaceNames();
    }

    /**
     * Hides the soft keyboard first so it and the panel are not open together. Only the first call
     * inflates and builds the grids; later calls just unhide.
     */
    public void show() {
        CommonUtils.hideSoftInput(context);

        if (faceView == null) {
            this.viewStub.setLayoutResource(R.layout.live_room_face);
            this.faceView = viewStub.inflate();
            initViews();
        } else {
            this.faceView.setVisibility(View.VISIBLE);
        }

        isShown = true;
    }

    /**
     * @return 表情面板是否隐藏
     */
    public boolean hide() {
        // Returns true only if a visible panel was hidden, which lets a caller know whether the
        // action was consumed.
        if (faceView != null && faceView.getVisibility() == View.VISIBLE) {
            faceView.setVisibility(View.GONE);
            isShown = false;
            return true;
        }
        return false;
    }

    /**
     * The grids are built before the first selectTab(0) call, so the adapters it checks for null
     * already exist.
     */
    private void initViews() {
        viewPager = (FaceViewPager) faceView.findViewById(R.id.live_room_face_viewpager);
        vipBugLayout = (LinearLayout) faceView.findViewById(R.id.ll_bug_vip);
        vipBugText = (TextView) faceView.findViewById(R.id.tv_bug_vip);
        indicator = (CirclePageIndicator) faceView.findViewById(R.id.live_room_face_viewpager_indicator);
        commonFaceButton = (TextView) faceView.findViewById(R.id.common_face);
        vipFaceButton = (TextView) faceView.findViewById(R.id.vip_face);
        caitiaoFaceButton = (TextView) faceView.findViewById(R.id.caitiao_face);
        initGrids();
        selectTab(0);
        commonFaceButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTab(0);
                    }
                }
        );
        vipFaceButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTab(1);
                    }

                }
        );
        caitiaoFaceButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectTab(2);
                    }
                }
        );
        vipBugText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirming opens SubPageActivity with the shop fragment class as an
                        // extra. Cancelling leaves the panel as it is.
                        CommonUtils.showConfirmDialog(context, "VIP表情,是否购买VIP?", DialogConstants.CONFIRM_TYPE, new CommonUtils.ConfirmCallback() {
                            @Override
                            public void confirm(String listener) {
                                CommonUtils.hideSoftInput(context);
                                Intent intent = new Intent(context, SubPageActivity.class);
                                intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                                context.startActivity(intent);
                            }

                            @Override
                            public void cancle() {

                            }
                        });

                    }

                }
        );
    }

    /**
     * Shows the purchase bar, sets the indicator, styles the three buttons and swaps in the pager
     * adapter for the chosen tab, where 0 is common, 1 is VIP and 2 is colour bar.
     */
    private void selectTab(int position) {
        // Short-circuit order matters: when there is no user, getVipId is reached only if position
        // is not 1, and then the second clause fails on position before the call.
        if ((ZalvoTiaApplication.mUserBase == null && position == 1)
                || (position == 1 && ZalvoTiaApplication.mUserBase.getVipId() == 0)) {
            vipBugLayout.setVisibility(View.VISIBLE);
        } else {
            vipBugLayout.setVisibility(View.GONE);
        }

        if (position == 2) {
            this.indicator.setVisibility(View.INVISIBLE);
        } else {
            this.indicator.setVisibility(View.VISIBLE);
        }
        this.commonFaceButton.setTextColor(position == 0 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.face_buttom_normal_textcolor));
        this.commonFaceButton.setBackgroundColor(position == 0 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.face_buttom_normal_bg));
        this.vipFaceButton.setTextColor(position == 1 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.face_buttom_normal_textcolor));
        this.vipFaceButton.setBackgroundColor(position == 1 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.face_buttom_normal_bg));
        this.caitiaoFaceButton.setTextColor(position == 2 ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.face_buttom_normal_textcolor));
        this.caitiaoFaceButton.setBackgroundColor(position == 2 ? context.getResources().getColor(R.color.public_selece_textcolor) : context.getResources().getColor(R.color.face_buttom_normal_bg));
        // When an adapter exists, the indicator visibility is set again here, repeating the rule
        // above: hidden only for the single-page colour-bar tab.
        if (position == 0 && commonAdapter != null) {
            viewPager.setAdapter(commonAdapter);
            this.indicator.setVisibility(View.VISIBLE);
        } else if (position == 1 && vipAdapter != null) {
            viewPager.setAdapter(vipAdapter);
            this.indicator.setVisibility(View.VISIBLE);
        } else if (position == 2 && caitiaoAdapter != null) {
            viewPager.setAdapter(caitiaoAdapter);
            this.indicator.setVisibility(View.INVISIBLE);
        }
        // Re-binding after every adapter swap lets the indicator recount the pages of the new
        // adapter.
        this.indicator.setViewPager(viewPager);
    }

    /**
     * init viewpager
     */
    private void initGrids() {
        int commonPic = ApiConstants.liveFaceIconsFirst.length;
        // The page count is the ceiling of the icon count over 20 faces per page. For example, 45
        // icons gives 45/20 = 2 plus 1 for the remainder of 5, so 3 pages.
        int commonPageSize = (commonPic / 20) + (commonPic % 20 > 0 ? 1 : 0);
        for (int i = 0; i < commonPageSize; i++) {
            GridView view = (GridView) View.inflate(context, R.layout.live_room_face_gridview, null);
            FaceAdapter commonAdapter = new FaceAdapter(context, i, false);
            view.setAdapter(commonAdapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 点击删除
                    if (position == parent.getAdapter().getCount() - 1) {
                        deleteFace();
                    } else {
                        long clickid = parent.getAdapter().getItemId(position);
                        insertFace((int) clickid);
                    }
                }
            });
            commonPages.add(view);
        }

        int vipPic = ApiConstants.liveFaceIconsTail.length;
        // VIP pages use 21 per page with the same ceiling rule. For example, 42 icons gives
        // exactly 2 pages, and 43 gives 3.
        int vipPageSize = (vipPic / 21) + (vipPic % 21 > 0 ? 1 : 0);

        for (int i = 0; i < vipPageSize; i++) {
            GridView view = (GridView) View.inflate(context, R.layout.live_room_face_gridview, null);
            FaceAdapter vipAdapter = new FaceAdapter(context, i, true);
            view.setAdapter(vipAdapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clicks on VIP faces do nothing, not even delete, unless a user is logged in
                    // with viplevel at least 1.
                    if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getViplevel() >= 1) {
                        // 点击删除
                        if (position == parent.getAdapter().getCount() - 1) {
                            deleteFace();
                        } else {
                            long clickid = parent.getAdapter().getItemId(position);
                            insertFace((int) clickid);
                        }
                    }
                }
            });
            vipPages.add(view);
        }

        //caitiao
        GridView view = (GridView) View.inflate(context, R.layout.live_room_caitiao_gridview, null);
        // Colour bars fit on one page, so a single grid is built with no paging.
        CaitiaoAdapter caitiaoAdapter = new CaitiaoAdapter();
        view.setAdapter(caitiaoAdapter);

        // 设置彩条的监听器
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Guests get the login prompt instead of sending anything.
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
                    return;
                }
                if (callback.getMessageList() != null) {
                    // The clicked position (0 to 8, the preset order in CaitiaoAdapter) is passed
                    // with the negation of the host's panel state.
                    callback.getMessageList().sendColorBar(position, !callback.isShowingPanel());
                }
            }
        });
        caitiaoPages.add(view);

        // Built only after all page lists are filled, since each adapter wraps its list.
        commonAdapter = new FacePagerAdapter(commonPages);
        vipAdapter = new FacePagerAdapter(vipPages);
        this.caitiaoAdapter = new FacePagerAdapter(caitiaoPages);
    }

    /**
     * The trailing space after the face name is the "] " marker that deleteFace looks for to spot
     * a whole face token.
     */
    private void insertFace(int position) {
        String content = this.faceNames[position] + " ";
        editText.getText().insert(editText.getSelectionStart(),
                emoticonManager.formatFaces(content));
    }

    /**
     * Works only on the text before the cursor and does nothing at position 0. It removes a whole
     * face token when the cursor sits directly after "] ", otherwise one character.
     */
    private void deleteFace() {

        int selection = editText.getSelectionStart();
        if (selection > 0) {

            String text = editText.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            String subtext = text.substring(0, selection);

            int start = subtext.lastIndexOf("[");
            // When no "] " is found, lastIndexOf gives -1, so end becomes 1. That value marks the
            // no-face case below.
            int end = subtext.lastIndexOf("] ") + 2;

            // 当前光标前面没有表情字符
            if (start == -1 || end == 1) {
                editText.getEditableText().delete(subtext.length() - 1, selection);
            } else if (end < selection) {
                editText.getEditableText().delete(selection - 1, selection);
            } else {
                editText.getEditableText().delete(start, selection);
            }
        }
    }

    /**
     * Serves the fixed phrases in order, and the item id is the position sent by the colour-bar
     * click handler.
     */
    class CaitiaoAdapter extends BaseAdapter {

        String[] faces = {"冒个泡", "真好听", "加油!加油", "红心", "太感动了", "太强悍了",
                "你真棒", "啪啪啪", "赞赞赞"};

        @Override
        public int getCount() {
            return faces.length;
        }

        @Override
        public Object getItem(int position) {
            return faces[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CaitiaoViewHolder holder = null;
            // Recycled rows reuse the holder stored in the tag, so the label is looked up only
            // once per row view.
            if (convertView == null) {
                holder = new CaitiaoViewHolder();
                convertView = View.inflate(context,
                        R.layout.ns_live_caitiao_item, null);
                holder.label = (TextView) convertView
                        .findViewById(R.id.type_name);
                convertView.setTag(holder);
            } else {
                holder = (CaitiaoViewHolder) convertView.getTag();
            }

            // Colour and text are reset on every bind because a recycled row keeps whatever it
            // showed before.
            holder.label.setTextColor(context.getResources().getColor(R.color.black));
            holder.label.setText(faces[position]);
            return convertView;
        }

    }

    private final class CaitiaoViewHolder {
        public TextView label;
    }

    /**
     * Reports the flag kept by show and hide rather than querying the view, and is false before
     * the first show.
     */
    public boolean isShown() {
        return isShown;
    }
}
