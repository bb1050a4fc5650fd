/*
 * Binds a list of video comments to ListView rows, each showing an avatar, nickname, formatted
 * content, time, an optional @-reply tag and delete and reply buttons. Each row keeps a holder in
 * its view tag so its child views are looked up only once. Button taps go back to the
 * CommentListener passed in: delete after the user confirms a dialog, and reply with a UserBase
 * built from the comment's author. The list is kept by reference, and getCount and getView read it
 * on every call.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorViedoComment;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.fragment.CommentListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class AnchorCommentAdapter extends BaseAdapter{
	private List<AnchorViedoComment> comments;
	private Context context;
	
	private CommentListener callback;
	
	/**
	 * Zero hides the delete button on every row; any other value shows it.
	 */
	private int deleteMode;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	
	private  TextFormatter textHelper;
	
	public AnchorCommentAdapter(CommentListener callback, Context context, List<AnchorViedoComment> comments, int deleteMode){
		this.callback = callback;
		this.context = context;
		this.comments = comments;
		this.deleteMode = deleteMode;
		
		// Avatars are rounded with a 200 px radius and show one default drawable while loading,
		// for an empty URL and on failure. RGB_565 uses two bytes per pixel instead of four.
		this.imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(200))
		.showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren)
		.showStubImage(R.drawable.anthor_moren)
		.resetViewBeforeLoading(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		textHelper = TextFormatter.getInstance();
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
		// The row position serves as the id, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}
	
	/**
	 * Caches a row's child views so findViewById runs once per inflated row, not on every bind.
	 */
	private class CommentHolder{
		public CircularImageView avatar;
		public TextView nicknameView;
		public TextView contentView;
		public TextView timeView;
		public ImageView deleteButton;
		public ImageView replyButton;
		public TextView replyTagView;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentHolder holder;
		// Only a new row is inflated and searched; a recycled row brings its holder back through
		// getTag.
		if (convertView == null) {
			holder = new CommentHolder();
			convertView = View.inflate(context, R.layout.ns_anchorvideocomment_item, null);
			holder.avatar = (CircularImageView) convertView.findViewById(R.id.comment_icon);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_commentName);
			holder.replyTagView = (TextView) convertView.findViewById(R.id.tv_comment_replay);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.iv_comment_del);
			holder.replyButton = (ImageView)convertView.findViewById(R.id.iv_comment_rep);
			convertView.setTag(holder);
		}else{
			holder = (CommentHolder) convertView.getTag();
		}
		
		final AnchorViedoComment comment = comments.get(position);
		// A null entry leaves the recycled row's previous text, images and listeners in place.
		if(comment != null){
			imageLoader.displayImage(comment.getHeadimage(), holder.avatar, displayOptions);
			holder.nicknameView.setText(comment.getNickname());
			// The content is wrapped in a SpannableStringBuilder so TextFormatter.formatContent
			// can attach spans to it before it is shown.
			SpannableStringBuilder builder = new SpannableStringBuilder(comment.getContent());
			holder.contentView.setText(textHelper.formatContent(builder));
			holder.timeView.setText(comment.getTimes());
			
			if(this.deleteMode == 0){
				holder.deleteButton.setVisibility(View.GONE);
			}else{
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			
			// When the comment replies to someone, the tag reads "@" plus that nickname and a
			// trailing space, e.g. "@nick ". Otherwise the tag is hidden, so a recycled row does
			// not keep an old one.
			if(!TextUtils.isEmpty(comment.getTonickname())){
				holder.replyTagView.setVisibility(View.VISIBLE);
				holder.replyTagView.setText("@"+comment.getTonickname()+" ");
			}else{
				holder.replyTagView.setVisibility(View.GONE);
			}
			
			// Listeners are set again on every bind so they capture this row's comment, not the
			// one the recycled view showed before.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CommonUtils.showConfirmDialog(context, "确定要删除此条评论？", 1, new CommonUtils.ConfirmCallback() {
						
						@Override
						public void confirm(String input) {
							// The numeric id is turned into a string by concatenation before it
							// reaches the listener.
							callback.deleteComment(comment.getId() + "");
						}
						
						@Override
						public void cancle() {
							
						}
					});
				}
			});
			holder.replyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the uid and nickname are copied into the UserBase handed to the
					// listener.
					UserBase userBase = new UserBase();
					userBase.setUid(comment.getUid());
					userBase.setNickname(comment.getNickname());
					callback.replyToUser(userBase);
				}
			});
		}
		return convertView;
	}
}
