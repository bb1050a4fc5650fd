/*
 * Shows Videos entries in a RecyclerView as cards from the ns_video_new_list_anchor_item layout,
 * each cover sized to half the screen width, and reports taps through an OnVideoClickListener. The
 * list given to the constructor is the one addVideos and clearVideos change before calling
 * notifyDataSetChanged; both create a new list if it is null. onCreateViewHolder returns an
 * AnchorViewHolder for any view type, which lets onBindViewHolder cast every holder without
 * checking its type.
 */
package com.ixvavel.sixninexiu.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnVideoClickListener listener;
    private int itemWidth;
    public ImageLoader imageLoader = null;
    public DisplayImageOptions displayOptions;
    List<Videos> videos = new ArrayList<>();

    public VideoListAdapter(List<Videos> videos, OnVideoClickListener listener) {
        this.videos = videos;
        this.listener = listener;
        // Half the screen width in pixels: a 720 pixel wide screen gives 360.
        itemWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 2;

        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.mb_phonelive_bg)
                .showImageForEmptyUri(R.drawable.mb_phonelive_bg).showImageOnFail(R.drawable.mb_phonelive_bg)
                .showStubImage(R.drawable.mb_phonelive_bg).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    public void addVideos(List<Videos> data) {
        // A null list is replaced first, so adding works even after the constructor got null.
        if (videos == null) videos = new ArrayList<Videos>();
        videos.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes the view.
     */
    public void clearVideos() {
        if (videos == null) videos = new ArrayList<Videos>();
        videos.clear();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // viewType is not read; every created holder is an AnchorViewHolder.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ns_video_new_list_anchor_item, parent, false);
        return new AnchorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The local variable videos holds one entry and hides the field, so the list is reached
        // only through this.videos.
        final Videos videos = this.videos.get(position);
        AnchorViewHolder viewHolder = (AnchorViewHolder) holder;
        ViewGroup.LayoutParams layoutParams = viewHolder.cover.getLayoutParams();
        // The width is set again on each bind, so a recycled holder's cover takes the adapter's
        // item width.
        layoutParams.width = itemWidth;
        viewHolder.cover.setLayoutParams(layoutParams);
        viewHolder.nickname.setText(videos.getNickname());
        // The avatar goes through the application's displayImage helper, and the cover goes
        // through this adapter's imageLoader and displayOptions.
        ZalvoTiaApplication.displayImage(viewHolder.avatar, videos.getHeadimage());
        imageLoader.displayImage(videos.getImageurl(), viewHolder.cover, displayOptions, null);
        viewHolder.audienceCount.setText(CommonUtils.formatCount(videos.getViewnum()) + "人围观");
        viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position as it was at bind time, together with the captured entry.
                listener.onVideoClick(position, videos);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the entry's hashCode, so it follows the entry rather than its slot.
        return videos.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return videos != null ? videos.size() : 0;
    }


    class AnchorViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private ImageView avatar;
        private TextView nickname;
        private TextView audienceCount;
        public ImageView cover;

        public View getItemView() {
            return itemView;
        }

        public AnchorViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_anchor_head);
            nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            audienceCount = (TextView) itemView.findViewById(R.id.audienceCount_tv);
            cover = (ImageView) itemView.findViewById(R.id.anchor_cover);
        }
    }

    class ActivityViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView peopleCount;
        private TextView title;
        public ImageView avatar;

        public View getItemView() {
            return itemView;
        }

        public ActivityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_anchor_head);
            peopleCount = (TextView) itemView.findViewById(R.id.people_count);
            title = (TextView) itemView.findViewById(R.id.actvity_title);
        }
    }

    /**
     * onVideoClick carries the bound position and entry; onTopicClick carries a topic id.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int position, Videos videos);

        void onTopicClick(int id);
    }
}
