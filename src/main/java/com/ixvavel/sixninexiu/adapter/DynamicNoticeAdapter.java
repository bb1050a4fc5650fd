/*
 * Shows a list of users as rows with an avatar, a name and a formatted time, and opens that user's
 * home page on tap. getView builds or reuses a row through the holder and fills it from a
 * DynamicNoticeUserBean. It then attaches a click listener that picks the anchor page or the
 * regular user page by isAnchor. Both pages are hosted in TranslucentSubPageActivity with the uid
 * in a bundle.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DynamicNoticeUserBean;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class DynamicNoticeAdapter extends BaseAdapter {
    private List<DynamicNoticeUserBean> items;
    private Context context;

    /**
     * Built per adapter with RGB_565 bitmaps, an in-memory cache, and the default avatar shown
     * while loading, for an empty URI and on failure.
     */
    private DisplayImageOptions imageOptions;

    public DynamicNoticeAdapter(List<DynamicNoticeUserBean> items, Context context) {
        this.items = items;
        this.context = context;
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
                .showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return items != null ? items.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final DynamicNoticeUserBean notice = items.get(position);
        DynamicNoticeHolder holder = null;
        if (convertView == null) {
            holder = new DynamicNoticeHolder();
            convertView = View.inflate(context, R.layout.ns_dynamic_attention_list_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.user_icon);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (DynamicNoticeHolder) convertView.getTag();
        }
        // String concatenation turns a null name into the text "null" rather than throwing.
        holder.titleView.setText("" + notice.getName());
        holder.timeView.setText(CommonUtils.formatTime(notice.getActtime()));
        ZalvoTiaApplication.displayImage(holder.avatar, notice.getPortrait(), imageOptions);

        // Replaced on every bind so a recycled row opens the user it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isAnchor 1 opens PersonalHomePageFragment, and any other value opens
                // UserHomepageFragment; both pass the uid as a string under the key "uid".
                if (notice.getIsAnchor() == 1) {//是主播
                    Intent intent = new Intent(context, TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", notice.getUid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", notice.getUid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views once they are found and is stored as the row's tag.
     */
    class DynamicNoticeHolder {
        public CircularImageView avatar;
        public TextView titleView;
        public TextView timeView;
    }

}
