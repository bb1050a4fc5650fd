/*
 * Emoji panel for the room input. It is inflated from a ViewStub on the first show, then only
 * toggled visible or hidden. The icons are split into pager pages of grids, with an indicator.
 * Tapping a face inserts its formatted name at the cursor, and the last cell of each grid deletes
 * backwards from the cursor, removing a whole face when the cursor sits right after one.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FaceAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.view.FaceViewPager;

import java.util.ArrayList;

/**
 * 房间内表情面板
 */
public class FacePanel2 {
    private Context context;
    private EditText inputEdit;
    /**
     * Set by both show methods and by a hide that actually hides the panel.
     */
    private boolean showing = false;
    private View panelView;
    private ViewStub stub;
    private FaceViewPager facePager;
    private LinearLayout vipLayout;
    private CirclePageIndicator pageIndicator;

    private String[] faceNames;
    ArrayList<View> pageViews = new ArrayList<View>();
    private TextFormatter faceHelper;
    private FacePagerAdapter faceAdapter;

    public FacePanel2(Context ctx, EditText editText, ViewStub stub) {
        this.context = ctx;
        this.inputEdit = editText;
        this.stub = stub;
        faceHelper = TextFormatter.getInstance();
        faceNames = faceHelper.getFaceNames();
    }

    /**
     * The colours only apply when this call inflates the panel; later calls just show it again. A
     * value of 0 keeps the layout default.
     */
    public void showWithColor(int bgColor, int pagerColor) {
        // The keyboard is hidden so the panel takes its place.
        CommonUtils.hideSoftInput(context);
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        } else {
            stub.setLayoutResource(R.layout.live_room_face);
            panelView = stub.inflate();
            if (bgColor != 0) {
                panelView.setBackgroundColor(bgColor);
            }
            initPanel(pagerColor);
        }
        this.showing = true;
    }

    public void show() {
        CommonUtils.hideSoftInput(context);
        if (panelView != null) {
            panelView.setVisibility(View.VISIBLE);
        } else {
            stub.setLayoutResource(R.layout.live_room_face);
            panelView = stub.inflate();
            initPanel(0);
        }
        this.showing = true;
    }

    /**
     * Returns true only when it actually hid a visible panel, so a caller can tell whether the
     * call did anything.
     */
    public boolean hide() {
        if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
            panelView.setVisibility(View.GONE);
            showing = false;
            return true;
        } else {
            return false;
        }
    }

    private void initPanel(int pagerColor) {
        facePager = (FaceViewPager) panelView.findViewById(R.id.live_room_face_viewpager);
        vipLayout = (LinearLayout) panelView.findViewById(R.id.ll_bug_vip);
        vipLayout.setVisibility(View.GONE);
        pageIndicator = (CirclePageIndicator) panelView.findViewById(R.id.live_room_face_viewpager_indicator);
        if (pagerColor != 0) {
            pageIndicator.setPageColor(pagerColor);
        }
        panelView.findViewById(R.id.face_ll).setVisibility(View.GONE);
        buildFacePages();
        bindPager(0);
    }

    private void bindPager(int type) {
        // Only type 0 attaches the face pages; the indicator is bound to the pager either way.
        if (type == 0 && faceAdapter != null) {
            facePager.setAdapter(faceAdapter);
            pageIndicator.setVisibility(View.VISIBLE);
        }
        pageIndicator.setViewPager(facePager);
    }

    /**
     * 构造FacePager中的FacePage
     */
    private void buildFacePages() {
        //构造普通表情
        int pageCount = ApiConstants.liveFaceIconsFirst.length / 20 + (ApiConstants.liveFaceIconsFirst.length % 20 > 0 ? 1 : 0);
        // The page count is the icon count divided by 20, rounded up; for example, 45 icons give 2
        // + 1 = 3 pages, and each grid gets its page index.
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) View.inflate(context, R.layout.live_room_face_gridview, null);
            gridView.setAdapter(new FaceAdapter(this.context, i, false));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //最后一项为删除键，删除一个表情或字符
                    if (position == parent.getAdapter().getCount() - 1) {
                        deleteFace();
                    } else {
                        // Other cells map through the adapter's item id to an index in faceNames.
                        long index = parent.getAdapter().getItemId(position);
                        insertFace((int) index);
                    }
                }
            });
            pageViews.add(gridView);
        }
        this.faceAdapter = new FacePagerAdapter(pageViews);
    }

    /**
     * 将face表情作为字符串插入用户输入框中
     *
     * @param index 表情索引
     */
    private void insertFace(int index) {
        // The trailing space is what lets deleteFace recognise the end of a face through "] ".
        String faceName = faceNames[index] + " ";//在表情名后边添加空格
        inputEdit.getText().insert(inputEdit.getSelectionStart(), faceHelper.formatFace(faceName));
    }

    /**
     * 删除输入框中的表情
     */
    private void deleteFace() {
        // Looks back from the cursor for the last "[" and the last "] "; adding 2 turns a missing
        // "] " (-1) into 1. For example, with "ab[xy] " and the cursor at 7, "[" is at 2 and "] "
        // at 5, so faceEnd is 7, which is at least 7, and 2..7 is deleted, leaving "ab". If
        // anything was typed after the face, or no face exists, only one character is removed.
        int curPos = inputEdit.getSelectionStart();
        if (curPos > 0) {//当前还有字符可以用来删除
            String oriContent = inputEdit.getText().toString();
            if (!TextUtils.isEmpty(oriContent)) {
                String leftContent = oriContent.substring(0, curPos);
                int faceStart = leftContent.lastIndexOf("[");
                int faceEnd = leftContent.lastIndexOf("] ");
                faceEnd += 2;
                if (faceStart == -1 || faceEnd == 1) {
                    inputEdit.getEditableText().delete(leftContent.length() - 1, curPos);
                } else {
                    if (faceEnd >= curPos) {
                        inputEdit.getEditableText().delete(faceStart, curPos);
                    } else {
                        inputEdit.getEditableText().delete(curPos - 1, curPos);
                    }
                }
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }
}
