/*
 * Backs a list of comment and reply notifications: each row shows who commented, when, the comment
 * text and an image of the commented subject, and tapping a row opens the subject. getView binds a
 * CommentInfo to cached row views and picks a click target by the comment's type: a video, an
 * anchor video page or a dynamic post. Tapping the avatar opens either the anchor's or the
 * ordinary user's home page. The comment list is shared with the caller, and addComments and clear
 * change it in place before asking the list view to redraw.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DynamicNoticeComment;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a caller-owned list of CommentInfo, with rows recycled through
 * CommentViewHolder tags.
 */
public class CommentAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's own list, not a copy, so addComments and clear change it directly.
     * Those two methods need it to be non-null, while getCount treats null as an empty list.
     */
    private List<DynamicNoticeComment.CommentInfo> comments;
    private DisplayImageOptions imageOptions;
    private TextFormatter formatter;

    public CommentAdapter2(Context context, List<DynamicNoticeComment.CommentInfo> comments) {
        this.context = context;
        this.comments = comments;
        // The same placeholder drawable is used while loading, for an empty URL and on failure, so
        // a row never shows the previous row's picture while a recycled view waits for its new
        // image. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. IN_SAMPLE_INT
        // downsamples by a whole-number factor when decoding.
        imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        formatter = TextFormatter.getInstance();
    }

    /**
     * Appends a page of comments to the end and redraws. Duplicates are not filtered, so loading
     * the same page twice shows it twice.
     */
    public void addComments(List<DynamicNoticeComment.CommentInfo> morecomments){
        comments.addAll(morecomments);
        notifyDataSetChanged();
    }


    public void clear(){
        comments.clear();
        notifyDataSetChanged();
    }



    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CommentViewHolder holder ;
        // The item is read before the recycle check so that both the new-view and reused-view
        // paths bind the same data.
        final DynamicNoticeComment.CommentInfo comment = comments.get(i);
        if (view == null) {
            holder = new CommentViewHolder();
            // The row layout is inflated without a parent, so it gets no parent-derived layout
            // params.
            view = View.inflate(context, R.layout.ns_dynamic_praise_me_item, null);
            holder.contentView = (TextView) view.findViewById(R.id.tv_content);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_info);
            holder.commentLayout = (LinearLayout) view.findViewById(R.id.ll_comment);
            holder.commentView = (TextView) view.findViewById(R.id.tv_comment);
            holder.infoTitleView = (TextView) view.findViewById(R.id.tv_info_title);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.userIcon = (CircularImageView) view.findViewById(R.id.user_icon);
            holder.operationView = (TextView) view.findViewById(R.id.tv_operation);
            holder.commentBodyLayout = (LinearLayout) view.findViewById(R.id.ll_comment_body);

            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }
        // Concatenating with an empty string turns the content into a String before it is wrapped,
        // so TextFormatter can apply its spans.
        SpannableStringBuilder spannableString_content = new SpannableStringBuilder(""+comment.getContent());
        holder.contentView.setText(formatter.format(spannableString_content));
        holder.titleView.setText(""+comment.getNickname());

        ZalvoTiaApplication.displayImage(holder.userIcon, comment.getHeadimage(), imageOptions);
        ZalvoTiaApplication.displayImage(holder.imageView, comment.getSubjectImg(), imageOptions);
        if (!TextUtils.isEmpty(comment.getAddtime())) {
            holder.timeView.setText(comment.getAddtime());
        } else {
            holder.timeView.setText("");
        }
        // A passive value of 1 marks a comment on the user's own subject, which shows the subject
        // title with the "commented on you" label. Any other value is treated as a reply: the
        // title is blanked and the "replied to you" label is used.
        if (comment.getPassive() == 1) {
            SpannableStringBuilder spannableString_infoTitle = new SpannableStringBuilder(TextUtils.isEmpty(comment.getSubjectTitle()) ? "" : comment.getSubjectTitle());
            holder.infoTitleView.setText(formatter.format(spannableString_infoTitle));
            holder.operationView.setText("评论了您");
        } else {
            holder.infoTitleView.setText("");
            holder.operationView.setText("回复了您");
        }
        // Clearing first matters because rows are recycled. Without it, a type 1 row, or a row
        // whose video, MV or dynamic info is null, would keep the click target of whatever item
        // last used this view.
        holder.commentBodyLayout.setOnClickListener(null);
        // Type 4 (video): the comment strip is hidden. A tap opens VideoShowActivity with a
        // one-element list under "live_show_data" and id "0", so the player starts on that single
        // video.
        if (comment.getType() == 4) {
            holder.commentLayout.setVisibility(View.GONE);
            if (comment.getVideoInfo() != null && context != null) {
                holder.commentBodyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<Object> videoInfos = new ArrayList<>();
                        videoInfos.add(comment.getVideoInfo());
                        Intent intent = new Intent();
                        intent.putExtra("id", "0");
                        // ArrayList is Serializable, so the cast lets the list be carried as an
                        // extra.
                        intent.putExtra("live_show_data", (Serializable) videoInfos);
                        intent.setClass(CommentAdapter2.this.context, VideoShowActivity.class);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (comment.getType() == 3) {
            holder.commentLayout.setVisibility(View.GONE);
            if (comment.getMVInfo() != null && context != null) {
                holder.commentBodyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AnchorVideoInfoActivity.class);
                        intent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("videoInfo", comment.getMVInfo());
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    }
                });
            }
        } else if (comment.getType() == 1) {
            holder.commentLayout.setVisibility(View.GONE);


        } else if (comment.getType() == 0) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(comment.getSubjectTitle())) {
                holder.commentView.setText("");
            } else {
                SpannableStringBuilder spannableString_comment = new SpannableStringBuilder(comment.getSubjectTitle());
                holder.commentView.setText(formatter.format(spannableString_comment));

            }
            if (comment.getDynamicInfo() != null) {
                holder.commentBodyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SubPageActivity.class);
                        intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
                        Bundle bundle = new Bundle();
                        // The dynamic id has to be a decimal string that fits in a long, because
                        // it is parsed at tap time rather than at bind time.
                        bundle.putLong("id", Long.parseLong(comment.getDynamicInfo().getDynamicid()));
                        bundle.putInt("type", 0);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }
        // A new listener is set on every bind, replacing the recycled one, so the avatar always
        // opens the profile of the comment currently shown.
        holder.userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (comment==null){
                    return;
                }
                // An isAnchor value of 1 opens the anchor's home page; any other value opens the
                // ordinary user page. Both are hosted in TranslucentSubPageActivity and receive
                // the uid as a String.
                if (comment.getIsAnchor() == 1) {
                    //主播主页
                    Intent intent = new Intent(context, TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", "" + comment.getUid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                } else {
                    //普通粉丝
                    Intent intent = new Intent(context, TranslucentSubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", "" + comment.getUid());
                    intent.putExtras(bundle);
                    context.startActivity(intent);


                }
            }
        });

        return view;
    }

    /**
     * Caches the views found once per inflated row, so that rebinding a recycled row skips
     * findViewById.
     */
    class CommentViewHolder {

        public CircularImageView userIcon;
        public TextView titleView;
        public TextView contentView;
        public TextView operationView;
        public LinearLayout commentLayout;
        public ImageView imageView;
        public TextView timeView;
        public TextView commentView;
        public TextView infoTitleView;
        public LinearLayout commentBodyLayout;
    }
}
