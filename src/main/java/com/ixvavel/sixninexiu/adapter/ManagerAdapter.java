/*
 * Lists managers with an avatar, nickname, wealth-level icon and cancel button, and passes cancel
 * taps to an OnManagerCancelListener with the manager's uid and nickname. The list is typed
 * loosely, but getView casts every element to MyManagerInfo.DataBean.ListBean. Avatars load
 * through the application's shared ImageLoader, using one set of display options built in the
 * constructor.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyManagerInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * 管理adapter
 *
 */
public class ManagerAdapter extends BaseAdapter {
    public DisplayImageOptions displayOptions;
    private Context context;
    /**
     * Must be non-null and hold only MyManagerInfo.DataBean.ListBean objects, since getCount calls
     * size and getView casts each entry.
     */
    private List<?> managers;
    public ImageLoader imageLoader = null;
    private OnManagerCancelListener listener;

    public class ManagerViewHolder {
        public CircularImageView avatar;
        public TextView nameView;
        public ImageView levelIcon;
        public LinearLayout cancelButton;
    }

    ;

    public ManagerAdapter(Context context, List<?> managers, OnManagerCancelListener listener) {
        this.context = context;
        this.managers = managers;
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        // RGB_565 halves per-pixel memory compared with ARGB_8888, and the same default avatar
        // covers loading, an empty URL and failure. Images are cached in memory and scaled down by
        // an integer sample size.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ManagerViewHolder holder;
        final MyManagerInfo.DataBean.ListBean manager = (MyManagerInfo.DataBean.ListBean) managers.get(position);
        if (convertView == null) {
            holder = new ManagerViewHolder();
            convertView = View.inflate(context, R.layout.ns_my_manager_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.ns_manager_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.manager_name);
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.manager_level);
            holder.cancelButton = (LinearLayout) convertView.findViewById(R.id.ll_cancel_btn);
            convertView.setTag(holder);
        } else {
            holder = (ManagerViewHolder) convertView.getTag();
        }

        // Made visible and given a fresh listener on each bind so a recycled row cancels the
        // manager it now shows.
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(manager.getUid(), manager.getNickname());
            }
        });

        holder.nameView.setText(manager.getNickname());
        // The avatar's tag remembers the URL last requested, so rebinding the same manager skips a
        // new displayImage call and the avatar does not reload, while a changed URL is loaded and
        // then stored.
        if (holder.avatar.getTag() == null || !holder.avatar.getTag().equals(manager.getHeadimage120())) {
            imageLoader.displayImage(manager.getHeadimage120(), holder.avatar, displayOptions);
            holder.avatar.setTag(manager.getHeadimage120());
        }
        // The numeric wealth level is passed to CommonUtils as its decimal string; for example, 12
        // becomes "12".
        String subStr = manager.getWealthlevel() + "";
        CommonUtils.setWealthLevelIcon(subStr, holder.levelIcon);
        return convertView;
    }

    @Override
    public int getCount() {
        return managers.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    public interface OnManagerCancelListener {
        void onCancel(String uid, String userName);
    }
}
