/*
 * Lays out room anchors two per row in a list and opens a room when a cell is tapped. Row r shows
 * list items 2r and 2r+1, and an odd count leaves the last right cell invisible. Each cell shows a
 * poster scaled to a fixed height, owner name, user count, title and a live badge. A tap shows the
 * optional loading dialog and posts a delayed message (what 1000, obj the anchor) to the supplied
 * Handler. Any still-pending earlier request is cancelled first.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DeluxeRoomAdapter extends BaseAdapter {

    private List<AnchorInfo> anchors;
    private Context context;
    public ImageLoader imageLoader = null;
    private Dialog loadingDialog;
    private Handler handler;
    private DisplayImageOptions displayOptions;

    public List<AnchorInfo> getAnchors() {
        return anchors;
    }

    public DeluxeRoomAdapter(Context context, List<AnchorInfo> anchors, Dialog loadingDialog, Handler handler) {
        super();
        this.context = context;
        this.anchors = anchors;
        this.loadingDialog = loadingDialog;
        this.handler = handler;
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
                .showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren)
                .showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    // Two anchors per row
    @Override
    public int getCount() {
        // Rounds up the number of pairs. For example, 4 anchors give 2 rows and 5 anchors give 3.
        if (anchors.size() % 2 == 0) {
            return anchors.size() / 2;
        }
        return anchors.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewgroup) {
        RowHolder holder;
        if (view == null) {
            holder = new RowHolder();
            view = View.inflate(context, R.layout.ns_deluxeroom_list_childitem2, null);
            // Views are looked up once per inflated row and kept in the RowHolder stored in the
            // tag.
            initCell(holder.left, view.findViewById(R.id.item_left), getAnchorAt(position, LEFT_SLOT));
            initCell(holder.right, view.findViewById(R.id.item_right), getAnchorAt(position, RIGHT_SLOT));
            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }
        // Listeners are set again on every call because they capture this call's position, and
        // rows are recycled across positions.
        view.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getAnchorAt(position, LEFT_SLOT) == null) {
                    return;
                }
                AnchorInfo anchor = getAnchorAt(position, LEFT_SLOT);
                openRoom(anchor);
            }
        });

        view.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getAnchorAt(position, RIGHT_SLOT) == null) {
                    return;
                }
                AnchorInfo anchor = getAnchorAt(position, RIGHT_SLOT);
                openRoom(anchor);
            }
        });

        bindCell(getAnchorAt(position, LEFT_SLOT), holder.left);
        bindCell(getAnchorAt(position, RIGHT_SLOT), holder.right);
        // Adds 8 dp of bottom padding, converted to pixels, to separate rows.
        view.setPadding(0, 0, 0, CommonUtils.dip2px(context, 8.0F));
        return view;
    }

    private void bindCell(AnchorInfo anchor, CellHolder cell) {
        if (anchor == null) {
            // INVISIBLE keeps the cell's space in the layout, so a lone left cell keeps its
            // half-row width.
            cell.container.setVisibility(View.INVISIBLE);
            return;
        }
        cell.container.setVisibility(View.VISIBLE);

        // Every field is rewritten on each bind, so nothing from a recycled row's previous anchor
        // stays on screen.
        cell.attentionNum.setText(anchor.getUsercount());
        cell.ownerName.setText(anchor.getOwnernickname());
        cell.liveStatus.setVisibility("1".equals(anchor.getIsplay()) ? View.VISIBLE : View.GONE);
        cell.title.setText(anchor.getNickname());
        imageLoader.displayImage(anchor.getPhonehallposter(), cell.cover, displayOptions, null);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cell.cover.getLayoutParams();
        // Only the height is set, to the value from getCellWidth, so every poster has the same
        // height whatever the image.
        layoutParams.height = getCellWidth();
        cell.cover.setLayoutParams(layoutParams);
    }

    private void initCell(CellHolder cell, View container, AnchorInfo anchor) {
        cell.container = container;
        // Views are looked up even for an empty cell, since the row may be recycled for a full one
        cell.cover = (ImageView) container.findViewById(R.id.iv_deluxeroom_icon);
        cell.ownerName = (TextView) container.findViewById(R.id.tv_deluxeroom_name);
        cell.attentionNum = (TextView) container.findViewById(R.id.tv_deluxeroom_attention_num);
        cell.liveStatus = (ImageView) container.findViewById(R.id.icon_live_status);
        cell.title = (TextView) container.findViewById(R.id.tv_deluxeroom_title);

    }

    /**
     * The left slot always exists for a row below getCount. The right slot is null past the end.
     * With 5 anchors, row 2 gives left index 4 and right null.
     */
    private AnchorInfo getAnchorAt(int row, int slot) {
        switch (slot) {
        case LEFT_SLOT:
            return anchors.get(row * 2);
        case RIGHT_SLOT:
            if (anchors.size() > row * 2 + 1) {
                return anchors.get(row * 2 + 1);
            } else {
                return null;
            }
        }
        return null;
    }

    private final static int LEFT_SLOT = 0;
    private final static int RIGHT_SLOT = 2;

    private final class RowHolder {
        public CellHolder left = new CellHolder();
        public CellHolder right = new CellHolder();
    }

    private class CellHolder {
        public View container;
        public ImageView cover;
        public TextView ownerName;
        public TextView title;
        public TextView attentionNum;
        public ImageView liveStatus;
    }

    /**
     * Takes the screen width minus 10 dp, then three eighths of it. For 1080 px with 10 dp at 30
     * px, this is 1050 * 3 / 8 = 393 after integer division. The context must be an Activity.
     */
    private int getCellWidth() {
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        width -= CommonUtils.dip2px(context, 10.0F);
        return width * 3 / 8;
    }

    private void openRoom(AnchorInfo anchor) {

        if (loadingDialog != null)
            loadingDialog.show();
        Message message = new Message();
        message.what = 1000;
        message.obj = anchor;
        // Removing the pending what-1000 message first means rapid taps within 800 ms deliver only
        // the last anchor chosen.
        handler.removeMessages(1000);
        handler.sendMessageDelayed(message, 800);
        LogUtil.info("222222", "3333333333333333");
    }

}
