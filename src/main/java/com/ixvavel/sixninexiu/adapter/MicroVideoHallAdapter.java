/*
 * Feeds a RecyclerView that mixes two item kinds, anchor videos and activity entries, chosen per
 * item by getIsAct(). onCreateViewHolder inflates the matching layout and onBindViewHolder fills
 * it. A cover image is reloaded only when its URL differs from the one stored in the view's tag,
 * and each cover gets a random background colour that stays with that view. Clicks go to the given
 * OnVideoClickListener: anchor items report their position and video, activity items report the
 * topic id. addVideos and clearVideos change the shared list and redraw every item.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MicroVideoHallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ImageLoader imageLoader = null;
    public DisplayImageOptions displayOptions;

    /**
     * Implemented by the screen that owns the list; onVideoClick serves anchor items and
     * onTitleClick serves activity items.
     */
    public interface OnVideoClickListener {
        void onVideoClick(int position, Videos video);

        void onTitleClick(int id);
    }

    /**
     * These must match the values getIsAct returns; any value other than 1 falls through to the
     * anchor layout in onCreateViewHolder.
     */
    private static final int ANCHOR_VIEW_TYPE = 0; //主播类型
    private static final int ACTIVITY_VIEW_TYPE = 1; //活动类型

    private Context context;

    /**
     * Half the screen width, measured through the application context; it is applied as the cover
     * width.
     */
    private int itemWidth;

    private OnVideoClickListener listener;
    List<Videos> videos = new ArrayList<>();

    public MicroVideoHallAdapter(List<Videos> videos, OnVideoClickListener listener, Context context) {
        // The list is kept by reference, so addVideos and clearVideos also change the list the
        // caller passed in.
        this.videos = videos;
        this.listener = listener;
        itemWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 2;
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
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

    public void addVideos(List<Videos> videos) {
        // A null list is replaced first, so adding works even when the adapter was built with
        // null.
        if (this.videos == null)
            this.videos = new ArrayList<>();

        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void clearVideos() {
        if (this.videos == null)
            this.videos = new ArrayList<>();

        this.videos.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // getIsAct() picks the layout per item; an empty or null list reports the anchor type.
        return videos == null || videos.size() <= 0 ? ANCHOR_VIEW_TYPE : videos.get(position).getIsAct();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == ACTIVITY_VIEW_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ns_microvideo_hall_activity_item, null, false);

            return new ActivityViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ns_microvideo_hall_anchor_item, null, false);

            return new AnchorViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AnchorViewHolder) {
            final Videos video = videos.get(position);
            AnchorViewHolder anchorViewHolder = (AnchorViewHolder) holder;
            anchorViewHolder.nickname.setText(video.getNickname());
            // The avatar is reloaded only when its URL differs from the one stored in its tag,
            // which avoids repeat loads on rebinds.
            if (anchorViewHolder.avatar.getTag() == null || !TextUtils.equals(video.getHeadimage(), anchorViewHolder.avatar.getTag().toString())) {
                ZalvoTiaApplication.displayImage(anchorViewHolder.avatar, video.getHeadimage());
                anchorViewHolder.avatar.setTag(video.getHeadimage());
            }
            // The colour is a background behind the cover image and is set on every bind, whether
            // or not the image is reloaded.
            setRandomBackground(anchorViewHolder.cover);
            if (anchorViewHolder.cover.getTag() == null || !TextUtils.equals(video.getImageurl(), anchorViewHolder.cover.getTag().toString())) {
                imageLoader.displayImage(video.getImageurl(), anchorViewHolder.cover, displayOptions, null);

                float height = itemWidth * video.getW();
                ViewGroup.LayoutParams lp = anchorViewHolder.cover.getLayoutParams();
                // The width is reset only when the cover URL changes, together with the new image
                // load.
                lp.width = itemWidth;
                anchorViewHolder.cover.setLayoutParams(lp);
                anchorViewHolder.cover.setTag(video.getImageurl());
            }
            anchorViewHolder.audienceCount.setText(com.ixvavel.sixninexiu.common.util.CommonUtils.formatCount(video.getViewnum()) + "人围观");

            // The listener is set on every bind because the captured position and video belong to
            // the row being bound now.
            anchorViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoClick(position, video);
                }
            });
        } else {
            final ActivityViewHolder activityViewHolder = (ActivityViewHolder) holder;
            // This local shadows the field, so the field is reached through this.videos.
            final Videos videos = this.videos.get(position);
            setRandomBackground(activityViewHolder.cover);
            if (activityViewHolder.cover.getTag() == null || !TextUtils.equals(videos.getImageurl(), activityViewHolder.cover.getTag().toString())) {
                imageLoader.displayImage(videos.getImageurl(), activityViewHolder.cover, displayOptions, null);
                activityViewHolder.cover.setTag(videos.getImageurl());

                float height = itemWidth * videos.getW();
                ViewGroup.LayoutParams lp = activityViewHolder.cover.getLayoutParams();
                lp.width = itemWidth;
                activityViewHolder.cover.setLayoutParams(lp);
            }

            activityViewHolder.peopleCount.setText("已有" + com.ixvavel.sixninexiu.common.util.CommonUtils.formatCount(videos.getViewnum()) + "人围观");
            activityViewHolder.title.setText(videos.getActitle() + "");
            activityViewHolder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Activity items report only their topic id, not their position.
                    listener.onTitleClick(videos.getTopicid());
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode.
        return videos.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return videos != null ? videos.size() : 0;
    }

    class AnchorViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar; // 播主或活动头像
        private TextView nickname; //昵称
        private TextView audienceCount; // 观看人数
        private View itemView;
        public ImageView cover; //封面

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
        public ImageView cover; //封面
        private TextView peopleCount; // 观看人数
        private TextView title; //标题
        private View itemView;


        public View getItemView() {
            return itemView;
        }

        public ActivityViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The activity layout's cover uses the same view id that the anchor layout uses for
            // the avatar.
            cover = (ImageView) itemView.findViewById(R.id.iv_anchor_head);
            peopleCount = (TextView) itemView.findViewById(R.id.people_count);
            title = (TextView) itemView.findViewById(R.id.actvity_title);
        }
    }

    /**
     * Picks one entry of the customizedColors array uniformly at random, with a new Random on each
     * call.
     */
    private int pickRandomColor(Activity activity) {
        int[] colors = activity.getResources().getIntArray(R.array.customizedColors);
        return colors[new Random().nextInt(colors.length)];
    }

    // The picked colour is kept in the view's tag so a recycled view keeps its colour
    private void setRandomBackground(ImageView ivCover) {
        int color;
        // The colour is stored under the tag_mico_video key, apart from the plain tag that holds
        // the image URL, so the two do not overwrite each other.
        Object pickedColor = ivCover.getTag(R.id.tag_mico_video);

        if (pickedColor == null) {
            color = pickRandomColor((Activity) context);
            ivCover.setTag(R.id.tag_mico_video, color);
        } else {
            // The cast unboxes the Integer that setTag stored on the first bind.
            color = (int) pickedColor;
        }

        ivCover.setBackgroundColor(color);
    }
}
