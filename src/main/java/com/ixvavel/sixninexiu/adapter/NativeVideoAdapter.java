/*
 * Shows locally stored videos in a RecyclerView as cover tiles half the screen wide, with an edit
 * mode for picking videos. The selection lives in checkedStates, a map from adapter position to a
 * checked flag. The bind, toggle and select-all methods share that map, and callers read it
 * through getCheckedStates. toggleEditMode switches rows between sending taps to the listener and
 * showing checkboxes, then rebinds every row. The video list grows through appendVideos and
 * empties through clearVideos.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.NativeVideo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ImageLoader imageLoader = null;
    /**
     * Replaced by the constructor's list, which is used directly. That list must not be null,
     * because resetCheckedStates reads its size.
     */
    List<NativeVideo> videos = new ArrayList<NativeVideo>();
    private boolean editMode = false;
    /**
     * Keyed by adapter position, not by video, so an entry applies to whichever video sits at that
     * index.
     */
    Map<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Set by selectAll and cleared by resetCheckedStates. While it is set, edit-mode binds tick
     * the box before the stored state is applied.
     */
    private boolean allChecked = false;

    public static interface OnVideoClickListener {
        void onVideoClick(NativeVideo video, boolean isEditMode);
    }
    /**
     * The fixed tile width, half the screen width; every cover height is scaled from it.
     */
    private int itemWidth;
    public DisplayImageOptions displayOptions;

    private OnVideoClickListener listener;

    public NativeVideoAdapter( List<NativeVideo> videos, OnVideoClickListener listener, Context mContext) {
        this.videos = videos;
        itemWidth = ZalvoTiaApplication.getScreenWidth(ZalvoTiaApplication.applicationContext) / 2;
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        resetCheckedStates();
        this.listener = listener;
    }

    /**
     * Writes false for each current position; entries for positions beyond the list are left in
     * place.
     */
    private void resetCheckedStates() {
        for (int i = 0; i < videos.size(); i++) {
            checkedStates.put(i, false);
        }
        allChecked = false;
    }

    /**
     * Marks only the positions that exist now. Videos appended later get their entries when they
     * are bound.
     */
    public void selectAll() {
        for (int i = 0; i < videos.size(); i++) {
            checkedStates.put(i, true);
        }
        allChecked = true;
        notifyDataSetChanged();
    }

    public void appendVideos(List<NativeVideo> videos) {
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }
        this.videos.addAll(videos);
        notifyDataSetChanged();
    }

    public void clearVideos() {
        if (this.videos == null) {
            this.videos = new ArrayList<>();
        }
        this.videos.clear();
        notifyDataSetChanged();
        // This runs after clearing, so it writes no entries and only resets allChecked. Entries
        // for old positions are removed from the map first.
        checkedStates.clear();
        resetCheckedStates();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.ns_microvideo_pedding_item, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NativeVideo video = videos.get(position);
        final VideoViewHolder videoHolder = (VideoViewHolder) holder;
        // 480 is used for any missing dimension, so a video with neither dimension gets a square
        // cover.
        double w = 480.0;
        double h = 480.0;
        if (!TextUtils.isEmpty(video.getW())) {
            w = Long.parseLong(video.getW());
        }

        if (!TextUtils.isEmpty(video.getH())) {
            h = Long.parseLong(video.getH());
        }

        // Scale the cover height to the item width, keeping the video's aspect ratio
        h *= (itemWidth * 1.0 / w);
        // e.g. on a 1080-pixel-wide screen the tile is 540 wide, so a 720 by 1280 video gets a
        // cover 1280 × 540 / 720 = 960 pixels high.
        ViewGroup.LayoutParams lp = videoHolder.coverImage.getLayoutParams();
        lp.width = itemWidth;
        lp.height = (int) h;

        videoHolder.coverImage.setLayoutParams(lp);
        // Covers load from the local file path that video.getImage() returns.
        imageLoader.displayImage("file:///" + video.getImage(), videoHolder.coverImage, displayOptions, null);
        videoHolder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMode) {
                    listener.onVideoClick(video, editMode);
                }
            }
        });
        // In edit mode the row ignores taps, so only the checkbox changes the selection. Outside
        // edit mode, taps go to the listener.
        if (editMode) {
            videoHolder.checkBox.bringToFront();
            videoHolder.checkBox.setVisibility(View.VISIBLE);
            // A recycled holder still carries a listener bound to its old position. Removing it
            // stops the setChecked calls below from writing into that old position's entry.
            videoHolder.checkBox.setOnCheckedChangeListener(null);
            if (allChecked) {
                videoHolder.checkBox.setChecked(true);
            }
            videoHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            videoHolder.checkBox.setVisibility(View.GONE);
            videoHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoClick(video, editMode);
                }
            });
        }
        // The listener captures this bind's position, so ticking the box records the state under
        // that index.
        videoHolder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(position, isChecked);
            }
        });

        // A position not seen before defaults to unchecked, which keeps the unboxing on the next
        // line and in toggleChecked from failing.
        if (checkedStates.get(position) == null) {
            checkedStates.put(position, false);
        }

        videoHolder.checkBox.setChecked(checkedStates.get(position));

    }

    @Override
    public long getItemId(int position) {
        // Ids come from the video's hashCode, so two videos with equal hashCodes share an id.
        return videos.get(position).hashCode();
    }

    @Override
    public int getItemCount() {
        return videos != null ? videos.size() : 0;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView anchorHead;
        private TextView nicknameText;
        private TextView audienceCountText;
        public ImageView coverImage;
        private CheckBox checkBox;
        private View rootView;
        public View getRootView() {
            return rootView;
        }

        public VideoViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            anchorHead = (ImageView) itemView.findViewById(R.id.iv_anchor_head);
            nicknameText = (TextView) itemView.findViewById(R.id.tv_nickname);
            audienceCountText = (TextView) itemView.findViewById(R.id.audienceCount_tv);
            coverImage = (ImageView) itemView.findViewById(R.id.anchor_cover);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_btn);
        }
    }

    public void toggleEditMode() {
        editMode = !editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Flips the stored flag and rebinds only that row. The position must already have an entry,
     * otherwise unboxing null throws.
     */
    public void toggleChecked(int position) {
        if (checkedStates.get(position)) {
            checkedStates.put(position, false);
        } else {
            checkedStates.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns the live map, so callers see, and can change, the adapter's own selection state.
     */
    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }
}
