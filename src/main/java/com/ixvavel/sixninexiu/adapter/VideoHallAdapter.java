/*
 * Binds Videos entries to RecyclerView cards whose cover is half the screen width, and forwards
 * taps to an OnVideoClickListener. addVideos and clearVideos change the list passed to the
 * constructor, creating a new one if it is null, and then call notifyDataSetChanged so the
 * RecyclerView binds again. onCreateViewHolder inflates ns_microvideo_hall_anchor_item and returns
 * an AnchorViewHolder for every view type, so binding takes the anchor branch, which sets cover
 * width, nickname, avatar, cover image and a viewer count ending in "人围观". Avatars load through
 * ZalvoTiaApplication.displayImage and covers through the adapter's imageLoader with
 * mb_phonelive_bg as placeholder.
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

public class VideoHallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ANCHOR = 0;
    private static final int TYPE_ACTIVITY = 1;

    private OnVideoClickListener listener;
    private int itemWidth;
    public ImageLoader imageLoader = null;
    public DisplayImageOptions displayOptions;
    /**
     * The constructor replaces this initial list with its argument, which may be null; addVideos,
     * clearVideos and getItemCount each handle a null list.
     */
    List<Videos> videos = new ArrayList<>();

    public VideoHallAdapter(List<Videos> videos,OnVideoClickListener listener) {
        this.videos = videos;
        this.listener = listener;
        // Half the screen width in pixels, so a 1080 pixel wide screen gives covers 540 pixels
        // wide.
        itemWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 2;

        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.mb_phonelive_bg)
                .showImageForEmptyUri(R.drawable.mb_phonelive_bg).showImageOnFail(R.drawable.mb_phonelive_bg)
                .showStubImage(R.drawable.mb_phonelive_bg).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    public void addVideos(List<Videos> data) {
        // A null list is replaced before adding, so the first addVideos works even when the
        // constructor got null.
        if(videos==null)videos= new ArrayList<Videos>();
        videos.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the list and refreshes the view.
     */
    public void clearVideos() {
        if(videos==null) videos= new ArrayList<Videos>();
        videos.clear();
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ns_microvideo_hall_anchor_item, parent, false);
            return new AnchorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AnchorViewHolder) {
            final Videos videos = this.videos.get(position);
            int w = videos.getW();
            AnchorViewHolder viewHolder = (AnchorViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = viewHolder.cover.getLayoutParams();
            // The width is assigned on every bind, so each cover in a recycled holder takes the
            // adapter's item width.
            layoutParams.width = itemWidth;
            viewHolder.cover.setLayoutParams(layoutParams);
            viewHolder.nickname.setText(videos.getNickname());
            ZalvoTiaApplication.displayImage(viewHolder.avatar, videos.getHeadimage());
            imageLoader.displayImage(videos.getImageurl(), viewHolder.cover, displayOptions, null);
            // CommonUtils.formatCount shapes the view count before the "人围观" suffix is appended.
            viewHolder.audienceCount.setText(CommonUtils.formatCount(videos.getViewnum())+"人围观");
            viewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position as it was when this card was bound, together with that
                    // card's Videos entry.
                    listener.onVideoClick(position, videos);
                }
            });
        } else if (holder instanceof ActivityViewHolder) {
            final Videos actvity = videos.get(position);
            int w = actvity.getW();
            ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;
            ViewGroup.LayoutParams layoutParams = activityViewHolder.avatar.getLayoutParams();
            layoutParams.width = itemWidth;
            activityViewHolder.avatar.setLayoutParams(layoutParams);
            imageLoader.displayImage(actvity.getImageurl(), activityViewHolder.avatar, displayOptions);
            activityViewHolder.peopleCount.setText("已有"+CommonUtils.formatCount(actvity.getViewnum())+"人围观");
            activityViewHolder.title.setText(actvity.getActitle() + "");
            activityViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopicClick(actvity.getTopicid());
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the element's hashCode, not its position, so it follows the entry when
        // entries move.
        return videos.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return videos != null?videos.size():0;
    }


    /**
     * Looks up its child views once in the constructor and keeps its own reference to the item
     * view for click binding.
     */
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
     * onVideoClick receives the bound position and entry of an anchor card; onTopicClick receives
     * a topic id.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int position, Videos video);
        void onTopicClick(int id);
    }
}
