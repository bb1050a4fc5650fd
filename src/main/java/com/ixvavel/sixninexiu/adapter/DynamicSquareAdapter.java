/*
 * Binds a list of Dynamic posts into list rows, reusing each inflated row through a view holder
 * kept in the row's tag. getView fills a row from the Dynamic at its position and wires click
 * handlers that open detail, profile, album or live-room screens; most handlers first require a
 * logged-in user in ZalvoTiaApplication.mUserBase. Follow and praise taps call followUser and
 * praiseDynamic. These send a GET through the shared NSHttpClient and parse the JSON with Gson. On
 * a 200 code they change the same Dynamic object and the row's views, so the list shows the new
 * state without reloading.
 */
package com.ixvavel.sixninexiu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.common.callback.IndexListener;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FollowHelper;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.AnchorDynamicDetailFragment;
import com.ixvavel.sixninexiu.fragment.DynamicFragment;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Lint's NewApi check is silenced for the whole class; the setBackground calls in getView are
 * still guarded by an SDK_INT check.
 */
@SuppressLint("NewApi")
public class DynamicSquareAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: rows read it by position, and follow and praise responses
	 * change its elements in place, so the caller's list sees those changes too.
	 */
	private List<Dynamic> dynamicList;
	private Context context;
	/**
	 * Applied to each post's text in getView to turn raw content into styled text.
	 */
	private TextFormatter textFormatter;
	private View rootView;
	private PopupWindow popupWindow;
	private Dialog progressDialog;
	private int itemSpacing;
	private View attentionView;
	private View seePlayView;
	private View loveView;
	private TextView commentTextView;
	private TextView titleText;
	private TextView detailText;
	private TextView infoText;
	private TextView statusText;
	/**
	 * Screen width minus 20dp of margin, fixed at construction.
	 */
	private int contentWidth;
	private IndexListener callback;
	/**
	 * Thumbnail options: RGB_565 uses two bytes per pixel, one placeholder drawable covers
	 * loading, empty URI and failure, and bitmaps are cached in memory and downsampled by an
	 * integer sample factor.
	 */
	private DisplayImageOptions displayOptions;
	/**
	 * Set by the description, look-more and comment taps just before the detail page starts; null
	 * until the first such tap.
	 */
	private Dynamic lastClicked;
	private FollowHelper helper = new FollowHelper();
	private Bundle extras = new Bundle();

	private DynamicFragment clickListener;

	/**
	 * Returns the post whose detail page was opened most recently from this adapter, or null if
	 * none has been opened.
	 */
	public Dynamic getLastClicked() {
		return lastClicked;
	}

	/**
	 * The context must be an Activity, because click handlers cast it to Activity to show login
	 * dialogs and override the transition.
	 */
	public DynamicSquareAdapter(Activity context, List<Dynamic> dynamicList,
								TextFormatter textFormatter, DynamicFragment clickListener) {
		this.context = context;
		this.dynamicList = dynamicList;
		this.textFormatter = textFormatter;
		this.clickListener = clickListener;
		// For example, a 1080px screen at density 3.0 gives 1080 - (int) 60.0 = 1020px.
		this.contentWidth = ZalvoTiaApplication.getScreenWidth(this.context)
				- (int) (ZalvoTiaApplication.getDensity(context) * 20);

		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount() {
		// Reflects the list's current size, so callers must notify the adapter after changing
		// dynamicList.
		return dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every listener below captures this final reference, so a recycled row's handlers act on
		// the post it currently shows.
		final Dynamic dynamic = dynamicList.get(position);
		View contentView = null;
		final DynamicViewHolder holderView;
		// With no recycled view, a row is inflated and its children are looked up once into a
		// holder stored as the row's tag; recycled rows reuse that holder.
		if(convertView == null){
			holderView = new DynamicViewHolder();
			contentView = View.inflate(context, R.layout.dynamic_square_list_item, null);
			// 主播头像,直播、等级标签
			holderView.headerImage = (CircularImageView) contentView.findViewById(R.id.iv_header);
			// 主播昵称
			holderView.ownerName = (TextView) contentView.findViewById(R.id.owner_name);
			// 动态发布时间
			holderView.timeText = (TextView) contentView.findViewById(R.id.freshnews_time);
			// 主播的等级
			holderView.anchorLevelIcon = (ImageView) contentView.findViewById(R.id.anchor_level);
			// 关注动态发布人布局
			holderView.attentionLayout = (LinearLayout) contentView.findViewById(R.id.attention_num_ll);
			// 竖线
			holderView.attentionLine = contentView.findViewById(R.id.attention_num_line);
			// 动态发布人关注数量
			holderView.attentionNum = (TextView) contentView.findViewById(R.id.tv_attention_num);
			// 关注图标
			holderView.attentionIcon = (ImageView) contentView.findViewById(R.id.attention_iv);
			// The layout's original follow icon is saved in the icon's tag so that a recycled row
			// showing the selected icon can be reset to it.
			holderView.attentionIcon.setTag(holderView.attentionIcon.getDrawable());
			// 正在直播
			holderView.seePlayText = (TextView) contentView.findViewById(R.id.see_play_tv);
			// 动态描述
			holderView.describeText = (TextView) contentView.findViewById(R.id.tv_freshnews_describe);
			// 查看更多
			holderView.lookMoreText = (TextView) contentView.findViewById(R.id.look_more_describe);
			// 主播信息Layout
			holderView.anchorInfoLayout = (RelativeLayout) contentView.findViewById(R.id.anchor_info_rl);
			// 动态图片显示布局
			holderView.iconFrame = (FrameLayout) contentView.findViewById(R.id.fl_freshnews_icon);
			// 动态图片
			holderView.freshnewsIcon = (ImageView) contentView.findViewById(R.id.iv_freshnews_icon);
			// 动态图片计数
			holderView.picNumText = (TextView) contentView.findViewById(R.id.pic_num);
			// 评论Layout
			holderView.commentLayout = (LinearLayout) contentView.findViewById(R.id.ll_freshnews_comment);
			// 评论计数
			holderView.commentNum = (TextView) contentView.findViewById(R.id.comment_num);
			// 点赞Layout
			holderView.loveLayout = (LinearLayout) contentView.findViewById(R.id.ll_freshnews_love);
			// 点赞ICON
			holderView.loveIcon = (ImageView) contentView.findViewById(R.id.love_iv);
			// 点赞计数
			holderView.loveNum = (TextView) contentView.findViewById(R.id.love_num);

			contentView.setTag(holderView);
		} else {
			holderView = (DynamicViewHolder) convertView.getTag();
			contentView = convertView;
		}
		// 设置主播头像
		if (holderView.headerImage.getTag() == null
				|| !holderView.headerImage.getTag().equals(holderView.anchorLevelIcon)) {
			ZalvoTiaApplication.displayImage(holderView.headerImage, dynamic.getInfo().getHeadimage());

			holderView.anchorInfoLayout.setTag(holderView.anchorLevelIcon);
		}
		// 设置主播昵称
		holderView.ownerName.setText(dynamic.getInfo().getNickname());
		// 设置动态发布时间
		holderView.timeText.setText(""+TimeFormatter.getSmartTime(dynamic.getAddtime()));

		CommonUtils.setAnchorLevelIcon(""+dynamic.getInfo().getCreditLevel(), holderView.anchorLevelIcon);
		// Null or empty content hides the description and frees its space; otherwise the content
		// is wrapped in a SpannableStringBuilder so textFormatter can add spans.
		if(!TextUtils.isEmpty(dynamic.getContent())){
			holderView.describeText.setVisibility(View.VISIBLE);
			SpannableStringBuilder describeBuilder = new SpannableStringBuilder(dynamic.getContent());
			holderView.describeText.setText(textFormatter.format(describeBuilder));
		} else {
			holderView.describeText.setVisibility(View.GONE);
		}

		holderView.lookMoreText.setVisibility(View.GONE);

		// When isplay is 1 the live-room entry replaces the follow control; each branch sets both
		// views because a recycled row may still show either one.
		if (dynamic.getIsplay() == 1) {
			holderView.seePlayText.setVisibility(View.VISIBLE);
			holderView.attentionLayout.setVisibility(View.GONE);

			holderView.seePlayText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the live room for the post's rid; unlike most handlers here, this tap
					// needs no logged-in user.
					CommonUtils.startLiveRoom(context,
							dynamic.getRoomType(),
							dynamic.getRid() + "",
							dynamic.getIsplay(),
							dynamic.getInfo().getNickname());
				}
			});
		} else {
			// For a post not yet followed, the follow control shows the fan count; count, icon and
			// divider are made visible again because a follow animation on this recycled row may
			// have hidden them.
			if(dynamic.getIsfollow() == 0){
				holderView.attentionLayout.setVisibility(View.VISIBLE);
				holderView.seePlayText.setVisibility(View.GONE);
				// 动态发布人关注数量
				holderView.attentionNum.setText(dynamic.getFanscount() + "人");
				holderView.attentionNum.setVisibility(View.VISIBLE);
				holderView.attentionIcon.setVisibility(View.VISIBLE);
				// Restores the drawable saved at inflation, replacing the selected icon that a
				// successful follow sets.
				holderView.attentionIcon.setImageDrawable((Drawable) holderView.attentionIcon.getTag());
				holderView.attentionLine.setVisibility(View.VISIBLE);
				holderView.attentionLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Repeat taps that CommonUtils.isFastDoubleClick catches return before the
						// login check.
						if(CommonUtils.isFastDoubleClick())
							return;
						if (ZalvoTiaApplication.mUserBase == null) {
							CommonUtils.showLoginDialog((Activity)DynamicSquareAdapter.this.context,
									ZalvoTiaApplication.applicationContext.getString(R.string.login_dynam));
							return;
						}

						// isfollow is read again at tap time because a successful follow sets it
						// to 1 on this same object; in that case the control is only hidden.
						if(dynamic.getIsfollow() == 0) {
							followUser(dynamic, holderView.attentionNum,
									holderView.attentionIcon, holderView.attentionLayout, holderView.attentionLine);
						} else {
							holderView.attentionLayout.setVisibility(View.GONE);
							holderView.seePlayText.setVisibility(View.GONE);
						}
					}
				});
			}else {
				holderView.attentionLayout.setVisibility(View.GONE);
				holderView.seePlayText.setVisibility(View.GONE);
			}
		}

		// A post with at least one photo shows its first thumbnail; a post with none hides the
		// whole image frame.
		if(dynamic.getPhoto().size() > 0){
			holderView.iconFrame.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams params = holderView.freshnewsIcon.getLayoutParams();
			// The thumbnail is square: screen width minus 20dp in pixels on both sides, e.g. 720px
			// at density 2.0 gives 720 - 40 = 680px.
			params.width = ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 20);
			params.height = params.width;
			holderView.freshnewsIcon.setLayoutParams(params);
			// The URL is kept in the image view's tag, so a recycled row already showing this
			// thumbnail does not load it again.
			if (holderView.freshnewsIcon.getTag() == null || !holderView.freshnewsIcon.getTag().equals(dynamic.getPhoto().get(0).getPhotothumburl())){
				ZalvoTiaApplication.mImageLoader.displayImage(dynamic.getPhoto().get(0).getPhotothumburl(),
						holderView.freshnewsIcon,
						displayOptions);
				holderView.freshnewsIcon.setTag(dynamic.getPhoto().get(0).getPhotothumburl());
			}
		} else {
			holderView.iconFrame.setVisibility(View.GONE);
		}

		// The photo count badge shows only for two or more photos; three photos show 3 followed by
		// a suffix.
		if (dynamic.getPhoto().size() > 1) {
			holderView.picNumText.setVisibility(View.VISIBLE);
			holderView.picNumText.setText(dynamic.getPhoto().size() + "图");
			holderView.picNumText.setVisibility(View.VISIBLE);
		} else {
			holderView.picNumText.setVisibility(View.GONE);
		}

		// Both praise states set the background because rows are recycled; setBackground exists
		// from API 16 (Jelly Bean), so older devices use setBackgroundDrawable.
		if(dynamic.getIspraise() == 1){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				holderView.loveIcon.setBackground(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
			}else {
				holderView.loveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
			}
		}else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holderView.loveIcon.setBackground(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
			} else {
				holderView.loveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
			}
		}
		holderView.loveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZalvoTiaApplication.mUserBase == null) {
					CommonUtils.showLoginDialog((Activity)DynamicSquareAdapter.this.context,
							ZalvoTiaApplication.applicationContext.getString(R.string.login_dynam));
					return;
				}

				if(CommonUtils.isFastDoubleClick())
					return;
				// Only a post not yet praised sends a request; there is no path to undo a praise,
				// so taps on a praised post do nothing.
				if(dynamic.getIspraise() == 0) {
					praiseDynamic(dynamic, holderView.loveNum, holderView.loveIcon);
				}
			}
		});

		holderView.describeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZalvoTiaApplication.mUserBase == null) {
					CommonUtils.showLoginDialog((Activity)DynamicSquareAdapter.this.context,
							ZalvoTiaApplication.applicationContext.getString(R.string.login_dynam));
					return;
				}

				// Passes AnchorDynamicDetailFragment as the CLASSFRAMENT extra, with the post id
				// and type 0, and records the post as lastClicked before the activity starts.
				Intent intent = new Intent(context, SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
				Bundle bundle = new Bundle();
				bundle.putLong("id", dynamic.getDynamicid());
				lastClicked = dynamic;
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holderView.lookMoreText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZalvoTiaApplication.mUserBase == null) {
					CommonUtils.showLoginDialog((Activity)DynamicSquareAdapter.this.context,
							ZalvoTiaApplication.applicationContext.getString(R. string.login_dynam));
					return;
				}

				// Builds the same detail intent as the description tap.
				Intent intent = new Intent(context, SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
				Bundle bundle = new Bundle();
				bundle.putLong("id", dynamic.getDynamicid());
				lastClicked = dynamic;
				bundle.putInt("type", 0);
				lastClicked = dynamic;
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holderView.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZalvoTiaApplication.mUserBase == null) {
					CommonUtils.showLoginDialog((Activity)DynamicSquareAdapter.this.context,
							ZalvoTiaApplication.applicationContext.getString(R.string.login_dynam));
					return;
				}

				Intent intent = new Intent(context, SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", AnchorDynamicDetailFragment.class);
				Bundle bundle = new Bundle();
				bundle.putLong("id", dynamic.getDynamicid());
				lastClicked = dynamic;
				// The only difference from the description tap is toPage set to 1.
				bundle.putInt("toPage", 1);
				bundle.putInt("type", 0);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holderView.anchorInfoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ZalvoTiaApplication.mUserBase == null) {
					CommonUtils.showLoginDialog((Activity)DynamicSquareAdapter.this.context,
							ZalvoTiaApplication.applicationContext.getString(R.string.login_dynam));
					return;
				}

				// Opens the owner's profile in TranslucentSubPageActivity with roomType 1 and the
				// owner's uid; a post with no info does nothing.
				if(dynamic.getInfo() != null){
					Intent intent = new Intent(context, TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putInt("roomType", 1);
					bundle.putString("uid", dynamic.getInfo().getUid());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		holderView.freshnewsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs no logged-in user; every photo's thumbnail URL is passed in order with the
				// start index 0, and a null or empty photo list gives an empty list.
				Intent intent = new Intent(context, AlbumBrowerActivity.class);
				intent.putExtra("curPosition", 0);
				intent.putExtra("dynamicType", 1);
				intent.putExtra("eId", dynamic.getDynamicid());
				intent.putExtra("owerId", dynamic.getInfo().getUid());
				ArrayList<String> photoList = new ArrayList<>();
				if(dynamic.getPhoto() != null && dynamic.getPhoto().size() > 0){
					for (int i = 0; i < dynamic.getPhoto().size(); i++) {
						photoList.add(dynamic.getPhoto().get(i).getPhotothumburl());
					}
				}
				intent.putStringArrayListExtra("photoList", photoList);
				context.startActivity(intent);
				// Zoom-in becomes the enter animation and 0 means no exit animation; this must
				// follow startActivity to affect that transition.
				int activityAnimator = R.anim.zoom_in;
				((Activity) context).overridePendingTransition(activityAnimator, 0);
			}
		});

		// Zero counts show a text label instead of a number: replynum 0 shows the comment label,
		// replynum 12 shows 12.
		holderView.commentNum.setText(dynamic.getReplynum() == 0 ? "评论" : dynamic.getReplynum() + "");
		holderView.loveNum.setText(dynamic.getUpnum() == 0 ? "喜欢" : dynamic.getUpnum() + "");

		return contentView;
	}

	/**
	 * 关注动态发布人
	 * @param dynamic
	 */
	private void followUser(final Dynamic dynamic, final TextView attentionCount, final ImageView attentionIcon,
							final LinearLayout layout, final View line) {
		// Uses the shared NSHttpClient instance with URL encoding turned off for this request.
		NSHttpClient nsHttpClient = NSHttpClient.getInstance();
		nsHttpClient.setURLEncodingEnabled(false);
		RequestParams rps = new RequestParams();
		rps.put("followuid", dynamic.getInfo().getUid());
		String temp = dynamic.getIsfollow() + "";
		LogUtil2.d("sch", "temp=" + temp);
		// identify is 1 when isfollow is 0 and 2 otherwise; isfollow 0 gives the string "0", which
		// matches, so 1 is sent. The tap handler calls this only when isfollow is 0.
		rps.put("identify", TextUtils.equals("0", dynamic.getIsfollow()+"") ? 1 : 2);
		// The token is added only when a user is logged in; the tap handler already returns when
		// there is none.
		if(ZalvoTiaApplication.mUserBase != null){
			rps.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}

		nsHttpClient.get("https://api.showapp.example/user/subscribeFollow", rps, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected BaseResultInfo parseResponse(String response, boolean failure) throws Throwable {
				// Malformed JSON is logged and gives null, which onSuccess ignores without any
				// message.
				Gson gson = new GsonBuilder().create();
				BaseResultInfo baseResultInfo = null;
				try {
					baseResultInfo = gson.fromJson(response, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return baseResultInfo;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
				if (response == null) {
					return;
				}
				// Only code 200 counts as success. The post is marked followed and its fan count
				// incremented in place, so a later rebind of this row hides the follow control.
				if (response.getCode() == 200) {
					ToastUtils.showToast(context, "关注成功");
					dynamic.setFanscount(dynamic.getFanscount() + 1);
					dynamic.setIsfollow(1);
					attentionCount.setText(dynamic.getFanscount() + "");
					attentionIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.dynamic_square_attention_icon_selected));

					// The fade runs on the follow layout, and its end listener hides the layout,
					// count, icon and divider, so they stay visible while the fade plays.
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.dynamic_square_attention_alpha);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation arg0) {
							LogUtil2.i("doUnAttTask", "onAnimationStart");
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {
							LogUtil2.i("doUnAttTask", "onAnimationRepeat");
						}

						@SuppressLint("NewApi")
						@Override
						public void onAnimationEnd(Animation arg0) {
							LogUtil2.i("doUnAttTask", "onAnimationEnd");
							layout.setBackgroundDrawable(null);
							layout.setVisibility(View.GONE);
							attentionCount.setVisibility(View.GONE);
							attentionIcon.setVisibility(View.GONE);
							line.setVisibility(View.GONE);
						}
					});
					layout.startAnimation(animation);
				} else {
					// A code other than 200 shows the server message, or a fallback that includes
					// the code when the message is empty.
					String message = response.getMessage();
					if (TextUtils.isEmpty(message)){
						message = "关注失败！ "+"错误码 = "+response.getCode();
					}
					ToastUtils.showToast(context, message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
				// Every transport or HTTP failure shows the same timeout message, whatever the
				// statusCode is.
				ToastUtils.showToast(context, "网络连接超时，请重试");
			}
		});
	}

	/**
	 * Sends a praise request for the post id with the user's token. Code 200 marks the post
	 * praised, increments upnum in place, and updates the count, the icon background and a
	 * scale-shake animation. Other codes show the code and message; a null parse result is
	 * ignored, and a network failure shows the timeout toast.
	 */
	public void praiseDynamic(final Dynamic dynamic, final TextView loveNum, final ImageView loveIcon){
		NSHttpClient nsHttpClient = NSHttpClient.getInstance();
		nsHttpClient.setURLEncodingEnabled(false);
		RequestParams requestParams = new RequestParams();
		requestParams.put("subid", dynamic.getDynamicid());
		if(ZalvoTiaApplication.mUserBase != null){
			requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}

		nsHttpClient.get("https://api.showapp.example/dynamic/praise/addPraise", requestParams, new BaseJsonHttpResponseHandler<CommentResult>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected CommentResult parseResponse(String response, boolean failure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				CommentResult result = null;
				try {
					// As in followUser, malformed JSON gives null rather than an exception.
					result = gson.fromJson(response, CommentResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, CommentResult response) {
				if(response != null){
					if(200 == response.getCode()){
						// Changing the shared Dynamic makes a later rebind show the praised state
						// and stops the tap handler from sending more requests.
						dynamic.setIspraise(1);
						dynamic.setUpnum(dynamic.getUpnum() + 1);
						// For example, upnum 0 becomes 1, and the label changes from its text
						// placeholder to 1.
						loveNum.setText(dynamic.getUpnum() + "");
						loveIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.freshnews_praise__icon_select));

						Animation animation = AnimationUtils.loadAnimation(context, R.anim.praise_scale_shake);
						loveIcon.startAnimation(animation);
					}else {
						ToastUtils.showToast(context, "code == " + response.getCode() + " message == " + response.getMessage());
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommentResult errorResponse) {
				ToastUtils.showToast(context, "网络连接超时，请重试");
			}
		});
	}
	
	/**
	 * Holds one row's child views so recycled rows skip findViewById; one instance per inflated
	 * row, stored in that row's tag.
	 */
	class DynamicViewHolder{
		CircularImageView headerImage;
		TextView ownerName;
		TextView timeText;

		ImageView anchorLevelIcon;
		RelativeLayout anchorInfoLayout;
		/**
		 * The follow control group: layout, divider, count and icon are hidden together when the
		 * follow animation ends.
		 */
		LinearLayout attentionLayout;
		View attentionLine;
		TextView attentionNum;
		ImageView attentionIcon;

		/**
		 * Shown instead of the follow control while the owner is live.
		 */
		TextView seePlayText;

		TextView describeText;
		TextView lookMoreText;

		FrameLayout iconFrame;
		ImageView freshnewsIcon;

		TextView picNumText;

		LinearLayout commentLayout;
		TextView commentNum;
		LinearLayout loveLayout;
		ImageView loveIcon;
		TextView loveNum;
	}
}
