/*
 * Shows a web page in a WebView and routes the page's requests back into native screens, sharing
 * and photo upload. onCreate reads url and titles from a nested "bundle" or from plain extras, may
 * hand off straight to a live room, and may mark a type-1 notification as read before initWebView
 * wires the clients and the "myFun" JavaScript bridge. A page-driven upload runs as a chain: a
 * dialog, then the camera or gallery, then a crop into uploadUri, then an async POST whose reply
 * mHandler passes back to the page's getImgUrl function. Separately, FileUpWebChromeClient keeps
 * the page's file-chooser callback until onActivityResult answers it through handlerChoseMedia.
 * The fields url, imgPath, photoUri, uploadUri and the two callbacks carry state between these
 * steps.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ShopMonthAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.bean.ShareAdvertise;
import com.ixvavel.sixninexiu.db.NotificationStore;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.WebViewInterface;
import com.ixvavel.sixninexiu.common.util.ImageUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.ShareHelper;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.PageNavigator;
import com.ixvavel.sixninexiu.login.LoginEntryActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class AdvertiseActivity extends FragmentActivity {

	/**
	 * Shown in the title bar and used as the share title; the share button replaces an empty value
	 * with a default before sharing.
	 */
	private String title;
	/**
	 * Page to load. The bridge callbacks getUrl and shareMessage overwrite it, so later share
	 * clicks and reloads after login use the newest value.
	 */
	private String url;
	private String desc;
	private WebView webView;
	private WebViewInterface webViewInterface;
	/**
	 * User info handed to the bridge; it must be set before initWebView because info.getRid() is
	 * read there.
	 */
	private HtmlUserInfo info = null;
	private ProgressBar mProgressBar;
	/**
	 * Value the page passed to uploadImg; the post-crop upload runs only when it is non-empty, and
	 * it is sent as img_path.
	 */
	private String imgPath;
	/**
	 * First digit of the matched url tail, passed to startLiveRoom as an int.
	 */
	private String isPlay = "0";

	/**
	 * Cleared when the page starts a share or a file chooser, and set again on every activity
	 * result.
	 */
	private boolean webViewPause = true;

	public String advertiseMentTitle;
	/**
	 * Read only on the nested-bundle path; onBackPressed uses it to open login or the main tab
	 * before finishing.
	 */
	private boolean isloginIn;
	/**
	 * Read only on the plain-extras path; true hides the share button.
	 */
	private boolean noShareBtn = false;
	/**
	 * Request codes for the photo chain: camera and gallery results both go to the crop step, and
	 * the crop result starts the upload.
	 */
	private int REQUEST_PHOTO = 1;
	private int REQUEST_CAMERA = 2;
	private int REQUEST_PICKED = 3;
	/**
	 * MediaStore row created by takePhoto; used when the camera result carries no data Uri.
	 */
	private Uri photoUri;
	/**
	 * Fixed target file in the image cache directory, named from the time in milliseconds at
	 * creation. Each crop writes here, so a new crop overwrites the previous one, and the upload
	 * reads this path.
	 */
	private Uri uploadUri;
	// 图片上传圈圈加载
	private Dialog loadingDialog;
	
	/**
	 * Pending chooser callback from onShowFileChooser. handlerChoseMedia answers it once and then
	 * clears it so the page can open the chooser again.
	 */
	private ValueCallback<Uri[]> mUploadMessageArray;
	/**
	 * Pending single-Uri callback from the openFileChooser overloads, answered and cleared by
	 * handlerChoseMedia.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private static final int FILE_CHOOSER_REQUEST_CODE = 0x62;
	/**
	 * "file:" plus the absolute path of the camera temp file; handlerChoseMedia uses it when the
	 * chooser returns no data intent.
	 */
	private String mCameraFilePath;

	@SuppressLint({ "SetJavaScriptEnabled", "WrongViewCast" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		setContentView(R.layout.ns_advertise_detail);
		// getExtras() is expected to be non-null. A missing nested bundle sends all reads to the
		// top-level extras instead.
		Bundle bundle = getIntent().getExtras().getBundle("bundle");
		initHtmlInfo();
		webView = (WebView) findViewById(R.id.advertise_detail_content);
		mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		int notificationtype = -1;
		if (bundle != null) {
			url = bundle.getString("url");
			title = bundle.getString("title");
			// getInt defaults to 0 here, while the extras path defaults to -1, so on either path
			// only an explicit 1 enters the notification branch.
			notificationtype = bundle.getInt("notificationtype");
			advertiseMentTitle = bundle.getString("advertiseMentTitle");
			isloginIn = bundle.getBoolean("isLoginIn");
			// 判断是否由推送唤起该页面，用于统计推送信息
			boolean isPush = bundle.getBoolean("isPush");
			if (isPush) {// 若由推送唤起则上报统计
				String pushMsgSn = bundle.getString("sn");
				StatsTracker.getInstance().reportPushStat(1, pushMsgSn);
			}
		} else {
			url = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
			desc = getIntent().getStringExtra("desc");
			advertiseMentTitle = getIntent()
					.getStringExtra("advertiseMentTitle");
			noShareBtn = getIntent().getBooleanExtra("noShare", false);
			notificationtype = getIntent().getIntExtra("notificationtype", -1);
		}
		// 标题栏
		initTitleBar();
		if(!TextUtils.isEmpty(url)){
			// Matches a tail of two digits, a slash and more digits. For ".../12/345" the match is
			// "12/345", giving play type "2", isPlay "1" and id "345".
			Matcher matcher = Pattern.compile("[0-9]{2}/[0-9]+$").matcher(url);
			if(matcher.find()){
				String find = matcher.group();
				if(find.length() > 2){
					String playtypeString = find.substring(1, 2);
					isPlay = find.substring(0, 1);
					String idString = find.substring(find.lastIndexOf("/") + 1, find.length());
					// Each substring is a single digit, so parseInt cannot fail. The page is
					// closed right after, and the return skips the WebView setup.
					CommonUtils.startLiveRoom(this, Integer.parseInt(playtypeString), idString, Integer.parseInt(isPlay), "");
					CommonUtils.finishActivity(AdvertiseActivity.this);
					return;
				}
			} 
		}
		// Type 1 marks the notification as read. This happens only while its clicked flag is
		// "false", so opening it again does not decrement the unread count twice.
		if (1 == notificationtype) {
			// notificationtype为1是广告栏的推送
			ActivityNotification notification = null;
			if(bundle != null){
				 notification = (ActivityNotification) bundle
						.getSerializable("notification");
			}else{
				notification = (ActivityNotification) getIntent().getSerializableExtra("notification");
			}
			if (notification.getClicked().equals("false")) {
				if (ZalvoTiaApplication.activityNotifications != null) {
					for (ActivityNotification activityNotification : ZalvoTiaApplication.activityNotifications) {
						if (activityNotification.equals(notification)) {
							activityNotification.setClicked("true");
						}
					}
					// Decremented once whenever the in-memory list exists, whether or not a
					// matching entry was found.
					ZalvoTiaApplication.unreadActivities--;
					// 同时取消通知栏
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(1);
				}
				// The read state is stored in NotificationStore only when a user is logged in; the
				// refresh event is posted either way.
				if (ZalvoTiaApplication.mUserBase != null) {
					notification.setClicked("true");
					NotificationStore.getInstance(AdvertiseActivity.this)
							.updateNotification(notification);
					NotificationStore.getInstance(AdvertiseActivity.this)
							.saveNotification(notification);
				}
				EventBus.getInstance().post("action_refersh_message_center",
					EventBus.DEFAULT_CODE, null);
			}
		}
		initWebView();
		// Built after initWebView, so it is ready before the page can start an upload.
		File file = CommonUtils.getImageCacheDir(this);
		uploadUri = Uri.parse("file://"
				+ new File(file, System.currentTimeMillis() + ".jpg")
						.toString());
	}

	/**
	 * 初始化WebView并加载页面
	 */
	public void initWebView() {

		WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are needed by the page and the bridge. Wide viewport with
		// overview mode scales the page to the screen width.
		webSettings.setAllowFileAccess(true);
		webView.setScrollBarStyle(0);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		// Hardware layers on API 19 and up, software layers on API 11–18. Below API 11
		// setLayerType is not called because it does not exist there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets an https page load http resources in compatibility mode.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		webView.setWebViewClient(new MyWebViewClent());
		webView.setWebChromeClient(new FileUpWebChromeClient());
		
		// Downloads are not saved here; the link is passed to whatever app handles ACTION_VIEW.
		webView.setDownloadListener(new DownloadListener() {
			@Override public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// The PageNavigator subclass turns page requests into native actions. Upload requests open
		// the photo dialog, share requests parse JSON on the UI thread, and url updates replace
		// the url field.
		webViewInterface = new WebViewInterface(AdvertiseActivity.this, info,
				new PageNavigator(AdvertiseActivity.this,
						String.valueOf(info.getRid()), PageNavigator.AD_PAGE) {

					@Override
					public  void getUploadImg(String imgurl){
						uploadImg(imgurl);
					}
					
					@Override public void doShareavascript(
							final String jsonString) {
						// JavaScript bridge methods are called off the UI thread, so the share
						// dialog is posted to it.
						runOnUiThread(new Runnable() {
							@Override public void run() {
								shareAdvertise(jsonString);
							}
						});
					}

					@Override
					public void getUrl(String playUrl) {
						url = playUrl;
					}

					@Override
					public void shareMessage(String weburl) {
						url = weburl;
					}

				});
		// Exposed to page scripts as window.myFun.
		webView.addJavascriptInterface(webViewInterface, "myFun");
		webView.loadUrl(url);
	}

	// 广告栏的分享数据
	private void shareAdvertise(String jsonString) {
		webViewPause = false;
		final ShareAdvertise shareadvertiseshare;
		Gson gson = new GsonBuilder().create();
		try {
			shareadvertiseshare = gson.fromJson(jsonString, ShareAdvertise.class);
			runOnUiThread(new Runnable() {
				@Override public void run() {
					ShareHelper
							.shareAdvertiseToAll(AdvertiseActivity.this, shareadvertiseshare);
				}
			});
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Title order is title, then advertiseMentTitle, then the string resource. The share button
	 * builds its payload from the current title, url and desc. desc is set only on the
	 * plain-extras path, so it is null when the page was opened through the bundle.
	 */
	private void initTitleBar() {
		TextView tv = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(title)) {
			tv.setText(title);
		} else if (!TextUtils.isEmpty(advertiseMentTitle)) {
			tv.setText(advertiseMentTitle);
		} else {
			tv.setText(R.string.title_activity_detail);
		}
		ImageView backbtn = (ImageView) findViewById(R.id.left_btn);
		ImageView shareBtn = (ImageView) findViewById(R.id.iv_share_button);
		if(noShareBtn){
			shareBtn.setVisibility(View.GONE);
		} else {
			shareBtn.setVisibility(View.VISIBLE);
		}
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsTracker.recordEventAndSend("95000");
				ShareAdvertise shareadvertiseshare = new ShareAdvertise();
				if(TextUtils.isEmpty(title)) {
					title = "星光活动";
				}
				shareadvertiseshare.setShareTitle(title);
				shareadvertiseshare.setShareUrl(url);
				shareadvertiseshare.setShareContent(desc);
				ShareHelper.showAdvertiseDialog(AdvertiseActivity.this, shareadvertiseshare);
			}
		});
	}

	/**
	 * Pause and resume statistics are recorded in pairs on each lifecycle change.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onObjectPause(AdvertiseActivity.this);
		StatsTracker.onActivityPause(AdvertiseActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onObjectResume(AdvertiseActivity.this);
		StatsTracker.onActivityResume(AdvertiseActivity.this);
	}

	private void initHtmlInfo() {
		info = CommonUtils.getHtmlUserInfo("");
	}

	@Override
	public void onBackPressed() {
		// Without the login flag the page just finishes. With it, the user goes to login if no
		// user is cached, otherwise to the main tab.
		if (isloginIn) {
			if (ZalvoTiaApplication.mUserBase == null) {
				Intent intent = new Intent();
				intent.setClass(this, LoginEntryActivity.class);
				startActivity(intent);
			} else {
				startActivity(new Intent(AdvertiseActivity.this,
						MainTabActivity.class));
			}
		}
		finish();
	}

	// 处理选择图片
	public static Uri getFilePathFromContentUri(Uri selectedVideoUri,
			ContentResolver contentResolver) {   
		String filePath;   
		String[] filePathColumn = {MediaStore.MediaColumns.DATA}; 
		Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null,
				null, null);   
		if (cursor == null) {
			return selectedVideoUri;
		}
		try {
			if (!cursor.moveToFirst()) {
				return selectedVideoUri;
			}
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);   
			if (columnIndex < 0) {
				return selectedVideoUri;
			}
			filePath = cursor.getString(columnIndex);   
		} finally {
			cursor.close();   
		}
		if (filePath == null) {
			return selectedVideoUri;
		}
		return Uri.fromFile(new File(filePath));
	}
	
	/**
	 * createTempFile adds random digits after the "img_" + timestamp + "_" prefix and ends the
	 * name with ".jpg", so two calls in the same second still give distinct files.
	 */
	private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		webViewPause = true;
		// After a result code of 20 for PageNavigator's request, user info is rebuilt and the page
		// reloaded. A new bridge is registered under "myFun" and replaces the earlier object of
		// that name; it overrides only getUrl.
		if (resultCode == 20 && requestCode == PageNavigator.REQUEST_CODE) {
			initHtmlInfo();
			webView.loadUrl(url);
			webView.setDownloadListener(new DownloadListener() {
				@Override public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			});
			webView.addJavascriptInterface(
				new WebViewInterface(AdvertiseActivity.this, info,
					new PageNavigator(AdvertiseActivity.this,
						String.valueOf(info.getRid()), PageNavigator.AD_PAGE) {

						@Override
						public void getUrl(String playUrl) {
							url = playUrl;
						}
					}), "myFun");
		} else if (resultCode == 20 && requestCode == PageNavigator.ZHIFU_REQUEST_CODE) {
			startActivity(new Intent(AdvertiseActivity.this,
					ZhifuActivity.class));
		} else if(requestCode == REQUEST_CAMERA){
			if (resultCode == Activity.RESULT_OK) { 
				Uri uri = null; 
	            if (data != null && data.getData() != null) { 
	                uri = data.getData();
	            } 
	            if (uri == null && photoUri != null) { 
	                uri = photoUri;
	            } 
	            doCropPhoto(uri);

	        }
			return;
		} else if(requestCode == REQUEST_PHOTO){
			if (resultCode == Activity.RESULT_OK) {
			    if (data != null) {
			    	doCropPhoto(data.getData());
			    }
			}
		}else if(requestCode == REQUEST_PICKED){
			if (resultCode == Activity.RESULT_OK) {
				if (uploadUri != null) {
					File uploadFile = new File(uploadUri.getPath());
					if (uploadFile != null && uploadFile.exists() && !TextUtils.isEmpty(imgPath)) {
						ImageUtils.uploadImageAsync(uploadImageMakePostURL(imgPath),
							uploadUri.getPath(), mHandler);
						showProgressDialog();
					} else {
						CommonUtils.showToast("图片存储异常");
					}
				}
			}
		}

		// Reached for every request code except the camera one; the method returns early when no
		// chooser callback is pending.
		handlerChoseMedia(requestCode, resultCode, data);
		// umeng 分享回调
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * On Lollipop and later, any result that arrives while an array callback is pending answers
	 * it. It passes null when the request code is not the chooser's or the result was not OK.
	 */
	public void handlerChoseMedia(int requestCode, int resultCode, Intent data){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(mUploadMessageArray == null)
				return;
			Uri[] resultsArray = null;
			if(resultCode == Activity.RESULT_OK && requestCode == FILE_CHOOSER_REQUEST_CODE){
				if (mUploadMessageArray == null)
					return;
				// No data intent means the camera entry of the chooser was used, which wrote to
				// mCameraFilePath.
				if(data == null){
					if(mCameraFilePath != null)
						resultsArray = new Uri[]{Uri.parse(mCameraFilePath)};
				}else{
					String dataString = data.getDataString();  
					if (dataString != null)
						resultsArray = new Uri[]{Uri.parse(dataString)};  
				}
			}
			mUploadMessageArray.onReceiveValue(resultsArray);
			mUploadMessageArray = null;
		} else {
			// Before Lollipop, only chooser results count; a picked content Uri is converted to a
			// file Uri when possible.
			if (requestCode != FILE_CHOOSER_REQUEST_CODE)
				return;
			if (mUploadMessage == null)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null: data.getData();
			if (result != null){
				result = getFilePathFromContentUri(result, getContentResolver());
			}
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}
	
	//上传图片
	public void uploadImg(String ntype){
		// Stored so the post-crop upload knows which img_path to send.
		imgPath = ntype;
		String[] uodateIcon = new String[]{
				getString(R.string.update_icon_camera), 
				getString(R.string.update_icon_gallery),
				getString(R.string.cancel) };
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		View view = getLayoutInflater().inflate(R.layout.shop_poplayout,
				null);
		window.setContentView(view);
		TextView titleTextView = (TextView) view.findViewById(R.id.vipName);
		titleTextView.setText("上传照片");
		ListView listView = (ListView) view.findViewById(R.id.shop_pop_listview);
		ShopMonthAdapter adapter = new ShopMonthAdapter(AdvertiseActivity.this,
				uodateIcon);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions follow the array above: 0 camera, 1 gallery, 2 cancel. Cancel only
				// dismisses, while missing storage shows a toast and leaves the dialog open.
				if (position == 0) {// 调用相机
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						takePhoto();
					} else {
						Toast.makeText(AdvertiseActivity.this, "未检测到sd卡",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (position == 1) {// 调用本地相册
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						invokePhoto();
					} else {
						Toast.makeText(AdvertiseActivity.this, "未检测到sd卡",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				dialog.dismiss();
			}
		});
	}
	
	// 调用系统photo(跳至图库选择)
	protected void invokePhoto() {
		// When no picker app exists, the exception is swallowed and nothing happens.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			startActivityForResult(intent, REQUEST_PHOTO);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	// 调用系统camera(跳至相机选择)
	protected void takePhoto() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		String timeCamera = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
				.format(new Date());
		// A MediaStore row titled with the timestamp receives the photo through EXTRA_OUTPUT, and
		// its Uri is kept in photoUri.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, timeCamera); 
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);

	}
	
	// 拍照后进入裁剪界面
		protected void doCropPhoto(Uri data) {
			// Without an app that handles the crop action, a toast is shown and the upload chain
			// stops.
			Intent intent = getCropImageIntent(data);
			try {
				startActivityForResult(intent, REQUEST_PICKED);
			} catch (ActivityNotFoundException e) {
				CommonUtils.showToast("暂未安装相关应用");
			}
		}
		
	//  图库 拍照裁剪
		private Intent getCropImageIntent(Uri photoUri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(photoUri, "image/*");
			// return-data false makes the crop write the JPEG to uploadUri instead of returning a
			// bitmap in the result extras.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadUri);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
			return intent;
		}

		/**
		 * Builds the upload query from os=1, imei, reqtime, an optional token, ncode, the encoded
		 * img_path and way=1. ncode signs the string concatenation token + IMEI + "1" + reqtime,
		 * or IMEI + "1" + reqtime without a token; for IMEI "A" and time "T" that is sign("A1T").
		 */
		public String uploadImageMakePostURL(String img_path) {
			String access_time = CommonUtils.getReqTime();
			StringBuffer stringBuffer = new StringBuffer("https://upload.example/uploadImage.php");
			stringBuffer.append("?os=").append("1").append(
					"&imei=" + ZalvoTiaApplication.IMEIcode);
			stringBuffer.append("&reqtime=" + access_time);
			if (ZalvoTiaApplication.mUserBase != null
					&& !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
				stringBuffer.append("&token=" + ZalvoTiaApplication.mUserBase.getToken())
						.append("&");
				stringBuffer.append("ncode").append("=");
				stringBuffer.append(CommonUtils.sign(ZalvoTiaApplication.mUserBase.getToken()+ ZalvoTiaApplication.IMEIcode+ 1 + access_time));
			}else {
				stringBuffer.append("&ncode=");
				stringBuffer.append(CommonUtils.sign(ZalvoTiaApplication.IMEIcode+ 1 + access_time));
			}
			stringBuffer.append("&img_path=" + Uri.encode(img_path));
			stringBuffer.append("&way=" + 1);
			return stringBuffer.toString();

		}

		/**
		 * The dialog is created on first use and reused afterwards.
		 */
		public void showProgressDialog() {
			if (loadingDialog == null)
				loadingDialog = CommonUtils.createLoadingDialog(AdvertiseActivity.this, "正在上传中...请稍候",
						true);
			loadingDialog.show();
		}

		/**
		 * 隐藏对话框
		 */
		public void dismissProgressDialog() {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		}
		
		/**
		 * Receives ImageUtils upload messages on the main thread. Code 200 passes imgurl to the
		 * page's getImgUrl function; any other code shows a toast with the code and message. A
		 * missing "message" or unparsable JSON is caught and printed, and each handled message
		 * dismisses the dialog.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ImageUtils.MSG_UPLOAD_SUCCESS:// 图片上传返回
					String jsonString = (String) msg.obj;
					if (jsonString != null) {
						try {
							JSONObject jsonobj = new JSONObject(jsonString);
							if (jsonobj.optInt("code") == 200) {
								String imgurl = jsonobj.optString("imgurl");
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,
										"照片上传成功!");
								webView.loadUrl("javascript:getImgUrl(\""+ imgurl.toString()+"\")");
							} else {
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,
										"头像上传失败    code = " + jsonobj.optInt("code") + " message = "+ jsonobj.getString("message"));
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					dismissProgressDialog();
					break;
				case ImageUtils.MSG_UPLOAD_FAILED:// 图片上传失败
				case ImageUtils.MSG_UPLOAD_ERROR:
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,
							"网络异常，请重试");
					dismissProgressDialog();
					break;
				}

			}
		};

		/**
		 * pageHost is taken from url when the client is built in initWebView, so later changes to
		 * url do not move it.
		 */
		public class MyWebViewClent extends WebViewClient {
			private final String pageHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri target = Uri.parse(url);
				// A link to another host opens in an external app. Same-host links, and every link
				// when pageHost is null, load in this WebView.
				if (pageHost != null && !pageHost.equalsIgnoreCase(target.getHost())) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						CommonUtils.showToast("暂未安装相关应用");
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			/**
			 * http and https requests get the default handling; about:, blob: and data URLs return
			 * null and load normally. Any other scheme is launched as an ACTION_VIEW intent, and a
			 * launch failure shows a toast.
			 */
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
				WebResourceResponse resourceResponse = null;
				if(url.startsWith("http") || url.startsWith("https")){
					resourceResponse = super.shouldInterceptRequest(view, url);
				} else {
					Uri uri = null;
					try {
						if(!url.startsWith("blob:") && !url.startsWith("data")){
							if(url.startsWith("about:")){
								return null;
							} else {
								uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						}
					} catch (Exception e2) {
						CommonUtils.showToast("暂未安装相关应用");
					}
				}
				return resourceResponse;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(getApplicationContext(), "Failed loading app!", Toast.LENGTH_SHORT).show();
			}
		}
		
		class FileUpWebChromeClient extends WebChromeClient{
			public void openFileChooser(ValueCallback<Uri> valueCallback) {
				webViewPause = false;
				mUploadMessage = valueCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i,"File Chooser"), FILE_CHOOSER_REQUEST_CODE);
			}

			/**
			 * The raw-typed overload accepts any file type, while the other two ask for images.
			 */
			public void openFileChooser(ValueCallback valueCallback, String acceptType) {
				webViewPause = false;
				mUploadMessage = valueCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			    i.addCategory(Intent.CATEGORY_OPENABLE);
			    i.setType("*/*");
			    startActivityForResult(
			        Intent.createChooser(i, "File Browser"),
			        FILE_CHOOSER_REQUEST_CODE);
			}

		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				webViewPause = false;
		    	mUploadMessage = uploadMsg;
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		        i.addCategory(Intent.CATEGORY_OPENABLE);
		        i.setType("image/*");
		        AdvertiseActivity.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILE_CHOOSER_REQUEST_CODE );

		    }

		   /**
		    * A callback still pending is answered with null before the new one is stored. The
		    * chooser offers the image picker plus, when a camera app exists and the temp file was
		    * created, a camera capture into mCameraFilePath. Returning true tells the WebView that
		    * the app handles the callback.
		    */
		   @Override
		   public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
				webViewPause = false;
		       if (mUploadMessageArray != null) {
		    	   mUploadMessageArray.onReceiveValue(null);
		       }
		       mUploadMessageArray = filePathCallback;
		       Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		       if (intent.resolveActivity(getPackageManager()) != null) {
		           File photoFile = null;
		           try {
		        	   photoFile = createImageFile();
		               intent.putExtra("PhotoPath", mCameraFilePath);
		           } catch (IOException ex) {}
		           if (photoFile != null) {
		        	   mCameraFilePath = "file:" + photoFile.getAbsolutePath();
		               intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		           } else {
		               intent = null;
		           }
		       }
		       Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
		       intent2.addCategory(Intent.CATEGORY_OPENABLE);
		       intent2.setType("image/*");
		       Intent[] intentArray = (intent != null) ? new Intent[]{intent} : new Intent[0];
		       Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		       chooserIntent.putExtra(Intent.EXTRA_INTENT, intent2);
		       chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
		       chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
		       startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
		       return true;
		   }
		   /**
		    * The bar shows while loading and hides once progress reaches 100.
		    */
		   @Override 
		   public void onProgressChanged(WebView view, int newProgress) {
		       super.onProgressChanged(view, newProgress);
		       mProgressBar.setProgress(newProgress);
		       if (newProgress != 100) {
		    	   mProgressBar.setVisibility(View.VISIBLE);
		       } else {
		    	   mProgressBar.setVisibility(View.GONE);
		       }
		   }
	}
}
