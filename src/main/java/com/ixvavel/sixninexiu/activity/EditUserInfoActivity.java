/*
 * Lets a signed-in user edit nickname, sex, province and city and replace their avatar. onCreate
 * fills the views from the shared user object in ZalvoTiaApplication, falling back to a private
 * preferences file. Dialogs and child activities change the views, set hasContentModify and reveal
 * the save button. Saving sends one request; on code 200 it writes the values back to the user
 * object, the account manager and preferences, then finishes. The avatar goes from camera or
 * gallery through a crop into uploadUri, then a token request and a Qiniu upload, and the
 * main-thread mHandler shows the result. mDilaog is the one loading dialog that save and upload
 * share.
 */
package com.ixvavel.sixninexiu.activity;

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
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UploadToken;
import com.ixvavel.sixninexiu.bean.UploadTokenResult;
import com.ixvavel.sixninexiu.common.callback.InputCallback;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "EditUserInfoActivity";

	private ImageView ivHead;

	/**
	 * tv_right is the save button; each edit path makes it visible.
	 */
	private TextView tvNickName, tvSex, tvAddress, tv_right, tvShortNextLevel,
			tvUserId, tvAccountName;

	private String[] sexArray;

	/**
	 * Location that save sends; initLocationInfo replaces these defaults, and the city picker
	 * result overwrites them.
	 */
	private String mProvice = "北京", mCity = "北京";

	/**
	 * Set by any edit; decides whether back or the left button asks to save before leaving.
	 */
	private boolean hasContentModify = false;

	/**
	 * Set only by the nickname dialog; only then is the nickname length-checked and sent on save.
	 */
	private boolean isModifyUserName = false;

	/**
	 * Save creates a new one for each request; upload reuses whatever instance is already here.
	 */
	private Dialog mDilaog;

	/**
	 * Edited values are stored here after a successful save; sex is stored as its display text,
	 * not as the "1"/"2" code.
	 */
	private static final String SP_NAME_USEREDIT = "user_edit";
	private static final String KEY_USERINFO_SEX = "sex";
	private static final String KEY_USERINFO_PROVICE = "provice";
	private static final String KEY_USERINFO_CITY = "city";
	private SharedPreferences userInfoSp;

	// 用户等级部分
	private ImageView ivUserLevelIcon;

	/**
	 * Media store entry the camera writes into; used when the camera result carries no data URI.
	 */
	private Uri photoUri;

	/**
	 * Crop output file, fixed once in onCreate, so every crop in this activity instance overwrites
	 * the same file.
	 */
	private Uri uploadUri;

	/**
	 * Request codes matched in onActivityResult; the city picker uses the literal 200 instead.
	 */
	private int REQUEST_PHOTO = 1;
	private int REQUEST_CAMERA = 2;
	private int REQUEST_PICKED = 3;

	/**
	 * Refilled on each token response; only its first entry is used.
	 */
	private List<UploadToken> uploadTokenList = new ArrayList<UploadToken>();

	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = (TextView) findViewById(R.id.title);
		tv_right = (TextView) findViewById(R.id.right_tv);
		tv_right.setText("保存");

		title.setText("编辑资料");
		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

		tvNickName = (TextView) findViewById(R.id.tv_nickname);
		tvSex = (TextView) findViewById(R.id.tv_sex);
		sexArray = getResources().getStringArray(R.array.sex_select);
		tvAddress = (TextView) findViewById(R.id.tv_city);

		ivHead = (ImageView) findViewById(R.id.iv_user_head);
		ivHead.setImageResource(R.drawable.icon_default_avatar);

		tvShortNextLevel = (TextView) findViewById(R.id.tv_short_next_level);
		tvUserId = (TextView) findViewById(R.id.tv_user_id);
		tvAccountName = (TextView) findViewById(R.id.tv_account_name);
		ivUserLevelIcon = (ImageView) findViewById(R.id.iv_userlevel_icon);
		// Without a user, the ID and account fields are blanked and the level hint and icon are
		// hidden.
		if (ZalvoTiaApplication.mUserBase != null) {
			tvUserId.setText("" + ZalvoTiaApplication.mUserBase.getUid());
			tvAccountName.setText("" + ZalvoTiaApplication.mUserBase.getAccountid());
			// Gold still needed for the next level is nextlevelvalues minus wealth, e.g. 5000 -
			// 3200 shows 1800 in the formatted string.
			tvShortNextLevel.setText(getResources().getString(
					R.string.personal_short_gold,
					"" + (ZalvoTiaApplication.mUserBase.getNextlevelvalues() - ZalvoTiaApplication.mUserBase.getWealth())));
			ivUserLevelIcon
					.setImageResource(CommonUtils
							.getWealthLevelIcon(ZalvoTiaApplication.mUserBase
									.getWealthlevel()));
		} else {
			tvUserId.setText("");
			tvAccountName.setText("");
			tvShortNextLevel.setVisibility(View.GONE);
			ivUserLevelIcon.setVisibility(View.GONE);
		}
		findViewById(R.id.rl_user_level).setOnClickListener(this);

		findViewById(R.id.layout_city).setOnClickListener(this);
		findViewById(R.id.layout_nickname).setOnClickListener(this);
		findViewById(R.id.layout_head).setOnClickListener(this);
		findViewById(R.id.layout_sex).setOnClickListener(this);
		findViewById(R.id.left_btn).setOnClickListener(this);
		tv_right.setOnClickListener(this);

		// 存取修改的用户信息sp
		userInfoSp = getSharedPreferences(SP_NAME_USEREDIT, Context.MODE_PRIVATE);

		// Must run after userInfoSp is assigned, because both this and initLocationInfo read
		// fallback values from it.
		initSexTextView();

		// A nickname that fails isValidNickname shows the placeholder, which is never sent,
		// because the nickname is sent only after the dialog replaces it.
		if (ZalvoTiaApplication.mUserBase != null
				&& CommonUtils.isValidNickname(ZalvoTiaApplication.mUserBase
				.getNickname()))
			tvNickName.setText(ZalvoTiaApplication.mUserBase.getNickname());
		else
			tvNickName.setText("未填写");

		initLocationInfo();

		if (ZalvoTiaApplication.mUserBase != null) {
			displayImage(ivHead, ZalvoTiaApplication.mUserBase.getAvatarUrl120());
		}
		// The crop target is named by the current millisecond time in the image cache directory;
		// REQUEST_PICKED later reads the file back from this URI's path.
		File imageDir = CommonUtils.getImageCacheDir(this);
		File imgFile = new File(imageDir, System.currentTimeMillis() + ".jpg");// 裁剪后的头像
		uploadUri = Uri.parse("file://" + imgFile.toString());
	}

	public void initLocationInfo() {

		// 优先判断是否有服务返回回来的地址
		if (ZalvoTiaApplication.mUserBase != null && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getProvince()) && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getCity())){
			mProvice = ZalvoTiaApplication.mUserBase.getProvince();
			mCity = ZalvoTiaApplication.mUserBase.getCity();
		}else{
			mProvice =  userInfoSp.getString(KEY_USERINFO_PROVICE, "北京");
			mCity =  userInfoSp.getString(KEY_USERINFO_CITY, "北京");
		}
		tvAddress.setText(mProvice + "  " +mCity);
		// Only an address whose parts are both blank or whitespace gets here, for example empty
		// strings stored in preferences.
		if(tvAddress.getText().toString().trim().equals(""))
		{
			tvAddress.setText("北京 北京");
		}
	}

	/**
	 * 性别文本初始化
	 */
	public void initSexTextView() {
		String sexFromSp;
		// A server sex of "1" shows male and any other non-empty value shows female; an empty
		// value uses the stored text, defaulting to male.
		if (ZalvoTiaApplication.mUserBase == null
				|| TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getSex()))
			sexFromSp = userInfoSp.getString(KEY_USERINFO_SEX, "男");
		else
			sexFromSp = (ZalvoTiaApplication.mUserBase.getSex().equals("1")) ? "男"
					: "女";

		// With no user the text is "unknown" whatever was read; save returns early without a user,
		// so it is never sent.
		if (ZalvoTiaApplication.mUserBase == null)
			tvSex.setText("未知");
		else
			tvSex.setText(sexFromSp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_head: {
			uploadHeadIcon();
		}
			break;

		// 修改昵称
		case R.id.layout_nickname: {
			showEditNickNameDialog();
		}
			break;
		case R.id.layout_city: {
			Intent intent = new Intent(this, PositionActivity.class);
			// The 200 here is matched by the first branch of onActivityResult.
			startActivityForResult(intent, 200);
		}
			break;
		case R.id.layout_sex: {
			// 弹出选择性别列表
			showModifySixDialog();
		}
			break;

		case R.id.right_tv: {
			// 保存个人信息
			doUpateUserInfoTask(isModifyUserName);

		}
			break;
		case R.id.left_btn:
			// 判断当前内容是否进行了修改
			if (hasContentModify) {
				showModifyDialog();
			} else
				finish();
			break;
		case R.id.rl_user_level:
			// 启动活动，等级活动
			Intent intent = new Intent(this, AdvertiseActivity.class);
			intent.putExtra("url", "http://www.liveshow.example/mobileapp/mobile_wealth");
			intent.putExtra("title", "我的等级");
			intent.putExtra("advertiseMentTitle", "我的等级");
			intent.putExtra("noShare", true);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 保存修改的用户信息
	private void doUpateUserInfoTask(final boolean isUpdateUserName) {
		// Without a user there is no token, so it returns without feedback.
		if (ZalvoTiaApplication.mUserBase == null)
			return;
		RequestParams params = new RequestParams();
		params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		final String newName = tvNickName.getText().toString().trim();
		if (isUpdateUserName) {
			// Counts characters of the trimmed text, so "ab" or an 8-character name is rejected
			// before any request is made.
			if (newName.length() < 3 || newName.length() > 7) {
				CommonUtils.showToast("昵称长度只能是3~7个字符");
				return;
			} else {
				params.put("nickname", newName);
			}
		}

		// Exactly the male text maps to "1"; any other text, including female, maps to "2".
		params.put("sex", tvSex.getText().toString().equals("男") ? "1" : "2");
		params.put("province", mProvice);
		params.put("city", mCity);
		NSHttpClient.getInstance().get("http://api.liveshow.example/user/updateuserinfo", params,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
							super.onStart();
							// A new dialog replaces mDilaog on every save, so the close paths
							// below dismiss this one.
							mDilaog = CommonUtils.createLoadingDialog(
									EditUserInfoActivity.this, "保存中...", true);
							mDilaog.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {

							if (mDilaog.isShowing())
								mDilaog.dismiss();

						// An empty body only closes the dialog; nothing changes and the activity
						// stays open.
						if (responseString != null && !responseString.equals("")) {
							try {
								JSONObject jsonObject = new JSONObject(
										responseString);
								int code = jsonObject.optInt("code");
								// On success the in-memory user, the account manager and
								// preferences are updated, with one commit, before the activity
								// closes.
								if (code == 200) {
									CommonUtils.showToast("更新成功");
									SharedPreferences.Editor saveEditor = userInfoSp
											.edit();
									if(isUpdateUserName){
										ZalvoTiaApplication.mUserBase.setNickname(newName);
										// The nickname is persisted only when it was changed in
										// this session.
										saveEditor.putString("nickname", newName);
									}

									ZalvoTiaApplication.mUserBase.setSex(tvSex
											.getText().toString().equals("男") ? "1"
											: "2");
									ZalvoTiaApplication.mUserBase.setProvince(mProvice);
									ZalvoTiaApplication.mUserBase.setCity(mCity);
									saveEditor
											.putString(KEY_USERINFO_SEX, tvSex.getText().toString());
									ZalvoTiaApplication.mAccountManager.updateUser(ZalvoTiaApplication.mUserBase);
									saveEditor.putString(KEY_USERINFO_PROVICE, mProvice);
									saveEditor.putString(KEY_USERINFO_CITY, mCity);
									saveEditor.commit(); // 一次性提交
									finish();
								} else {
									// Codes 4501 to 4505 get fixed nickname messages; other codes
									// show the server's message, and a missing message field
									// throws into the generic failure toast.
									if (code == 4501)
										CommonUtils.showToast("新昵称不能为空");
									else if (code == 4502)
										CommonUtils.showToast("新昵称含敏感词，请重新输入");
									else if (code == 4503)
										CommonUtils.showToast("昵称长度只能是3~7个字符");
									else if (code == 4504)
										CommonUtils.showToast("该昵称已被占用");
									else if (code == 4505)
										CommonUtils.showToast("修改昵称失败，请重新提交");
									else {
										String message = jsonObject.getString(
												"message").toString();
										CommonUtils
												.showToast(TextUtils
														.isEmpty(message) ? "修改失败！"
														: message);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast("修改失败！");
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
							if (mDilaog.isShowing())
								mDilaog.dismiss();
						// Every transport failure shows the same timeout text, whatever the cause.
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// The city picker result marks the form changed and rebuilds the address with a
				// single space between province and city.
				hasContentModify = true;
				tv_right.setVisibility(hasContentModify || isModifyUserName ? View.VISIBLE
						: View.GONE);
				tvAddress.setText("");
				mProvice = data.getStringExtra("provice");
				tvAddress.append(mProvice);
				tvAddress.append(" ");
				mCity = data.getStringExtra("city");
				tvAddress.append(mCity);
			}
		} else {
			if (requestCode == REQUEST_CAMERA) {
				if (resultCode == RESULT_OK) {
					Uri data2 = null;
					if (data != null) {
						data2 = data.getData();
					}
					// Some camera apps return no data URI, so the media store entry made in
					// takePhoto is cropped instead.
					if (data2 == null && photoUri != null) {
						data2 = photoUri;
					}
					doCropPhoto(data2);
				}
				// Returns early, so super.onActivityResult is skipped for camera results only.
				return;
			} else {
				if (requestCode == REQUEST_PHOTO) {
					if (resultCode == RESULT_OK) {
						// A gallery result without data is ignored, and no crop starts.
						if (data != null) {
							doCropPhoto(data.getData());
						}
					}
				} else {
					if (requestCode == REQUEST_PICKED) { // 回调设置用户头像
						if (resultCode == RESULT_OK && uploadUri != null) {
							// The crop wrote its JPEG to uploadUri rather than returning it, so
							// success means that file now exists and can be uploaded.
							File imgFile = new File(uploadUri.getPath());
							if (imgFile != null && imgFile.exists()) {
								getUploadToken(imgFile);
							} else {
								CommonUtils.showToast("图片存储异常");
							}
						}
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片地址构造
	 */

	public String uploadImageMakePostURL() {
		// Builds the query os=1, imei, reqtime, token (when present) and an ncode signature; with
		// token "t", imei "i" and reqtime "r" it signs the string "ti1r", since the 1 is joined as
		// text.
		String reqTime = CommonUtils.getReqTime();
		StringBuffer sb = new StringBuffer(
				"https://upload.liveshow.example/uploadImage.php");
		sb.append("?os=" + 1).append("&imei=" + ZalvoTiaApplication.IMEIcode);
		sb.append("&reqtime=" + reqTime);
		if (ZalvoTiaApplication.mUserBase != null
				&& !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
			sb.append("&" + "token" + "=" + ZalvoTiaApplication.mUserBase.getToken());
			sb.append("&" + "ncode" + "="
					+ CommonUtils.sign(ZalvoTiaApplication.mUserBase.getToken() + ZalvoTiaApplication.IMEIcode + 1 + reqTime));
		} else {
			// Without a token the signature omits it and the token parameter is left out.
			sb.append("&" + "ncode" + "="
					+ CommonUtils.sign(ZalvoTiaApplication.IMEIcode + 1 + reqTime));
		}

		sb.append("&img_path=" + "headimage");
		sb.append("&way=" + 1);
		return sb.toString();
	}

	private void displayImage(ImageView imageView, String url) {
		ZalvoTiaApplication.displayImage(imageView, url);
	}

	@Override
	public void onDestroy() {
		// Closes any open loading dialog so it is not left attached to the window of a destroyed
		// activity.
		if (mDilaog != null) {
			mDilaog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected String getActStatisticsTag() {
		return getClass().getSimpleName();
	}

	private void uploadHeadIcon() {
		// A local array of camera, gallery and cancel labels, separate from the sexArray field.
		final String[] sexArray = new String[] {
				getString(R.string.update_icon_camera),
				getString(R.string.update_icon_gallery),
				getString(R.string.cancel) };
		final AlertDialog dialog = new AlertDialog.Builder(this,
				R.style.CustomBgTransparentDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		View conentView = getLayoutInflater().inflate(
				R.layout.shop_poplayout, null);
		window.setContentView(conentView);
		TextView vipName = (TextView) conentView.findViewById(R.id.vipName);
		vipName.setText("上传头像");
		ListView shopmonthListView = (ListView) conentView
				.findViewById(R.id.shop_pop_listview);
		ShopMonthAdapter shopMonthAdapter = new ShopMonthAdapter(
				EditUserInfoActivity.this, sexArray);
		shopmonthListView.setAdapter(shopMonthAdapter);
		shopmonthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is camera, 1 is gallery and 2 (cancel) falls to default; when storage
				// is not mounted it returns before dismissing, so the chooser stays open.
				switch (arg2) {
				case 0:
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
						takePhoto();
					} else {
						Toast.makeText(EditUserInfoActivity.this, "未检测到sd卡",
								Toast.LENGTH_SHORT).show();
						return;
					}
					break;
				case 1:
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
						invokePhoto();
					} else {
						Toast.makeText(EditUserInfoActivity.this, "未检测到sd卡",
								Toast.LENGTH_SHORT).show();
						return;
					}
					break;

				default:
					break;
				}
				dialog.dismiss();
			}
		});

	}

	protected void invokePhoto() {
		// If no app can pick an image, the exception is caught and nothing happens.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		try {
			startActivityForResult(intent, REQUEST_PHOTO);
		} catch (ActivityNotFoundException e) {
		}
	}

	protected void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat timeStampFormat = new SimpleDateFormat(
				"yyyy_MM_dd_HH_mm_ss");
		String filename = timeStampFormat.format(new Date());
		// Inserts an empty image entry titled with the timestamp so the camera writes the
		// full-size photo there, and photoUri keeps it for the fallback above.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	protected void doCropPhoto(Uri selectedImage) {
		Intent intent = getCropImageIntent(selectedImage);
		try {
			// Without a crop handler the user sees a toast and no upload happens.
			startActivityForResult(intent, REQUEST_PICKED);
		} catch (ActivityNotFoundException e) {
			CommonUtils.showToast("无法裁剪图片");
		}
	}

	private Intent getCropImageIntent(Uri photoUri) {
		// Asks for a square 1:1 crop scaled to 200x200 JPEG; return-data false with EXTRA_OUTPUT
		// puts the result in the uploadUri file rather than in the result Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uploadUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.edit_user_info_layout);
	}

	public void showEditNickNameDialog() {
		// Empty input is refused; otherwise both flags are set and the save button shown, with the
		// length checked only at save time.
		CommonUtils.showInputDialog(this, "修改昵称", new InputCallback() {
			@Override
			public void onConfirm(String msg) {
				if (TextUtils.isEmpty(msg)) {
					CommonUtils.showToast("您还没有输入昵称呢");
					return;
				}
				tvNickName.setText(msg);
				hasContentModify = true;
				isModifyUserName = true;
				tv_right.setVisibility(hasContentModify || isModifyUserName ? View.VISIBLE
						: View.GONE);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	public void showModifyDialog() {
		// Save finishes the activity only when the server returns 200; don't save closes it at
		// once.
		CommonUtils.showConfirmDialog(this, "保存", "不保存", "是否保存修改内容？",
				2,
				new CommonUtils.ConfirmCallback() {
					@Override
					public void confirm(String msg) {
						// 提交个人资料
						doUpateUserInfoTask(isModifyUserName);
					}

					@Override
					public void cancle() {
						finish();
					}
				});
	}

	public void showModifySixDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this,
				R.style.CustomBgTransparentDialog).create();
		dialog.show();
		Window window = dialog.getWindow();
		View conentView = getLayoutInflater().inflate(
				R.layout.shop_poplayout, null);
		window.setContentView(conentView);
		TextView vipName = (TextView) conentView.findViewById(R.id.vipName);
		vipName.setText("选择性别");
		ListView shopmonthListView = (ListView) conentView
				.findViewById(R.id.shop_pop_listview);
		ShopMonthAdapter shopMonthAdapter = new ShopMonthAdapter(
				EditUserInfoActivity.this, sexArray);
		shopmonthListView.setAdapter(shopMonthAdapter);
		shopmonthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Any tap marks the form changed, even one that picks the current value.
				hasContentModify = true;
				tv_right.setVisibility(hasContentModify || isModifyUserName ? View.VISIBLE
						: View.GONE);
				// Positions 0 and 1 copy the label from the sex_select array; save later compares
				// that label to the male text to choose the code.
				switch (arg2) {
				case 0:
					tvSex.setText(sexArray[arg2]);
					break;
				case 1:
					tvSex.setText(sexArray[arg2]);
					break;
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Same rule as the left button: ask only when something was edited.
		if (hasContentModify) {
			showModifyDialog();
		} else
			finish();
	}

	/**
	 * 获取七牛的上传token并上传头像
	 */
	public void getUploadToken(final File file) {
		// Reuses the dialog that save may already have created, so only the first use creates one
		// here.
		if (mDilaog == null) {
			mDilaog = CommonUtils.createLoadingDialog(this, "图片上传中...", true);
		}
		mDilaog.show();
		NSHttpClient client = NSHttpClient.getInstance();
		final Map<String, String> params = new HashMap<String, String>();
		// Custom variable passed to the Qiniu upload through UploadOptions.
		params.put("x:type", "1");
		RequestParams requestParams = new RequestParams();
		requestParams.put("suffix", "png");
		client.get("http://api.liveshow.example/ucenter/my/getUploadToken", requestParams, new BaseJsonHttpResponseHandler<UploadTokenResult>(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UploadTokenResult result) {
				// Proceeds only on code 200 with at least one token, then uploads the file under
				// the first token's key.
				if (result != null && result.getCode() == 200 && result.getData() != null && result.getData().size() > 0){
				uploadTokenList.clear();
				uploadTokenList.addAll(result.getData());
				UploadToken uploadToken = uploadTokenList.get(0);
				ZalvoTiaApplication.getQiNiuUpLoadManager().put(file, uploadToken.getKey(), uploadToken.getToken(),
				new UpCompletionHandler() {
					@Override
					public void complete(String key,
										 ResponseInfo info,
										 JSONObject response) {
						LogUtil2.d("startUploadPhoto", "key = " + key + "  ResponseInfo  = " + info.toString() + " response = " + response);
						try {
							Message msg;
							// Success requires a true "success" field; a missing field throws
							// JSONException and is reported as failure.
							if (response != null
									&& response.getBoolean("success")) {
								// 成功
								LogUtil2.d(UploadImage, "上传文件结束");
								// The result goes through mHandler so that the dialog and image
								// view are updated on the thread that created the handler.
								msg = mHandler.obtainMessage();
								msg.what = UPLOAD_RESULT_SUCCESS;
								msg.obj = response.optString("imgUrl");
								mHandler.sendMessage(msg);
							} else {
								// 失败
								LogUtil2.d(UploadImage, "上传文件失败");
								msg = mHandler.obtainMessage();
								msg.what = UPLOAD_RESULT_FAIL;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// 解析json出错
							e.printStackTrace();
							LogUtil2.d(UploadImage, "数据异常上传文件失败");
							Message msg = mHandler.obtainMessage();
							msg.what = UPLOAD_RESULT_FAIL;
							mHandler.sendMessage(msg);
						}
					}
				}, new UploadOptions(params, null, false, null, null));
				}else{
					// A token failure closes the dialog and shows the server code and message, or
					// a network error when parsing gave null.
					if (!isFinishing() && mDilaog != null && mDilaog.isShowing())
						mDilaog.dismiss();
					if (result != null)
					CommonUtils.showToast("错误码：" + result.getCode() + " = " + result.getMessage());
					else
						CommonUtils.showToast("网络异常，上传图片失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UploadTokenResult errorResponse) {
				if (!isFinishing() && mDilaog != null && mDilaog.isShowing())
					mDilaog.dismiss();
				CommonUtils.showToast("网络异常，上传图片失败");
			}

			@Override
			protected UploadTokenResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				UploadTokenResult uploadTokenResult = null;
				Gson gson = new GsonBuilder().create();
				try {
					uploadTokenResult = gson.fromJson(rawJsonData, UploadTokenResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return uploadTokenResult;
			}
		});
	};


	/**
	 * Message codes that the upload callback sends to mHandler.
	 */
	private static final int UPLOAD_RESULT_SUCCESS = 1000;
	private static final int UPLOAD_RESULT_FAIL = 1000 + 1;
	private static final int QINIU_UPLOAD_RESULT_FAIL = 1002;
	/**
	 * Created when the activity is constructed, so the no-argument Handler binds to the main
	 * thread's looper.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String displayMessage = null;
			switch (msg.what) {
				case UPLOAD_RESULT_SUCCESS: // 上传成功
					if (!isFinishing() && mDilaog != null
							&& mDilaog.isShowing())
						mDilaog.dismiss();
					String rtnUrl = (String) msg.obj;
					// Only the in-memory user gets the new URL; the account manager and
					// preferences are not updated on this path.
					ZalvoTiaApplication.mUserBase.setAvatarUrl120(rtnUrl);
					displayImage(ivHead, rtnUrl);
					displayMessage = "头像上传并保存成功";
					break;

				case UPLOAD_RESULT_FAIL:
				// Both failure codes close the dialog and show the same retry text.
				case QINIU_UPLOAD_RESULT_FAIL:
					if (!isFinishing() && mDilaog != null
							&& mDilaog.isShowing())
						mDilaog.dismiss();
					displayMessage = "网络异常，请重试";
					break;

				default:
					break;
			}
			if (displayMessage != null)
				CommonUtils.showToast(displayMessage);
		};
	};

	/**
	 * Log tag for the upload steps.
	 */
	private static final String UploadImage = "UploadImage";

}
