/*
 * Feeds a RecyclerView with two kinds of cards from one list of Videos: video cards and activity
 * cards, chosen per item by its getIsAct value. Cover images load through Universal Image Loader.
 * Each cover view also gets a random background color, picked once and kept in a keyed view tag.
 * The caller can change the contents through appendVideos and clearVideos, which both refresh the
 * whole list, and taps go to the OnVideoClickListener. The context must be an Activity, because
 * the color lookup casts it.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import java.util.Random;

public class VideoHallAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type values matched against getIsAct; any value other than TYPE_ACTIVITY builds a video
     * card.
     */
    private static final int TYPE_VIDEO = 0;

    private static final int TYPE_ACTIVITY = 1;

    public ImageLoader imageLoader = null;

    public DisplayImageOptions displayOptions;

    List<Videos> videoList = new ArrayList<>();

    private int screenHalfWidth;

    private Context context;

    /**
     * Tap callbacks: a video card reports its adapter position and item, and an activity card
     * reports only its topic id.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int position, Videos videos);

        void onActivityClick(int topicid);
    }

    private OnVideoClickListener listener;

    public VideoHallAdapter2(List<Videos> list, OnVideoClickListener listener, Context context) {
        videoList = list;
        this.listener = listener;
        screenHalfWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 2;

        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        // Covers show one placeholder drawable while loading, for an empty URL and on failure, and
        // are cached in memory.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.mb_phonelive_bg)
                .showImageForEmptyUri(R.drawable.mb_phonelive_bg)
                .showImageOnFail(R.drawable.mb_phonelive_bg)
                .showStubImage(R.drawable.mb_phonelive_bg)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        this.context = context;
    }

    /**
     * Adds to the end of the list the adapter holds, which is the list passed to the constructor,
     * so the caller's list grows too. The argument must not be null, since addAll would throw.
     * notifyDataSetChanged rebinds every visible card, not only the new ones.
     */
    public void appendVideos(List<Videos> list) {
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        videoList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties the held list in place, so the caller's list is emptied too, then rebinds
     * everything.
     */
    public void clearVideos() {
        if (videoList == null) {
            videoList = new ArrayList<>();
        }
        videoList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The check only covers an empty list; otherwise the item's getIsAct value is returned
        // directly as the view type.
        if (videoList != null && videoList.size() > 0) {
            return videoList.get(position).getIsAct();
        } else {
            return TYPE_VIDEO;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ACTIVITY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ns_microvideo_hall_activity_item, null, false);
            holder = new ActivityViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ns_video_new_list_anchor_item, null, false);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoViewHolder) {
            final Videos video = videoList.get(position);
            final VideoViewHolder holder2 = (VideoViewHolder) holder;
            holder2.nicknameView.setText(video.getNickname());
            if (holder2.headIcon.getTag() == null || !TextUtils.equals(video.getImageurl(), holder2.headIcon.getTag().toString())) {
                ZalvoTiaApplication.displayImage(holder2.headIcon, video.getHeadimage());
                holder2.headIcon.setTag(video.getHeadimage());
            }

            // This runs on every bind, but applyRandomBackground reuses the color stored on the
            // view, so a recycled card keeps the same color.
            applyRandomBackground(holder2.cover);

            // The cover is reloaded only when the URL kept in the view's plain tag differs from
            // this item's, which avoids a repeat request when the same card is bound again.
            if (holder2.cover.getTag() == null || !TextUtils.equals(video.getImageurl(), holder2.cover.getTag().toString())) {
                imageLoader.displayImage(video.getImageurl(), holder2.cover, displayOptions, null);
                ViewGroup.LayoutParams lp = holder2.cover.getLayoutParams();
                holder2.cover.setLayoutParams(lp);
                holder2.cover.setTag(video.getImageurl());
            }
            // The view count is formatted by CommonUtils.formatCount and followed by a fixed
            // suffix.
            holder2.audienceCountView.setText(CommonUtils.formatCount(video.getViewnum())+"人围观");
            // The listener captures the position given at bind time; it is not read from the
            // holder when the tap happens.
            holder2.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onVideoClick(position, video);
                }
            });
        } else {
            // Any holder that is not a VideoViewHolder is treated as an activity holder.
            final ActivityViewHolder holder1 = (ActivityViewHolder) holder;
            final Videos videos = videoList.get(position);
            applyRandomBackground(holder1.cover);

            if (holder1.cover.getTag() == null || !TextUtils.equals(videos.getImageurl(), holder1.cover.getTag().toString())) {
                imageLoader.displayImage(videos.getImageurl(), holder1.cover, displayOptions, null);
                holder1.cover.setTag(videos.getImageurl());
                ViewGroup.LayoutParams lp = holder1.cover.getLayoutParams();
                holder1.cover.setLayoutParams(lp);
            }
            holder1.peopleCountView.setText("已有"+ CommonUtils.formatCount(videos.getViewnum())+"人围观");
            // Concatenating with an empty string makes a null title show as "null" instead of
            // throwing.
            holder1.titleView.setText(videos.getActitle()+"");
            holder1.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActivityClick(videos.getTopicid());
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each item's hashCode; RecyclerView uses them only when stable ids are
        // turned on.
        return videoList.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return videoList != null ? videoList.size() : 0;
    }

    /**
     * Picks one entry of the customizedColors integer array at random, creating a new Random on
     * each call.
     */
    private int pickRandomColor(Activity activity) {
        int[] colors = activity.getResources().getIntArray(R.array.customizedColors);
        return colors[new Random().nextInt(colors.length)];
    }

    /**
     * The color is stored under the tag_mico_video key, separate from the plain tag that holds the
     * cover URL, so neither overwrites the other. The first bind of a view picks and stores a
     * color, and later binds reuse it.
     */
    private void applyRandomBackground(ImageView coverView) {
        Object tag = coverView.getTag(R.id.tag_mico_video);
        int color = 0;
        if (tag == null) {
            color = pickRandomColor((Activity) context);
            coverView.setTag(R.id.tag_mico_video, color);
        } else {
            color = (int) tag;
        }
        coverView.setBackgroundColor(color);
    }

    /**
     * Holds the views of a video card and keeps the item view in its own field for the click
     * listener.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {


        private View itemView;

        public View getItemView() {
            return itemView;
        }

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            headIcon = (ImageView) itemView.findViewById(R.id.iv_anchor_head);
            nicknameView = (TextView) itemView.findViewById(R.id.tv_nickname);
            audienceCountView = (TextView) itemView.findViewById(R.id.audienceCount_tv);
            cover = (ImageView) itemView.findViewById(R.id.anchor_cover);
        }

        private ImageView headIcon;

        private TextView nicknameView;

        public ImageView cover;

        private TextView audienceCountView;

    }

    class ActivityViewHolder extends RecyclerView.ViewHolder {
        private View itemView;

        public View getItemView() {
            return itemView;
        }

        public ActivityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The activity card's cover is the view with id iv_anchor_head in its layout.
            cover = (ImageView) itemView.findViewById(R.id.iv_anchor_head);
            peopleCountView = (TextView) itemView.findViewById(R.id.people_count);
            titleView = (TextView) itemView.findViewById(R.id.actvity_title);
        }

        public ImageView cover;

        private TextView peopleCountView;

        private TextView titleView;
    }
}
