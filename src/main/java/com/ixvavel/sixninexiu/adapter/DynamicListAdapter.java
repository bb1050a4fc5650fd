/*
 * Turns a list of Dynamic entries into list rows. getView reuses row views through a ViewHolder
 * kept in each row's tag. It fills the author header, a body (text-and-photo, system message or
 * plain text), up to three comment previews and the praise and comment counts. It also wires click
 * handlers that open detail, profile, report or album screens. Comment previews go through
 * bindCommentText, which fills a string resource and then covers its badge placeholders with level
 * icons or deletes them. The praise button calls praiseDynamic, which updates the shared Dynamic
 * object and the row's views when the server answers with code 200.
 */
package com.ixvavel.sixninexiu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.ReportActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.bean.DynamicPhotoInfo;
import com.ixvavel.sixninexiu.bean.DynamicSystemMsg;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.AutoSplitGraidView;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi") public class DynamicListAdapter extends BaseAdapter {
	
	/**
	 * Backing list, held by reference. Null is allowed: getCount and getView treat it as empty.
	 */
	private List<Dynamic> dynamics;
	private Context context;
	private TextFormatter spanHelper;
	/**
	 * Scratch builder. Each bind assigns a fresh one before formatting, so no spans carry over
	 * from one row to the next.
	 */
	private SpannableStringBuilder contentBuilder;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * Most detail-opening click handlers set this just before starting the detail screen, so the
	 * host can read it back through getClickedDynamic.
	 */
	private Dynamic clickedDynamic;
	/**
	 * Decides what a tap on the author header opens: the user's home page when true, the entry's
	 * detail page when false.
	 */
	private boolean isRoomMode;
	/**
	 * Lower bound for getCount, so the list always has at least six rows even when there are fewer
	 * entries.
	 */
	private final int minCount = 6;
	private Dynamic cachedDynamic;
	
	/**
	 * Base size in dp for a single photo. It is the height of a portrait photo and the reference
	 * width when scaling a landscape photo's height.
	 */
	private int imageMaxWidth = 200;
	
	/**
	 * Placeholder for the commenter's badge inside the comment string resources. bindCommentText
	 * either covers it with an icon span or deletes it from the builder.
	 */
	private String manageLevelTag = "[managelevel]";
	/**
	 * Placeholder for the replied-to user's badge, used only in the reply form of a comment.
	 */
	private String toManageLevelTag = "[tomanagelevel]";
	/**
	 * Tag lengths are cached in the constructor and used as span offsets: 13 characters for the
	 * sender tag and 15 for the recipient tag.
	 */
	private int manageLevelTagLength;
	private int toManageLevelTagLength;
	
	public DynamicListAdapter(Context context, List<Dynamic> dynamics, TextFormatter spanHelper, boolean isRoomMode) {
		super();
		manageLevelTagLength = manageLevelTag.length();
		toManageLevelTagLength = toManageLevelTag.length();
		
		this.dynamics = dynamics;
		this.context = context;
		this.spanHelper = spanHelper;
		this.isRoomMode = isRoomMode;
		
		// Uses the application's shared loader. displayOptions shows one placeholder drawable
		// while loading, for an empty URI and on failure. It decodes with RGB_565, which uses half
		// the memory per pixel of ARGB_8888, and keeps decoded bitmaps in memory.
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		// 封图片加载设置
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.anthor_moren)
		.showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren)
		.showStubImage(R.drawable.anthor_moren)
		.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}

	/**
	 * Example: with 2 entries this returns 6, and getView draws rows 2 to 5 as invisible padding.
	 * A null list also gives 6.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(dynamics != null) {
			count = dynamics.size();
		}
		if(count < minCount) count = minCount;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Last entry whose detail screen was opened from this adapter, or null if none has been opened
	 * yet.
	 */
	public Dynamic getClickedDynamic() {
		return clickedDynamic;
	}

	/**
	 * Binds one row. A new row inflates the layout and stores a ViewHolder of its child views in
	 * the view tag; a recycled row takes the holder back from the tag. A recycled view keeps
	 * whatever the previous entry set, so every visibility, text and listener below is set again
	 * on each bind.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.dynamic_list_item, null);
			holder.anchorInfoLayout = (LinearLayout) convertView.findViewById(R.id.ll_anchor_info);
			holder.headPortrait = (CircularImageView) convertView.findViewById(R.id.ahthor_head_portrait);
			holder.anchorName = (TextView) convertView.findViewById(R.id.tv_anthor_name);
			holder.anchorLevel = (ImageView) convertView.findViewById(R.id.anthor_level);
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_dynamic_sendTime);
			
			holder.systemIcon = (FrameLayout) convertView.findViewById(R.id.fl_system_icon);
			holder.anchorIcon = (CircularImageView) convertView.findViewById(R.id.iv_dynamic_anchor_icon);
			holder.systemTag = (ImageView) convertView.findViewById(R.id.iv_system_tag);
			
			holder.textAndImageLayout = (LinearLayout) convertView.findViewById(R.id.ll_dynamic_textAndImage);
			holder.textAndImageTextLayout = (LinearLayout) convertView.findViewById(R.id.ll_dynamic_textAndImage_text);
			holder.textAndImageText = (TextView) convertView.findViewById(R.id.tv_dynamic_textAndImage_text);
			holder.textAndImageMore = (TextView) convertView.findViewById(R.id.tv_textAndImage_more);
			holder.textAndImageImage = (FrameLayout) convertView.findViewById(R.id.fl_textAndImage_image);
			
			holder.textLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dynamic_text);
			holder.dynamicText = (TextView) convertView.findViewById(R.id.tv_dynamic_text);
			
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_dynamic_comment);
			holder.comment01 = (TextView) convertView.findViewById(R.id.dynamic_comment_01);
			holder.comment02 = (TextView) convertView.findViewById(R.id.dynamic_comment_02);
			holder.comment03 = (TextView) convertView.findViewById(R.id.dynamic_comment_03);
			holder.commentMore = (TextView) convertView.findViewById(R.id.dynamic_comment_more);
			
			holder.loveNum = (TextView) convertView.findViewById(R.id.love_num);
			holder.commentNum = (TextView) convertView.findViewById(R.id.comment_num);
			holder.loveLayout = (LinearLayout) convertView.findViewById(R.id.ll_freshnews_love);
			holder.loveIcon = (ImageView) convertView.findViewById(R.id.love_iv);
			holder.commentButtonLayout = (LinearLayout) convertView.findViewById(R.id.ll_freshnews_comment);
			holder.reportLayout = (LinearLayout) convertView.findViewById(R.id.ll_freshnews_report);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Padding rows exist only because of the six-row minimum. The VISIBLE reset in the other
		// branch matters because a recycled padding row can later be reused for a real entry.
		if(dynamics == null || dynamics.size() <= position) {
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		
		final Dynamic dynamic = dynamics.get(position);
		
		if(dynamic.getInfo() != null) {
			// The head image URL is stored as the view tag. A recycled row with the same URL
			// skips reloading the avatar. The avatar is only reloaded when the URL
			// differs.
			if(holder.headPortrait.getTag() == null || !holder.headPortrait.getTag().equals(dynamic.getInfo().getHeadimage())) {
				imageLoader.displayImage(dynamic.getInfo().getHeadimage(), holder.headPortrait, displayOptions);
				holder.headPortrait.setTag(dynamic.getInfo().getHeadimage());
			}
			holder.anchorName.setText(dynamic.getInfo().getNickname());
			holder.anchorLevel.setImageDrawable(context.getResources().getDrawable(CommonUtils.getAnchorLevelIcon(dynamic.getInfo().getCreditLevel())));
		} else {
			// With no author info, the loader gets an empty URI so the placeholder avatar shows.
			// The tag is cleared so the next real URL always loads.
			imageLoader.displayImage("", holder.headPortrait, displayOptions);
			holder.headPortrait.setTag(null);
			holder.anchorName.setText("");
		}
		
		holder.sendTime.setText(TimeFormatter.getSmartTime(dynamic.getAddtime()));
		
		// 图文动态
		if(dynamic.getType() == 0 || dynamic.getType() == 1) {
			// Types 0 and 1 use the text-and-photo layout, type 4 is a system message whose
			// content is JSON, and every other type is plain formatted text. Each branch hides the
			// other body layout because the row may have been recycled.
			holder.textLayout.setVisibility(View.GONE);
			holder.textAndImageLayout.setVisibility(View.VISIBLE);
			
			// This listener replaces the previous entry's listener on a recycled row. It and the
			// "more" link pass the entry's own type to the detail page, while the other detail
			// launches pass 0.
			holder.textAndImageText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, SubPageActivity.class);
					it.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
					Bundle bl = new Bundle();
					bl.putLong("id", dynamic.getDynamicid());
					clickedDynamic = dynamic;
					bl.putInt("type", dynamic.getType());
					it.putExtras(bl);
					context.startActivity(it);
				}
			});
			
			if(!TextUtils.isEmpty(dynamic.getContent())) {
				holder.textAndImageTextLayout.setVisibility(View.VISIBLE);
				contentBuilder = new SpannableStringBuilder(dynamic.getContent());
				holder.textAndImageText.setText(spanHelper.format(contentBuilder));
				// The "more" link is hidden on every bind here, though a listener is still
				// attached to it.
				holder.textAndImageMore.setVisibility(View.GONE);
				holder.textAndImageMore.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, SubPageActivity.class);
						it.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
						Bundle bl = new Bundle();
						bl.putLong("id", dynamic.getDynamicid());
						bl.putInt("type", dynamic.getType());
						it.putExtras(bl);
						context.startActivity(it);
					}
				});
			} else {
				holder.textAndImageTextLayout.setVisibility(View.GONE);
			}
			
			if(dynamic.getPhoto() != null && dynamic.getPhoto().size() > 0) {
				holder.textAndImageImage.setVisibility(View.VISIBLE);
				LayoutParams lp = holder.textAndImageImage.getLayoutParams();
				// The grid spans the screen width minus a 20dp margin.
				lp.width = ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 20);
				
				// Example: a single 400×200 thumbnail is landscape, so its height is
				// dip2px(200*200/400) = dip2px(100). A 300×600 thumbnail gets dip2px(200). Integer
				// division truncates, and a 0×0 thumbnail takes the portrait branch.
				if(dynamic.getPhoto().size() == 1) {
					int imgW = dynamic.getPhoto().get(0).getThumbw();
					int imgH = dynamic.getPhoto().get(0).getThumbh();
					if(imgW > imgH) {
						// 横图:高小于宽
						lp.height = CommonUtils.dip2px(context, imgH * imageMaxWidth / imgW);
					} else {
						lp.height = CommonUtils.dip2px(context, imageMaxWidth);
					}
				} else if(dynamic.getPhoto().size() > 1 && dynamic.getPhoto().size()<=3) {
					// Two or three photos get one third of the grid width as height, four to six
					// get two thirds, and more than six get the full width. On a 1080 px screen
					// where 20dp is 60 px, these come to 340, 680 and 1020 px.
					lp.height = (ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 20)) / 3;
				} else if(dynamic.getPhoto().size() > 3 && dynamic.getPhoto().size()<=6) {
					lp.height = (ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 20)) * 2 / 3;
				} else if(dynamic.getPhoto().size() > 6) {
					lp.height = ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 20);
				}
				holder.textAndImageImage.setLayoutParams(lp);
				
				// Clears the grid left by the previous entry on a recycled row. Without this, each
				// rebind would stack another grid inside the frame.
				holder.textAndImageImage.removeAllViews();
				AutoSplitGraidView grid = createPhotoGrid(dynamic.getPhoto());
				holder.textAndImageImage.addView(grid);
				
			} else {
				holder.textAndImageImage.setVisibility(View.GONE);
			}
		} else if(dynamic.getType() == 4) {
			holder.textAndImageLayout.setVisibility(View.GONE);
			holder.textLayout.setVisibility(View.VISIBLE);
			
			// Malformed JSON leaves systemMsg null, and the row then shows an empty message with
			// no icon.
			DynamicSystemMsg systemMsg = null;
			Gson mGson = new GsonBuilder().create();
			try {
				systemMsg = mGson.fromJson(dynamic.getContent(), DynamicSystemMsg.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			
			if(systemMsg != null) {
				if(systemMsg.getType() == 1) {
					holder.systemIcon.setVisibility(View.VISIBLE);
					// Level-up and guard messages read dynamic.getInfo() without a null check, so
					// such dynamics must carry info. The anchor icon is reloaded only when its
					// URL changes.
					if(holder.anchorIcon.getTag() == null || !holder.anchorIcon.getTag().equals(dynamic.getInfo().getHeadimage())) {
						imageLoader.displayImage(dynamic.getInfo().getHeadimage(), holder.anchorIcon, displayOptions);
						holder.anchorIcon.setTag(dynamic.getInfo().getHeadimage());
					}
					holder.systemTag.setImageResource(R.drawable.system_msg_leveup);
					// For a level-up, a space is inserted before every occurrence of the level
					// number. The span from the first occurrence of the digits to the end of the
					// text is drawn with the anchor level icon. Example: for level 12, "Lv12!"
					// becomes "Lv 12!", start is 3, and the span covers "12!".
					String source = "" + systemMsg.getLevel();
					String target = " " + source;
					String txt = systemMsg.getContent().replace(source, target);
					int start = txt.indexOf(source);
					SpannableStringBuilder builder = new SpannableStringBuilder(txt);
					builder.setSpan(new TextSizeImageSpan(context, CommonUtils.getAnchorLevelIcon(systemMsg.getLevel()), 0), start, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					holder.dynamicText.setText(builder);
				} else if(systemMsg.getType() == 2) {
					holder.systemIcon.setVisibility(View.VISIBLE);
					if(holder.anchorIcon.getTag() == null || !holder.anchorIcon.getTag().equals(dynamic.getInfo().getHeadimage())) {
						imageLoader.displayImage(dynamic.getInfo().getHeadimage(), holder.anchorIcon, displayOptions);
						holder.anchorIcon.setTag(dynamic.getInfo().getHeadimage());
					}
					holder.systemTag.setImageResource(R.drawable.system_msg_guard);
					holder.dynamicText.setText(systemMsg.getContent());
				} else {
					// System message types other than 1 and 2 show only the text, without the
					// anchor icon.
					holder.systemIcon.setVisibility(View.GONE);
					holder.dynamicText.setText(systemMsg.getContent());
				}
			} else {
				holder.systemIcon.setVisibility(View.GONE);
				holder.dynamicText.setText("");
			}
			
			// Tapping anywhere in the text area opens the detail page with type 0, whatever the
			// entry's own type.
			holder.textLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(context, SubPageActivity.class);
					it.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
					Bundle bl = new Bundle();
					bl.putLong("id", dynamic.getDynamicid());
					clickedDynamic = dynamic;
					bl.putInt("type", 0);
					it.putExtras(bl);
					context.startActivity(it);
				}
			});
			
		} else {
			holder.textAndImageLayout.setVisibility(View.GONE);
			holder.textLayout.setVisibility(View.VISIBLE);
			
			holder.systemIcon.setVisibility(View.GONE);
			// Any type other than 0, 1 and 4 shows its content as formatted text, with the system
			// icon hidden.
			contentBuilder = new SpannableStringBuilder(dynamic.getContent());
			holder.dynamicText.setText(spanHelper.format(contentBuilder));
		}
		
		// Shows at most the first three comments. commentMore appears only when there are more
		// than three, and it opens the detail page. Each branch sets the visibility of all four
		// views because rows are recycled.
		if(dynamic != null && dynamic.getComment() != null && dynamic.getComment().size() > 0) {
			holder.commentLayout.setVisibility(View.VISIBLE);
			if(dynamic.getComment().size() == 1) {
				holder.comment01.setVisibility(View.VISIBLE);
				holder.comment02.setVisibility(View.GONE);
				holder.comment03.setVisibility(View.GONE);
				holder.commentMore.setVisibility(View.GONE);
				DynamicCommentSimple comment = dynamic.getComment().get(0);
				TextView tv = holder.comment01;
				bindCommentText(comment, tv);
			} else if(dynamic.getComment().size() == 2) {
				holder.comment01.setVisibility(View.VISIBLE);
				holder.comment02.setVisibility(View.VISIBLE);
				holder.comment03.setVisibility(View.GONE);
				holder.commentMore.setVisibility(View.GONE);
				DynamicCommentSimple comment01 = dynamic.getComment().get(0);
				TextView tv01 = holder.comment01;
				bindCommentText(comment01, tv01);
				
				DynamicCommentSimple comment02 = dynamic.getComment().get(1);
				TextView tv02 = holder.comment02;
				bindCommentText(comment02, tv02);
			} else if(dynamic.getComment().size() == 3) {
				holder.comment01.setVisibility(View.VISIBLE);
				holder.comment02.setVisibility(View.VISIBLE);
				holder.comment03.setVisibility(View.VISIBLE);
				holder.commentMore.setVisibility(View.GONE);
				DynamicCommentSimple comment01 = dynamic.getComment().get(0);
				TextView tv01 = holder.comment01;
				bindCommentText(comment01, tv01);
				
				DynamicCommentSimple comment02 = dynamic.getComment().get(1);
				TextView tv02 = holder.comment02;
				bindCommentText(comment02, tv02);
				
				DynamicCommentSimple comment03 = dynamic.getComment().get(2);
				TextView tv03 = holder.comment03;
				bindCommentText(comment03, tv03);
			} else if(dynamic.getComment().size() > 3) {
				holder.comment01.setVisibility(View.VISIBLE);
				holder.comment02.setVisibility(View.VISIBLE);
				holder.comment03.setVisibility(View.VISIBLE);
				
				DynamicCommentSimple comment01 = dynamic.getComment().get(0);
				TextView tv01 = holder.comment01;
				bindCommentText(comment01, tv01);
				
				DynamicCommentSimple comment02 = dynamic.getComment().get(1);
				TextView tv02 = holder.comment02;
				bindCommentText(comment02, tv02);
				
				DynamicCommentSimple comment03 = dynamic.getComment().get(2);
				TextView tv03 = holder.comment03;
				bindCommentText(comment03, tv03);
				
				holder.commentMore.setVisibility(View.VISIBLE);
			}
		} else {
			holder.commentLayout.setVisibility(View.GONE);
		}
		
		// setBackground exists from API 16 (JELLY_BEAN); older devices use setBackgroundDrawable
		// to show the praised or unpraised icon.
		if(dynamic.getIspraise() == 1) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) holder.loveIcon.setBackground(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
			else holder.loveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
		} else {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) holder.loveIcon.setBackground(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
			else holder.loveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
		}
		// Counts of zero or less show the default labels instead of a number.
		holder.loveNum.setText(dynamic.getUpnum() > 0 ? ("" + dynamic.getUpnum()) : "喜欢");
		holder.commentNum.setText(dynamic.getReplynum() > 0 ? ("" + dynamic.getReplynum()) : "评论");
		
		holder.commentMore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, SubPageActivity.class);
				it.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
				Bundle bl = new Bundle();
				bl.putLong("id", dynamic.getDynamicid());
				clickedDynamic = dynamic;
				bl.putInt("type", 0);
				it.putExtras(bl);
				context.startActivity(it);
			}
		});
		
		holder.loveLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fast double taps are dropped, and logged-out users get the login dialog, which
				// requires context to be an Activity for the cast. A request is sent only for an
				// entry not yet praised, so once praiseDynamic succeeds, further taps do nothing.
				if(CommonUtils.isFastDoubleClick()) return;
				if(!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
					CommonUtils.showLoginDialog((Activity)context ,ZalvoTiaApplication.applicationContext.getString(R.string.login_dynam));
					return;
				}
				if(dynamic.getIspraise() == 0) praiseDynamic(dynamic, holder.loveNum, holder.loveIcon);
			}
		});
		
		// Unlike the other detail launches, the comment button adds toPage 1 to the bundle.
		holder.commentButtonLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, SubPageActivity.class);
				it.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
				Bundle bl = new Bundle();
				bl.putLong("id", dynamic.getDynamicid());
				clickedDynamic = dynamic;
				bl.putInt("type", 0);
				bl.putInt("toPage", 1);
				it.putExtras(bl);
				context.startActivity(it);
			}
		});
		
		holder.reportLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Report screen with report tag 0 and the entry id passed as a string.
				Intent intent = new Intent(context, ReportActivity.class);
    			intent.putExtra("reportTag", 0);
    			intent.putExtra("reportRid", "" + dynamic.getDynamicid());
    			context.startActivity(intent);
			}
		});
		
		holder.anchorInfoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = null;
				// Room mode opens the user's home page by uid, and the feed mode opens the
				// dynamic's detail page. Both do nothing when info is missing.
				if(isRoomMode) {
					if(dynamic.getInfo() == null) return;
					it = new Intent(context, TranslucentSubPageActivity.class);
					it.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bl = new Bundle();
					bl.putInt("roomType", 1);
					bl.putString("uid", dynamic.getInfo().getUid());
					it.putExtras(bl);
				} else {
					if(dynamic.getInfo() == null) return;
					it = new Intent(context, SubPageActivity.class);
					it.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
					Bundle bl = new Bundle();
					bl.putLong("id", dynamic.getDynamicid());
					clickedDynamic = dynamic;
					bl.putInt("type", 0);
					it.putExtras(bl);
				}
				context.startActivity(it);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Builds one comment preview. If touid is present and parses to a non-zero number, the reply
	 * resource is filled with sender nickname, recipient nickname and content; otherwise the plain
	 * resource gets nickname and content. A touid that is not a number makes Integer.parseInt
	 * throw. The badge placeholders are handled first, then the nicknames are coloured, and the
	 * result passes through spanHelper.format.
	 */
	private void bindCommentText(DynamicCommentSimple comment, TextView tv) {
		SpannableStringBuilder builder = null;
		String nicknameStr = "";
		if(!TextUtils.isEmpty(comment.getNickname())) {
			nicknameStr = comment.getNickname();
		}
		if(!TextUtils.isEmpty(comment.getTouid()) && Integer.parseInt(comment.getTouid()) != 0) {
			String txt = context.getString(R.string.dynamic_comment_02, nicknameStr, comment.getTonickname(), comment.getContent());
			builder = new SpannableStringBuilder(txt);
			
			// Returns 13 when the sender has a badge and 0 once the tag is deleted. So
			// manageSpanEnd starts as the number of characters in front of the sender's nickname.
			int manageSpanEnd = applyManageLevelSpan(txt, comment, builder);
			
			if(!TextUtils.isEmpty(comment.getNickname())) {
				// Adding 5 steps past the nickname to where the recipient's nickname begins in the
				// reply resource, so it is tied to that resource's literal text. Example: with a
				// badge and nickname "Ann", 13 + 3 + 5 = 21.
				manageSpanEnd = manageSpanEnd + comment.getNickname().length() + 5;
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title_2)), 0, comment.getNickname().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				manageSpanEnd = manageSpanEnd + 5;
			}
			
			// Runs after the sender tag may already have been deleted from builder; the method
			// adjusts its positions for that itself.
			applyToManageLevelSpan(txt, comment, builder);
			
			builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title_2)), 0, nicknameStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			if(!TextUtils.isEmpty(comment.getTonickname())) {
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title_2)), manageSpanEnd, manageSpanEnd + comment.getTonickname().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		} else {
			String txt = context.getString(R.string.dynamic_comment_01, nicknameStr, comment.getContent());
			builder = new SpannableStringBuilder(txt);
			
			int manageSpanEnd = applyManageLevelSpan(txt, comment, builder);
			
			if(!TextUtils.isEmpty(comment.getNickname())) {
				// In the plain form, the coloured range runs from 0 across the badge tag (if
				// kept), the nickname and 3 more characters of the resource's literal text.
				// Example: with a badge and nickname "Ann", 13 + 3 + 3 = 19.
				manageSpanEnd = manageSpanEnd + comment.getNickname().length() + 3;
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title_2)), 0, manageSpanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				manageSpanEnd = manageSpanEnd + 3;
				builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_title_2)), 0, manageSpanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setText(spanHelper.format(builder));
	}
	
	/**
	 * Finds the sender tag in the unmodified txt. With a badge, an icon span covers the tag's
	 * characters and 13 is returned; without one, the tag is deleted from builder and 0 is
	 * returned. Both callers rely on the resource containing the tag.
	 */
	public int applyManageLevelSpan(String txt, DynamicCommentSimple comment, SpannableStringBuilder builder) {
		int mngSpanStart = txt.indexOf(manageLevelTag);
		int mngSpanEnd = mngSpanStart + manageLevelTagLength;
		
		if(getLevelBadgeType(comment) != 0) {
			builder.setSpan(new TextSizeImageSpan(context, CommonUtils.getManageLevelIcon(getLevelBadgeType(comment)), 0), mngSpanStart, mngSpanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {
			builder.replace(mngSpanStart, mngSpanEnd, "");
			return 0;
		}
		return manageLevelTagLength;
	}
	
	/**
	 * Positions come from txt, which still holds the sender tag. When the sender has no badge,
	 * that tag was already deleted from builder, so both positions move back by 13. Example: a
	 * recipient tag at index 20 in txt sits at index 7 in builder.
	 */
	public int applyToManageLevelSpan(String txt, DynamicCommentSimple comment, SpannableStringBuilder builder) {
		int toMngSpanStart = txt.indexOf(toManageLevelTag);
		int toMngSpanEnd = toMngSpanStart + toManageLevelTagLength;
		int toMngSpantextLength = toManageLevelTagLength;
		
		if(getLevelBadgeType(comment) == 0) {
			toMngSpanStart = toMngSpanStart - manageLevelTagLength;
			toMngSpanEnd = toMngSpanEnd - manageLevelTagLength;
		} 
		if(getToLevelBadgeType(comment) != 0) {
			builder.setSpan(new TextSizeImageSpan(context, CommonUtils.getManageLevelIcon(getToLevelBadgeType(comment)), 0), toMngSpanStart, toMngSpanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			toMngSpantextLength++;
		} else {
			builder.replace(toMngSpanStart, toMngSpanEnd, "");
			toMngSpantextLength = 0;
		}
		
		return toMngSpantextLength;
	}
	
	/**
	 * A guard takes priority. A nonzero guardgid gives 1 even for an owner, isowner 1 without a
	 * guard gives 2, and anything else gives 0, meaning no badge. The value is passed to
	 * CommonUtils.getManageLevelIcon.
	 */
	private int getLevelBadgeType(DynamicCommentSimple comment) {
		if(comment.getGuardgid() == 0 && comment.getIsowner() != 1) return 0;
		if(comment.getGuardgid() != 0) return 1;
		if(comment.getIsowner() == 1) return 2;
		return 0;
	}
	
	/**
	 * Same priority rule, applied to the replied-to user's guard and owner fields.
	 */
	private int getToLevelBadgeType(DynamicCommentSimple comment) {
		if(comment.getToguardgid() == 0 && comment.getToisowner() != 1) return 0;
		if(comment.getToguardgid() != 0) return 1;
		if(comment.getToisowner() == 1) return 2;
		return 0;
	}

	/**
	 * Builds a fresh grid on every bind, with one CENTER_CROP ImageView per photo. Only a single
	 * photo passes its thumbnail size to setContentSize. Each image's listener holds the whole
	 * list and its own index.
	 */
	private AutoSplitGraidView createPhotoGrid(List<DynamicPhotoInfo> photos) {
		AutoSplitGraidView grid = new AutoSplitGraidView(context);
		if(photos.size() == 1) {
			DynamicPhotoInfo photo = photos.get(0);
			grid.setContentSize(photo.getThumbw(), photo.getThumbh());
		}
		grid.setGraidCount(photos.size());
		
		for(int i=0; i<photos.size(); i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(photos.get(i).getPhotothumburl(), iv, displayOptions);
			iv.setOnClickListener(new PhotoClickListener(photos, i));
			grid.addView(iv);
		}
		return grid;
	}
	
	/**
	 * Opens the album browser at the tapped index, with the whole photo list converted to
	 * large-image URLs.
	 */
	class PhotoClickListener implements OnClickListener {
		
		public int position;
		public List<DynamicPhotoInfo> photos;
		
		public PhotoClickListener(List<DynamicPhotoInfo> photos, int position) {
			this.position = position;
			this.photos = photos;
		}

		@Override
		public void onClick(View v) {
			Intent it = new Intent(context, AlbumBrowerActivity.class);
			it.putExtra("curPosition", position);
			it.putExtra("dynamicType", 1);
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0; i<photos.size(); i++) {
				// String.replace changes every "_s." in the thumbnail URL to "_b." to form the
				// large-image URL.
				String tmp = photos.get(i).getPhotothumburl().replace("_s.", "_b.");
				if(!tmp.contains("_s.")) {
					list.add(tmp);
				}
			}
			it.putStringArrayListExtra("photoList", list);
			context.startActivity(it);
			((Activity)context).overridePendingTransition(R.anim.zoom_in, 0);
		}
	}
	
	/**
	 * Holds a row's child views so that recycled rows skip findViewById. One is created per
	 * inflated row and stored in that row's tag.
	 */
	class ViewHolder {
		
		public LinearLayout anchorInfoLayout;
		public CircularImageView headPortrait;
		public TextView anchorName;
		public ImageView anchorLevel;
		public TextView sendTime;
		
		public FrameLayout systemIcon;
		public CircularImageView anchorIcon;
		public ImageView systemTag;
		
		public LinearLayout textAndImageLayout;
		public LinearLayout textAndImageTextLayout;
		public TextView textAndImageText;
		public TextView textAndImageMore;
		public FrameLayout textAndImageImage;
		
		public RelativeLayout textLayout;
		public TextView dynamicText;
		
		public LinearLayout commentLayout;
		public TextView comment01;
		public TextView comment02;
		public TextView comment03;
		public TextView commentMore;
		
		public TextView loveNum;
		public TextView commentNum;
		public LinearLayout loveLayout;
		public LinearLayout commentButtonLayout;
		public LinearLayout reportLayout;
		
		public ImageView loveIcon;
	}
	
	/**
	 * Sends the praise request with the entry id and, when a user is loaded, that user's token. On
	 * a response with code 200, the shared Dynamic is marked praised and its count goes up by one,
	 * so later binds of this entry show the new state. The row views passed in are updated
	 * directly, and the icon plays a shake animation.
	 */
	public void praiseDynamic(final Dynamic dynamic, final TextView tv, final ImageView praiseIcon) {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("subid", dynamic.getDynamicid());
		if(ZalvoTiaApplication.mUserBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		
		client.get("https://api.dynamicshow.example/dynamic/praise/addPraise", params, new BaseJsonHttpResponseHandler<CommentResult>(){

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					CommentResult response) {
				// Any request failure shows the same timeout toast. The entry's praise state is
				// left unchanged.
				ToastUtils.showToast(context, "网络连接超时，请重试");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, CommentResult response) {
				if(response != null && 200 == response.getCode()) {
					dynamic.setIspraise(1);
					dynamic.setUpnum((dynamic.getUpnum() + 1));
					tv.setText(dynamic.getUpnum() + "");
					praiseIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.praise_scale_shake);
					praiseIcon.startAnimation(anim);
				} else {
					// A non-200 code shows the code and message. A null response, from unparseable
					// JSON, shows nothing.
					if(response != null) {
						ToastUtils.showToast(context, "code == " + response.getCode() + " " + "message == " + response.getMessage());
					}
				}
			}

			@Override
			protected CommentResult parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				// parseResult returns null for malformed JSON instead of throwing, after printing
				// the stack trace.
				return parseResult(rawJsonData, isFailure);
			}

			protected CommentResult parseResult(String rawJsonData, boolean isFailure) {
				Gson mGson = new GsonBuilder().create();
				try {
					return mGson.fromJson(rawJsonData, CommentResult.class);
				} catch(JsonSyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}});
	}
}
