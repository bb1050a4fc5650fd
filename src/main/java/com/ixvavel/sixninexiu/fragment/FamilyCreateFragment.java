/*
 * Runs a five-step wizard for creating a family: agree to the protocol, enter name and badge,
 * enter the notice, upload a poster, then finish. Boolean step flags decide which layouts are
 * visible and what the sure button and the back actions do. Each forward step sends a request
 * through submitStep, and a response code of 200 moves to the next screen via onStepSuccess and
 * the show*Step methods. The poster goes from a camera or gallery pick, through a crop, to an
 * upload whose returned URL is sent with the final create request. That final request is fired
 * from the title bar's right text, not from the sure button.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;
import com.ixvavel.sixninexiu.login.LoginErrorCode;

import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建家族
 */
public class FamilyCreateFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "FamilyCreateFragment";
    public static final String PROTOCOL_KEY = "protocol";

    /**
     * Inflated once and kept, so when onCreateView runs again the same view comes back with its
     * step state and typed text intact.
     */
    private View rootView;

    private RippleImageButton leftButton;
    private TextView titleView;
    private TextView rightTextView;
    private TextView protocolFontView;

    private LinearLayout protocolLayout;
    private LinearLayout createConditionLayout;
    private LinearLayout createNameLayout;
    private LinearLayout introduceLayout;

    private Button sureButton;

    private CheckBox protocolCheckBox;
    private EditText usernameEt;
    private EditText badgeNameEt;
    private EditText editorEt;
    private ImageView posterIv;
    private ImageView defaultPosterIv;
    private ImageView finishPosterIv;

    /**
     * goBack and the sure-button branch of onClick test these flags in the order protocol, name,
     * introduce, poster, finish, so the first flag that is true decides which step is acted on.
     */
    private boolean stepProtocol = true;  //签署协议
    private boolean stepName = false;     //家族名称，家族徽章
    private boolean stepIntroduce = false;//家族简介，公告
    private boolean stepPoster = false;    //家族海报
    private boolean posterSelected = false;//是否选择了海报
    /**
     * Filled from the upload response's imgurl field and sent as fbackground in the step 3 create
     * request.
     */
    private String posterUrl = null;    //上传之后的URL
    /**
     * Gates the right-text click: the create request is only sent once an upload has succeeded; it
     * is reset to false at the start of every upload.
     */
    private boolean posterUploaded = false;

    private boolean stepFinish = false;

    /**
     * Cropped bitmap from the crop result; it is encoded for upload and then shown in
     * defaultPosterIv once the upload succeeds.
     */
    private Bitmap photo;
    private Dialog loadingDialog;
    /**
     * MediaStore row created before launching the camera; the camera result uses it as a fallback
     * when the returned intent carries no data URI.
     */
    private Uri cameraUri;

    /**
     * Set by nameWatcher: true only for a name length of exactly 2, and nameErrorCode becomes 2
     * otherwise.
     */
    private boolean nameValid = false;       //名称是否正确
    private int nameErrorCode;
    private UserBase userBase;

    /**
     * Request codes that onActivityResult uses to tell gallery, camera and crop results apart.
     */
    private int REQUEST_PICK = 1;
    private int REQUEST_CAMERA = 2;
    private int REQUEST_CROP = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 始终隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Skips inflation and view lookup when a cached view exists, so listeners are attached
        // only once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.family_create_fragment, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {

        // Snapshot of the logged-in user taken at view creation; the token branches check it for
        // null, but uploadPoster reads its uid directly.
        userBase = ZalvoTiaApplication.mUserBase;

        leftButton = (RippleImageButton) view.findViewById(R.id.left_btn);
        leftButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.family_create_title);
        //上传按钮，签署协议时不显示
        rightTextView = (TextView) view.findViewById(R.id.right_tv);
        rightTextView.setText(R.string.family_upload_btn);
        // Hidden until showPosterStep, where it becomes the trigger for the final create request.
        rightTextView.setVisibility(View.GONE);
        rightTextView.setOnClickListener(this);

        //第一布布局
        protocolLayout = (LinearLayout) view.findViewById(R.id.family_protocol);
        protocolCheckBox = (CheckBox) view.findViewById(R.id.family_protocol_sure);
        // Starts checked, so the sure button begins enabled; unchecking dims it to 0.6 alpha and
        // makes it unclickable through protocolCheckedListener.
        protocolCheckBox.setChecked(true);
        protocolCheckBox.setOnCheckedChangeListener(protocolCheckedListener);
        protocolFontView = (TextView) view.findViewById(R.id.family_protocol_font);
        // Sets the underline flag on the paint so the protocol text reads as a link; tapping it
        // opens the protocol page.
        protocolFontView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        protocolFontView.setOnClickListener(this);
        //没有选择海报时
        posterIv = (ImageView) view.findViewById(R.id.family_poster_iv);
        //默认海报

        defaultPosterIv = (ImageView) view.findViewById(R.id.family_default_poster_iv);
        //完成时的海报
        finishPosterIv = (ImageView) view.findViewById(R.id.family_finish_poster_iv);


        createConditionLayout = (LinearLayout) view.findViewById(R.id.family_createcondition_ll);
        sureButton = (Button) view.findViewById(R.id.family_surebtn);
        sureButton.setOnClickListener(this);

        //第二步布局
        usernameEt = (EditText) view.findViewById(R.id.family_username_et);
        badgeNameEt = (EditText) view.findViewById(R.id.family_badgename_et);
        createNameLayout = (LinearLayout) view.findViewById(R.id.family_createname);
        //第三步布局
        introduceLayout = (LinearLayout) view.findViewById(R.id.family_introduce_ll);
        editorEt = (EditText) view.findViewById(R.id.family_editor_et);

    }


    //第一步  同意协议复选框监听，当选择不同意时，下一步按钮不可点击
    CompoundButton.OnCheckedChangeListener protocolCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Only the protocol checkbox id is handled, so attaching this listener to another
            // button has no effect.
            switch (buttonView.getId()) {

                case R.id.family_protocol_sure:
                if(isChecked) {
                    Log.i(TAG, "checkedChangeListener" + isChecked);
                    sureButton.setClickable(true);
                    sureButton.setAlpha(1);
                    sureButton.setFocusable(true);
                } else {
                    Log.i(TAG, "checkedChangeListener   ELSE" + isChecked);
                    sureButton.setClickable(false);
                    sureButton.setAlpha(0.6f);
                    sureButton.setFocusable(false);
                }
                    break;
            }
        }
    };

    private TextWatcher nameWatcher = new TextWatcher() {


        @Override
        public void afterTextChanged(Editable s) {

            // The watcher detaches itself from badgeNameEt while the check runs and reattaches at
            // the end.
            badgeNameEt.removeTextChangedListener(this);

            long len = getNameLength(s.toString());

            //只有长度为2的名称是正确的
            if (len >= 2 && len <= 2) {
                nameValid = true;
                ToastUtils.showToast(getActivity(), "名称正确");
            } else {
                ToastUtils.showToast(getActivity(), "名称太短");
                nameValid = false;
                nameErrorCode = 2;
            }


            badgeNameEt.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    };

    /**
     * Counts most digits and Latin letters as half a unit and every other character as one, then
     * floors the total. Because the comparisons are strict, the end characters '0', '9', 'a', 'z',
     * 'A' and 'Z' count a full unit. Example: "家b" gives 1 + 0.5 = 1.5, floored to 1; "bc" gives
     * 1.0, so 1.
     */
    private long getNameLength(CharSequence namestr) {

        double len = 0;

        for (int i = 0; i < namestr.length(); i++) {

            char _char = namestr.charAt(i);

            if ((_char > '0' && _char < '9') || (_char > 'a' && _char < 'z') || (_char > 'A' && _char < 'Z')) {
                len += 0.5;
            } else {
                len++;
            }
        }

        len = Math.floor(len);
        return (long) len;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused, or it would not receive key events and the
        // back key would skip the step-by-step goBack.
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                boolean click = false;
                // Acting only on ACTION_UP handles each back press once. Returning true consumes
                // it, so the activity does not close while the wizard is past step one.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        goBack();
                        click = true;
                    }

                }
                return click;

            }
        });

       // Paired with onPageEnd in onPause, under the same page name, so each visible period is
       // tracked.
       StatsTracker.onPageStart("家族创建");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.onPageEnd("家族创建");
    }


    /**
     * Moves one step backwards according to the first true step flag, restoring that step's
     * visibility. At the protocol step it finishes the hosting activity instead.
     */
    private void goBack() {

        if (stepProtocol) {

            CommonUtils.finishActivity(getActivity());

        } else if(stepName) {  //返回第一步
            stepProtocol = true;
            stepName = false;
            createNameLayout.setVisibility(View.GONE);
            protocolLayout.setVisibility(View.VISIBLE);
            createConditionLayout.setVisibility(View.VISIBLE);

        }else if (stepIntroduce) {      //返回第二步
            stepName = true;
            stepIntroduce = false;
            createNameLayout.setVisibility(View.VISIBLE);
            introduceLayout.setVisibility(View.GONE);

        } else if (stepPoster) {   //返回第三步
            stepPoster = false;
            stepIntroduce = true;
            introduceLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.GONE);
            // Poster step and finish step both relabel the sure button, so returning to the notice
            // step resets its label.
            sureButton.setText(R.string.family_create_title);
            posterIv.setVisibility(View.VISIBLE);
            defaultPosterIv.setVisibility(View.GONE);

        } else if (stepFinish) {     //返回第四步
            // Goes from the finish screen back to the poster screen: it shows the poster preview
            // and the right-side create trigger again, and hides the finished poster.
            stepPoster = true;
            sureButton.setText("上传海报");
            defaultPosterIv.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            finishPosterIv.setVisibility(View.GONE);
            posterSelected = false;

        }


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.left_btn:
                 goBack();
                break;

            case R.id.right_tv:
                // The sure button is disabled while the create request is in flight; submitStep's
                // callbacks enable it again.
                if(posterUploaded) {  //海报上传成功之后
                    sureButton.setClickable(false);
                    sureButton.setEnabled(false);
                    submitStep(3);
                } else {
                    CommonUtils.showToast("您还没有上传家族海报");
                }
                break;

            case R.id.family_protocol_font:
                if(getActivity() != null) {
                    // SubPageActivity is told which fragment to host through the CLASSFRAMENT
                    // extra, here the protocol page.
                    Intent i = new Intent(getActivity(), SubPageActivity.class);
                    i.putExtra("CLASSFRAMENT", FamilyProtocolFragment.class);
                    getActivity().startActivity(i);
                }
                break;


            case R.id.family_surebtn: //下一步

                // Each forward step first asks the server; the screen only changes when the
                // response code is 200 (see onStepSuccess).
                if(stepProtocol) {  //第一步点下一步  进入填写名称界面
                    submitStep(0);    //网络申请判断

                } else if(stepName) {  //第二步点下一步
                    Log.i(TAG, "网络申请判断家族名称和家族徽章");

                    submitStep(1);   //网络判断家族名称的合理和家族徽章的合理  1为名称

                } else if(stepIntroduce) {  //第三步点下一步  2为简介

                    submitStep(2);

                } else if(stepPoster) {    //第四步
                    //弹出选择海报对话框
                    showPosterDialog();


                } else if(stepFinish) {  //完成

                    // The activity is closed first; the flag assignment after it only changes this
                    // fragment's field.
                    CommonUtils.finishActivity(getActivity());
                    posterSelected = true;

                }
                break;

            default:
                break;
        }
    }

    /**
     * 提交数据
     * @param step 0-权限判断；1-家族名称和家族徽章；2-家族公告；3-创建家族；
     */
    private void submitStep(final int step) {

        // All three fields are read on every call; only the step that needs them adds them to the
        // parameters.
        String name = usernameEt.getText().toString().trim();
        String badge = badgeNameEt.getText().toString().trim();
        String notice = editorEt.getText().toString().trim();

        String url = "";

        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();

        switch (step) {

            case 0: //权限判断
                // The null check uses the snapshot from initViews, but the token is read from the
                // application's current user.
                if(userBase != null) {
                    params.put("token", ZalvoTiaApplication.mUserBase.getToken());
                }
                url = "https://api.liveshow.example/family/family/checkcreate";   //权限判断

                break;

            case 1:                                         //家族名称和家族徽章
                params.put("name", name);
                params.put("badge", badge);
                url = "https://api.liveshow.example/family/family/checkNameAndBadge";

                break;

            case 2:                                        //家族公告
                params.put("notice", notice);
                url = "https://api.liveshow.example/family/family/checkNotice";

                break;

            case 3:                                       //家族海报
                params.put("name", name);
                params.put("badge", badge);
                params.put("notice", notice);
                params.put("fbackground", posterUrl);
                if(userBase != null) {
                    params.put("token", ZalvoTiaApplication.mUserBase.getToken());
                }
                url = "https://api.liveshow.example/family/family/createFamily";   //提交 家族名称\徽章\公告\海报

                break;

            default:
                break;
        }


        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "onStart");
                // The loading dialog is created at request start and stored in a field; the
                // success and failure callbacks dismiss it.
                loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", false);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i(TAG, "responseString" + responseString);
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    if(responseString != null) {
                        JSONObject json = new JSONObject(responseString);
                        // A missing code reads as 0, which falls through to LoginErrorCode
                        // together with the server's message.
                        int code = json.optInt("code");
                        String content = "";
                        content = json.optString("message");

                        if(code == 200) {
                            onStepSuccess(step);
                            if(step == 3) {
                                Log.i(TAG, "发送广播");
                            }

                        }else if(code == 410) {   //已是其他家族成员
                            CommonUtils.showToast("您还是其他家族的成员，请先退出家族~");

                        } else {
                            LoginErrorCode.showErrorMessage(getActivity(), code, content, null);
                        }
                        // The sure button is re-enabled after any parsed response, whether the
                        // step advanced or not; a null body leaves it disabled.
                        sureButton.setClickable(true);
                        sureButton.setEnabled(true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onSuccess parse", e);
                    sureButton.setClickable(true);
                    sureButton.setEnabled(true);
                    CommonUtils.showToast("网络连接超时，请重试");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                sureButton.setClickable(true);
                sureButton.setEnabled(true);
                CommonUtils.showToast("网络连接超时，请重试");
                loadingDialog.dismiss();
            }
        });
    }


    //内容学成功  跳转到下一步
    private void onStepSuccess(int step) {
        switch (step) {
            case 0:
                showNameStep();    //显示创建家族名称，徽章页面
                break;

            case 1:
                showIntroduceStep();  //显示编辑家族简介界面
                break;

            case 2:
                showPosterStep();    //显示上传家族海报界面
                break;

            case 3:
                showFinishStep();   //显示最终完成界面
                break;

            default:
                break;
        }

    }

    //显示创建家族名称，徽章页面
    private void showNameStep() {

        // Each show*Step clears the current step's flag, swaps layouts, then sets the next flag,
        // keeping goBack's ordered checks consistent.
        stepProtocol = false;
        protocolLayout.setVisibility(View.GONE);
        createConditionLayout.setVisibility(View.GONE);
        createNameLayout.setVisibility(View.VISIBLE);
        stepName = true;
    }

    //显示编辑家族简介界面
    private void showIntroduceStep() {

        stepName = false;
        createNameLayout.setVisibility(View.GONE);
        introduceLayout.setVisibility(View.VISIBLE);
        stepIntroduce = true;
    }

    //显示上传家族海报界面
    private void showPosterStep() {

        stepIntroduce = false;
        introduceLayout.setVisibility(View.GONE);
        // The right text now acts as the create trigger, and the empty poster placeholder gives
        // way to the default poster preview.
        rightTextView.setVisibility(View.VISIBLE);
        sureButton.setText("上传海报");
        posterIv.setVisibility(View.GONE);
        defaultPosterIv.setVisibility(View.VISIBLE);
        stepPoster = true;
    }

    //显示最终完成界面
    private void showFinishStep() {

        // Past this point the sure button closes the screen, and goBack's finish branch can reopen
        // the poster step.
        stepPoster = false;
        stepFinish = true;
        sureButton.setText("完成");
        defaultPosterIv.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        finishPosterIv.setVisibility(View.VISIBLE);
    }


    //选择拍照或者从图库上传图片
    private void showPosterDialog() {

        final String[] items = {getString(R.string.update_icon_camera),
                getString(R.string.update_icon_gallery), getString(R.string.cancel)};

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomBgTransparentDialog).create();
        dialog.show();

        Window window = dialog.getWindow();
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.shop_poplayout, null);
        window.setContentView(contentView);
        TextView textView = (TextView) contentView.findViewById(R.id.vipName);
        textView.setText("上传海报");
        ListView pop_listView = (ListView) contentView.findViewById(R.id.shop_pop_listview);
        pop_listView.setAdapter(new PopupListAdapter(getActivity(), items));
        pop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(getActivity(), "未检测到sd卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    takePhoto();

                } else if (position == 1) {
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        Toast.makeText(getActivity(), "未检测到sd卡", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pickPhoto();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Encoded string of the cropped bitmap produced by CommonUtils.bitmapToString; it is the
     * img_str sent to the upload endpoint.
     */
    String posterPath = null;

    /**
     * Inserts a timestamp-titled image row into MediaStore and hands its URI to the camera as
     * EXTRA_OUTPUT, so the full image is written there. The launch goes through the host activity
     * with REQUEST_CAMERA.
     */
    protected void takePhoto() {
        Log.i("onClick", "takePhoto");

        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String date = sDateFormat.format(new java.util.Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, date);
        if(getActivity() != null) {
            cameraUri = getActivity().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            getActivity().startActivityForResult(openCameraIntent, REQUEST_CAMERA); // 采用ForResult打开
        }
    }

    /**
     * Opens the gallery picker for any image type through the host activity, using REQUEST_PICK.
     */
    protected void pickPhoto() {
        LogUtil.info(TAG, "invokePhoto");
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        if(getActivity() != null) {
            getActivity().startActivityForResult(intent, REQUEST_PICK);
        }
    }


    /**
     * Camera and gallery results both go on to the crop activity. The crop result yields a bitmap
     * that is encoded and uploaded on a posted Runnable. The camera branch returns early and never
     * reaches the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onClick", "onActivityResult111");
        if (requestCode == REQUEST_CAMERA) {
            Log.i("onClick", "requestCode == REQUEST_CAMERA");
            if (resultCode == Activity.RESULT_OK) {
                Log.i("onClick", "onActivityResult");
                Uri uri = null;
                // The data URI from the result intent is preferred; cameraUri is used only when
                // that is absent.
                if(data != null && data.getData() != null) {
                    uri = data.getData();
                }

                if (uri == null && cameraUri != null) {
                    uri = cameraUri;
                }

                cropPhoto(uri);
            }
            // 拍照结果不交给父类处理
            return;

        } else if (requestCode == REQUEST_PICK) {
            // The gallery branch needs a data intent, because the chosen image's URI comes from
            // it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                LogUtil.info(TAG, "data != null");
                cropPhoto(data.getData());
            }

        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                // The bitmap arrives in the "data" extra because buildCropIntent sets return-data
                // to true.
                photo = data.getParcelableExtra("data"); // Bitmap
                LogUtil.info(TAG, "photo" + photo);

                // A Handler created here posts to the current thread's looper, so encoding and
                // upload start after onActivityResult has returned.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {

                        if (photo != null) {
                            posterPath = CommonUtils.bitmapToString(photo);
                            if(posterPath != null) {
                                uploadPoster(posterPath);
                            }

                        }
                    }
                });

            }
        }
        // Gallery, crop and unknown request codes all reach the parent implementation.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the encoded image as img_str with a storage path of fbackground/ plus the user's uid.
     * On success it records the returned URL and shows the cropped bitmap as the poster preview.
     */
    private void uploadPoster(String userHeaderPath) {

        LogUtil.info(TAG, "updateUserHeader");
        posterUploaded = false;

        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("img_str", userHeaderPath);
        params.put("img_path", "fbackground/" + userBase.getUid());

        client.post("http://upload.liveshow.example/upload.php", params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                Log.i(TAG, "onStart");
                loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "头像上传中...", false);
                loadingDialog.show();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                LogUtil.info(TAG, "onFailure");
                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                posterUploaded = false;
                Log.i("onClick", "onFailure");
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String response) {
                Log.i(TAG, "responseString" + response);

                if(loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

                if(response == null) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing result field defaults to 1 and counts as success. A body that is
                    // not a JSON object throws and is reported by the catch block.
                    if(!response.equals("0") && json.optInt("result", 1) != 0) {
                        String url = json.optString("imgurl");
                        /** 如果图片上传失败，result为0 **/
                        posterUploaded = true;
                        posterUrl = url;
                        defaultPosterIv.setImageBitmap(photo);
                        LogUtil.info(TAG, "photo" + photo);

                    } else {
                        CommonUtils.showToast("海报上传失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtils.showToast("海报上传失败");
                }
            }
        });
    }


	/**
	 * Launched through the host activity with REQUEST_CROP; nothing happens if the fragment is
	 * detached.
	 */
	protected void cropPhoto(Uri uri) {
		LogUtil.info(TAG, "doCropPhoto");
		Intent intent = buildCropIntent(uri);
        if(getActivity() != null) {
		    getActivity().startActivityForResult(intent, REQUEST_CROP);
        }
	}

	/**
	 * Asks the system crop action for a 4:3 selection scaled to 320×240 and returned inline as a
	 * bitmap rather than written to a file.
	 */
	private Intent buildCropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 3);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		return intent;
	}




    /**
     * Shows each option string as one row; row ids are positions, and onItemClick branches on the
     * position.
     */
    class PopupListAdapter extends BaseAdapter {
        Context context;
        String[] items;

        public PopupListAdapter(Context context, String[] items) {
            this.context = context;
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
            // Rows are inflated once and then recycled, with the TextView cached in a ViewHolder
            // stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.edit_popitem, null);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.shop_mounth);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(items[position]);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }

    }


}
