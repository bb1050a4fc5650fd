/*
 * Shows the detail page for one dynamic post and lets the viewer like it, comment on it, reply to
 * a comment or delete their own post. onCreateView runs findViews, initInputViews, setListeners
 * and then loadDetail, in that order. findViews reads the post id and creates the two child list
 * pages, and loadDetail needs that id. bindDynamic fills the header, counters and content from the
 * parsed Dynamic and stores it in the dynamic field, which the click handlers and the request
 * callbacks read later. The two child pages report their content height through onIndexChanged,
 * and switchTab and resetViewPagerHeight size the non-swiping pager to match. Each successful like
 * or comment updates local counters and then posts an EventBus event carrying eventBundle.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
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
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorDynamicDetailResult;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicPhotoInfo;
import com.ixvavel.sixninexiu.bean.DynamicSystemMsg;
import com.ixvavel.sixninexiu.common.callback.IndexListener;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FacePanel2;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.NSScrollView;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.AutoSplitGraidView;
import com.ixvavel.sixninexiu.view.NoScrollViewPager;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class AnchorDynamicDetailFragment extends BaseFragment implements OnClickListener, IndexListener,
		AnchorDynamicCommentFragment.CommentSelectListener {

	/**
	 * Serves the two child pages in fixed order: index 0 is the praise list and index 1 is the
	 * comment list, both built in findViews before the adapter is attached.
	 */
	public class DynamicPagerAdapter extends FragmentPagerAdapter {
		public DynamicPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		/**
		 * Returns the prebuilt instance from fragments, so FragmentPagerAdapter reuses these two
		 * objects rather than creating new ones.
		 */
		@Override
		public Fragment getItem(int index) {
			return fragments[index];
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	// ===========================================================
	// Fields
	// ===========================================================
	private CommentData replyTarget;
	/**
	 * Holds the photo grid; bindDynamic resizes it from the photo count and rebuilds its children
	 * on each bind.
	 */
	private FrameLayout imageContainer;
	private ImageLoader imageLoader;
	private ImageView topLoveIcon;
	private ImageView bottomLoveIcon;
	private ImageView loveIcon;
	private View loadingLayout;
	private LinearLayout topLoveCommentLayout;
	private LinearLayout bottomLoveLayout;
	private LinearLayout topLoveLayout;
	private LinearLayout topCommentLayout;
	private LinearLayout bottomCommentLayout;

	/**
	 * Root of the comment input bar; it stays GONE until the user starts a comment or picks a
	 * comment to reply to, and it is hidden again on scroll-view touches and after sending.
	 */
	private View inputContainer;// 发送部分的View
	private EditText chatInput;
	private TextView chatSend;
	/**
	 * Reused for the text being passed through helper.convertFace; a new builder is made on each
	 * bind.
	 */
	private SpannableStringBuilder contentBuilder;
	private TextView topLoveNum;
	private TextView topCommentNum;
	private ImageView faceIcon;
	/**
	 * Emoji panel bound to chatInput and inflated from a ViewStub; it is created in
	 * initInputViews, so it can be null only before onCreateView has run.
	 */
	private FacePanel2 faceHelper;
	private TextFormatter helper;
	private LinearLayout textAndImageLayout;
	private LinearLayout textLayout;
	private TextView contentText;
	private RelativeLayout textOnlyLayout;
	private TextView systemMsgText;
	private LinearLayout leftUpArrow;
	private LinearLayout rightUpArrow;
	private LinearLayout topLeftArrow;
	private LinearLayout topRightArrow;
	private RelativeLayout commentBarLayout;
	private LinearLayout emptyView;

	private View popupContentView;
	private PopupWindow popupWindow;
	private TextView deleteText;
	private TextView cancelText;
	private LinearLayout popupLayout;
	private FrameLayout systemIconLayout;
	private CircularImageView anchorIcon;
	private ImageView systemTagIcon;
	private PtrClassicFrameLayout refreshLayout;
	private DisplayImageOptions displayOptions;
	private TextView titleText;

	private TextView rightText;
 
	private NSHttpClient httpClient;
	private NSScrollView scrollView;
	private CircularImageView headerIcon;
	private TextView ownerName;
	private ImageView levelIcon;
	private TextView timeText;
	private LinearLayout loveLayout;
	private TextView loveNum;
	private LinearLayout commentLayout;
	private TextView commentNum;
	private NoScrollViewPager viewPager;
	private AnchorPraiseFragment loveListFragment;
	private AnchorDynamicCommentFragment commentListFragment;

	private Dialog progressDialog;
	/**
	 * Index 0 is the praise list and index 1 the comment list; the same indices are used for
	 * currentPage, onPageSelected, switchTab and onIndexChanged.
	 */
	private Fragment[] fragments = new Fragment[2];

	private long dynamicId;// 动态id

	/**
	 * Read from the intent extras and passed unchanged both to the comment list and to sendComment
	 * as the comment "type" parameter.
	 */
	private int type;// 评论的类型

	/**
	 * Null until the first successful loadDetail; click handlers check it before liking, sending
	 * or deleting.
	 */
	private Dynamic dynamic; // 动态返回的实体

	/**
	 * Index of the tab the user last selected; the scroll-to-bottom handler uses it to decide
	 * which list loads more.
	 */
	private int currentPage = 0;

	/**
	 * One-shot flags so that the first time a tab is selected in the pager, that tab triggers its
	 * initial load; the public setters below can re-arm them.
	 */
	private boolean commentFirstLoad = true;
	private boolean loveFirstLoad = true;
	/**
	 * Reusable buffer for getLocationOnScreen in the scroll listener, which avoids allocating an
	 * array on every scroll event.
	 */
	private int[] location = new int[2];
	/**
	 * Size limit in dp for a single photo's height; see the sizing arithmetic in bindDynamic.
	 */
	private int maxImageSize = 200;
	/**
	 * Last content height that each child list reported through onIndexChanged; switchTab uses it
	 * to size the pager when the user changes tabs.
	 */
	private int loveScrollY = 0, commentScrollY = 0;
	/**
	 * Carries the post owner's uid (set in bindDynamic) as the payload of the comment and praise
	 * events.
	 */
	private Bundle eventBundle = new Bundle();
	/**
	 * Page index taken from the intent's "toPage" extra (default 1) and handed to both child lists
	 * in findViews.
	 */
	private int toPage = 1;// 默认跳的postion

	/**
	 * Set from the server's ispraise flag and after a successful praise; the like button returns
	 * early while it is true, so a post is liked at most once per screen.
	 */
	private boolean praised = false; //是否喜欢了

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the page opens; it is shown explicitly only when the
		// comment input is activated.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		helper = TextFormatter.getInstance();
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();

		// Options for avatar images: the RGB_565 config uses 2 bytes per pixel, they are cached in
		// memory, and the same placeholder is used while loading, for an empty URI and on failure.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view field outlives onDestroyView, so when the fragment comes back from the back
		// stack the existing view is returned and the lookups, listeners and the initial request
		// are not repeated.
		if (null == view) {
			view = super.onCreateView(inflater, container, savedInstanceState);
			findViews(view);
			initInputViews(view);
			setListeners();
			// Passing false lets the request's onStart show the full loading layout;
			// pull-to-refresh calls this with true and relies on the refresh header instead.
			loadDetail(false);
		}
		return view;
	}

	private void initInputViews(View view) {
		// 发送部分的view
		faceIcon = (ImageView) view.findViewById(R.id.live_face_icon);// 表情
		inputContainer = view.findViewById(R.id.input_edittext);
		chatInput = (EditText) view.findViewById(R.id.live_chat_input);
		// The input bar starts hidden; the comment button or onCommentSelected reveals it.
		inputContainer.setVisibility(View.GONE);
		chatSend = (TextView) view.findViewById(R.id.live_chat_send);
		chatSend.setVisibility(View.VISIBLE);
		// This screen reuses a shared chat input layout, so its gift and face-delete controls are
		// hidden here.
		view.findViewById(R.id.live_chat_gift).setVisibility(View.GONE);
		view.findViewById(R.id.live_face_del).setVisibility(View.GONE);
		faceHelper = new FacePanel2(getActivity(), chatInput,
				(ViewStub) view.findViewById(R.id.live_face_stub));
	}

	/**
	 * Resets the emoji toggle to its "show faces" icon even when there is no panel, and returns
	 * whatever FacePanel2.hide reports, or false when no panel exists.
	 */
	public boolean hideFacePanel() {
		faceIcon.setImageResource(R.drawable.live_input_face_icon);
		if (faceHelper == null) {
			return false;
		} else {
			if (faceHelper == null) {
				return false;
			}
			return faceHelper.hide();
		}
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void loadDetail(final boolean showLoading) {
		// The callback below touches views and the activity, so no request is started once the
		// fragment is detached.
		if (getActivity() == null) {
			return;
		}
		RequestParams maps = new RequestParams();
		maps.put("id", dynamicId);
		// The token is sent only for a logged-in user; without it the request still goes out with
		// only the id.
		if (ZalvoTiaApplication.mUserBase != null) {
			maps.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		httpClient.get(
				"http://api.liveshow.example/dynamic/dynamic/getDynamicDetail", maps,
				new BaseJsonHttpResponseHandler<AnchorDynamicDetailResult>() {

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3,
							AnchorDynamicDetailResult arg4) {
						// Any transport failure hides the spinner and shows the empty view, so a
						// failed first load leaves only the empty state on screen.
						arg2.printStackTrace();
						loadingLayout.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						CommonUtils.showToast("网络连接超时，请重试");
					}

					@Override
					public void onStart() {
						super.onStart();
						// Only a non-refresh load shows the full loading layout; onSuccess and
						// onFailure always hide it again.
						if (!showLoading) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					protected AnchorDynamicDetailResult parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						LogUtil2.d("AnchorDynamicFragment", "rawJsonData" + rawJsonData);
						Gson gson = new GsonBuilder().create();
						AnchorDynamicDetailResult result = null;
						try {
							result = gson.fromJson(rawJsonData, AnchorDynamicDetailResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2, AnchorDynamicDetailResult result) {
						loadingLayout.setVisibility(View.GONE);
						if (result != null && result.getCode() == 200) {
							if (result.getData() == null
									|| getActivity() == null) {
								return;
							}
							bindDynamic(result.getData());
						} else if (result != null) {
							emptyView.setVisibility(View.VISIBLE);
							ToastUtils.showToast(getActivity(), "code = " + result.getCode() + " message = "
									+ result.getMessage());
						} else {
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsTracker.onPageStart(getFragmentTag());
	}

	@SuppressLint("NewApi")
	private void bindDynamic(Dynamic dynamic) {
		// 根据dynamic动态绑定的实体来获取，
		// 头像，名字，时间，等级，楼主等级，动态内容，内容，点赞数，评论数，
		ZalvoTiaApplication.displayImage(headerIcon, dynamic.getInfo()
				.getHeadimage());
		ownerName.setText(dynamic.getInfo().getNickname());
		timeText.setText("" + TimeFormatter.getSmartTime(dynamic.getAddtime()));
		CommonUtils.setWealthLevelIcon(dynamic.getInfo().getCreditLevel() + "", levelIcon);
		// A count of zero shows a text label instead of "0"; the top floating bar mirrors the
		// inline counters.
		if (dynamic.getUpnum() != 0) {
			loveNum.setText(dynamic.getUpnum() + "");
			topLoveNum.setText(dynamic.getUpnum() + "");
		} else {
			loveNum.setText("喜欢");
			topLoveNum.setText("喜欢");
		}

		if (dynamic.getReplynum() != 0) {
			commentNum.setText(dynamic.getReplynum() + "");
			topCommentNum.setText(dynamic.getReplynum() + "");
		} else {
			commentNum.setText("评论");
			topCommentNum.setText("评论");
		}

		// Only an ispraise of exactly 1 counts as liked; all three like icons (top bar, bottom
		// bar, inline) are kept in the same state.
		if (dynamic.getIspraise() == 1) {
			praised = true;
			topLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
			bottomLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
			loveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));

		} else {
			praised = false;
			topLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
			bottomLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
			loveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_unselect));
		}

		// 主播：显示删除-----0,1 文字图片动态，，，4系统消息
			if (ZalvoTiaApplication.mUserBase != null &&
					ZalvoTiaApplication.mUserBase.getIs_anchor() == 1
			 		&& !TextUtils.isEmpty(dynamic.getInfo()
			 		.getUid())
					&& dynamic.getInfo().getUid()
					.equals(""+ZalvoTiaApplication.mUserBase.getUid())) {
				rightText.setVisibility(View.VISIBLE);
			} else {
				rightText.setVisibility(View.GONE);
			}
		// Stored only after the header is bound; the like, comment and delete handlers read this
		// field, not the argument.
		this.dynamic = dynamic;
		eventBundle.putString("uid", this.dynamic.getInfo().getUid());

		// Passes the owner's uid to the comment list on every bind.
		commentListFragment.setAnchorUid(dynamic.getInfo().getUid());

		// Types 0 and 1 use the text-plus-photos layout, type 4 is a system message whose content
		// is itself JSON, and any other type is shown as plain text with emoji conversion.
		if (dynamic.getType() == 0
				|| dynamic.getType() == 1) {
			textAndImageLayout.setVisibility(View.VISIBLE);
			textOnlyLayout.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(dynamic.getContent())) {
				textLayout.setVisibility(View.VISIBLE);
				contentBuilder = new SpannableStringBuilder(dynamic.getContent());
				contentText.setText(helper.convertFace(contentBuilder));
			} else {
				textLayout.setVisibility(View.GONE);
			}

			if (dynamic.getPhoto() != null && dynamic.getPhoto().size() > 0 ) {
				imageContainer.setVisibility(View.VISIBLE);
				// The grid fills the screen width minus 20dp; its height depends on the photo
				// count.
				ViewGroup.LayoutParams params = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
				params.width = ZalvoTiaApplication.getScreenWidth(getActivity())
						- CommonUtils.dip2px(getActivity(), 20);

				if (dynamic.getPhoto().size() == 1) {
					int w = dynamic.getPhoto().get(0).getThumbw();
					int h = dynamic.getPhoto().get(0).getThumbh();
					// For a landscape thumbnail the height is scaled to keep its aspect within
					// maxImageSize dp: w=400, h=200 gives 200*200/400 = 100dp. Portrait or square
					// thumbnails get the full 200dp. The multiply is done before the integer
					// divide so the fraction is not lost.
					if (w > h) {
						params.height = CommonUtils.dip2px(getActivity(), h * maxImageSize / w);
					} else {
						params.height = CommonUtils.dip2px(getActivity(), maxImageSize);
					}
				}
				else if (dynamic.getPhoto().size() > 1
						&& dynamic.getPhoto().size() <= 3) {
					int width = ZalvoTiaApplication.getScreenWidth(getActivity())
							- CommonUtils.dip2px(getActivity(), 20);
					params.height = (width / 3);
				} else if (dynamic.getPhoto().size() > 3
						&& dynamic.getPhoto().size() <= 6) {
					int width = ZalvoTiaApplication.getScreenWidth(getActivity())
							- CommonUtils.dip2px(getActivity(), 20);
					params.height = (width * 2 / 3);
				} else if (dynamic.getPhoto().size() > 6) {
					int width = ZalvoTiaApplication.getScreenWidth(getActivity())
							- CommonUtils.dip2px(getActivity(), 20);
					params.height = (width);
				}
				imageContainer.setLayoutParams(params);
				// Old children are removed first, so refreshing the post does not stack a second
				// grid on the first.
				imageContainer.removeAllViews();
				AutoSplitGraidView mSplitGraidView = buildPhotoGrid(dynamic
						.getPhoto());
				imageContainer.addView(mSplitGraidView);
			} else {
				imageContainer.setVisibility(View.GONE);
			}
		} else if (dynamic.getType() == 4) {
			textAndImageLayout.setVisibility(View.GONE);
			textOnlyLayout.setVisibility(View.VISIBLE);

			// For type 4 the content field is a JSON object; a parse failure leaves systemMsg
			// null, and the else branch then shows empty text with no icon.
			Gson gson = new GsonBuilder().create();
			DynamicSystemMsg systemMsg = null;
			try {
				systemMsg = gson.fromJson(dynamic.getContent(), DynamicSystemMsg.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if (systemMsg != null) {
				// Type 1 is a level-up notice: the owner's avatar plus a level-up badge, with the
				// level number in the text replaced by a wealth-level icon.
				if (systemMsg.getType() == 1)// 升级icon，ImageSpan,Content
				{
					systemIconLayout.setVisibility(View.VISIBLE);
					imageLoader.displayImage(dynamic.getInfo().getHeadimage(), anchorIcon,
							displayOptions);
					systemTagIcon.setImageResource(R.drawable.system_msg_leveup);

					String str = systemMsg.getLevel() + "";
					// A space is inserted before each occurrence of the level number so a space
					// precedes the icon. The span runs from the first occurrence to the end of the
					// text, so that whole tail is replaced by the image. Example: level 5 with
					// "now level 5 anchor" becomes "now level  5 anchor"; index is 11 and the span
					// covers "5 anchor".
					String replace = systemMsg.getContent().replace(str, " " + str);
					int index = replace.indexOf(str);
					SpannableStringBuilder ssb = new SpannableStringBuilder(replace);
					int resId = CommonUtils.getWealthLevelIcon(systemMsg.getLevel());

					TextSizeImageSpan imageSpan = new TextSizeImageSpan(getActivity(),
							resId, 0);
					ssb.setSpan(imageSpan, index, replace.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

					systemMsgText.setText(ssb);

				} else if (systemMsg.getType() == 2)// 守护icon，守护的内容
				{

					systemIconLayout.setVisibility(View.VISIBLE);
					imageLoader.displayImage(dynamic.getInfo().getHeadimage(), anchorIcon,
							displayOptions);

					systemTagIcon
							.setImageResource(R.drawable.system_msg_guard);

					systemMsgText.setText(systemMsg.getContent());
				} else {
					systemIconLayout.setVisibility(View.GONE);
					systemMsgText.setText(systemMsg.getContent());
				}
			} else {
				systemIconLayout.setVisibility(View.GONE);
				systemMsgText.setText("");
			}

		} else {
			textAndImageLayout.setVisibility(View.GONE);
			textOnlyLayout.setVisibility(View.VISIBLE);
			systemIconLayout.setVisibility(View.GONE);
			contentBuilder = new SpannableStringBuilder(dynamic.getContent());
			systemMsgText.setText(helper.convertFace(contentBuilder));
		}
	}

	/**
	 * Builds one grid cell per photo in list order; each cell opens the album browser at its own
	 * index.
	 */
	private AutoSplitGraidView buildPhotoGrid(List<DynamicPhotoInfo> photoUrls) {
		AutoSplitGraidView mSplitGraidView = new AutoSplitGraidView(
				getActivity());
		// Only a single photo passes its thumbnail size to the grid, so that cell can keep the
		// image's proportions; multi-photo grids use the grid count alone.
		if (photoUrls.size() == 1) {
			DynamicPhotoInfo info = photoUrls.get(0);
			mSplitGraidView.setContentSize(info.getThumbw(),
					info.getThumbh());
		}
		mSplitGraidView.setGraidCount(photoUrls.size());
		for (int i = 0; i < photoUrls.size(); i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageLoader.displayImage(photoUrls.get(i).getPhotothumburl(), iv,
					displayOptions);
			iv.setOnClickListener(new PhotoClickListener(photoUrls, i));
			mSplitGraidView.addView(iv);
		}
		return mSplitGraidView;
	}

	/**
	 * Opens the album browser with every photo's thumbnail URL and the index of the tapped photo,
	 * so the viewer can page from there through the rest of the post's photos.
	 */
	class PhotoClickListener implements OnClickListener {

		public List<DynamicPhotoInfo> photoUrls;
		public int position;

		public PhotoClickListener(List<DynamicPhotoInfo> photoUrls, int position) {
			this.position = position;
			this.photoUrls = photoUrls;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), AlbumBrowerActivity.class);
			intent.putExtra("curPosition", position);
			// dynamicType 1 is also sent by the image-container handler in onClick for this same
			// browser screen.
			intent.putExtra("dynamicType", 1);
			// 取出图片
			ArrayList<String> photoList = new ArrayList<String>();
			for (int i = 0; i < photoUrls.size(); i++) {
				photoList.add(photoUrls.get(i).getPhotothumburl());
			}
			intent.putStringArrayListExtra("photoList", photoList);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.zoom_in, 0);
		}

	}

	private void findViews(View view) {
		// Reads the post id, comment type and start page from the host activity's intent; with no
		// extras the field defaults stay (id 0, type 0, toPage 1).
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null) {
			dynamicId = bundle.getLong("id", 0);
			type = bundle.getInt("type", 0);
			toPage = bundle.getInt("toPage", 1);
		}
		// Also set in onCreate; setting it here guarantees it is non-null before it is passed to
		// both child fragments below.
		helper = TextFormatter.getInstance();
		titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText("详情");
		view.findViewById(R.id.left_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (getActivity() != null) {
							getActivity().finish();
						}
					}
				});
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		rightText = (TextView) view.findViewById(R.id.right_tv);
		rightText.setText("删除");
		httpClient = NSHttpClient.getInstance();
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		scrollView = (NSScrollView) view.findViewById(R.id.anchor_scrollview);

		headerIcon = (CircularImageView) view.findViewById(R.id.iv_header);
		ownerName = (TextView) view.findViewById(R.id.owner_name);
		levelIcon = (ImageView) view.findViewById(R.id.anchor_level);
		timeText = (TextView) view.findViewById(R.id.freshnews_time);
		loadingLayout = view.findViewById(R.id.loading_layout);
		// 动态收藏的布局
		view.findViewById(R.id.ll_freshnews_describe).setVisibility(View.GONE);
		view.findViewById(R.id.fl_freshnews_icon).setVisibility(View.GONE);

		systemIconLayout = (FrameLayout) view.findViewById(R.id.fl_system_icon);
		anchorIcon = (CircularImageView) view
				.findViewById(R.id.iv_dynamic_anchor_icon);
		systemTagIcon = (ImageView) view.findViewById(R.id.iv_system_tag);

		view.findViewById(R.id.fl_dynamic_textAndImage).setVisibility(
				View.VISIBLE);
		textAndImageLayout = (LinearLayout) view
				.findViewById(R.id.ll_dynamic_textAndImage);
		textLayout = (LinearLayout) view
				.findViewById(R.id.ll_dynamic_textAndImage_text);
		contentText = (TextView) view
				.findViewById(R.id.tv_dynamic_textAndImage_text);
		// Removes any line cap so the detail page shows the full post text.
		contentText.setMaxLines(Integer.MAX_VALUE);
		imageContainer = (FrameLayout) view
				.findViewById(R.id.fl_textAndImage_image2);

		textOnlyLayout = (RelativeLayout) view
				.findViewById(R.id.rl_dynamic_text);
		systemMsgText = (TextView) view.findViewById(R.id.tv_dynamic_text);

		loveLayout = (LinearLayout) view.findViewById(R.id.ll_freshnews_love);
		loveNum = (TextView) view.findViewById(R.id.love_num);
		commentLayout = (LinearLayout) view
				.findViewById(R.id.ll_freshnews_comment);
		commentNum = (TextView) view.findViewById(R.id.comment_num);

		topLoveCommentLayout = (LinearLayout) view
				.findViewById(R.id.top_love_comment_ll);
		topLoveLayout = (LinearLayout) view.findViewById(R.id.top_love_ll);
		topLoveNum = (TextView) view.findViewById(R.id.top_love_num_tv);
		topLoveIcon = (ImageView) view.findViewById(R.id.top_love_icon_iv);
		topLeftArrow = (LinearLayout) view
				.findViewById(R.id.top_left_up_arrow_ll);
		topRightArrow = (LinearLayout) view
				.findViewById(R.id.top_right_up_arrow_ll);

		topCommentLayout = (LinearLayout) view
				.findViewById(R.id.top_comment_ll);
		topCommentNum = (TextView) view.findViewById(R.id.top_comment_num_tv);

		commentBarLayout = (RelativeLayout) view
				.findViewById(R.id.rl_freshnew_commentoredit);
		leftUpArrow = (LinearLayout) view.findViewById(R.id.left_up_arrow_ll);
		rightUpArrow = (LinearLayout) view.findViewById(R.id.right_up_arrow_ll);

		loveIcon = (ImageView) view.findViewById(R.id.love_iv);
		bottomLoveLayout = (LinearLayout) view
				.findViewById(R.id.bottom_love_ll);
		bottomCommentLayout = (LinearLayout) view
				.findViewById(R.id.bottom_comment_ll);
		bottomLoveIcon = (ImageView) view
				.findViewById(R.id.bottom_love_icon_iv);

		emptyView = (LinearLayout) view.findViewById(R.id.ns_emptyview);

		viewPager = (NoScrollViewPager) view.findViewById(R.id.tab_viewpager);

		// A limit of 2 keeps both child pages alive, so switching tabs does not destroy a list and
		// lose its loaded items.
		viewPager.setOffscreenPageLimit(2);

		loveListFragment = new AnchorPraiseFragment();
		// Both child lists receive this fragment (for onIndexChanged callbacks), the shared
		// refresh layout and the post id, so they can report heights and load their own pages.
		loveListFragment.setParams(this, helper, refreshLayout, dynamicId,toPage);
		fragments[0] = loveListFragment;

		commentListFragment = new AnchorDynamicCommentFragment();
		commentListFragment.setup(this, helper, refreshLayout, dynamicId, type,toPage);
		commentListFragment.setSelectListener(this);
		fragments[1] = commentListFragment;

		// Child fragments must use the child FragmentManager so they are nested in this fragment's
		// lifecycle.
		viewPager.setAdapter(new DynamicPagerAdapter(getChildFragmentManager()));
		// 默认是评论被设置成黑的
		updateTabColors(1);
		viewPager.setCurrentItem(1);
		currentPage = 1;

		// Pull-to-refresh reloads the header (with showLoading true, so the full loading layout
		// stays hidden) and both lists at once, whichever tab is visible.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadDetail(true);
				if (loveListFragment != null) {
					loveListFragment.loadPraises(true);
				}

				if (commentListFragment != null) {
					commentListFragment.loadComments(true);
				}
			}
		});
	}

	/**
	 * Routes most taps through onClick, which requires a login first; the back button in findViews
	 * has its own listener and is not gated.
	 */
	private void setListeners() {
		rightText.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		loveLayout.setOnClickListener(this);
		topLoveLayout.setOnClickListener(this);
		topCommentLayout.setOnClickListener(this);

		bottomCommentLayout.setOnClickListener(this);
		bottomLoveLayout.setOnClickListener(this);
		chatSend.setOnClickListener(this);
		imageContainer.setOnClickListener(this);
		chatInput.setOnClickListener(this);
		faceIcon.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					if (loveFirstLoad) {
						loveFirstLoad = false;
						loveListFragment.loadPraises(false);
					}
					break;
				case 1:
					if (commentFirstLoad) {
						commentFirstLoad = false;
						commentListFragment.loadComments(true);
					}
					break;
				}
			}
		});
		scrollView.setOnScrollListener(new NSScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				commentBarLayout.getLocationOnScreen(location);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) commentBarLayout
						.getLayoutParams();
				if (location[1] < params.height / 2) {
					topLoveCommentLayout.setVisibility(View.VISIBLE);
				} else {
					topLoveCommentLayout.setVisibility(View.GONE);
				}
			}
		});

			scrollView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					chatInput.clearFocus();
					CommonUtils.hideSoftInput(inputContainer.getContext());
					inputContainer.setVisibility(View.GONE);
					if (event.getAction() == MotionEvent.ACTION_UP) {
						View view = ((NSScrollView) v).getChildAt(0);
						LogUtil2.d("AnchorDynamicDetailFragment", "mScrollView   setOnTouchListener");
						int height = view.getMeasuredHeight();
						int scrollY = v.getScrollY();
						int viewHeight = v.getHeight();
						// Bottom test: content 3000px, scrollY 1300 and view height 1700 give 3000
						// <= 3000, so the current list loads its next page.
						if (height <= scrollY + viewHeight) {
							LogUtil.info("PersonalHomePageFragment", "高度2" + currentPage);
							switch (currentPage) {
							case 0:
								loveListFragment.loadPraises(false);
								break;
							case 1:
								commentListFragment.loadComments(false);
								break;
							}
						}
					}
					return false;
				}
			});

	}

	/**
	 * Re-arms or clears the lazy first-load of the comment tab in onPageSelected.
	 */
	public void setCommentFirstLoad(boolean commentFirstLoad) {
		this.commentFirstLoad = commentFirstLoad;
	}

	/**
	 * Re-arms or clears the lazy first-load of the praise tab in onPageSelected.
	 */
	public void setLoveFirstLoad(boolean loveFirstLoad) {
		this.loveFirstLoad = loveFirstLoad;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.anchor_dynamic_detail_layout, null, false);
	}

	@Override
	public void onClick(View v) {
		if (getActivity() == null) {
			return;
		}
		if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
			CommonUtils.showLoginDialog(getActivity(), getString(R.string.login_dynam));
			return;
		}

		switch (v.getId()) {
		// The same owner check as in bindDynamic is repeated with a null test on dynamic, since
		// the button could be tapped before any post is bound.
		case R.id.right_tv:
			if (ZalvoTiaApplication.mUserBase != null &&
					ZalvoTiaApplication.mUserBase.getIs_anchor() == 1
					&& dynamic != null
			 		&& !TextUtils.isEmpty(dynamic.getInfo()
			 		.getUid())
					&& dynamic.getInfo().getUid()
					.equals(""+ZalvoTiaApplication.mUserBase.getUid())) {
				showDeletePopup();
			}
			break;
		case R.id.bottom_comment_ll:// 发布评论
			// Clearing replyTarget makes the next send a top-level comment (touid 0) rather than a
			// reply.
			replyTarget = null;// 没有回复
			inputContainer.setVisibility(View.VISIBLE);
			chatInput.requestFocus();
			CommonUtils.showSoftInput(chatInput.getContext());
			chatInput.setHint("发表评论");
			break;
		case R.id.bottom_love_ll:// 发布喜欢
			if (ZalvoTiaApplication.mUserBase == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			// isFastClick drops rapid repeat taps, and praised blocks a second like after the
			// first one succeeded.
			if (CommonUtils.isFastClick()) {
				return;
			}
			if (praised) {
				return;
			}
			if (dynamic != null) {
				praiseDynamic(dynamic);
			}
			break;
		case R.id.fl_textAndImage_image2: {//预览
			Intent intent = new Intent(getActivity(), AlbumBrowerActivity.class);
			intent.putExtra("curPosition", 0);
			intent.putExtra("dynamicType", 1);
			intent.putExtra("eId", dynamic.getDynamicid());
			intent.putExtra("owerId", dynamic.getInfo()
					.getUid());
			ArrayList<String> photoList = new ArrayList<String>();

			// 取出图片
			if (dynamic.getPhoto() != null && dynamic.getPhoto().size() > 0) {
				for (int i = 0; i < dynamic.getPhoto().size(); i++) {
					photoList.add(dynamic.getPhoto().get(i)
							.getPhotothumburl());
				}
			}
			intent.putStringArrayListExtra("photoList", photoList);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.zoom_in, 0);
			break;
		}

		case R.id.live_chat_input:
			// 收起表情面板
			hideFacePanel();
			break;
		case R.id.live_chat_send: // 输入评论,发送
			LogUtil2.d("AnchorDynamicDetailFragment", "点击");
			// Sends only when a post is loaded and the input is non-empty; replyTarget decides
			// whether the server gets the replied-to user's uid or 0.
			if (dynamic != null && !TextUtils.isEmpty(chatInput.getText().toString())) {
				inputContainer.setVisibility(View.GONE);
				CommonUtils.hideSoftInput(getActivity());
				LogUtil2.d("AnchorDynamicDetailFragment", "发送数据");
                if (replyTarget == null) { //不是点击某个具体评论的回复，没有回复对象
                    sendComment(type, dynamic.getDynamicid(), replyTarget, chatInput.getText().toString());
                }else {
                    sendComment(type, dynamic.getDynamicid(), replyTarget, chatInput.getText().toString());
                }
			} else {
				if (getActivity() != null) {
					ToastUtils.showToast(getActivity(), "您输入的数据为空");
				}
			}
			break;
		case R.id.live_face_icon:
			// Toggles between keyboard and emoji panel. If the panel is open, it is hidden and the
			// keyboard is shown. Otherwise the icon switches to its "back to keyboard" form and
			// the panel is shown 50ms later through postDelayed.
			if (isFaceShowing()) { //表情面板已显示
				faceIcon.setImageResource(R.drawable.live_input_face_icon);
				faceHelper.hide();
				LogUtil2.d("live_face_icon  getIsShow true");
				chatInput.requestFocus();
				CommonUtils.showSoftInput(chatInput.getContext());
				return;
			} else { //表情面板未显示
				faceIcon.setImageResource(R.drawable.live_input_icon);
				faceIcon.postDelayed(new Runnable() {
					@Override
					public void run() {
						faceHelper.show();
					}
				}, 50);
			}
			break;
		// The inline and the pinned counters both switch tabs. The pager page changes first, then
		// switchTab restores that tab's last reported height.
		case R.id.ll_freshnews_comment :
		case R.id.top_comment_ll:
			viewPager.setCurrentItem(1);
			switchTab(1, commentScrollY);
			break;
		case R.id.ll_freshnews_love:
		case R.id.top_love_ll:
			viewPager.setCurrentItem(0);
			switchTab(0, loveScrollY);
			break;
		default:
			break;
		}
	}

	/**
	 * The popup and its views are built once and reused; the three click listeners are set again
	 * on each call, and tapping the dim area (popupLayout) dismisses it like cancel.
	 */
	private void showDeletePopup() {
		if (popupContentView == null) {
			if(getActivity() != null){
				popupContentView = getActivity().getLayoutInflater().inflate(
						R.layout.popupwindow_albumbrower, null);
			}
		}

		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupContentView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Focusable, plus a background drawable and outside-touchable, let taps outside the
			// popup and the back key dismiss it.
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);

			deleteText = (TextView) popupContentView.findViewById(R.id.tv_save);
			deleteText.setText("删除");
			popupContentView.findViewById(R.id.tv_report).setVisibility(
					View.GONE);
			cancelText = (TextView) popupContentView
					.findViewById(R.id.tv_cancel);
			popupLayout = (LinearLayout) popupContentView
					.findViewById(R.id.popuwindow_ll);
		}

		deleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				deleteDynamic();
			}
		});
		cancelText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}

			}
		});
		popupLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

		// Anchored to the fragment's root view at the bottom; the popup is MATCH_PARENT, so it
		// covers the whole window.
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Reports whether the emoji panel is open, or false when no panel exists; onClick uses it to
	 * choose between opening the panel and going back to the keyboard.
	 */
	public boolean isFaceShowing() {
		if (faceHelper == null) {
			return false;
		} else {
			if (faceHelper == null) {
				return false;
			}
			return faceHelper.isShowing();
		}
	}

	/**
	 * Sends the delete request for the current post. On success it posts a refresh event carrying
	 * the owner's uid and the post id, then finishes the host activity.
	 */
	private void deleteDynamic() {
		if(getActivity() == null){
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setURLEncodingEnabled(false);
		RequestParams maps = new RequestParams();
		maps.put("id", dynamic.getDynamicid());
		if(ZalvoTiaApplication.mUserBase != null){
			maps.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		httpClient.get("http://api.liveshow.example/dynamic/dynamic/delDynamic", maps,
				new BaseJsonHttpResponseHandler<CommentResult>() {

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2,
							String arg3, CommentResult arg4) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {

							progressDialog.dismiss();

						}

					}

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog is created once and reused by later requests; it is
						// shown only while the activity is alive, so a finishing activity gets no
						// dialog.
						if(getActivity() != null && !getActivity().isFinishing()){
							if (progressDialog == null) {
								progressDialog = CommonUtils.createLoadingDialog(
										getActivity(), "删除中……", false);
							}
							progressDialog.show();
						}
					}

					@Override
					protected CommentResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {

						Gson gson = new GsonBuilder().create();
						CommentResult result = null;
						try {
							result = gson.fromJson(rawJsonData,
									CommentResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							CommentResult result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// A non-200 code shows a toast with the code and message and leaves the
						// page open; a null result is ignored without a message.
						if (result != null && 200 == result.getCode()) {
							Bundle bundle = new Bundle();
							bundle.putString("uid", dynamic.getInfo().getUid());
							bundle.putLong("dynamicid", dynamic.getDynamicid());
							EventBus
									.getInstance().post("android.dynamic.square.refersh",
											EventBus.DEFAULT_CODE, bundle);
							getActivity().finish();
						} else if (result != null) {
							ToastUtils.showToast(getActivity(), "code == " + result.getCode()
									+ " message == " + result.getMessage());
						}
					}
				});

	}

	/**
	 * Order matters: the colors and pager height are updated for the new index before currentPage
	 * changes, so the next scroll-to-bottom loads from the newly active list.
	 */
	public void switchTab(int index, int scrollY) {
		updateTabColors(index);
		resetViewPagerHeight(index, scrollY);
		currentPage = index;
	}

	/**
	 * The active tab's counters turn black and the other turn text_color_title_2, and the pointer
	 * arrow is shown only under the active tab in both the inline and the pinned bars.
	 */
	private void updateTabColors(int index) {
		switch (index) {
		case 0: // make love tab active
			loveNum.setTextColor(getResources().getColor(R.color.black));
			commentNum.setTextColor(getResources().getColor(
					R.color.text_color_title_2));
			topLoveNum.setTextColor(getResources().getColor(R.color.black));
			topCommentNum.setTextColor(getResources().getColor(
					R.color.text_color_title_2));
			topLeftArrow.setVisibility(View.VISIBLE);
			topRightArrow.setVisibility(View.INVISIBLE);
			leftUpArrow.setVisibility(View.VISIBLE);
			rightUpArrow.setVisibility(View.INVISIBLE);
			break;
		case 1: // make comment tab active
			loveNum.setTextColor(getResources().getColor(
					R.color.text_color_title_2));
			commentNum.setTextColor(getResources().getColor(R.color.black));
			topLoveNum.setTextColor(getResources().getColor(
					R.color.text_color_title_2));
			topCommentNum.setTextColor(getResources().getColor(R.color.black));
			topLeftArrow.setVisibility(View.INVISIBLE);
			topRightArrow.setVisibility(View.VISIBLE);
			leftUpArrow.setVisibility(View.INVISIBLE);
			rightUpArrow.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sizes the pager so the page at pageIndex can show all its content inside the outer scroll
	 * view. The minimum is the screen minus status bar minus 48dp. Example: 1920 - 75 - 144 =
	 * 1701, so a reported height of 1000 gives 1701 and a reported height of 2000 gives 2002.
	 * Nothing changes until the pager has a child at that index.
	 */
	public void resetViewPagerHeight(int pageIndex, int fitHeight) {
		if(getActivity() == null){
			return;
		}
		int availableHeight = ZalvoTiaApplication.getScreenHeight(
				getActivity()) - ZalvoTiaApplication.getStatusBarHeight(getActivity())
				- CommonUtils.dip2px(getActivity(), 48);
		LogUtil2.d("resetViewPagerHeight", 
				"params.height" + ZalvoTiaApplication.getScreenHeight(
						getActivity()) + "::" + ZalvoTiaApplication.getStatusBarHeight(getActivity())
				+ "::" +	CommonUtils.dip2px(getActivity(), 48));
		if (viewPager.getChildAt(pageIndex) != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager
					.getLayoutParams();
			// The +2 is added only to content taller than the available area; shorter content is
			// stretched to fill the screen.
			if (fitHeight < availableHeight) {
				params.height = availableHeight;
			} else {
				params.height = fitHeight + 2;
			}
			viewPager.setLayoutParams(params);
		}
	}

	@Override
	public void onIndexChanged(int index, int pos) {
		if (index == currentPage) {
			resetViewPagerHeight(index, pos);
		}
		if (index == 0) {
			loveScrollY = pos;
		} else {
			commentScrollY = pos;
		}
	}

	@Override
	public void onIndexSelected(int index) {

	}

	/**
	 * Posts a new comment, or a reply when reply is non-null, and on success adds a local copy to
	 * the comment list without reloading it. A missing user only gets a login toast; the token
	 * goes in the URL query, not in the form fields.
	 */
	public void sendComment(int type, long subId, final CommentData reply,
			final String content) {
		if(ZalvoTiaApplication.mUserBase == null){
			ToastUtils.showToast(getActivity(), "请先登录！");
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		RequestParams maps = new RequestParams();
		maps.put("type", type);
		maps.put("subid", subId);
		if (reply == null) {
			// touid 0 marks a top-level comment; for a reply it carries the uid of the comment's
			// author.
			maps.put("touid", 0);
		} else {
			maps.put("touid", reply.getUid());
		}
		maps.put("content",content);
		httpClient.post(
				"https://api.liveshow.example/dynamic/comment/addComment?token="
						+ ZalvoTiaApplication.mUserBase.getToken(), maps,
				new BaseJsonHttpResponseHandler<CommentResult>() {

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2,
							String arg3, CommentResult arg4) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						ToastUtils.showToast(getActivity(), "网络连接超时，请重试");

					}

					@Override
					public void onStart() {
						super.onStart();
						LogUtil.info("AnchorDynamicDetailFragment", "onStart+");
						if(getActivity() != null && !getActivity().isFinishing()){
							if (progressDialog == null) {
								progressDialog = CommonUtils.createLoadingDialog(
										getActivity(), "发送中……", false);
							}
							progressDialog.show();
						}


					}

					@Override
					protected CommentResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						LogUtil.info("AnchorDynamicDetailFragment", "rawJsonData+" + rawJsonData);
						Gson gson = new GsonBuilder().create();
						CommentResult result = null;
						try {
							result = gson.fromJson(rawJsonData,
									CommentResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
						}
						return result;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							CommentResult result) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (result != null && result.getCode() == 200) {
                            // Builds the displayed entry from the current user's profile with a
                            // time in seconds. The reply fields are filled only for replies, and
                            // the text is read back from chatInput before that input is cleared
                            // and its hint reset.
                            CommentData commentData = new CommentData();
                            commentData.setCurtime(System.currentTimeMillis()/1000);
                            commentData.setUid(ZalvoTiaApplication.mUserBase.getUid());
                            commentData.setHeadimage(ZalvoTiaApplication.mUserBase.getAvatarUrl120());
                            commentData.setNickname(ZalvoTiaApplication.mUserBase.getNickname());
                            if (reply != null) {
                                commentData.setTouid(reply.getUid());
								commentData.setToguardgid(reply.getGuardgid());
                                commentData.setTonickname(reply.getNickname());
                            }
                            if (reply != null) {
                                commentData.setContent(chatInput.getText()
                                        .toString());
                                chatInput.setText("");
                                chatInput.setHint("回复评论");
                            }  else {
                                commentData.setContent(chatInput.getText()
                                        .toString());
                                chatInput.setText("");
                                chatInput.setHint("发表评论");
                            }
							commentListFragment.addComment(commentData);
							// The post's reply count is raised locally by one, and both counters
							// switch to a label with the count in parentheses.
							dynamic.setReplynum(dynamic.getReplynum() + 1);

							if (dynamic.getReplynum() > 0 && getActivity() != null) {
								commentNum.setText("评论" + " （"+ dynamic.getReplynum()+ "）");
								topCommentNum.setText("评论"+ " （"+ dynamic.getReplynum()+ "）");
							} else {
								commentNum.setText("评论");
								topCommentNum.setText("评论");
							}
							notifyCommentAdded();
							// The reply target is cleared only after a successful send; on failure
							// it stays set, so a retry is still a reply to the same comment.
							replyTarget = null;
						} else if (result != null) {
							ToastUtils.showToast(getActivity(),
									"code = " + result.getCode() + " message = " + result.getMessage());
						}
					}
				});

	}

	/**
	 * Likes the post; on success it adds the user to the praise list, raises the like count, marks
	 * all three icons as liked, plays a shake on the bottom icon and posts the praise event.
	 */
	public void praiseDynamic(final Dynamic dynamic) {
		if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
			CommonUtils.showLoginDialog(getActivity(), getString(R.string.login_dynam));
			return;
		}
		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setURLEncodingEnabled(false);
		RequestParams maps = new RequestParams();
		maps.put("subid", dynamic.getDynamicid());
		if(ZalvoTiaApplication.mUserBase != null){
			maps.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		httpClient.get(
				"https://api.liveshow.example/dynamic/praise/addPraise", maps,
				new BaseJsonHttpResponseHandler<CommentResult>() {

					@Override
					public void onFailure(int arg0, Header[] arg1, Throwable arg2,
							String arg3, CommentResult arg4) {
						CommonUtils.showToast("网络连接超时，请重试");
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					protected CommentResult parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {

						Gson gson = new GsonBuilder().create();
						CommentResult result = null;
						try {
							result = gson.fromJson(rawJsonData,
									CommentResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2,
							CommentResult result) {
						if (result != null && 200 == result.getCode()) {
							praised = true;
							// 喜欢成功后，把自己的头像加入喜欢列表
                            CommentData commentData = new CommentData();
                            // The new praise-list entry and the count increment happen only when
                            // user data is present; the liked icons and the event below are still
                            // applied without it.
                            if (ZalvoTiaApplication.mUserBase != null) {
								commentData.setHeadimage(ZalvoTiaApplication.mUserBase.getAvatarUrl120());
                                commentData.setNickname(ZalvoTiaApplication.mUserBase.getNickname());
								commentData.setAddtime(System.currentTimeMillis()/1000+"");
								commentData.setContent("喜欢了这条动态");
								// ispraise is set on the argument while the count is raised on the
								// fragment's own dynamic field, the one that bindDynamic stored.
								dynamic.setIspraise(1);
								loveListFragment.addComment(commentData);

								Dynamic current = AnchorDynamicDetailFragment.this.dynamic;
								current.setUpnum(current.getUpnum() + 1);
								if (current.getUpnum() > 0 && getActivity() != null) {
									loveNum.setText(current.getUpnum() + "");
									topLoveNum.setText(current.getUpnum() + "");
								} else {
									loveNum.setText("喜欢");
									topLoveNum.setText("喜欢");
								}
							}

							LogUtil2.d("doPraiseTask", "设置完成");
							if (getActivity() != null) {
								topLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
								bottomLoveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));
								loveIcon.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.freshnews_praise__icon_select));

								Animation shaleAnim = AnimationUtils.loadAnimation(getActivity(),R.anim.praise_scale_shake);
								bottomLoveIcon.startAnimation(shaleAnim);
							}
							notifyPraiseAdded();
							praised = true;
						} else if (result != null) {
							ToastUtils.showToast(getActivity(), "code == " + result.getCode()
									+ " message == " + result.getMessage());
						}
					}
				});
	}

	@Override
	public void onCommentSelected(final CommentData comment) {
		inputContainer.setVisibility(View.VISIBLE);
		chatInput.requestFocus();
		CommonUtils.showSoftInput(chatInput.getContext());
		chatInput.setHint("回复   " + comment.getNickname());
		replyTarget = comment;
	}

	/**
	 * Posts the comment event with eventBundle, which holds the post owner's uid set in
	 * bindDynamic.
	 */
	public void notifyCommentAdded() {
		EventBus.getInstance().post("com.zalvotia.dynamic.comment",
				EventBus.DEFAULT_CODE,
				eventBundle);
	}

	/**
	 * Posts the praise event with the same eventBundle payload as the comment event.
	 */
	public void notifyPraiseAdded() {
		EventBus.getInstance().post("com.zalvotia.dynamic.praise",
				EventBus.DEFAULT_CODE,
				eventBundle);
	}

	@Override
	public String getFragmentTag() {
		// Used as the page name for the StatsTracker start and end calls in onResume and onPause.
		return "主播动态详情";
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsTracker.onPageEnd(getFragmentTag());
	}

}
