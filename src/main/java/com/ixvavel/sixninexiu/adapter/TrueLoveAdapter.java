/*
 * Lists anchors the user has a "true love" tie with. If the list is null or empty, getCount still
 * reports one row, and that row hides itself and shows the external emptyView instead. Each row
 * loads the avatar through the shared image loader and shows the title, nickname and love level.
 * It switches between the set and cancel represent buttons based on the represent flag and shows a
 * live badge when status is 1. Button taps go to OnLoveActionListener: setting passes 1 at once,
 * while cancelling (which passes 2) and ending the tie each ask for confirmation first. Tapping
 * the row opens the live room or the anchor's personal page.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.TrueLoveAnchor;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 真爱 */
public class TrueLoveAdapter extends BaseAdapter {
    private List<TrueLoveAnchor.DataBean.AnchorList> anchors = new ArrayList<TrueLoveAnchor.DataBean.AnchorList>();
    private Context context;
    private Dialog dialog;
    private View emptyView;
    private OnLoveActionListener actionListener;
    private DisplayImageOptions imageOptions;
    private SubscribeAdapter.SubscribeChangeListener subscribeListener;

    public TrueLoveAdapter(List<TrueLoveAnchor.DataBean.AnchorList> anchors, Context context, View emptyView, OnLoveActionListener actionListener) {
        this.anchors = anchors;
        this.context = context;
        this.emptyView = emptyView;
        this.actionListener = actionListener;
        // Decodes as RGB_565, keeps images in memory, scales by integer sampling, and falls back
        // to a default image for an empty or failed URI.
        this.imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    /**
     * Does not notify, so the caller must call notifyDataSetChanged afterwards for the list to
     * update.
     */
    public void setAnchors(List<TrueLoveAnchor.DataBean.AnchorList> anchors) {
        this.anchors = anchors;
    }

    public List<TrueLoveAnchor.DataBean.AnchorList> getAnchors() {
        return anchors;
    }

    @Override
    public int getCount() {
        // A null or empty list still yields 1 row, for the empty placeholder; 3 anchors give 3
        // rows.
        return anchors != null ? anchors.size() == 0 ? 1 : anchors.size() : 1;
    }

    @Override
    public Object getItem(int position) {
        // The list is read only through getAnchors, so no item or id is given here.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ns_true_love_anchor_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.ns_live_subscribe_avatar);
            holder.groupTitleView = (TextView) convertView.findViewById(R.id.anchor_group_title);
            holder.playingView = (TextView) convertView.findViewById(R.id.isplay);
            holder.nameView = (TextView) convertView.findViewById(R.id.true_love_achor_name);
            holder.setRepresentButton = (TextView) convertView.findViewById(R.id.set_represent_btn);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.cancel_represent_btn);
            holder.loveLevelView = (TextView) convertView.findViewById(R.id.my_truelove_level);
            holder.notLoveButton = (TextView) convertView.findViewById(R.id.not_love_btn);
            holder.rootView = (RelativeLayout) convertView.findViewById(R.id.root_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The placeholder row hides its content and shows the shared emptyView; every real row
        // hides emptyView again.
        if (anchors == null || anchors.size() == 0) {
            holder.rootView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return convertView;
        } else {
            emptyView.setVisibility(View.GONE);
            holder.rootView.setVisibility(View.VISIBLE);
        }
        final TrueLoveAnchor.DataBean.AnchorList anchor = anchors.get(position);
        //设置真爱榜主播头像
        ZalvoTiaApplication.mImageLoader
                .displayImage(anchor.getHeadimage(), holder.avatar, imageOptions);

        holder.groupTitleView.setText(anchor.getRepresent_title());
        holder.nameView.setText(anchor.getNickname());
        // Shows the level after a fixed prefix, for example "LV3" when the level is 3.
        holder.loveLevelView.setText("我的真爱等级 : LV" + anchor.getLovelevel());

        // A represent value of 1 means the user already represents this anchor, so only the cancel
        // button is shown.
        if (anchor.getRepresent() == 1) {
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.setRepresentButton.setVisibility(View.GONE);
        } else {
            holder.cancelButton.setVisibility(View.GONE);
            holder.setRepresentButton.setVisibility(View.VISIBLE);
        }

        // Click listeners are set again on every bind because rows are recycled; each one captures
        // this row's anchor.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showConfirmDialog(context, "不想为主播代言了吗?", DialogConstants.CONFIRM, new CommonUtils.ConfirmCallback() {
                    @Override
                    public void cancle() {
                    }

                    @Override
                    public void confirm(String message) {
                        // 2 tells the listener to cancel representing, and it is sent only after
                        // the user confirms.
                        actionListener.onRepresentChanged(anchor.getRid(), 2);
                    }
                });
            }
        });

        holder.setRepresentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 tells the listener to start representing, and no confirmation is asked for.
                actionListener.onRepresentChanged(anchor.getRid(), 1);
            }
        });

        holder.notLoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showConfirmDialog(context, "是否与TA接触亲密关系?", DialogConstants.CONFIRM, new CommonUtils.ConfirmCallback() {
                    @Override
                    public void cancle() {
                    }

                    @Override
                    public void confirm(String message) {
                        // Sends the anchor's rid once the user confirms ending the tie.
                        actionListener.onNotLove(anchor.getRid());
                    }
                });
            }
        });

        // Status 1 marks a live anchor; it shows the playing badge and makes a row tap open the
        // live room.
        if (anchor.getStatus() == 1) {
            holder.playingView.setVisibility(View.VISIBLE);
        } else {
            holder.playingView.setVisibility(View.GONE);
        }

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (anchor.getStatus() == 1) {
                    CommonUtils.startLiveRoom(context, 7, anchor.getRid() + "", 1, anchor.getNickname());
                } else {
                    // For an anchor who is not live, opens TranslucentSubPageActivity with the
                    // fragment class in the "CLASSFRAMENT" extra and the anchor's uid as a string
                    // in the bundle.
                    Intent intentPers = new Intent(context, TranslucentSubPageActivity.class);
                    intentPers.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                    Bundle bundlePers = new Bundle();
                    bundlePers.putString("uid", anchor.getUid() + "");
                    intentPers.putExtras(bundlePers);
                    context.startActivity(intentPers);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so a recycled row is bound without new findViewById lookups.
     */
    class ViewHolder {
        public CircularImageView avatar;
        public TextView nameView;
        public TextView groupTitleView;
        public TextView playingView;
        public TextView cancelButton;
        public TextView loveLevelView;
        private TextView setRepresentButton;
        private TextView notLoveButton;
        private RelativeLayout rootView;
    }

    /**
     * 更换代言的点击监听 */
    public interface OnLoveActionListener {
        /**
         * 解除亲密关系的回调 */
        void onNotLove(int rid);

        /**
         * 设置代言状态为1或取消代言的代言状态为2 */
        void onRepresentChanged(int rid, int isOpen);

    }
}
