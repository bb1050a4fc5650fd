/*
 * Edits a family's notice, poster or introduction, chosen by the "type" argument (1, 2 or 3).
 * onCreateView binds the views, and onActivityCreated, which runs after it, reads the arguments,
 * retitles the screen and sets the keyboard mode. The text types send the editor text straight to
 * the server. The poster type goes through a picker dialog, the camera or gallery, the system
 * crop, and an upload whose returned image URL is stored in posterUrl; only then does submit send
 * that URL. A successful submit sets the static postSucceeded flag and finishes the activity.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginErrorCode;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyManagerEditFragment extends BaseFragment implements View.OnClickListener{
	
	private static final String TAG = FamilyManagerEditFragment.class.getSimpleName();
	/**
	 * rightButton is a TextView in the title bar that acts as the submit button. Its label changes
	 * with type.
	 */
	private TextView titleText, rightButton;
	private EditText editText;
	private ImageView posterImage;
	private Button sureButton;
	
	private String familyId;
	private UserBase userBase;
	
	private int type;//1 公告 2 海报 3 简介
	
	private NSHttpClient httpClient;
	/**
	 * Editor text captured on each submit click. submitEdit sends it for types 1 and 3.
	 */
	private String content;
	
	/**
	 * Set only after an upload returns a non-empty "imgurl". While it is null, a poster submit is
	 * refused.
	 */
	private String posterUrl;
	/**
	 * Shared by the submit and upload handlers. Each onStart replaces it with a new dialog, and
	 * the callbacks dismiss whichever one is current.
	 */
	private Dialog progressDialog;
	
	private boolean uploading = false;
	/**
	 * MediaStore entry the camera writes into. It is kept because the camera's result intent may
	 * carry no data URI.
	 */
	private Uri cameraUri;
	/**
	 * The three request codes differ so that onActivityResult can tell camera, gallery and crop
	 * results apart.
	 */
	private int requestGallery = 0x01;
	private int requestCamera = 0x02;
	private int requestCrop = 0x03;
	/**
	 * Static, so it is shared by every instance and outlives this fragment. It is set true just
	 * before the activity is finished on a successful submit, and false on the failure paths.
	 */
	public static boolean postSucceeded = false; //发布操作是否成功
	/**
	 * The cropped image is kept so the preview can show it once the upload succeeds.
	 */
	private Bitmap posterBitmap;
	private String pendingText;
	

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_manager_edit, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run after initViews, because it writes to titleText, rightButton and the other
		// views bound there.
		loadArguments();
		// Poster editing has no text field, so the keyboard is kept hidden for it, while the text
		// types open it.
		if(type!=2){
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}else{
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}
	
	private void loadArguments() {
		httpClient = NSHttpClient.getInstance();
		Bundle b = getArguments();
		familyId = b.getString("fid");
		if(b!=null){
			// Integer.valueOf throws NumberFormatException if "type" is missing or not numeric.
			type =  Integer.valueOf(b.getString("type"));
			userBase = ZalvoTiaApplication.mUserBase;
		}
		
		if(type == 1)
		{
			titleText.setText("编辑公告");
			rightButton.setText("发布");
		}
		else if(type == 2)
		{
			titleText.setText("编辑海报");
			rightButton.setText("提交");
			// Poster mode swaps the editor for the preview image and the upload button.
			editText.setVisibility(View.GONE);
			posterImage.setVisibility(View.VISIBLE);
		    sureButton.setVisibility(View.VISIBLE);
		    
		}
		else if(type == 3)
		{	
			titleText.setText("编辑介绍");
			rightButton.setText("发布");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		initViews(v);
		
		return v;
	}
	
	private void initViews(View v) {
		
		titleText = (TextView) v.findViewById(R.id.title);
		// loadArguments replaces this title for types 1 to 3.
		titleText.setText(getResources().getString(R.string.family_manager_audit));
		rightButton = (TextView)v.findViewById(R.id.right_tv);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(this);
		
		editText = (EditText) v.findViewById(R.id.family_editor_et);
        posterImage = (ImageView) v.findViewById(R.id.family_default_poster_iv);
        sureButton = (Button) v.findViewById(R.id.family_surebtn);
        sureButton.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		
		case R.id.right_tv:
			
			InputMethodManager   imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getWindowToken() , 0);
            }

            // Read even for the poster type, where the editor is hidden, and the length check then
            // runs on whatever it holds.
            content = editText.getText().toString();
    		// A poster submit needs an earlier upload, because only uploadPoster's success path
    		// fills posterUrl.
    		if(posterUrl ==null && type == 2){
    			CommonUtils.showToast("请先上传海报");
    			return;
    		}
    		
    		if (isIntroInvalid(content)) {
    			return;
    		}
    		
    		submitEdit();
    		
			break;
			
		case R.id.family_surebtn:
			
			showPickerDialog();
			
			
			break;

		
		}
		
		
	}
	
	/**
	 * Returns true, after a toast, only for non-empty text longer than 100 characters. For
	 * example, 101 characters is rejected, while an empty string passes and is left to the server,
	 * whose codes 413 and 5011 are handled in submitEdit.
	 */
	private boolean isIntroInvalid(String content){
        if(!TextUtils.isEmpty(content)){
            if(content.length() < 0 || content.length() > 100){
                CommonUtils.showToast(getActivity().getString(R.string.family_create_introduce_tips));
                return true;
            }
        }
        return false;
    }
	
	private void submitEdit(){
		RequestParams params = new RequestParams();
		String url = "";
		// Each type picks its own endpoint and field name. All of them carry fid, and the token
		// comes from the logged-in user.
		if(type == 1){

			url = "https://api.liveshow.example/family/familyManage/setNotice?token=" + ZalvoTiaApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("fnotic", content);
		}else if(type == 2){

			url = "https://api.liveshow.example/family/familyManage/setFbackground?token=" + ZalvoTiaApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("fbackground", posterUrl);
		}else if(type == 3){

			url = "https://api.liveshow.example/family/familyManage/setFdesc?token=" + ZalvoTiaApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("fdesc", content);
		}

		httpClient.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				progressDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", true);
				progressDialog.show();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(arg2!=null){
					try{
						JSONObject obj= new JSONObject(arg2);

						// optInt gives 0 when "code" is missing, but getString throws if "message"
						// is missing. That case lands in the catch with the generic failure toast.
						int code = obj.optInt("code");
						String msg = obj.getString("message");
						// Code 6001 (sensitive words) and codes 413 and 5011 (empty content) get
						// local toasts. Any other non-200 code goes to
						// LoginErrorCode.showErrorMessage and returns without a toast here.
						if(code != 200){
							String err = "错误！";
							if(code == 6001){
								err = "发布失败!含有敏感词汇！";
							}else if(code == 413||code==5011){
								err ="内容不能为空！";
							}else{
								Log.e(err, "code"+code+"message"+msg);
								LoginErrorCode.showErrorMessage(getActivity(), code, msg, null);
								return;
							}
							CommonUtils.showToast(err);
							
						}else{
							CommonUtils.showToast("发布成功");
							// Set before the activity is finished, so the flag already reads true
							// when it closes.
							postSucceeded = true;
							CommonUtils.finishActivity(getActivity());
						}

					}catch(Exception e){
						CommonUtils.showToast("操作失败");
						postSucceeded = false;
					}
				}else{
					CommonUtils.showToast("操作失败");
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {

				progressDialog.dismiss();
				postSucceeded = false;
				CommonUtils.showToast("网络连接超时，请重试");

			}
		});
	}
	
	private void showPickerDialog(){
        // Position 0 opens the camera, 1 opens the gallery, and 2 (cancel) only dismisses the
        // dialog.
        final String[] items = new String[]{  getString(R.string.update_icon_camera),  getString(R.string.update_icon_gallery) ,getString(R.string.cancel) };
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),R.style.CustomBgTransparentDialog).create();
        // The dialog is shown first, and then its window gets the custom layout, which replaces
        // the default AlertDialog content.
        dialog.show();
        Window window = dialog.getWindow();
        View vv = getActivity().getLayoutInflater().inflate(R.layout.shop_poplayout, null);
        window.setContentView(vv);
      TextView vip_tv=  (TextView)vv.findViewById(R.id.vipName);
      vip_tv.setText("上传海报");
        ListView lv = (ListView)vv.findViewById(R.id.shop_pop_listview);
        lv.setAdapter(new PopupItemAdapter(getActivity(),items));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                    long id) {
                if(position==0){
                    // Both sources need external storage mounted. Without it the toast shows and
                    // the dialog stays open, because the return skips dismiss.
                    if(!android.os.Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)){
                        Toast.makeText(getActivity(), "未检测到sd卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openCamera();
                }else if(position==1){
                    if(!android.os.Environment.getExternalStorageState().equals(
                            android.os.Environment.MEDIA_MOUNTED)){
                        Toast.makeText(getActivity(), "未检测到sd卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openGallery();
                }
                dialog.dismiss();
            }
        });

    }
	
/**
 * Inner class tied to this fragment that shows each string in items as one row of the picker list.
 */
class PopupItemAdapter extends BaseAdapter{
        
        Context context;
        String[] items;
        
        public PopupItemAdapter(Context c ,String[] items){
            this.context = c;
            this.items = items;
        }
        
        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the ViewHolder stored as its tag, skipping inflation and
            // findViewById.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.edit_popitem, null);
                holder.label = (TextView) convertView.findViewById(R.id.shop_mounth);
                convertView.setTag(holder); 
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            holder.label.setText(items[position]);
            
            return convertView;
        }
        
        class ViewHolder {
            TextView label;
        }
        
    }

	/**
     * 打开相机
     */
    protected void openCamera() {
        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy_MM_dd_HH_mm_ss");
        // The current time, formatted with the pattern above, becomes the new image's title.
        String str = simpleDateFormat.format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, str);
        // Inserts an empty MediaStore image entry, whose URI the camera is told through
        // EXTRA_OUTPUT to write into.
        cameraUri = getActivity().getContentResolver().insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // Started on the hosting activity, so the result is delivered to that activity under
        // requestCamera.
        getActivity().startActivityForResult(openCameraIntent, requestCamera);
    }

    /**
     * 打开相册
     */
    protected void openGallery() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
        /**
         * 打开选择图片的界面
         */
        openAlbumIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if(getActivity()!=null){
        	getActivity().startActivityForResult(openAlbumIntent, requestGallery);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onClick", "onActivityResult111");
        // Camera results prefer the intent's data URI and fall back to cameraUri, and this branch
        // returns before the super call. Gallery results crop the picked URI. Crop results carry
        // the bitmap in the "data" extra because buildCropIntent sets return-data.
        if (requestCode == requestCamera) { // 如果是调用相机拍照时
            Log.i("onClick", "requestCode == REQUEST_CAMERA");
            if (resultCode == Activity.RESULT_OK) {
                Log.i("onClick", "onActivityResult");
                Uri uri = null;
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    if (cameraUri != null) {
                        uri = cameraUri;
                    }
                }
                cropPhoto(uri);
            }
            return;
        } else if (requestCode == requestGallery) { // 直接从相册获取
            if (resultCode == Activity.RESULT_OK && data!=null) {
                cropPhoto(data.getData());
            }
        } else if(requestCode == requestCrop){
            if(resultCode == Activity.RESULT_OK){
            	posterBitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                Log.i("onClick", "photo" + posterBitmap);
                
                // Posted to the current thread's Handler, so the conversion and upload start after
                // onActivityResult returns.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (posterBitmap != null) {
                            String avatar = CommonUtils.bitmapToString(posterBitmap);
                            // If the conversion gives null, nothing is uploaded and no message is
                            // shown.
                            if (avatar != null)
                                uploadPoster(avatar);
                        }
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
     * 上传海报图片
     *
     * @param posterData
     *            编码后的图片字符串
     */
    private void uploadPoster(String posterData) {
        uploading = false;
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("img_str", posterData);
        // The storage path is keyed by the user's uid under "fbackground/".
        params.put("img_path", "fbackground/" + userBase.getUid());

        client.post("http://upload.liveshow.example/upload.php", params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                progressDialog = CommonUtils.createLoadingDialog(getActivity(), "海报上传中...", false);
                progressDialog.show();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                uploading = false;
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                if(arg2!=null){
                    JSONObject jsobj = null;
                    try {
                        jsobj = new JSONObject(arg2);

                        // A body of "0" or a missing or empty "imgurl" counts as failure. Because
                        // "0" is not a JSON object, that case fails in the JSONObject constructor
                        // and reaches the catch with the same toast.
                        if(!arg2.equals("0") && !TextUtils.isEmpty(jsobj.optString("imgurl"))){
                            String hostLocal = jsobj.optString("imgurl");
                            CommonUtils.showToast("海报上传成功，请确认保存");
                            // Only the URL is stored here. The family record changes only when the
                            // user submits with the right-hand button.
                            posterUrl = hostLocal;

                            // The preview uses the local cropped bitmap rather than loading the
                            // uploaded image.
                            posterImage.setImageBitmap(posterBitmap);
                        }else{
                            CommonUtils.showToast("海报上传失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast("海报上传失败");
                    }
                }
            }
        });
    }
    /**
     * 调用系统的裁剪
     * @param uri
     */
    protected void cropPhoto(Uri uri) {
        Log.i("onClick", "doCropPhoto");
        Intent intent = buildCropIntent(uri);
       getActivity().startActivityForResult(intent, requestCrop);
    }
    
    private Intent buildCropIntent(Uri uri) {
        // Uses the system crop action, whose result comes back through the activity under
        // requestCrop.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Asks for a 4:3 crop with a 320x240 output (320/240 = 4/3). return-data makes the cropped
        // bitmap arrive in the result's "data" extra instead of a file.
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 240);
        intent.putExtra("return-data", true);
        return intent;
    }
   
	
}
