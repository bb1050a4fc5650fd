/*
 * Lays out the betting options of a CupidView game as fixed-width tiles: each tile is a quarter of
 * the screen wide and shows an icon, an optional chip image and a description. Each tile's layout
 * carries its BetItem as a tag, and the ViewClickListener is handed to every holder, so clicks can
 * be related to the item. A null bet list is shown as empty.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.holder.CupidBetViewHolder;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.callback.ViewClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.view.game.CupidView;

import java.util.List;

/**
 * A RecyclerView adapter over a caller-supplied list of CupidView.BetItem.
 */
public class CupidBetAdapter extends RecyclerView.Adapter {
    private final List<CupidView.BetItem> bets;
    private final Context context;
    private boolean loaded;
    private int itemWidth = 0;
    private int itemHeight = 0;
    int screenWidth = 1080;
    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;
    ViewClickListener listener;
    public CupidBetAdapter(Context context, List<CupidView.BetItem> bets, ViewClickListener listener) {
        this.context = context;
        this.bets = bets;
        this.imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        this.displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // initSize runs before the listener is stored, so screenWidth is already real when the
        // first holder is created.
        initSize(this.context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CupidBetViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The width is forced to a quarter of the screen, for example 1080/4 = 270 px, so exactly four
     * tiles fill the row whatever width the layout file declares.
     */
    public CupidBetViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gm_cupid_bet_on_item, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = screenWidth / 4;
        view.setLayoutParams(lp);
        return new CupidBetViewHolder(view, listener);
    }

    public void bindHolder(CupidBetViewHolder holder, int position) {
        if(null != bets) {
            CupidView.BetItem item = bets.get(position);
            // The BetItem is stored as a tag on the item layout, so whatever handles a click on
            // that layout can read back which bet it belongs to.
            holder.itemLayout.setTag(item);
            holder.iconView.setImageResource(item.iconRes);
            // A chipRes of -1 means no chip has been placed. The chip view is hidden then, and
            // explicitly shown otherwise, so a recycled tile does not keep the previous tile's
            // visibility.
            if(item.chipRes != -1) {
                holder.giftView.setVisibility(View.VISIBLE);
                holder.giftView.setImageResource(item.chipRes);
            } else {
                holder.giftView.setVisibility(View.GONE);
            }
            holder.descriptionView.setText(item.desc);
        }
    }

    @Override
    public int getItemCount() {
        if(null == bets)
            return 0;
        else
            return bets.size();

    }

    private void initSize(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        screenWidth = display.getWidth() ;
        // For a 1080 px screen: 1080*3/5 = 648, and 648*272/459 = 384 exactly.
        itemWidth = screenWidth * 3 / 5;
        itemHeight = itemWidth * 272 / 459;
    }

    private int getItemWidth() {

        if (itemWidth == 0)
            initSize(context);

        return itemWidth;
    }
    private int getItemHeight() {

        if (itemHeight == 0)
            initSize(context);

        return itemHeight;
    }
}
