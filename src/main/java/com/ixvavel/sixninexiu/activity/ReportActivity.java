/*
 * A report screen where the user picks one of four report types, enters contact and reason text,
 * and may attach a picture. A picked picture is compressed to a local JPEG and previewed. Submit
 * validates the fields, then either calls report directly or uploads the picture first through
 * ImageUtils. The upload result comes back to handler, which calls report with the returned
 * thumbnail URL. The intent extras reportTag, reportUid and reportRid decide whether a room or a
 * user is reported. mDilaog is the loading dialog shared by these steps.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.UploadPhotoResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.BitmapUtil;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.ImageUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

/**
 * 用户投诉页面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private View left_btn;
	private EditText et_contactway;
	private TextView tv_content_size;
	
	/**
	 * Each row wraps one of the checkboxes below. Clicks go to the rows, and onClick keeps at most
	 * one box checked.
	 */
	private LinearLayout ll_selector_1;
	private LinearLayout ll_selector_2;
	private LinearLayout ll_selector_3;
	private LinearLayout ll_selector_4;
	private CheckBox report_select_1;
	private CheckBox report_select_2;
	private CheckBox report_select_3;
	private CheckBox report_select_4;
	private EditText et_report_content;
	private TextView tv_submit;
	private ImageView iv_add_icon;
	
	/**	用户举报 */
	public String reportUid;
	/**	房间id */
	public String reportRid;
	
	/**
	 * Request code for the picture picker, matched again in onActivityResult.
	 */
	private final int CHOOSE_PHOTO = 1;
	/**
	 * Posted to handler by startUploadPhoto when the compressed file can no longer be found.
	 */
	private final int COMMPRESS_PIC_FAILURE = 5;
	
	/**
	 * 0 reports a room and sends rid, 1 reports a user and sends report_uid; any other value sends
	 * neither.
	 */
	public int reportTag = 0;
	public String reportQQ = "";
	/**
	 * Stays -1 until submit maps the checked box to 0–3. If it is still -1 there, no box was
	 * ticked and submit stops.
	 */
	public int reportType = -1;
	public String reportContent ="";
	/**
	 * Thumbnail URL taken from the upload reply and passed to report as the screenshot.
	 */
	public String uploadForResult = "";
	
	/**
	 * Created on the first valid submit and reused by later submits.
	 */
	protected Dialog mDilaog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent!=null){
			// A missing extra gives 0, so by default the screen reports a room.
			reportTag = intent.getIntExtra("reportTag", 0);
			reportUid = intent.getStringExtra("reportUid");
			reportRid = intent.getStringExtra("reportRid");
		}
		findViewById();
	}
	
	protected void findViewById() {
		title = (TextView)findViewById(R.id.title);
		title.setText("举报");
		left_btn = findViewById(R.id.left_btn);
		et_contactway = (EditText)findViewById(R.id.et_contactway);
		ll_selector_1 = (LinearLayout)findViewById(R.id.ll_selector_1);
		ll_selector_2 = (LinearLayout)findViewById(R.id.ll_selector_2);
		ll_selector_3 = (LinearLayout)findViewById(R.id.ll_selector_3);
		ll_selector_4 = (LinearLayout)findViewById(R.id.ll_selector_4);
		report_select_1 = (CheckBox)findViewById(R.id.report_select_1);
		report_select_2 = (CheckBox)findViewById(R.id.report_select_2);
		report_select_3 = (CheckBox)findViewById(R.id.report_select_3);
		report_select_4 = (CheckBox)findViewById(R.id.report_select_4);
		et_report_content = (EditText)findViewById(R.id.et_report_content);
		tv_submit = (TextView)findViewById(R.id.tv_submit);
		iv_add_icon = (ImageView)findViewById(R.id.iv_add_icon);
		tv_content_size = (TextView)findViewById(R.id.tv_content_size);
		
		left_btn.setOnClickListener(this);
		ll_selector_1.setOnClickListener(this);
		ll_selector_2.setOnClickListener(this);
		ll_selector_3.setOnClickListener(this);
		ll_selector_4.setOnClickListener(this);
		iv_add_icon.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		
		// Starts the counter at zero before any text is typed.
		tv_content_size.setText("0/200");
		
		et_report_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s!=null){
					// Shows the current length against 200. For example, 37 typed characters show
					// "37/200"; the counter only displays the length.
					tv_content_size.setText(s.toString().length()+"/200");
				}else{
					tv_content_size.setText("0/200");
				}
			}
		});
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_report);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_btn:	
			CommonUtils.finishActivity(ReportActivity.this);
			break;
		case R.id.ll_selector_1:	//选择举报的类型1		
			// Clicking a box that is already checked does nothing, so the chosen type can't be
			// cleared. Otherwise this box is checked and each other box is set to its negation,
			// which is unchecked. For example, with box 3 ticked, clicking row 1 leaves only box 1
			// ticked.
			if(report_select_1.isChecked()){
				return;
			}
			report_select_1.setChecked(!report_select_1.isChecked());
			report_select_2.setChecked(!report_select_1.isChecked());
			report_select_3.setChecked(!report_select_1.isChecked());
			report_select_4.setChecked(!report_select_1.isChecked());
			break;
		case R.id.ll_selector_2:	//选择举报的类型2
			if(report_select_2.isChecked()){
				return;
			}
			report_select_2.setChecked(!report_select_2.isChecked());
			report_select_1.setChecked(!report_select_2.isChecked());
			report_select_3.setChecked(!report_select_2.isChecked());
			report_select_4.setChecked(!report_select_2.isChecked());
			break;
		case R.id.ll_selector_3:	//选择举报的类型3		
			if(report_select_3.isChecked()){
				return;
			}
			report_select_3.setChecked(!report_select_3.isChecked());
			report_select_1.setChecked(!report_select_3.isChecked());
			report_select_2.setChecked(!report_select_3.isChecked());
			report_select_4.setChecked(!report_select_3.isChecked());
			break;
		case R.id.ll_selector_4:	//选择举报的类型4			
			if(report_select_4.isChecked()){
				return;
			}
			report_select_4.setChecked(!report_select_4.isChecked());
			report_select_1.setChecked(!report_select_4.isChecked());
			report_select_2.setChecked(!report_select_4.isChecked());
			report_select_3.setChecked(!report_select_4.isChecked());
			break;	
		case R.id.iv_add_icon:		//选择图片
			Intent intent = new Intent();
			intent.setType("image/*");
			// ACTION_OPEN_DOCUMENT exists from KitKat on; older versions fall back to
			// ACTION_GET_CONTENT.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}else{
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}
			startActivityForResult(intent, CHOOSE_PHOTO);
			break;
		case R.id.tv_submit:		//确认提交
			// A tap that CommonUtils.isFastClick flags is ignored, so one press can't start two
			// submits.
			if(CommonUtils.isFastClick()){return;}
			reportQQ = et_contactway.getText().toString();
			reportContent = et_report_content.getText().toString();
			// The first checked box in order 1–4 gives type 0–3.
			if(report_select_1.isChecked()){
				reportType = 0;
			}else if(report_select_2.isChecked()){
				reportType = 1;
			}else if(report_select_3.isChecked()){
				reportType = 2;
			}else if(report_select_4.isChecked()){
				reportType = 3;
			}
			// The checks run in order: contact, then type, then reason. The first one that fails
			// shows a toast and returns before the dialog appears.
			if(TextUtils.isEmpty(reportQQ)){
				 ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "联系QQ不能为空");  
				 return;
			}
			if(reportType==-1){
				 ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报类型不能为空");  
				 return;
			}
			if(!TextUtils.isEmpty(reportContent)){
				if(mDilaog==null)
					mDilaog = CommonUtils.createLoadingDialog(this, "举报中...", true);	
				mDilaog.show();			
				// With no picture, report is called with the empty path and leaves out the
				// screenshot field. Otherwise the upload runs first, and report is called later
				// from handler.
				if(TextUtils.isEmpty(uploadImagePath))
					report(uploadImagePath);
				else 
					startUploadPhoto(uploadImagePath);	
			}else{
				 ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报内容不能为空");  
				 return;
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHOOSE_PHOTO:
			// Cancelling the picker leaves any earlier picture and preview in place.
			if(resultCode==RESULT_OK){
				// Resolves the returned URI to a file path and compresses it. The preview is
				// decoded from the compressed copy, so it shows the file that will be uploaded.
				String aboutPath = FileUtils.getPathFromUri(this,data.getData());
				uploadImagePath = compressImage(aboutPath);
				// compressImage returned "" here. uploadImagePath is now empty, so a later submit
				// sends no picture.
				if(TextUtils.isEmpty(uploadImagePath)){
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "压缩图片失败");  
					return;
				}
				Bitmap bitMap = BitmapFactory.decodeFile(uploadImagePath);
				iv_add_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv_add_icon.setImageBitmap(bitMap);
			}
		}
	}
	
    public String compressImage(String img_url){
		// Returns "" for an empty path, for data that won't decode, and on any IOException;
		// otherwise it returns the new file's path.
		if(TextUtils.isEmpty(img_url)) return "";
		FileInputStream in;
		try {
			in = new FileInputStream(img_url);
			// The name comes from CommonUtils.getTimeString, so each call writes its own file
			// unless two calls get the same string.
			File img_new = new File(CommonUtils.getImageDir()
					, "report_"+ CommonUtils.getTimeString() + ".jpg");
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Decodes a subsampled bitmap to cut memory before BitmapUtil.scaleBitmap is applied
			// with 500.
			opts.inSampleSize = 5;  
			Bitmap tmp = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			if (tmp == null) return "";
			Bitmap bitmap = BitmapUtil.scaleBitmap(tmp, 500);
			FileOutputStream out = new FileOutputStream(img_new);
			// Writes JPEG at full quality, so any size reduction comes from the decoding and
			// scaling steps.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();		
			out.close();
			// Both bitmaps are recycled once written, because from here on the saved file is the
			// result.
			if (tmp != null && !tmp.isRecycled()) {
				tmp.recycle();
				System.gc();
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
			return img_new.getPath();
		} catch (IOException e) {
			e.toString();
		}
		return "";
	}
	
    public void startUploadPhoto(String fileName){
		// If the file is found, ImageUtils uploads it asynchronously and reports through handler.
		// A missing file posts COMMPRESS_PIC_FAILURE and shows a toast instead.
		if(fileName!=null){
			File file = new File(fileName);
			if(file!=null&&file.exists()){
				ImageUtils.uploadImageAsync(uploadImageMakePostURL(),
						fileName,
						handler);
			}else{
				Message message = new Message();
				message.what = COMMPRESS_PIC_FAILURE;
				handler.sendMessage(message);
				ToastUtils.showToast(ReportActivity.this, "压缩图片出错，请重新选择上传图片");
			}
		}
	}
	
	//图片上传地址
	public String uploadImageMakePostURL() {
		// The same timestamp goes into reqtime and into the signed ncode string, so both carry one
		// value.
		String timeStamp = CommonUtils.getReqTime();
		String urlString = "https://upload.showapp.example/uploadImage.php"
				+ "?os=" + 1
				+ "&imei=" + ZalvoTiaApplication.IMEIcode
				+ "&reqtime=" + timeStamp;
		StringBuffer buffer = new StringBuffer(urlString);

		if(ZalvoTiaApplication.mUserBase != null
				&& !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())){
			buffer.append("&token=" + ZalvoTiaApplication.mUserBase.getToken());
			// The signed text is token, IMEI, the os value and the timestamp, in that order. The
			// left side is already a string, so the 1 is appended as the character "1".
			buffer.append("&" + "ncode" + "=" + CommonUtils.sign(ZalvoTiaApplication.mUserBase.getToken()
					+ ZalvoTiaApplication.IMEIcode + 1 + timeStamp));
			
		}else{
			buffer.append("&" + "ncode" + "=" + CommonUtils.sign(ZalvoTiaApplication.IMEIcode
					+ 1 + timeStamp));
		}
		// Tells the upload which folder the picture belongs to; way is fixed at 1.
		String appName = "report";

		buffer.append("&img_path=" + appName);
		buffer.append("&way=1");
		return buffer.toString();
	}
	
	/**
	* 提交举报信息
	*/
	public void report(String uploadImagePath){
		// Requires a logged-in user. The dialog shown by submit is dismissed here because no
		// request will follow.
		if(ZalvoTiaApplication.mUserBase==null){
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请先登录！");
			if(mDilaog!=null) mDilaog.dismiss();
			return;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("type", reportType);
		params.put("userqq", reportQQ);
		params.put("reason", reportContent);
		params.put("tag", reportTag);
		if(!TextUtils.isEmpty(uploadImagePath))
			params.put("screenshot", uploadImagePath);
		// The target field depends on reportTag: rid for a room, report_uid for a user.
		if(reportTag==0){
			params.put("rid", reportRid);
		}else if(reportTag==1){
			params.put("report_uid", reportUid);
		}
		if(ZalvoTiaApplication.mUserBase!=null)	
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		params.put("os", 1);
		client.post("https://api.showapp.example/anchreport/addRoomReport", params,new BaseJsonHttpResponseHandler<BaseResultInfo>(){

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			protected BaseResultInfo parseResponse(String rawJsonData,boolean isFailure) throws Throwable {
				// The dialog closes as soon as a reply is parsed, before onSuccess runs. Malformed
				// JSON yields null, which onSuccess treats as a failed report.
				if(mDilaog!=null)
					mDilaog.dismiss();
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(int stateCode, Header[] headers, String rawJsonResponse,
					BaseResultInfo response) {
				// A reply that can't be read or whose code is not 200 fails; any other success shows the toast and closes the screen.
				if (response == null || response.getCode() != 200) {
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报失败");
					return;
				}
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "举报成功");  
				CommonUtils.finishActivity(ReportActivity.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, BaseResultInfo errorResponse) {
				
			}
		});
	}
	
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that constructs
	 * the activity. It receives the ImageUtils upload codes and COMMPRESS_PIC_FAILURE.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {		
			String result = "";
			switch(msg.what){
			case ImageUtils.MSG_UPLOAD_SUCCESS:	
				// obj carries the raw upload reply; an empty string is treated as a network
				// failure.
				String uploadResult = (String)msg.obj;
				if(!TextUtils.isEmpty(uploadResult)){
					Gson gson = new GsonBuilder().create();
					UploadPhotoResult uploadPhotoResult = null;
					try {
						uploadPhotoResult = gson.fromJson(uploadResult, UploadPhotoResult.class);
						// Only code 200 with data continues to report, and the dialog stays up
						// until that reply arrives. Any other code shows the code and message and
						// closes the dialog.
						if(uploadPhotoResult.getCode()==200 && uploadPhotoResult.getData()!=null){
							uploadForResult = uploadPhotoResult.getData().getPhotothumburl();
							report(uploadForResult);
						}else{
							result = "图片上传失败"+"    code = "+uploadPhotoResult.getCode()+" message = "+ uploadPhotoResult.getMessage();
							CommonUtils.showToast(result);
							if(mDilaog!=null) mDilaog.dismiss();
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						result = "图片上传失败"+"   解析异常";
						CommonUtils.showToast(result);
						if(mDilaog!=null) mDilaog.dismiss();
					}
				}else{
					result = "网络连接异常 上传失败";
					CommonUtils.showToast(result);
					if(mDilaog!=null) mDilaog.dismiss();
				}
				break;
			case COMMPRESS_PIC_FAILURE:
				// Reattaches the picker listener so the user can choose another picture.
				iv_add_icon.setOnClickListener(ReportActivity.this);
				LogUtil2.d("PhotoShareActivity", "压缩图片失败");
				break;
			// Both upload failure codes get the same toast and close the dialog.
			case ImageUtils.MSG_UPLOAD_FAILED:
			case ImageUtils.MSG_UPLOAD_ERROR:
				result = "网络连接异常 上传失败";
				CommonUtils.showToast(result);
				if(mDilaog!=null) mDilaog.dismiss();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Path of the compressed picture, or "" when none is attached. onActivityResult sets it, and
	 * submit checks it to choose between uploading first and reporting directly.
	 */
	private String uploadImagePath = "";
}
