/*
 * Lets a signed-in user edit their nickname, sex, province, city and avatar. Edits are held in the
 * views and in the fields mProvice and mCity until the save button sends them in one request. A
 * successful save copies them into the shared user record, the account manager and a private
 * preferences file, then closes the screen. The avatar runs through its own chain: camera or
 * gallery, then the system crop screen, then an upload token request, then the file upload, whose
 * result comes back to the main thread through mHandler. One loading dialog field is shared by the
 * save and upload paths.
 */
package com.ixvavel.sixninexiu.moen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ShopMonthAdapter;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.activity.PositionActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UploadToken;
import com.ixvavel.sixninexiu.bean.UploadTokenResult;
import com.ixvavel.sixninexiu.common.callback.InputCallback;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量修改用户资料与用户头像
 * */
public class MoenEditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Preference file and keys that hold the last saved sex text, province and city; they act as
	 * fallbacks when the user record has no value.
	 */
	private final static String SP_NAME_USEREDIT = "user_edit";
	private final static String KEY_USERINFO_SEX = "sex";
	private final static String KEY_USERINFO_PROVICE = "provice";
	private final static String KEY_USERINFO_CITY = "city";
	private static final String TAG = "MoenEditUserInfoActivity";

	private String mProvice = "北京";
	private String mCity = "北京";

	/**
	 * hasContentModify marks any unsaved edit and decides whether leaving asks to save;
	 * isModifyUserName decides whether the nickname is validated and sent at all.
	 */
	private boolean hasContentModify = false;
	private boolean isModifyUserName = false;

	private String[] sexArray;
	private TextView tvNickName;
	private TextView tvSex;
	private CircularImageView ivHead;
	private RippleImageButton left_btn;
	private TextView tv_right;
	private TextView tvAddress;
	private TextView tvAccountName;

	private SharedPreferences sharedPreferences;
	private SharedPreferences userInfoSp;

	/**
	 * Content URI that the camera writes into, used when the camera result carries no data URI.
	 */
	private Uri photoUri;
	/**
	 * Request codes for the gallery, camera and crop results; the city picker uses the separate
	 * literal 200.
	 */
	private int REQUEST_PHOTO = 1;
	private int REQUEST_CAMERA = 2;
	private int REQUEST_PICKED = 3;
	/**
	 * Fixed output file for the crop screen; it is named by the time in milliseconds when the
	 * screen is created, so each crop in one session overwrites it.
	 */
	private Uri uploadUri;
	/**
	 * Loading dialog shared by saving and uploading; onDestroy dismisses it so it does not outlive
	 * the window.
	 */
	private Dialog mDilaog;

	/**
	 * Receives the tokens from the last upload token response; only the first entry is used.
	 */
	private List<UploadToken> uploadTokenList = new ArrayList<>();

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.morein_edit_user_info_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		left_btn = (RippleImageButton) findViewById(R.id.left_btn);

		tv_right = (TextView) findViewById(R.id.right_tv);
		tv_right.setText("保存");

		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		sexArray = getResources().getStringArray(R.array.sex_select);
		tvAddress = (TextView) findViewById(R.id.tv_city);
		ivHead = (CircularImageView) findViewById(R.id.iv_user_head);
		ivHead.setImageResource(R.drawable.icon_default_avatar);
		tvAccountName = (TextView) findViewById(R.id.tv_account_name);
		if (ZalvoTiaApplication.mUserBase != null)
			tvAccountName.setText("" + ZalvoTiaApplication.mUserBase.getAccountid());
		else
			tvAccountName.setText("");

		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_city).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);

		findViewById(R.id.left_btn).setOnClickListener(this);
		left_btn.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ivHead.setOnClickListener(this);

		// 用于保存资料SharedPreferences
		userInfoSp = getSharedPreferences(SP_NAME_USEREDIT, Context.MODE_PRIVATE);

		// Sex must be filled before location and avatar, and all three read
		// ZalvoTiaApplication.mUserBase, which can be null when no user is loaded.
		initSexTextView();
		if (ZalvoTiaApplication.mUserBase != null && CommonUtils.isValidString(ZalvoTiaApplication.mUserBase.getNickname()))
			tvNickName.setText(ZalvoTiaApplication.mUserBase.getNickname());
		else
		    tvNickName.setText("未填写");
		initLocationInfo();
		if (ZalvoTiaApplication.mUserBase != null) {
			displayImage(ivHead, ZalvoTiaApplication.mUserBase.getAvatarUrl120());
		}

		File file = CommonUtils.getImageCacheDir(this);
		// The crop screen writes its output to this file, and the crop result handler reads the
		// file back from the same URI.
		uploadUri = Uri.parse("file://" + new File(file,System.currentTimeMillis()+".jpg").toString());
	}

	/**
	 * Prefers the province and city on the user record, and only when both are non-empty;
	 * otherwise it takes the last saved pair, falling back to the default city for each value.
	 */
	public void initLocationInfo() {
		if (ZalvoTiaApplication.mUserBase != null && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getProvince())&& !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getCity())) {
			mProvice = ZalvoTiaApplication.mUserBase.getProvince();
			mCity = ZalvoTiaApplication.mUserBase.getCity();
		} else {
			mProvice = userInfoSp.getString(KEY_USERINFO_PROVICE, "北京");
			mCity = userInfoSp.getString(KEY_USERINFO_CITY, "北京");
		}
		tvAddress.setText(mProvice + "  " + mCity);
		// If both parts are empty strings, the text is only spaces and trims to "", so the default
		// pair is shown.
		if (tvAddress.getText().toString().trim().equals(""))
			tvAddress.setText("北京" + " " + "北京");
	}

	/**
	 * No user gives "未知"; an empty sex value falls back to the saved text (default male); "1"
	 * shows male; any other value shows female.
	 */
	public void initSexTextView() {
		String sex = "未知";
		if (ZalvoTiaApplication.mUserBase == null) {
			tvSex.setText(sex);
			return;
		}

		if (TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getSex())) {
			sex = userInfoSp.getString(KEY_USERINFO_SEX, "男");
		} else if (ZalvoTiaApplication.mUserBase.getSex().equals("1")) {
			sex = "男";
		} else {
			sex = "女";
		}

		tvSex.setText(sex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_city:
			Intent mIntent = new Intent(MoenEditUserInfoActivity.this,
					PositionActivity.class);
			// Request code 200 is handled in onActivityResult, which reads the "provice" and
			// "city" extras.
			startActivityForResult(mIntent, 200);
			break;
		case R.id.layout_nickname:
			showEditNickNameDialog();
			break;
		case R.id.layout_sex:
			showModifySixDialog();
			break;
		// The header back button follows the same rule as the system back key: ask to save only
		// when something changed.
		case R.id.left_btn:
			if (hasContentModify)
				showModifyDialog();
			else
				finish();
			break;
		case R.id.right_tv:
			// The nickname is sent only if it was edited in this session, so an unchanged nickname
			// skips the length check.
			doUpateUserInfoTask(isModifyUserName);
			break;
		case R.id.iv_user_head:
			uploadHeadIcon();
			break;
		}
	}

	/**
	 * Sends the current sex, province and city, plus the nickname when isModifyName is true. On a
	 * 200 code it copies the values into the user record and preferences, then finishes. Any other
	 * code shows a message, and the screen stays open.
	 */
	private void doUpateUserInfoTask(final boolean isModifyName) {
		if (ZalvoTiaApplication.mUserBase == null) {
			return;
		}

		RequestParams params = new RequestParams();
		params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		final String nickname = tvNickName.getText().toString().trim();
		if (isModifyName) {
			// Checks the trimmed length, counted in Java chars: "abc" (3) and "abcdefg" (7) pass,
			// while "ab" or an eight-char name stops the save before any request.
			if (nickname.length() < 3 || nickname.length() > 7) {
				CommonUtils.showToast("昵称长度只能是3~7个字符");
				return;
			}
			params.put("nickname", nickname);
		}
		// The server takes "1" for male and "2" otherwise, so any text except the male label is
		// sent as "2".
		params.put("sex", tvSex.getText().toString().equals("男") ? "1" : "2");
		params.put("province", mProvice);
		params.put("city", mCity);

		NSHttpClient.getInstance().get("https://api.liveapp.example/user/updateuserinfo", params,
				new TextHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is created in onStart, so onSuccess and onFailure can assume it is
				// not null.
				mDilaog = CommonUtils.showLoadingDialog(MoenEditUserInfoActivity.this, "保存中...", true);
				mDilaog.show();
			}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						if (mDilaog.isShowing()) {
							mDilaog.dismiss();
						}
						if (arg2 != null) {
							try {
								JSONObject object = new JSONObject(arg2);
								int errorCode = object.optInt("code");

								// Only the "code" field in the body decides success; optInt gives
								// 0 when it is missing, which falls into the error branch.
								if (errorCode == 200) {
									CommonUtils.showToast("更新成功");

									// The user record is updated before the account manager gets
									// it, and the preferences are written with commit, so both
									// hold the new values before finish().
									SharedPreferences.Editor editor = userInfoSp.edit();
									if (isModifyName) {
										ZalvoTiaApplication.mUserBase
												.setNickname(nickname);
										editor.putString("nickname", nickname);
									}
									
									ZalvoTiaApplication.mUserBase.setSex(tvSex
											.getText().toString().equals("男") ? "1" : "2");
									ZalvoTiaApplication.mUserBase
											.setProvince(mProvice);
									ZalvoTiaApplication.mUserBase.setCity(mCity);

									ZalvoTiaApplication.mAccountManager.updateUser(ZalvoTiaApplication.mUserBase);

									// The sex is stored as its display text, not the server code,
									// because initSexTextView shows it directly.
									editor.putString(KEY_USERINFO_SEX, tvSex.getText().toString());
									editor.putString(KEY_USERINFO_PROVICE, mProvice);
									editor.putString(KEY_USERINFO_CITY, mCity);
									editor.commit();

									finish();

								} else {
									// Codes 4501 to 4505 map to fixed nickname messages; any other
									// code uses the server's "message" field. If that field is
									// missing, getString throws and the catch shows the generic
									// failure text.
									String msg = "";
									if (errorCode == 4501) {
										msg = "新昵称不能为空";
									}
									else if (errorCode == 4502) {
										msg = "新昵称含敏感词，请重新输入";
									} else if (errorCode == 4503) {
										msg = "昵称长度只能是3~7个字符";
									} else if (errorCode == 4504) {
										msg = "该昵称已被占用";
									} else if (errorCode == 4505) {
										msg = "修改昵称失败，请重新提交";
									} else {
										msg = object.getString("message").toString();
										if (TextUtils.isEmpty(msg))
											msg = "修改失败！";
									}
									CommonUtils.showToast(msg);
								}
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast("修改失败！");
							}
						}
					}

					// Any transport failure is reported as a timeout, whatever the cause.
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						if (mDilaog.isShowing()) {
							mDilaog.dismiss();
						}
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city picker result replaces the location and reveals the save button; the address is
		// rebuilt as "province city" from the two extras.
		if (requestCode == 200) {
			if (resultCode == Activity.RESULT_OK) {
				hasContentModify = true;
				tv_right.setVisibility((hasContentModify || isModifyUserName) ? View.VISIBLE : View.GONE);

				tvAddress.setText("");
				mProvice = data.getStringExtra("provice");
				tvAddress.append(mProvice);
				tvAddress.append(" ");
				mCity = data.getStringExtra("city");
				tvAddress.append(mCity);
			}
		} else if(requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = null;
				if(data != null && data.getData() != null) {
					uri = data.getData();
				}
				// Some camera apps return no data URI when an output URI was given, so the URI
				// created in takePhoto is used instead.
				if(uri == null && photoUri != null) {
					uri = photoUri;
				}
				doCropPhoto(uri);
			}
			// The camera branch returns here, so the superclass call at the end runs only for the
			// other request codes.
			return;
		}else if(requestCode == REQUEST_PHOTO) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				Uri uri = data.getData();
				doCropPhoto(uri);
			}
		}else if(requestCode == REQUEST_PICKED) {
			// return-data is false in the crop intent, so the cropped image is read from uploadUri
			// rather than from the result intent.
			if (resultCode == Activity.RESULT_OK ) {
				if (uploadUri != null) {
					File file = new File(uploadUri.getPath());
					if (file != null && file.exists()) {
						getUploadToken(file);
					} else {
						CommonUtils.showToast("图片存储异常");
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a signed upload URL: os=1, the device IMEI, the request time, and, when a token
	 * exists, the token plus an ncode signature over token, IMEI, "1" and timestamp joined as
	 * text. For token "t", IMEI "i" and time "99", the signed input is "ti199".
	 */
	public String uploadImageMakePostURL() {
		String timestamp = CommonUtils.getReqTime();
		StringBuffer sbBuffer = new StringBuffer("https://upload.liveapp.example/uploadImage.php");

		final String imieStr = "&imei="
				+ ZalvoTiaApplication.IMEIcode;// imei
		sbBuffer.append("?os=" + 1);
		sbBuffer.append(imieStr);// 添加imei

		sbBuffer.append("&reqtime=" + timestamp);

		// The token branch ends with "&" before "ncode", while the other branch adds "&ncode", so
		// both give one separator.
		if (null != ZalvoTiaApplication.mUserBase && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
			sbBuffer.append("&token=" + ZalvoTiaApplication.mUserBase.getToken()+ "&");
			sbBuffer.append("ncode" + "=");
			sbBuffer.append(CommonUtils.sign(ZalvoTiaApplication.mUserBase.getToken()
							+ ZalvoTiaApplication.IMEIcode + 1 + timestamp));
		} else {
			sbBuffer.append("&ncode" + "=");
			sbBuffer.append(CommonUtils.sign(ZalvoTiaApplication.IMEIcode
							+ 1 + timestamp));
		}

		sbBuffer.append("&img_path=headimage"); 
		sbBuffer.append("&way=1");

		return sbBuffer.toString();
	}

	/**
	 * Loads the image through the application's shared image loader.
	 */
	private void displayImage(ImageView ivHead2, String avatarUrl120) {
		ZalvoTiaApplication.displayImage(ivHead2, avatarUrl120);
	}

	@Override
	public void onDestroy() {
		if (mDilaog != null) {
			mDilaog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 用于修改昵称的对话框的确定提交时的callback，根据用户输入修改昵称栏的内容
	 */
	public void showEditNickNameDialog() {
		CommonUtils.showInputDialog(this, "修改昵称", new InputCallback() {

			@Override
			public void onConfirm(String inputEditTextContent) {
				// An empty input only shows a hint and leaves both modified flags unchanged.
				if (TextUtils.isEmpty(inputEditTextContent)) {
					CommonUtils.showToast("您还没有输入昵称呢");
				} else {
					tvNickName.setText(inputEditTextContent);
					hasContentModify = true;
					isModifyUserName = true;
					// The save button is shown as soon as any edit is made.
					tv_right.setVisibility((hasContentModify || isModifyUserName) ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	/**
	 * 用于退出修改资料对话框的确定与取消的回调，分别解决写入资料与不写入资料的操作
	 * */
	public void showModifyDialog() {
		// Save runs the update, which finishes the screen only on success; "不保存" finishes straight
		// away and discards the edits.
		CommonUtils.showConfirmDialog(this, "保存", "不保存", "是否保存修改内容？",
				2, new CommonUtils.ConfirmCallback() {
					/**
					 * 这是回调 在对话框中点击确定按钮后要做的事情写在这里
					 */
					@Override
					public void confirm(String content) {
						doUpateUserInfoTask(isModifyUserName);
					}

					/**
					 * 这是回调 在对话框中点击取消按钮后要做的事情写在这里
					 */
					@Override
					public void cancle() {
						finish();
					}
				});
	}

	/**
	 * 修改性别时调用，选择性别的对话框
	 * */
	public void showModifySixDialog() {

		// The dialog is shown before its window content is replaced, so the custom layout is set
		// on a live window.
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog).create();
		dialog.show();
		Window window = dialog.getWindow();

		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.shop_poplayout, null);
		window.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.vipName);
		title.setText("选择性别");

		ListView sixListView = (ListView) view.findViewById(R.id.shop_pop_listview);
		sixListView.setAdapter(new ShopMonthAdapter(this, sexArray));
		sixListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap marks the screen as modified, even on a row beyond the first two that
				// changes nothing.
				hasContentModify = true;
				tv_right.setVisibility((hasContentModify || isModifyUserName) ? View.VISIBLE : View.GONE);
				// Only rows 0 and 1 copy their label into the sex view, and the save step turns
				// that label into the server code.
				switch (position) {
				case 0:
					tvSex.setText(sexArray[position]);
					break;

				case 1:
					tvSex.setText(sexArray[position]);
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (hasContentModify) {
			showModifyDialog();
		} else {
			finish();
		}
	}

	/**
	 * Shows camera, gallery and cancel rows. Camera and gallery first need mounted external
	 * storage. The cancel row, or any other row, just closes the dialog.
	 */
	private void uploadHeadIcon() {
		final String[] buttons = new String[] {
				getString(R.string.update_icon_camera),
				getString(R.string.update_icon_gallery),
				getString(R.string.cancel) };
		
		final AlertDialog dialog = new AlertDialog.Builder(this, R.style.CustomBgTransparentDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.shop_poplayout,null);
		window.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.vipName);
		title.setText("上传头像");

		ListView sixListView = (ListView) view.findViewById(R.id.shop_pop_listview);
		sixListView.setAdapter(new ShopMonthAdapter(this, buttons));
		sixListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(MoenEditUserInfoActivity.this, "未检测到sd卡", Toast.LENGTH_SHORT).show();
						// Returning here leaves the chooser open after the storage warning.
						return;
					} else {
						takePhoto();
					}
				} else if (position == 1) {
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(MoenEditUserInfoActivity.this, "未检测到sd卡", Toast.LENGTH_SHORT).show();
						return;
					} else {
						invokePhoto();
					}
				}
				
				dialog.dismiss();
			}
		});
	}

	protected void invokePhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// If no gallery app handles the pick intent, the tap has no effect.
		try {
			startActivityForResult(intent, REQUEST_PHOTO);
		} catch (ActivityNotFoundException e) {

		}
	}

	protected void takePhoto() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat Date = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		String ImageFileName = Date.format(new java.util.Date());
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, ImageFileName);
		// Inserts an empty media row titled with the current time, and the camera writes the photo
		// into that row's URI.
		photoUri = MoenEditUserInfoActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	protected void doCropPhoto(Uri uri) {

		Intent intent = getCropImageIntent(uri);

		try {
			startActivityForResult(intent, REQUEST_PICKED);
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast("未找到图片裁剪程序");
		}
	}

	/**
	 * Asks the system crop screen for a square 200 by 200 JPEG, written to uploadUri.
	 */
	private Intent getCropImageIntent(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face
													// detection
		return intent;
	}

	/**
	 * Shows the loading dialog, fetches an upload token, then uploads the file with the first
	 * returned key and token. The upload result reaches mHandler as message 1000 with the image
	 * URL, or 1001 on failure.
	 */
	public void getUploadToken(final File file){
		// Reuses whichever loading dialog exists and only creates one when none exists yet.
		if (mDilaog == null) {
			mDilaog = CommonUtils.showLoadingDialog(this, "图片上传中...", true);
		}
		mDilaog.show();
		final NSHttpClient client = NSHttpClient.getInstance();
		final Map<String,String> params = new HashMap<>();
		// Custom upload parameter passed through UploadOptions to the upload manager.
		params.put("x:type", "1");

		final RequestParams requestParams = new RequestParams();
		requestParams.put("suffix","png");
		client.get("http://api.liveapp.example/ucenter/my/getUploadToken", requestParams, new BaseJsonHttpResponseHandler() {
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Gson parsing runs here; malformed JSON gives null instead of an exception.
				return parseUploadToken(rawJsonData, isFailure);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
				onUploadTokenSuccess(statusCode, headers, rawJsonResponse, (UploadTokenResult) response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
				onUploadTokenFailure(statusCode, headers, throwable, rawJsonData, (UploadTokenResult) errorResponse);
			}

			void onUploadTokenSuccess(int statusCode, Header[] headers, String rawJsonResponse, UploadTokenResult response) {
				// Needs code 200 and at least one token; a null result, another code or an empty
				// list goes to the else branch.
				if (response!= null && response.getCode() == 200
						&& response.getData() != null && response.getData().size() > 0) {
					uploadTokenList.clear();
					uploadTokenList.addAll(response.getData());
					UploadToken data = uploadTokenList.get(0);

					// The completion callback only posts messages, so all view updates happen in
					// mHandler's handleMessage.
					ZalvoTiaApplication.getQiNiuUpLoadManager().put(file, data.getKey(), data.getToken(), new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject response) {
							LogUtil2.d("startUploadPhoto", "key = " + key + "  ResponseInfo  = " + info.toString() + " response = " + response);
							Message msg;
							try {
								// Success requires a true "success" field in the upload response;
								// a missing field throws and is treated as failure.
								if (response != null && response.getBoolean("success")) {
									LogUtil2.d("UploadImage","上传文件结束");
									msg = mHandler.obtainMessage();
									msg.what = 1000;
									msg.obj = response.optString("imgUrl");
									mHandler.sendMessage(msg);
								} else {
									LogUtil2.d("UploadImage", "上传文件失败");
									msg = mHandler.obtainMessage();
									msg.what = 1001;
									mHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								LogUtil2.d("UploadImage","数据异常上传文件失败");
								msg = mHandler.obtainMessage();
								msg.what = 1001;
								mHandler.sendMessage(msg);
							}
						}
					}, new UploadOptions(params, null, false, null, null));
				} else {
					if (!isFinishing() && mDilaog != null && mDilaog.isShowing())
						mDilaog.dismiss();
					// With a null parse result, for example malformed JSON, the dialog closes
					// without any message.
					if (response != null)
						CommonUtils.showToast("错误码：" + response.getCode() + " = " + response.getMessage());
				}
			}

			void onUploadTokenFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UploadTokenResult errorResponse) {
				if (!isFinishing() && mDilaog != null && mDilaog.isShowing())
					mDilaog.dismiss();
				CommonUtils.showToast("网络异常，上传图片失败");
			}

			UploadTokenResult parseUploadToken(String responseString, boolean isFailure) throws Throwable {
				UploadTokenResult entity = null;
				Gson gson = new GsonBuilder().create();
				try {
					entity = gson.fromJson(responseString, UploadTokenResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return entity;
			}
		});
	}

	/**
	 * Created on the main thread with no looper argument, so it handles upload results on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1001:
				// 1001 and 1002 share the network error path.
				case 1002:{
					if (!isFinishing() && mDilaog != null && mDilaog.isShowing())
						mDilaog.dismiss();
					CommonUtils.showToast("网络异常，请重试");
				}
				break;

				case 1000: {
					if (!isFinishing() && mDilaog != null && mDilaog.isShowing())
						mDilaog.dismiss();
					String imgurl = (String) msg.obj;
					// The avatar URL is set on the user record in memory, and the header shows the
					// uploaded image at once.
					ZalvoTiaApplication.mUserBase.setAvatarUrl120(imgurl);
					ZalvoTiaApplication.displayImage(ivHead, imgurl);
					CommonUtils.showToast("头像上传并保存成功");
				}
				break;
			}
		}
	};
}
