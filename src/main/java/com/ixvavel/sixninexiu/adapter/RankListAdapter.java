/*
 * Binds a list of UserBase entries into rows of the host_att_list_item2 layout, reusing each
 * inflated row through a RankViewHolder stored in the row's tag. The showRank flag, fixed at
 * construction, picks one of two bindings: a ranked row with avatar, wealth level icon, red total
 * price text, nickname and rank number, or a row whose child views are set invisible. Avatars load
 * through the ImageLoader singleton, with family_audit_default shown while loading, for an empty
 * URL and on failure. getItem, getUser and getView all read the list the caller passed in, so
 * later changes the caller makes to it show up on the next count or bind.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class RankListAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = null;
    private Context context;
    private List<UserBase> users;
    protected DisplayImageOptions displayOptions;

    private boolean showRank = false;
    private Bitmap placeholderBitmap;
    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    public RankListAdapter(Activity context, List<UserBase> users, boolean showRank) {
        this.context = context;
        this.users = users;
        this.showRank = showRank;
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888, IN_SAMPLE_INT decodes at
        // an integer subsampling factor, and loaded avatars are cached on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.family_audit_default)
                .showImageForEmptyUri(R.drawable.family_audit_default).showImageOnFail(R.drawable.family_audit_default)
                .showStubImage(R.drawable.family_audit_default).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getCount() {
        // A null or empty list reports zero rows, so getView and getUser are not asked for any
        // position in that case.
        if (users != null && users.size() > 0) {
            return users.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public UserBase getUser(int position) {
        // Positions outside 0 to getCount() - 1 throw IndexOutOfBoundsException from the list.
        return users.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserBase user = users.get(position);
        RankViewHolder holder = null;
        // findViewById runs only when a row is first inflated; a recycled row gets its holder back
        // from the tag set below.
        if (convertView == null) {
            holder = new RankViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.host_att_list_item2, null);
            holder.userId = (TextView) convertView.findViewById(R.id.tv_userId);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_host_level);
            holder.rankNum = (TextView) convertView.findViewById(R.id.tv_rank_num);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_att_head);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.splitLine = (ImageView) convertView.findViewById(R.id.mb_rank_adapter_splite_line);
            convertView.setTag(holder);
        } else {
            holder = (RankViewHolder) convertView.getTag();
        }
        if (showRank) {
            // The background is set on every bind, so a recycled row does not keep the badge from
            // an earlier position: positions 0, 1 and 2 get rank_four_to_six_background and the
            // rest get gray_circle.
            if (position == 0 || position == 1 || position == 2) {
                holder.rankNum.setBackgroundResource(R.drawable.rank_four_to_six_background);
            } else {
                holder.rankNum.setBackgroundResource(R.drawable.gray_circle);
            }
            loadImage(holder.headImage, user.getHeadimage120());
            // The wealth value is turned into a string with + "" before CommonUtils picks the
            // level icon.
            CommonUtils.setWealthLevelIcon(user.getWealth() + "", holder.levelIcon);
            holder.userId.setTextColor(context.getResources().getColor(R.color.mb_rank_total_price_red));
            // The total price is passed as the format argument of the mb_rank_hotprice string
            // resource.
            holder.userId.setText(context.getResources().getString(R.string.mb_rank_hotprice, user.getTotalprice()));
            // The rank shown is position + 4, so position 0 shows "4" and position 3 shows "7";
            // the + "" makes it text rather than a resource id.
            holder.rankNum.setText(position + 4 + "");
            holder.nickname.setText(user.getNickname());
        } else {
            // INVISIBLE keeps each view's space in the layout, so hidden rows keep their normal
            // height.
            holder.rankNum.setVisibility(View.INVISIBLE);
            holder.headImage.setVisibility(View.INVISIBLE);
            holder.levelIcon.setVisibility(View.INVISIBLE);
            holder.userId.setVisibility(View.INVISIBLE);
            holder.rankNum.setVisibility(View.INVISIBLE);
            holder.nickname.setVisibility(View.INVISIBLE);
            holder.splitLine.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class RankViewHolder {
        public TextView userId;
        public TextView nickname;
        public ImageView levelIcon;
        public TextView tertiaryText;
        public TextView rankNum;
        public TextView secondaryText;
        public RelativeLayout itemLayout;
        public ImageView headImage;
        public ImageView splitLine;
    }

    private void loadImage(ImageView imageview, String url) {
        imageLoader.displayImage(url, imageview, displayOptions, null);
    }
}
