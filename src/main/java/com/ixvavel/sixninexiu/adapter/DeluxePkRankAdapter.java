/*
 * Feeds one of three PK ranking lists into rows of a shared layout, chosen once by the type passed
 * to the constructor: anchors ranked by value, families ranked by value, or grand-PK anchors
 * offered as gift targets. getCount, getItem and getView all branch on that type. getView sets
 * each view's visibility per type, because a recycled row may still hold another layout state.
 * Ranked entries with uid 0 render as empty placeholder slots. Tapping the gift button on a
 * grand-PK row makes the host stop the PK and open its gift panel aimed at that anchor.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DeluxePKGrandPkAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKRankAnchor;
import com.ixvavel.sixninexiu.bean.DeluxePKRankFamily;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class DeluxePkRankAdapter extends BaseAdapter {
    /**
     * Only the list matching rankType is ever read, so the other two may be passed as null.
     */
    private List<DeluxePKRankAnchor> anchorRanks;
    private List<DeluxePKRankFamily> familyRanks;
    private List<DeluxePKGrandPkAnchor> grandPkAnchors;
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private LiveRoomHost host;
    // 1: anchor ranking, 2: family ranking, 3: grand PK anchors
    private int rankType = 0;
    /**
     * When set, grand-PK rows write the anchor's family badge into familyText.
     */
    private boolean showFamilyBadge = false;

    /**
     * host supplies the context through getActivity2, and for grand-PK rows it also supplies the
     * gift panel and the user list. The click handler casts host to DeluxeRoomLiveFragment, so for
     * type 3 the host must be one.
     */
    public DeluxePkRankAdapter(LiveRoomHost host, int type, List<DeluxePKRankAnchor> anchorRanks,
                               List<DeluxePKRankFamily> familyRanks, List<DeluxePKGrandPkAnchor> grandPkAnchors, boolean isBaojun) {
        this.context = host.getActivity2();
        this.host = host;
        this.showFamilyBadge = isBaojun;
        this.rankType = type;
        this.anchorRanks = anchorRanks;
        this.familyRanks = familyRanks;
        this.grandPkAnchors = grandPkAnchors;
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ns_live_gift_default)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }

    @Override
    public int getCount() {
        // Any type other than 1, 2 or 3 yields zero rows.
        if (rankType == 0x01) {
            return anchorRanks.size();
        } else if (rankType == 0x02) {
            return familyRanks.size();
        } else if (rankType == 0x03) {
            return grandPkAnchors.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (rankType == 0x01) {
            return anchorRanks.get(position);
        } else if (rankType == 0x02) {
            return familyRanks.get(position);
        } else if (rankType == 0x03) {
            return grandPkAnchors.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeluxePkRankViewHolder viewHolder = null;
        View view = convertView;
        // A new row caches its ten child views in a holder set as the tag; a recycled row reuses
        // that holder.
        if (convertView == null) {
            viewHolder = new DeluxePkRankViewHolder();
            view = View.inflate(context, R.layout.ns_live_rank_listview_item, null);
            viewHolder.rankText = (TextView) view.findViewById(R.id.rank);
            viewHolder.familyText = (TextView) view.findViewById(R.id.tv_anchor_family);
            viewHolder.headerImage=(CircularImageView)view.findViewById(R.id.iv_header);
            viewHolder.levelIcon = (ImageView) view.findViewById(R.id.level_icon);
            viewHolder.giftIcon = (ImageView) view.findViewById(R.id.gift_icon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_rank_name);
            viewHolder.valueLayout = (RelativeLayout) view.findViewById(R.id.rl_value);
            viewHolder.valueText = (TextView) view.findViewById(R.id.tv_value);
            viewHolder.jiubiIcon = (ImageView) view.findViewById(R.id.iv_jiubi);
            viewHolder.giftUpIcon=(ImageView)view.findViewById(R.id.iv_gift_up);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DeluxePkRankViewHolder) convertView.getTag();
        }
        // Each branch first sets the visibility of every view its layout needs, since a recycled
        // row keeps whatever the previous bind left.
        if (rankType == 0x01) {
            DeluxePKRankAnchor rankAnchor = anchorRanks.get(position);
            viewHolder.headerImage.setVisibility(View.GONE);
            viewHolder.giftUpIcon.setVisibility(View.GONE);
            viewHolder.familyText.setVisibility(View.GONE);
            viewHolder.levelIcon.setVisibility(View.VISIBLE);
            viewHolder.rankText.setVisibility(View.VISIBLE);
            viewHolder.valueLayout.setVisibility(View.VISIBLE);
            // The text is cleared first so that medal rows show only their background. Positions 0
            // to 2 get the three medal drawables, and later positions print the position plus one
            // over a plain background, e.g. position 3 shows "4".
            viewHolder.rankText.setText("");
            if (position == 0x00) {
                viewHolder.rankText.setBackgroundResource(R.drawable.pk_rank_01);
            } else if (position == 0x01) {
                viewHolder.rankText.setBackgroundResource(R.drawable.pk_rank_02);
            } else if (position == 0x02) {
                viewHolder.rankText.setBackgroundResource(R.drawable.pk_rank_03);
            } else {
                viewHolder.rankText.setText("" + (position + 0x01));
                viewHolder.rankText.setBackgroundResource(R.drawable.ns_live_anthor_mic);
            }
            // A uid of 0 marks an empty slot. The placeholder name is shown, and the level, gift,
            // value and jiubiIcon views are hidden with INVISIBLE, so they still take up their
            // space in the row.
            if (0x00 == rankAnchor.getUid()) {
                viewHolder.levelIcon.setVisibility(View.INVISIBLE);
                viewHolder.nameText.setText("虚位以待");
                viewHolder.giftIcon.setVisibility(View.INVISIBLE);
                viewHolder.valueText.setVisibility(View.INVISIBLE);
                viewHolder.jiubiIcon.setVisibility(View.INVISIBLE);
            } else {
                // The wealth level icon is looked up from the clevel level passed as text. The
                // gift image URL is built from the entry's gift id.
                CommonUtils.setWealthLevelIcon("" + rankAnchor.getClevel().getLevel(), viewHolder.levelIcon);
                viewHolder.levelIcon.setVisibility(View.VISIBLE);
                viewHolder.giftIcon.setVisibility(View.VISIBLE);
                viewHolder.valueText.setVisibility(View.VISIBLE);
                viewHolder.jiubiIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(rankAnchor.getNickname());
                viewHolder.valueText.setText("" + rankAnchor.getValue());
                ZalvoTiaApplication.displayImage(viewHolder.giftIcon, "http://static.liveshow.example/resource/mobile/image/gift/mgift" + rankAnchor.getGid() + ".png");
            }
        } else if (rankType == 0x02) {
            // Uses the same rank layout as the anchor branch, but shows the family badge text in
            // place of the level icon and the family name as the row name.
            DeluxePKRankFamily rankFamily = familyRanks.get(position);
            viewHolder.headerImage.setVisibility(View.GONE);
            viewHolder.giftUpIcon.setVisibility(View.GONE);
            viewHolder.levelIcon.setVisibility(View.GONE);
            viewHolder.familyText.setVisibility(View.VISIBLE);
            viewHolder.rankText.setVisibility(View.VISIBLE);
            viewHolder.valueLayout.setVisibility(View.VISIBLE);
            viewHolder.rankText.setText("");
            if (position == 0x00) {
                viewHolder.rankText.setBackgroundResource(R.drawable.pk_rank_01);
            } else if (position == 0x01) {
                viewHolder.rankText.setBackgroundResource(R.drawable.pk_rank_02);
            } else if (position == 0x02) {
                viewHolder.rankText.setBackgroundResource(R.drawable.pk_rank_03);
            } else {
                viewHolder.rankText.setText("" + (position + 0x01));
                viewHolder.rankText.setBackgroundResource(R.drawable.ns_live_anthor_mic);
            }
            // An empty family slot hides the badge text along with the gift and value views.
            if (0x00 == rankFamily.getUid()) {
                viewHolder.familyText.setVisibility(View.INVISIBLE);
                viewHolder.nameText.setText("虚位以待");
                viewHolder.giftIcon.setVisibility(View.INVISIBLE);
                viewHolder.valueText.setVisibility(View.INVISIBLE);
                viewHolder.jiubiIcon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.familyText.setVisibility(View.VISIBLE);
                viewHolder.giftIcon.setVisibility(View.VISIBLE);
                viewHolder.valueText.setVisibility(View.VISIBLE);
                viewHolder.jiubiIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(rankFamily.getFname());
                viewHolder.familyText.setText(rankFamily.getFbadge());
                viewHolder.valueText.setText("" + rankFamily.getValue());
                ZalvoTiaApplication.displayImage(viewHolder.giftIcon, "http://static.liveshow.example/resource/mobile/image/gift/mgift" + rankFamily.getGid() + ".png");
            }
        } else if (rankType == 0x03) {
            // Grand-PK rows show the avatar and the gift button in place of the rank, level and
            // value views.
            final DeluxePKGrandPkAnchor grandPkAnchor = grandPkAnchors.get(position);
            viewHolder.headerImage.setVisibility(View.VISIBLE);
            viewHolder.giftUpIcon.setVisibility(View.VISIBLE);
            viewHolder.levelIcon.setVisibility(View.GONE);
            viewHolder.rankText.setVisibility(View.GONE);
            viewHolder.valueLayout.setVisibility(View.GONE);

            // The badge text is written only when showFamilyBadge is set.
            if (showFamilyBadge) {
                viewHolder.familyText.setVisibility(View.VISIBLE);
                viewHolder.familyText.setText(grandPkAnchor.getFbadge());
            }
            ZalvoTiaApplication.displayImage(viewHolder.headerImage, grandPkAnchor.getHeadimage());
            ZalvoTiaApplication.displayImage(viewHolder.giftIcon, "http://static.liveshow.example/resource/mobile/image/gift/mgift" + grandPkAnchor.getGiftId() + ".png");
            viewHolder.nameText.setText(grandPkAnchor.getNickname());
            // A new listener is attached on each bind and captures this row's anchor, so a tap
            // acts on the entry the row currently shows.
            viewHolder.giftUpIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The anchor is copied into a UserBase. The PK is then stopped, and the panel
                    // is aimed at this user before the user is added and the panel shown, so the
                    // panel opens already targeting this anchor.
                    UserBase userBase = new UserBase();
                    userBase.setAccountid("" + grandPkAnchor.getAccountid());
                    userBase.setUid(grandPkAnchor.getUid());
                    userBase.setNickname(grandPkAnchor.getNickname());
                    ((DeluxeRoomLiveFragment) host).stopPk();
                    host.getGiftPanel().setTargetUser(userBase);
                    host.addUser(userBase);
                    host.getGiftPanel().show();
                }

            });
        }
        return view;
    }

    /**
     * Caches the row's child views for reuse; every field is filled when the row is first
     * inflated.
     */
    private class DeluxePkRankViewHolder {
        public CircularImageView headerImage;
        public TextView rankText;
        public TextView familyText;
        public ImageView levelIcon;
        public ImageView giftIcon;
        public TextView nameText;
        public TextView valueText;
        public RelativeLayout valueLayout;
        public ImageView jiubiIcon;
        public ImageView giftUpIcon;

    }
}
