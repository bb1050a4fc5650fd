/*
 * Shows a video's comments in rows of the ns_micro_videocomment_item layout and forwards taps on a
 * comment's text block or avatar to the OnCommentClickListener given by the caller. The adapter
 * keeps and changes the list passed to its constructor: clearComments and addComments modify it
 * and then call notifyDataSetChanged, which makes the list view query getCount and getView again.
 * Each row shows avatar, nickname, content run through TextFormatter, time, and a "回复name:" prefix
 * when the comment replies to someone. Rows are reused through a CommentViewHolder kept in the
 * view's tag.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.VideoCommentBean;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class VideoCommentAdapter extends BaseAdapter {
    private Context context;
    private List<VideoCommentBean.DataBean.CommentListBean> comments;
    private OnCommentClickListener listener;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private int spacing;
    private TextFormatter textParser;

    public VideoCommentAdapter(Context context, List<VideoCommentBean.DataBean.CommentListBean> comments, OnCommentClickListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();

        // RoundedBitmapDisplayer(200) rounds the avatar corners with a 200 pixel radius, and
        // resetViewBeforeLoading clears a recycled row's old picture before the new one arrives.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(200))
                .showImageForEmptyUri(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren)
                .resetViewBeforeLoading(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        textParser = TextFormatter.getInstance();
    }

    public void clearComments() {
        // The caller's own list is emptied as well, because the field refers to the same object.
        comments.clear();
        notifyDataSetChanged();
    }

    public void addComments(List<VideoCommentBean.DataBean.CommentListBean> comments) {
        // Appends after the existing entries; a null argument makes addAll throw
        // NullPointerException.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the comment, after
        // clearing or adding.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = View.inflate(context, R.layout.ns_micro_videocomment_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.comment_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_commentName);
            holder.replyText = (TextView) convertView.findViewById(R.id.tv_comment_replay);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_comment_content);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_commemt_info);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }

        final VideoCommentBean.DataBean.CommentListBean comment = comments.get(position);
        if (comment != null) {
            // The avatar tag caches the loaded URL; a comment with a null head image would throw
            // here once the tag has been set.
            if (holder.avatar.getTag() == null || !comment.getHeadimage().equals(holder.avatar.getTag().toString())) {
                imageLoader.displayImage(comment.getHeadimage(), holder.avatar, displayOptions);
                holder.avatar.setTag(comment.getHeadimage());
            }
            holder.nameText.setText(comment.getNickname());
            SpannableStringBuilder info = new SpannableStringBuilder(comment.getContent());
            holder.contentText.setText(textParser.format(info));
            holder.timeText.setText(comment.getAddtime());

            // The reply prefix appears only for a non-empty tonickname; tonickname "A" gives
            // "回复A:". Null or empty uses GONE, so the line takes no space.
            if (!TextUtils.isEmpty(comment.getTonickname())) {
                holder.replyText.setVisibility(View.VISIBLE);
                holder.replyText.setText("回复"+comment.getTonickname() + ":");
            } else {
                holder.replyText.setVisibility(View.GONE);
            }

            // Both listeners capture this position's comment and are set again on each bind; a
            // null listener would throw when tapped.
            holder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentClick(comment);
                }
            });

            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick(comment);
                }
            });
        }

        return convertView;
    }

    private class CommentViewHolder {
        public CircularImageView avatar;
        public TextView nameText;
        public TextView replyText;
        public TextView contentText;
        public TextView timeText;
        public LinearLayout infoLayout;
    }

    /**
     * Both callbacks receive the tapped comment bean: one for the text block and one for the
     * avatar.
     */
    public interface OnCommentClickListener {
        void onCommentClick(VideoCommentBean.DataBean.CommentListBean comment);

        void onAvatarClick(VideoCommentBean.DataBean.CommentListBean comment);
    }
}
