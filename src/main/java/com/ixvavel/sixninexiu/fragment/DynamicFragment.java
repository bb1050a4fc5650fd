/*
 * Shows two child feeds, a square feed and a followed feed, in a ViewPager with two tab buttons,
 * and keeps one comment input bar that both feeds open through the DynamicCommentListener
 * callback. onCommentClick stores the chosen dynamic and optional reply target in fields. The send
 * button reads those fields and posts the comment over HTTP, and a success response updates that
 * same Dynamic object and refreshes the square feed's adapter. For anchors, a popup offers the
 * camera or a picture picker. The camera result is re-saved as a copy and opened in
 * ShowMorePicActivity. Login and logout events decide again whether that popup's icon is shown.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicCommentSimple;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.DynamicCommentListener;
import com.ixvavel.sixninexiu.common.util.FacePanel2;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.ResizeLayout;
import com.ixvavel.sixninexiu.view.photowings.PhtotoWingsActivity;
import com.ixvavel.sixninexiu.view.photowings.ShowMorePicActivity;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;

public class DynamicFragment extends BaseFragment implements View.OnClickListener, DynamicCommentListener {

	private ViewPager viewPager;
	/**
	 * Index 0 is the square feed and index 1 the followed feed; DynamicPagerAdapter.getItem reads
	 * this array, so its length must match the adapter's two titles.
	 */
	private Fragment[] fragments = new Fragment[2];
	private TextView squareButton;
	private TextView dynamicButton;
	private DynamicSquareFragment squareFragment;
	private FollowDynamicFragment followFragment;
	private ResizeLayout resizeLayout;
	private ImageView addDynamicIcon;
	private PopupWindow reportPopup;
    private RelativeLayout titleLayout;
    private Uri photoUri;
    private String photoPath;
    /**
     * Created on the first request's onStart and reused for later sends.
     */
    private Dialog progressDialog;
    /**
     * Full-screen catcher shown while the input bar is open; tapping it closes the bar and
     * keyboard.
     */
    private View clickMask;
    private TextView sendButton;
    private ImageView faceIcon;
    // input & face
    private FacePanel2 faceInputHelper;
    private View inputLayout;
    private EditText inputEditText;
    /**
     * Set by onCommentClick, read by the send button, and nulled after a successful send, so each
     * send needs a fresh onCommentClick.
     */
    private Dynamic dynamic;
    /**
     * Null means a comment on the dynamic itself; otherwise the comment whose author is being
     * answered.
     */
    private DynamicCommentSimple replyTarget;
    /**
     * One Bundle reused for every post to the main tab channel; only the "hiddenOrShow" key is
     * ever set, always to true.
     */
    private Bundle broadcastExtras = new Bundle();

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so views and child fragments are built
        // only once; onDestroyView detaches it so it can be returned again here.
        if (resizeLayout == null) {
            resizeLayout = (ResizeLayout) inflater.inflate(R.layout.fragment_dynamic, container, false);
            initViews(resizeLayout);
            initInputViews(resizeLayout);
        }
        return resizeLayout;
	}

    private void initInputViews(View view) {
        faceIcon = (ImageView) view.findViewById(R.id.live_face_icon);
        inputLayout = view.findViewById(R.id.input_edittext);
        inputEditText = (EditText) view.findViewById(R.id.live_chat_input);
        inputEditText.clearFocus();
        // The input bar starts hidden and only appears through onCommentClick.
        inputLayout.setVisibility(View.GONE);
        sendButton = (TextView) view.findViewById(R.id.live_chat_send);
        clickMask = view.findViewById(R.id.click);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        faceIcon.setOnClickListener(this);
        clickMask.setOnClickListener(this);
        view.findViewById(R.id.live_chat_gift).setVisibility(View.GONE);
        view.findViewById(R.id.live_face_del).setVisibility(View.GONE);
        faceInputHelper = new FacePanel2(getActivity(), inputEditText, (ViewStub) view.findViewById(R.id.live_face_stub));
    }

    /**
     * Resets the face icon even when no helper exists; returns false in that case, otherwise
     * whatever the helper's hide reports.
     */
    public boolean hideFacePanel() {
        faceIcon.setImageResource(R.drawable.live_input_face_icon);
        return faceInputHelper == null ? false : faceInputHelper.hide();
    }

	private void initViews(View view) {
        titleLayout = (RelativeLayout) view.findViewById(R.id.title);
		squareButton = (TextView) view.findViewById(R.id.square_button);
		dynamicButton = (TextView) view.findViewById(R.id.dynamic_button);
		addDynamicIcon = (ImageView) view.findViewById(R.id.add_dynamic_icon);
		viewPager = (ViewPager) view.findViewById(R.id.dynamic_viewPager);

		// Only a logged-in user with is_anchor == 1 gets the add icon; onReceive repeats this test
		// on login and logout.
		if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
			addDynamicIcon.setVisibility(View.VISIBLE);
			addDynamicIcon.setOnClickListener(this);
		} else {
			addDynamicIcon.setVisibility(View.GONE);
			addDynamicIcon.setOnClickListener(null);
		}

		squareFragment = new DynamicSquareFragment();
		squareFragment.setCallback(this);
		followFragment = new FollowDynamicFragment();
		followFragment.setListener(this);

		fragments[0] = squareFragment;
		fragments[1] = followFragment;
		viewPager.setAdapter(new DynamicPagerAdapter(getChildFragmentManager()));
		// A limit of 2 keeps both feed pages alive while the other one is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		selectTab(0);

		squareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		dynamicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);

			}
		});
        resizeLayout.setOnKeyboardShowListener(new ResizeLayout.KeyboardListener() {

            @Override
            public void onKeyboardShow() {
            }

            @Override
            public void onKeyboardHide() {
            }

            @Override
            public void onKeyboardChanged(int height) {
            }

        });
	}

	/**
	 * Expects 0 or 1: the matching button gets common_color_11 and the selected state, the other
	 * the normal colour. A tab click reaches onPageSelected, which calls this again with the same
	 * index.
	 */
	public void selectTab(int tabIndex) {
		squareButton.setTextColor(tabIndex == 0 ? getResources().getColor(R.color.common_color_11) : getResources().getColor(R.color.public_selece_textcolor));
		squareButton.setSelected(tabIndex == 0);
		dynamicButton.setTextColor(tabIndex == 1 ? getResources().getColor(R.color.common_color_11) : getResources().getColor(R.color.public_selece_textcolor));
		dynamicButton.setSelected(tabIndex == 1);
		viewPager.setCurrentItem(tabIndex);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached root may still sit in its old parent, and a view with a parent cannot be
		// attached again on the next onCreateView.
		ViewGroup view = (ViewGroup) resizeLayout.getParent();
		if (view != null) {
			view.removeView(resizeLayout);
		}
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// Returns null because onCreateView is overridden and inflates fragment_dynamic itself.
		return null;
	}

	@Override
	public void onClick(View v) {
		if (getActivity() == null) {
			return;
		}
		switch (v.getId()) {
            case R.id.click:
                inputLayout.setVisibility(View.GONE);
                clickMask.setVisibility(View.GONE);
                CommonUtils.hideSoftInput(getActivity());
                // Tells the main tab screen, over the "com.zalvotia.maintabactivity" channel, that
                // the input bar has closed; the success handler posts the same event.
                broadcastExtras.putBoolean("hiddenOrShow", true);
                EventBus.getInstance().post("com.zalvotia.maintabactivity", EventBus.DEFAULT_CODE, broadcastExtras);
                break;
            case R.id.live_chat_input:
                hideFacePanel();
                break;
            case R.id.live_chat_send:
                // Sending needs a dynamic chosen through onCommentClick and non-empty text;
                // otherwise only an empty-input toast appears.
                if (dynamic != null&&!TextUtils.isEmpty(inputEditText.getText().toString())) {
                    inputLayout.setVisibility(View.GONE);
                    clickMask.setVisibility(View.GONE);
                    CommonUtils.hideSoftInput(getActivity());
                    // Both branches give the dynamic's id, so subid is always the dynamic and only
                    // touid, taken from replyTarget, tells a reply apart; type is always 0.
                    sendComment(0, replyTarget == null ? dynamic.getDynamicid() : dynamic.getDynamicid(), replyTarget == null ? null : replyTarget, inputEditText.getText().toString());
                }else{
                	if(getActivity()!=null){
                		ToastUtils.showToast(getActivity(), "您输入的数据为空");
                	}
                }
                break;
            case R.id.live_face_icon:
                // Toggle: an open panel is closed and the keyboard brought back; a closed one gets
                // the keyboard icon and opens 50 ms later through a post on the icon.
                if (isFacePanelShown()) {
                    faceIcon.setImageResource(R.drawable.live_input_face_icon);
                    faceInputHelper.hide();
                    LogUtil2.d("live_face_icon  getIsShow true");
                    inputEditText.requestFocus();
                    CommonUtils.showSoftInput(inputEditText.getContext());
                } else {
                    faceIcon.setImageResource(R.drawable.live_input_icon);
                    faceIcon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceInputHelper.show();
                        }
                    }, 50);
                }
                break;
            case R.id.add_dynamic_icon:
                showReportPopup(titleLayout);
                break;

		}
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// A cancelled camera leaves photoUri as set by takePhoto and does nothing else.
    	if (resultCode == Activity.RESULT_CANCELED) {
    		return;
    	}
        // 2 is the request code that takePhoto passes to startActivityForResult.
        if (requestCode == 2) {
        	// photoUri normally comes from takePhoto's MediaStore insert; the intent's data is
        	// used only when no Uri was kept.
        	if (photoUri == null && data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					photoUri = uri;
				}
			}
        	if (photoUri != null) {
				photoUri = CommonUtils.resolvePhotoUri(getActivity(), photoUri);
			} else {
				// handle error
				ToastUtils.showToast(getActivity(), "拍照失败" + "   photoUri 为 :" + (photoUri == null ? "null" : "not null"));
				return;
			}
            String path = CommonUtils.getPathFromUri(getActivity(), photoUri);
            if (path == null) {
                ToastUtils.showToast(getActivity(), "拍照失败");
                return;
            }
            LogUtil2.i("PersonalHomePageFragment", "存储路径---------------" + path);
            // path 是图片的原始路径路径
            Bitmap bitmap =  CommonUtils.decodeBitmap(path);
            if (path!=null && new File(path).exists()){
                File f = new File(CommonUtils.getPathFromUri(getActivity(), Uri.fromFile(new File(path))));
                if (path!=null){
                    if(f!=null){
                        f.delete();
                    }
                }
            }
            String dir_name = CommonUtils.getImageDir();// 文件夹主名字
            // Keeps the file name and swaps the folder, e.g. path "/cache/1700.jpg" with image dir
            // "/img" gives "/img/1700.jpg".
            photoPath = dir_name.concat(path.substring(path.lastIndexOf("/")));
            CommonUtils.saveBitmap(bitmap, photoPath);
            Intent intent = new Intent(getActivity(), ShowMorePicActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("takePhotoPath",  photoPath);
            bundle.putInt("picIndex",  0);
            bundle.putInt("selectType", 1);
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
	}

	public void showReportPopup(View clickedView) {
		// Built once and reused; both item handlers drop focus and dismiss it before acting.
		if (reportPopup == null) {
			View parentView = getActivity().getLayoutInflater().inflate(R.layout.pop_reportdynamic, null, false);
			TextView camera = (TextView) parentView.findViewById(R.id.tv_report_camera);
			TextView picture = (TextView) parentView.findViewById(R.id.tv_report_picture);
			camera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					reportPopup.setFocusable(false);
					reportPopup.dismiss();
					takePhoto();
				}
			});
			picture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					reportPopup.setFocusable(false);
					reportPopup.dismiss();
                    Intent intent = new Intent(getActivity(),  PhtotoWingsActivity.class);
                    Bundle bundle = new Bundle();
					intent.putExtras(bundle);
				    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    getActivity().startActivity(intent);
				}
			});
			// Focusable, content-sized, with a transparent background.
			reportPopup = new PopupWindow(parentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			reportPopup.setBackgroundDrawable(new ColorDrawable(0));
		}
        reportPopup.setFocusable(true);
        View contentView = reportPopup.getContentView();
        int clickWidth = clickedView.getMeasuredWidth();
        int clickHeight = clickedView.getMeasuredHeight();
        // 这个是为了计算宽度，才加上去的
        contentView.measure(0, 0);
        int width1 = contentView.getMeasuredWidth();
        contentView.getMeasuredHeight();
        // align the popup's right edge with the right edge of the clicked view, below it
        reportPopup.showAtLocation(clickedView, Gravity.NO_GRAVITY, clickWidth - width1, ZalvoTiaApplication.getStatusBarHeight(getActivity()) + clickHeight );
    }

	public void takePhoto() {
		// Without mounted external storage only a toast is shown and no capture starts.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断SDcard是否存在
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			LogUtil2.i("PersonalHomePageFragment", "---------------  拍照开始");
			// The timestamp makes each name unique, e.g. "<cache>/1700000000000.jpg"; a failed
			// create is only printed and the capture goes on.
			final String fileName_path = CommonUtils.getImageCacheDir(getActivity()) + "/" + System.currentTimeMillis() + ".jpg";
			try {
				FileUtils.createFile(fileName_path);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, fileName_path);
			// Registers the target file in MediaStore; the Uri is both the camera's EXTRA_OUTPUT
			// and the photoUri that onActivityResult reads later.
			photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 2);
		} else {
			ToastUtils.showToast(getActivity(), "本地没有SD卡或SD卡不可用");
		}
	}

    public boolean isFacePanelShown() {
        return faceInputHelper == null ? false : faceInputHelper.isShowing();
    }

    /**
     * Called by either feed: stores the target, shows the mask, bar and keyboard, and sets the
     * hint to "回复动态" for a dynamic or "回复 " plus the nickname for a comment.
     */
    @Override
    public void onCommentClick(Dynamic dynamic, DynamicCommentSimple commentSimple) {
        LogUtil2.i("commentInput", "点击评论按钮");
        clickMask.setVisibility(View.VISIBLE);
        this.dynamic = dynamic;
        this.replyTarget = commentSimple;
        inputLayout.setVisibility(View.VISIBLE);
        inputEditText.requestFocus();
        CommonUtils.showSoftInput(inputLayout.getContext());
        inputEditText.setHint(commentSimple == null ? "回复动态" : "回复 " + commentSimple.getNickname());
        // The face panel is closed so it does not stack with the keyboard just opened.
        if (isFacePanelShown()) {
            faceIcon.setImageResource(R.drawable.live_input_face_icon);
            faceInputHelper.hide();
        }
    }

    /**
     * 发表评论
     *
     * @param content 评论内容
     */
    public void sendComment(final int type, long subId, final DynamicCommentSimple target, final String content) {
        // Without a logged-in user nothing is sent; the token for the URL comes from that user.
        if (ZalvoTiaApplication.mUserBase == null) {
            ToastUtils.showToast(getActivity(), "请先登录！");
            return;
        }
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("subid", subId);
        // touid 0 marks a comment on the dynamic; otherwise it is the uid of the comment being
        // answered.
        if(target == null){
        	 requestParams.put("touid", 0);
        }else{
        	 requestParams.put("touid", target.getUid());
        }
        requestParams.put("content", content);
        // The response body is turned into a CommentResult by parseResponse below before onSuccess
        // or onFailure runs.
        httpClient.post("https://api.liveshow.example/dynamic/comment/addComment?token=" + ZalvoTiaApplication.mUserBase.getToken(), requestParams, new BaseJsonHttpResponseHandler<CommentResult>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, CommentResult response) {
                handleFailure(statusCode, headers, throwable, rawJsonData, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String json, CommentResult result) {
                handleSuccess(statusCode, headers, json, result);
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String arg3, CommentResult response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
            }

            public void handleSuccess(int statusCode, Header[] headers, String json, CommentResult result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Only code 200 counts as sent; the input is cleared and the shared dynamic's
                // reply count rises by one in place, so the adapter refresh shows it.
                if (result != null && result.getCode() == 200) {
                    inputEditText.setText("");
                    broadcastExtras.putBoolean("hiddenOrShow", true);
                    EventBus.getInstance().post("com.zalvotia.maintabactivity", EventBus.DEFAULT_CODE, broadcastExtras);
                    dynamic.setReplynum(dynamic.getReplynum()+1);
                    if (replyTarget == null) {
                        inputEditText.setHint("回复动态");
                        if (squareFragment.getAdapter() != null) {
                            squareFragment.getAdapter().notifyDataSetChanged();
                        }
                    } else {
                    	/** 拼接评论 */
                		DynamicCommentSimple simple = new DynamicCommentSimple();
                		simple.setUid(ZalvoTiaApplication.mUserBase.getUid() + "");
                		if(ZalvoTiaApplication.mUserBase.getIs_anchor() == 1){
                			simple.setIsowner(1);
                		}
            			simple.setNickname(ZalvoTiaApplication.mUserBase.getNickname());
               		 	if(target != null){
               		 		simple.setTouid(target.getUid());
               		 		simple.setToisowner(target.getToisowner());
               		 		simple.setToguardgid(target.getGuardgid());
               		 		simple.setTonickname(target.getNickname());
               		 		simple.setContent(content);
               		 		inputEditText.setText("");
               		 		inputEditText.setHint("回复评论");
                		}
               		 LogUtil2.i("DynamicSquareFragment", "拼接数据"+target.getUid()+"类容"+target.getNickname()+"::"+content);
                        // The reply joins the dynamic's comments, newest first, and the rows are redrawn.
                        dynamic.getComment().add(0, simple);
                        if (squareFragment.getAdapter() != null) {
                            squareFragment.getAdapter().notifyDataSetChanged();
                        }
                    }
                    // Clears both shared fields so the next send needs another onCommentClick.
                    replyTarget = null;
                    DynamicFragment.this.dynamic = null;
                } else if (result != null) {
                    ToastUtils.showToast(getActivity(), "code = " + result.getCode() + " message = " + result.getMessage());
                }
            }

            @Override
            protected CommentResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseComment(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtil.info("AnchorDynamicDetailFragment", "onStart+");
                // No dialog when the activity is gone or finishing, since one cannot be shown
                // there.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (progressDialog == null) {
                    progressDialog = CommonUtils.createLoadingDialog(getActivity(), "发送中……", false);
                }

                progressDialog.show();
            }

            // Parses with Gson; malformed JSON is printed, reported with a toast and returned as
            // null.
            protected CommentResult parseComment(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil.info("AnchorDynamicDetailFragment", "rawJsonData+" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                //解析数据

                try {
                    return gson.fromJson(rawJsonData, CommentResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }

                return null;
            }
        });
    }

	@Override
	public void setBroadcastFilter(IntentFilter intentFilter) {
        // Five actions are registered, but onReceive acts only on login and logout.
        intentFilter.addAction("android.dynamic.square.refersh");
        intentFilter.addAction("com.zalvotia.logout");
		intentFilter.addAction("com.zalvotia.login");
        intentFilter.addAction("com.zalvotia.dynamic.comment");
        intentFilter.addAction("com.zalvotia.dynamic.praise");

    }

	@Override
    public boolean registerReceiver() {
		return true;
    }

    @Override
	public void onReceive(String action, int i, Bundle data) {
        LogUtil2.d("onReceive","onReceive = "+action+"1 = "+i);
		// Login and logout run the same test, so the icon follows whatever mUserBase holds at that
		// moment.
		if ("com.zalvotia.login".equals(action)) {
			if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
				addDynamicIcon.setVisibility(View.VISIBLE);
				addDynamicIcon.setOnClickListener(this);
			} else {
				addDynamicIcon.setVisibility(View.GONE);
				addDynamicIcon.setOnClickListener(null);
			}
		} else if ("com.zalvotia.logout".equals(action)) {
			if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
				addDynamicIcon.setVisibility(View.VISIBLE);
				addDynamicIcon.setOnClickListener(this);
			} else {
				addDynamicIcon.setVisibility(View.GONE);
				addDynamicIcon.setOnClickListener(null);
			}

	    }
    }

	/**
	 * Serves the two feed fragments from the outer fragments array; titles and count come from
	 * pageTitles.
	 */
	public class DynamicPagerAdapter extends FragmentPagerAdapter {

		private String[] pageTitles = { "动态广场", "关注动态" };

		public DynamicPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return pageTitles[position];
		}

		@Override
		public int getCount() {
			return pageTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			return fragments[position];
		}

		/**
		 * Clears every child of the container's parent, when there is one, before the standard
		 * destroy.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			ViewGroup vp = (ViewGroup) container.getParent();
			if (vp != null) {
				vp.removeAllViews();
			}
			super.destroyItem(container, position, object);
		}
	}

}
