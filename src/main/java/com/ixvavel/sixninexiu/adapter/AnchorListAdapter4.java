/*
 * Binds a list of AnchorInfo records to list rows, reusing each inflated row through a holder
 * stored in the view's tag. The list can be swapped wholesale or extended, and getView reads each
 * record's status, label, public notice and poster to fill its row. Tapping a row either opens a
 * live room through CommonUtils.startLiveRoom or starts TranslucentSubPageActivity hosting
 * PersonalHomePageFragment with the anchor's uid. Neither replaceAnchors nor appendAnchors calls
 * notifyDataSetChanged, so the list view redraws only when the caller triggers it.
 */
package com.ixvavel.sixninexiu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("WrongViewCast")
public class AnchorListAdapter4 extends BaseAdapter {

    private Activity activity;

    private List<AnchorInfo> anchors = new ArrayList<>();
    private Dialog loadingDialog;

    /**
     * Keeps the caller's list reference rather than a copy, so later replace and append calls
     * change that same list object; a null list is allowed and is lazily replaced.
     */
    public AnchorListAdapter4(List<AnchorInfo> anchors, Activity act) {
        this.anchors = anchors;
        activity = act;
    }

    /**
     * Clears the current list and copies every element of l into it; a null l makes addAll throw.
     */
    public void replaceAnchors(List<AnchorInfo> l) {
        if (anchors == null) {
            anchors = new ArrayList<>();
        }
        anchors.clear();
        anchors.addAll(l);
    }

    public void appendAnchors(List<AnchorInfo> l) {
        if (anchors == null) {
            anchors = new ArrayList<>();
        }
        anchors.addAll(l);
    }

    /**
     * Returns the live backing list, so callers see and can change what the adapter draws.
     */
    public List<AnchorInfo> getAnchors() {
        return anchors;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        return anchors == null ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position yields null here and 0 from getItemId, so callers read records through
        // getAnchors().get(position).
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AnchorViewHolder holder;
        View view = convertView;
        // First use inflates the row and caches its subviews in a holder; recycled rows fetch that
        // holder from the tag instead of searching again.
        if (convertView == null) {
            holder = new AnchorViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.ns_livehall_attentionlist_item, null);
            holder.posterView = (ImageView) view.findViewById(R.id.recommend_anthor_poster);
            holder.nameView = (TextView) view.findViewById(R.id.recommend_anthor_name);
            holder.tagView = (TextView) view.findViewById(R.id.recommend_anthor_Tag);
            holder.describeView = (TextView) view.findViewById(R.id.recommend_anthor_describe);
            holder.onlineView = (TextView) view.findViewById(R.id.recommend_anthor_online);
            holder.contentLayout = view.findViewById(R.id.context_layout);
            view.setTag(holder);
        } else {
            holder = (AnchorViewHolder) convertView.getTag();
        }
        final AnchorInfo anchor = anchors.get(position);
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.nameView.setText(anchor.getNickname());
        // Status 1 shows the viewer count and a coloured tag: labels 1, 2 and 3 each get their own
        // colour and text, and any other label gets the shape4 colour and fallback text. Other
        // statuses show the fan count and hide the tag.
        if (anchor.getStatus() == 1) {
            holder.onlineView.setText("在线:" + anchor.getUsercount());
            if (anchor.getLabel() == 1) {
                // Each branch sets VISIBLE again because a recycled row may have had its tag
                // hidden by the non-live branch.
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundColor(activity.getResources().getColor(R.color.anchor_lable_shape1));
                holder.tagView.setText("抢星");
            } else if (anchor.getLabel() == 2) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundColor(activity.getResources().getColor(R.color.anchor_lable_shape2));
                holder.tagView.setText("魅力");
            } else if (anchor.getLabel() == 3) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setBackgroundColor(activity.getResources().getColor(R.color.anchor_lable_shape3));
                holder.tagView.setText("好声音");
            } else {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText("直播");
                holder.tagView.setBackgroundColor(activity.getResources().getColor(R.color.anchor_lable_shape4));
            }
        } else {
            holder.onlineView.setText("粉丝:" + anchor.getFanscount());
            holder.tagView.setVisibility(View.GONE);
        }
        String pn = anchor.getPublicnotice();
        if (!TextUtils.isEmpty(pn)) {
            holder.describeView.setVisibility(View.VISIBLE);
            holder.describeView.setText(pn);
        } else {
            // An empty or null notice falls back to the default describe string.
            holder.describeView.setText(activity.getResources().getString(R.string.anthor_describe_moren));
        }

        // The listener is replaced on every bind, so a recycled row always opens the anchor now at
        // its position.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status 1 or room type 2 or 4 goes straight to the room; any other anchor opens
                // the personal home page, with the uid passed in a Bundle.
                if (anchor.getStatus() == 1 || anchor.getRoomType() == 2 || anchor.getRoomType() == 4) {
                    CommonUtils.startLiveRoom(activity, anchor);
                } else {
                    Intent intent = new Intent(activity, TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                    Bundle b = new Bundle();
                    b.putString("uid", anchor.getUid());
                    intent.putExtras(b);
                    activity.startActivity(intent);

                }
            }
        });

        ZalvoTiaApplication.displayImage(holder.posterView, anchor.getPhonehallposter());
        return view;
    }

    class AnchorViewHolder {
        public ImageView posterView;
        public TextView nameView;
        public TextView tagView;
        public TextView describeView;
        public TextView onlineView;
        public View contentLayout;
    }

}
