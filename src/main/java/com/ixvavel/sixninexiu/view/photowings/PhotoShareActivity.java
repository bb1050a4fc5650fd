/*
 * Lets the user compose a post of up to nine local photos plus a short text with inline smileys,
 * then publishes it in two stages. Photo paths come in through the "uploadPathList" extra, or are
 * added through the album or camera screens reached from the grid's add tile. Pressing send
 * fetches one upload token per photo, then uploads the photos one at a time. Each upload result
 * goes to the handler, which starts the next upload, and once all are done it posts the collected
 * ids with the text. uploadPathList, uploadTokenList and uploadIdsList are matched by index, and
 * right_btn stays unclickable while a send is in progress. Deleting a photo clears the collected
 * ids so the next send uploads everything again, while a failed post keeps them so a retry skips
 * straight to posting.
 */
package com.ixvavel.sixninexiu.view.photowings;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FaceAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.UploadToken;
import com.ixvavel.sixninexiu.bean.UploadTokenResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ApiConstants;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.view.FaceViewPager;
import com.ixvavel.sixninexiu.view.InnerGridView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built in setContentView with a single loader thread and a weak-reference memory cache, then
     * passed to the shared ImageLoader instance that the photo grid uses.
     */
    private ImageLoaderConfiguration configuration;
    private ImageLoader mImageLoader;
    /**
     * Loading dialog created on the first send and reused for later ones; every outcome path in
     * getUploadToken and the handler dismisses it unless the activity is finishing.
     */
    protected Dialog mDilaog;

    private InnerGridView gridview;
    private PhotoGridAdapter adapter;
    private TextView right_btn;
    private TextView tv_edit;
    /**
     * Delete mode: when true, every photo cell shows its remove badge, and taps on the add tile
     * are ignored.
     */
    private boolean isShowdel = false;
    private ArrayList<String> uploadPathList = new ArrayList<String>();//上传的缓存图片路径列表
    /**
     * Path of the camera photo after it has been saved again into the image directory; this is the
     * path handed to ShowMorePicActivity.
     */
    private String cachePath;
    /**
     * Set by takePhoto to the MediaStore row the camera writes into, and read back in
     * onActivityResult for request code 2.
     */
    private Uri photoUri;
    private PopupWindow popupWindow;
    private View popView;
    private LinearLayout ll_pop;
    private TextView tv_photoalbum;
    private TextView tv_takephoto;
    private TextView tv_cancel;

    private EditText et_photo_dynamic;
    private TextView text_length;
    private String dynamicStr = "";//动态描述


    private LinearLayout ll_faceView;
    private ImageView live_face_icon;

    //表情
    private FaceViewPager face_viewpager;
    private CirclePageIndicator face_viewpager_indicator;

    private TextFormatter mSmileyParser;
    private String[] mSmileyTexts;
    /**
     * One inflated GridView per smiley page, built in initContent and handed to the pager adapter.
     */
    ArrayList<View> commonFaceviews = new ArrayList<>();
    private FacePagerAdapter commentfaceadapter;


    /**
     * Handler message codes for the send flow; the upload callback posts 1000 and 1001 instead,
     * which the handler turns into these codes.
     */
    private final static int UPLOAD_PHOTO_SUCCESS = 1;
    private final static int UPLOAD_PHOTO_FAILURE = 2;
    private final static int UPLOAD_DYNAMIC_SUCCESS = 3;
    private final static int UPLOAD_DYNAMIC_FAILURE = 4;
    private final static int COMMPRESS_PIC_FAILURE = 5;

    /**
     * Tokens from getUploadToken; entry i is used to upload uploadPathList entry i.
     */
    private List<UploadToken> uploadTokenList = new ArrayList<UploadToken>();
    /**
     * Server ids of uploaded photos, added in upload order, which follows uploadPathList order
     * because only one upload runs at a time. Its size is compared with uploadPathList to decide
     * whether a send can skip the upload stage.
     */
    private List<String> uploadIdsList = new ArrayList<String>();


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_photo_share);

        configuration = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(1)
                .memoryCache(new WeakMemoryCache())
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(configuration);


        mSmileyParser = TextFormatter.getInstance();
        mSmileyTexts = mSmileyParser.getSmileyTexts();

        Intent intent = getIntent();
        if (intent != null) {
            // Incoming paths are capped at nine and duplicates are dropped. For example, eleven
            // paths with one repeated give the first nine distinct ones, in their original order.
            ArrayList<String> selectphotoList = intent.getStringArrayListExtra("uploadPathList");
            if (selectphotoList != null && selectphotoList.size() > 0) {
                for (String str : selectphotoList) {
                    if (uploadPathList.size() < 9 && !uploadPathList.contains(str)) {
                        uploadPathList.add(str);
                    }
                }
            }
        }

        // initView must run first, because setListener and initContent use the views it looks up.
        initView();
        setListener();
        initContent();
    }

    private void initContent() {
        // Page count is the icon count divided by 20, rounded up. For example, 45 icons give 45 /
        // 20 = 2 plus 1 for the remainder of 5, so 3 pages, while 40 icons give exactly 2.
        int qq_Second_page = (ApiConstants.liveFaceIconsFirst.length % 20 > 0 ? 1 : 0) + ApiConstants.liveFaceIconsFirst.length
                / 20;
        for (int k = 0; k < qq_Second_page; k++) {
            GridView gridView = (GridView) View.inflate(this, R.layout.live_room_face_gridview, null);
            // Each page gets its own adapter, built with that page's index k.
            gridView.setAdapter(new FaceAdapter(this, k, false));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the last cell of each page is the delete key
                    if (position == parent.getAdapter().getCount() - 1) {
                        delFaceContentInput();
                    } else {
                        // The adapter's item id is used as an index into mSmileyTexts, so the
                        // adapter's ids and the smiley text array must stay in the same order.
                        long itemId = parent.getAdapter().getItemId(position);
                        setFaceContentInput((int) itemId);
                    }

                }
            });
            commonFaceviews.add(gridView);
        }

        commentfaceadapter = new FacePagerAdapter(commonFaceviews);
        face_viewpager.setAdapter(commentfaceadapter);
        face_viewpager_indicator.setViewPager(face_viewpager);
    }

    /**
     * 删除表情操作
     */
    private void delFaceContentInput() {
        // Deletes backwards from the cursor, removing a whole smiley token when the cursor sits
        // right after one, and a single character otherwise. Nothing happens when the cursor is at
        // position 0.
        int selectionStart = et_photo_dynamic.getSelectionStart();
        if (selectionStart > 0) {
            String text = et_photo_dynamic.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                String beforecursor = text.substring(0, selectionStart);
                int indexOf = beforecursor.lastIndexOf("[");
                // When "] " is absent, lastIndexOf returns -1, so indexlast becomes 1. The check
                // below treats 1 as "no closing bracket found".
                int indexlast = beforecursor.lastIndexOf("] ") + 2;
                if (indexOf != -1 && indexlast != 1) {
                    // Example: with "ab[x] " and the cursor at 6, indexOf is 2 and indexlast is 4
                    // + 2 = 6 ≥ 6, so chars 2 to 6 are removed, leaving "ab". With "ab[x] c" and
                    // the cursor at 7, indexlast 6 < 7, so only "c" is deleted.
                    if (indexlast >= selectionStart) {
                        et_photo_dynamic.getEditableText().delete(indexOf, selectionStart);
                    } else {
                        et_photo_dynamic.getEditableText().delete(selectionStart - 1, selectionStart);
                    }
                } else {
                    // With no bracket pair before the cursor, this removes the single character
                    // just before the cursor, because beforecursor.length() equals selectionStart.
                    et_photo_dynamic.getEditableText().delete(beforecursor.length() - 1, selectionStart);
                }
            }
        }
    }

    /**
     * 输入表情
     */
    private void setFaceContentInput(int position) {
        Editable edit = et_photo_dynamic.getText();
        int thisLength = edit.toString().length();
        // Inserts only while the current length plus the smiley's text length stays within 150.
        // For example, 145 characters plus a 6-character smiley text gives 151, so the toast is
        // shown and nothing is inserted.
        if (thisLength + mSmileyTexts[position].length() <= 150) {
            int startPosition = et_photo_dynamic.getSelectionStart();
            // A space follows each inserted smiley; delFaceContentInput relies on the "] " pair to
            // find the end of a token.
            CharSequence spannable = mSmileyParser.addSmileySpans(mSmileyTexts[position] + " ");
            edit.insert(startPosition, spannable);
        } else {
            ToastUtils.show(this, "剩余字数不足输入一个表情！");
            return;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds the grid when the activity returns to the foreground, so thumbnails are redrawn
        // from the current uploadPathList.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * View holder stored as the tag of each grid cell, so recycled cells skip findViewById.
     */
    public class GridItemHolder {
        public ImageView thumbImage;
        public ImageView selectImage;
    }

    public class PhotoGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PhotoGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {

            // One extra cell is the add tile while fewer than nine photos are chosen. For example,
            // 3 photos give 4 cells, and 9 photos give 9 cells with no add tile.
            if (uploadPathList.size() < 9) {
                return uploadPathList.size() + 1;
            } else {
                return uploadPathList.size();
            }
        }

        /**
         * Item and id are placeholders; the grid's click handler and the delete badge work from
         * the position alone.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;
            View view = null;
            if (convertView == null) {
                view = inflater.inflate(R.layout.show_picture_grid_item, parent, false);
                holder = new GridItemHolder();
                holder.thumbImage = (ImageView) view.findViewById(R.id.id_item_image);
                holder.selectImage = (ImageView) view.findViewById(R.id.id_item_select);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (GridItemHolder) view.getTag();
            }


            // Badge visibility is reset on every bind because recycled cells keep whatever state
            // they had last.
            if (isShowdel) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.GONE);
            }

            // Position equal to the photo count is the add tile, which only exists below nine
            // photos. Every other position maps directly to uploadPathList.
            if (uploadPathList.size() < 9) {
                if (position == uploadPathList.size()) {
                    holder.selectImage.setVisibility(View.GONE);
                    holder.thumbImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    // The add icon is decoded from resources on every bind of the add tile.
                    holder.thumbImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.add_photo_icon));
                } else {
                    if (mImageLoader != null) {
                        // Local paths are wrapped in the loader's file scheme so the image loader
                        // reads them from disk.
                        String uriPath = ImageDownloader.Scheme.FILE.wrap(uploadPathList.get(position));
                        holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageLoader.displayImage(uriPath, holder.thumbImage);
                    }
                }
            } else {
                if (mImageLoader != null) {
                    String uriPath = ImageDownloader.Scheme.FILE.wrap(uploadPathList.get(position));
                    holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mImageLoader.displayImage(uriPath, holder.thumbImage);
                }
            }


            // A new listener is set on every bind, capturing that bind's position. Removing an
            // entry shifts later photos down one index before the rebind.
            holder.selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uploadPathList.remove(position);
                    // Any ids already uploaded no longer match the list by index, so they are
                    // cleared, which forces the next send to upload every photo again.
                    uploadIdsList.clear();
                    PhotoGridAdapter.this.notifyDataSetChanged();
                }
            });


            return view;
        }
    }


    private void setListener() {
        right_btn.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        live_face_icon.setOnClickListener(this);
    }

    private void initView() {
        gridview = (InnerGridView) findViewById(R.id.gridview);
        right_btn = (TextView) findViewById(R.id.right_btn);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        text_length = (TextView) findViewById(R.id.text_length);
        et_photo_dynamic = (EditText) findViewById(R.id.et_photo_dynamic);
        live_face_icon = (ImageView) findViewById(R.id.live_face_icon);
        ll_faceView = (LinearLayout) findViewById(R.id.ll_faceView);
        face_viewpager = (FaceViewPager) findViewById(R.id.face_viewpager);
        face_viewpager_indicator = (CirclePageIndicator) findViewById(R.id.face_viewpager_indicator);

        ll_faceView.setVisibility(View.GONE);

        // The counter starts at the full 150 characters remaining.
        text_length.setText(getResources().getString(R.string.dynamic_describe_length, "150"));

        adapter = new PhotoGridAdapter(PhotoShareActivity.this);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the add tile reacts, and only outside delete mode. Once nine photos are
                // chosen no position equals the list size, so taps do nothing.
                if (!isShowdel) {
                    if (position == uploadPathList.size()) {
                        CommonUtils.hideSoftInput(PhotoShareActivity.this);
                        ll_faceView.setVisibility(View.GONE);
                        initPopupWindow(gridview);
                    }
                }
            }
        });

        et_photo_dynamic.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters remaining out of 150. For example, 30 typed characters
                // display 120, and the value can go negative if the text exceeds 150.
                text_length.setText(getResources().getString(R.string.dynamic_describe_length, 150 - s.toString().length() + ""));
            }
        });
    }


    @Override
    public void setBackListener() {
        findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: the discard confirmation appears only when there are
                // photos or text to lose.
                if (uploadPathList.size() > 0 || !TextUtils.isEmpty(et_photo_dynamic.getText().toString())) {
                    showSaveInfoDialog();
                } else {
                    finish();
                }
            }
        });
    }


    private void initPopupWindow(View v) {
        // The view and the popup are built once and then reused by later calls.
        if (popView == null) {
            popView = getLayoutInflater().inflate(R.layout.popupwindow_selectphoto, null);
        }
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            // A background is set so the popup can be dismissed by outside touches and the back
            // key.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            ll_pop = (LinearLayout) popView.findViewById(R.id.ll_pop);
            tv_photoalbum = (TextView) popView.findViewById(R.id.tv_photoalbum);
            tv_takephoto = (TextView) popView.findViewById(R.id.tv_takephoto);
            tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
        }
        // ll_pop fills the full-screen popup, so a tap outside the option rows dismisses it. The
        // listeners are re-set on each call, replacing the previous ones.
        ll_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        tv_photoalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Opens the album screen with the current selection under "selectPhoto", so
                // already-chosen photos can be taken into account there.
                Intent intent = new Intent(PhotoShareActivity.this, PhtotoWingsActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.putStringArrayListExtra("selectPhoto", uploadPathList);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        tv_takephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                takePhoto();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        // The popup is MATCH_PARENT in both directions, so bottom gravity in effect covers the
        // screen with the sheet's content anchored at the bottom.
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result (RESULT_CANCELED is 0) is ignored before the request code is
        // checked.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            // Request code 2 is the camera request started by takePhoto.
            case 2:
                if (photoUri == null) {
                    // When no Uri was recorded, the Uri returned in the result intent is used
                    // instead, if the camera supplied one.
                    if (data != null && data.getData() != null) {
                        photoUri = data.getData();
                    }
                }
                if (photoUri == null) {
                    ToastUtils.show(this, "拍照失败   photoUri 为 :null");
                    return;
                }
                // The content Uri is turned into a file path; a null path aborts with a toast
                // before any file is touched.
                photoUri = CommonUtils.resolvePhotoUri(this, photoUri);
                String path = CommonUtils.getPathFromUri(PhotoShareActivity.this, photoUri);
                if (path == null) {
                    ToastUtils.show(this, "拍照失败");
                    return;
                }
                LogUtil2.d("PersonalHomePageFragment", "存储路径---------------" + path);
                // The bitmap is decoded into memory before the source file is deleted below,
                // because the saved copy is written from this bitmap.
                Bitmap bitmap = CommonUtils.decodeBitmap(path);
                if (path != null) {
                    File file = new File(path);
                    if (file.exists()) {
                        // The deleted path is looked up again from a file Uri built on the same
                        // path, so it normally refers to the file just decoded.
                        String oldpath = CommonUtils.getPathFromUri(PhotoShareActivity.this, Uri.fromFile(file));
                        if (oldpath != null) {
                            File oldfile = new File(oldpath);
                            if (oldfile != null) {
                                oldfile.delete();
                            }
                        }
                    }
                }
                // The copy keeps the original file name inside the image directory. For example,
                // path ".../photos/123.jpg" becomes getImageDir() plus "/123.jpg".
                cachePath = CommonUtils.getImageDir().concat(path.substring(path.lastIndexOf("/")));
                CommonUtils.saveBitmap(bitmap, cachePath);


                // The new photo is passed to the preview screen as takePhotoPath at index 0 with
                // selectType 1, along with the current selection.
                Intent intent = new Intent(PhotoShareActivity.this, ShowMorePicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("takePhotoPath", cachePath);
                bundle.putInt("picIndex", 0);
                bundle.putInt("selectType", 1);
                intent.putExtras(bundle);
                intent.putStringArrayListExtra("selectPhoto", uploadPathList);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                break;
        }
    }

    public void takePhoto() {
        // The camera output needs external storage, so capture only starts when storage is
        // mounted; otherwise a toast is shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            LogUtil2.d("PersonalHomePageFragment", "---------------  拍照开始");
            // File name is the current time in milliseconds with a .jpg suffix, placed in the
            // photo directory.
            String cache = CommonUtils.getPhotoDir(PhotoShareActivity.this) + "/" + System.currentTimeMillis() + ".jpg";
            try {
                // A failure to create the file is only logged, and capture continues anyway.
                FileUtils.createFile(cache);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A MediaStore row pointing at the planned file gives a content Uri that the camera
            // can write into.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, cache);
            photoUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            // The camera writes the full image to photoUri. The request code 2 here must match the
            // case in onActivityResult.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 2);
        } else {
            ToastUtils.show(PhotoShareActivity.this, "本地没有SD卡或SD卡不可用");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // The text is captured here because the handler later posts dynamicStr, not the
                // live field contents.
                dynamicStr = et_photo_dynamic.getText().toString();
                // Both at least one photo and some text are required; otherwise a toast names
                // whichever one is missing, checking the text first.
                if (!TextUtils.isEmpty(dynamicStr) && uploadPathList.size() > 0) {
                    if (mDilaog == null) {
                        mDilaog = CommonUtils.createLoadingDialog(PhotoShareActivity.this, "图片上传中...", false);
                        mDilaog.show();
                    } else {
                        mDilaog.show();
                    }
                    // Send is disabled until one of the handler's outcome messages, or a token
                    // failure, turns it back on.
                    right_btn.setClickable(false);
                    // Equal sizes mean every photo already has an id from an earlier attempt whose
                    // post failed. For example, 3 paths and 3 ids go straight to the post without
                    // any upload.
                    if (uploadPathList.size() == uploadIdsList.size()) {
                        sendDynamicInfo(uploadIdsList, dynamicStr);
                        return;
                    }
                    // Partial ids from an earlier run are dropped, and the whole upload stage
                    // starts again with one token per photo.
                    uploadIdsList.clear();
                    getUploadToken(uploadPathList.size());
                } else if (TextUtils.isEmpty(dynamicStr)) {
                    ToastUtils.show(PhotoShareActivity.this, "发送动态时，请捎上一句话吧！");
                } else if (uploadPathList.size() == 0) {
                    ToastUtils.show(PhotoShareActivity.this, "发送动态时，请捎上一张靓照吧！");
                }

                break;
            case R.id.tv_edit:
                // Each toggle installs a fresh adapter, so the grid rebuilds every cell with the
                // new badge state; the label shows the action the next tap will perform.
                if (isShowdel) {
                    isShowdel = false;
                    adapter = new PhotoGridAdapter(PhotoShareActivity.this);
                    gridview.setAdapter(adapter);
                    tv_edit.setText("编辑");
                } else {
                    isShowdel = true;
                    adapter = new PhotoGridAdapter(PhotoShareActivity.this);
                    gridview.setAdapter(adapter);
                    tv_edit.setText("取消");
                }
                break;
            case R.id.live_face_icon:
                // The smiley panel and the soft keyboard take turns, and the icon switches to show
                // which input the next tap will bring back.
                if (ll_faceView.getVisibility() == View.GONE) {
                    live_face_icon.setImageResource(R.drawable.live_input_icon);
                    ll_faceView.setVisibility(View.VISIBLE);
                    CommonUtils.hideSoftInput(this);

                } else {
                    live_face_icon.setImageResource(R.drawable.live_input_face_icon);
                    ll_faceView.setVisibility(View.GONE);
                    CommonUtils.showSoftInput(this);
                }
                break;
        }
    }


    /**
     * 根据token和path上传图片
     */

    public void startUploadPhoto(int position) {
        // Both lists are bounds-checked, so an index beyond either list's size starts no upload.
        if (position < uploadPathList.size() && position < uploadTokenList.size()) {
            String path = uploadPathList.get(position);
            UploadToken token = uploadTokenList.get(position);
            if (path != null) {
                File file = new File(path);
                if (file != null && file.exists()) {
                    // The upload uses the token's key and token; its completion callback only
                    // posts handler messages, so all state changes happen in handleMessage.
                    ZalvoTiaApplication.getQiNiuUpLoadManager().put(file, token.getKey(), token.getToken(),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    LogUtil2.d("startUploadPhoto", "key = " + key + "  ResponseInfo  = " + info.toString() + " response = " + response);
                                    try {
                                        // getBoolean throws JSONException when "success" is
                                        // missing, which goes to the catch block below and is
                                        // reported as a failed upload.
                                        if (response != null && response.getBoolean("success")) {//上传成功
                                            // The id is added before the success message is sent,
                                            // so uploadIdsList is already complete when the
                                            // handler counts the last success.
                                            uploadIdsList.add(response.getString("id"));
                                            LogUtil2.d("UploadImage", "上传文件结束");
                                            Message msg = new Message();
                                            msg.what = 1000;
                                            handler.sendMessage(msg);
                                        } else {
                                            LogUtil2.d("UploadImage", "上传文件失败");
                                            Message msg = new Message();
                                            // The server message travels in msg.obj; when there is
                                            // no response, obj stays null and the handler's toast
                                            // shows "null".
                                            if (response != null) {
                                                msg.obj = response.getString("message");
                                            }
                                            msg.what = 1001;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogUtil2.d("UploadImage", "数据异常上传文件失败");
                                        Message msg = new Message();
                                        msg.obj = "数据异常上传文件失败";
                                        msg.what = 1001;
                                        handler.sendMessage(msg);
                                    }
                                }

                            }, null);

                } else {
                    // A missing file ends the run through the COMMPRESS_PIC_FAILURE path, which
                    // clears ids and re-enables send.
                    Message msg = new Message();
                    msg.what = COMMPRESS_PIC_FAILURE;
                    handler.sendMessage(msg);
                    ToastUtils.show(this, "压缩图片出错，请重新选择上传图片");
                }
            }
        }
    }

    /**
     * Builds an upload request address with the device code, the request time, an ncode signature,
     * and the URL-encoded photo name.
     */
    public String uploadImageMakePostURL(String photoName) {
        String reqtime = CommonUtils.getReqTime();
        StringBuffer sb = new StringBuffer("https://upload.photoapp.example/uploadImage.php");
        sb.append("?os=1&imei=" + ZalvoTiaApplication.IMEIcode);
        sb.append("&reqtime=" + reqtime);
        // Logged-in users add their token, and the signature covers token, device code, the
        // literal "1" and the request time; without a token the signature covers only the device
        // code, "1" and the time.
        if (ZalvoTiaApplication.mUserBase != null && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
            sb.append("&token=")
                    .append(ZalvoTiaApplication.mUserBase.getToken())
                    .append("&")
                    .append("ncode")
                    .append("=")
                    .append(CommonUtils.sign(ZalvoTiaApplication.mUserBase.getToken() + ZalvoTiaApplication.IMEIcode + 1 + reqtime));
        } else {
            sb.append("&").append("ncode").append("=")
                    .append(CommonUtils.sign(ZalvoTiaApplication.IMEIcode + 1 + reqtime));
        }
        // Uri.encode escapes the photo name so characters such as spaces and ampersands cannot
        // break the query string.
        return sb.append("&img_path=photo")
                .append("&photoname=" + Uri.encode(photoName))//图片名称
                .append("&way=1")
                .toString();
    }


    private void sendDynamicInfo(final List<String> photoId, String content) {
        try {
            NSHttpClient spClient = NSHttpClient.getInstance();
            RequestParams params = new RequestParams();
            String uriString = "http://api.photoapp.example/dynamic/dynamic/addDynamicV2";
            packageParams(params, photoId, content);
            spClient.post(uriString, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
                @Override
                protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                    GsonBuilder gb = new GsonBuilder();
                    Gson g = gb.create();
                    BaseResultInfo baseResultInfo = null;
                    try {
                        baseResultInfo = g.fromJson(rawJsonData, BaseResultInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    return baseResultInfo;
                }

                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                    LogUtil2.d("PhotoShareActivity", "url222222:::" + "  onSuccess");
                    // Only code 200 counts as published; any other code, or a null parse, sends
                    // UPLOAD_DYNAMIC_FAILURE and leaves the uploaded ids in place for a retry.
                    if (response != null && response.getCode() == 200) {
                        CommonUtils.showToast("上传成功");
                        Message msg = new Message();
                        msg.what = UPLOAD_DYNAMIC_SUCCESS;
                        PhotoShareActivity.this.handler.sendMessage(msg);
                    } else {
                        if (response != null) {
                            Message msg = new Message();
                            msg.what = UPLOAD_DYNAMIC_FAILURE;
                            PhotoShareActivity.this.handler.sendMessage(msg);
                            CommonUtils.showToast("动态发布失败    code = " + response.getCode() + " message = " + response.getMessage());
                        } else {
                            Message msg = new Message();
                            msg.what = UPLOAD_DYNAMIC_FAILURE;
                            PhotoShareActivity.this.handler.sendMessage(msg);
                            CommonUtils.showToast("动态发布失败   解析异常");
                        }

                    }
                }

                // Transport failures take the same failure path, so the dialog is dismissed and
                // send is re-enabled.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo response) {
                    Message msg = new Message();
                    msg.what = UPLOAD_DYNAMIC_FAILURE;
                    PhotoShareActivity.this.handler.sendMessage(msg);
                    CommonUtils.showToast("网络连接超时，动态发布失败请重新发布");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 组装参数
     */
    private void packageParams(RequestParams params, List<String> photoId, String content) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < photoId.size(); i++) {
            // Ids are joined with commas and no trailing separator. For example, ["a","b","c"]
            // becomes "a,b,c", and a single id is sent on its own.
            sb.append(i == photoId.size() - 1 ? photoId.get(i) : photoId.get(i) + ",");
        }
        params.put("photoId", sb.toString());
        params.put("content", content);
        params.put("os", 1);
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation only when photos or text would be lost; an empty form simply
        // closes.
        if (uploadPathList.size() > 0 || !TextUtils.isEmpty(et_photo_dynamic.getText().toString())) {
            showSaveInfoDialog();
        } else {
            finish();
        }

    }


    public void showSaveInfoDialog() {
        CommonUtils.showConfirmDialog(this, "确定要取消本次内容发布吗？", 1, false,
                new CommonUtils.ConfirmCallback() {
                    @Override
                    public void confirm(String string) {
                        // On confirmation the selection is cleared, and the activity's own action
                        // is posted; any screen registered for that action, including this one
                        // through onReceive, gets it.
                        uploadPathList.clear();
                        EventBus.getInstance().post(SendMessageToPhotoshareActivity, EventBus.DEFAULT_CODE, null);
                        finish();
                    }

                    @Override
                    public void cancle() {

                    }
                });
    }


    /**
     * Used both as the broadcast action this activity registers for and as the EventBus key it
     * posts on discard or successful publish.
     */
    private static final String SendMessageToPhotoshareActivity = "PhotoShareActivity";

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        filter.addAction(SendMessageToPhotoshareActivity);
    }

    /**
     * Returning true tells the base activity to register the receiver built from
     * setBroadcastFilter.
     */
    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int what, Bundle bundle) {
        // Any delivery of this action closes the screen, whether it came from this activity's own
        // post or from elsewhere.
        if (SendMessageToPhotoshareActivity.equals(action)) {
            finish();

        }
    }


    public void getUploadToken(int fileNum) {
        NSHttpClient spClient = NSHttpClient.getInstance();
        StringBuffer buffer = new StringBuffer();
        // One "png" suffix per file, comma separated. For example, fileNum 3 gives "png,png,png".
        for (int i = 0; i < fileNum; i++) {
            buffer.append(i == fileNum - 1 ? "png" : "png,");
        }
        RequestParams params = new RequestParams();
        params.put("suffix", buffer.toString());
        String uriString = "http://api.photoapp.example/dynamic/photo/getUploadToken";
        spClient.get(uriString, params, new BaseJsonHttpResponseHandler<UploadTokenResult>() {
            @Override
            protected UploadTokenResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                GsonBuilder gb = new GsonBuilder();
                Gson g = gb.create();
                UploadTokenResult uploadTokenResult = null;
                try {
                    uploadTokenResult = g.fromJson(rawJsonData, UploadTokenResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return uploadTokenResult;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, UploadTokenResult response) {
                // Tokens are accepted only with code 200 and a non-empty list; the old list is
                // replaced so indexes line up with uploadPathList from 0.
                if (response != null && response.getCode() == 200 && response.getData() != null && response.getData().size() > 0) {
                    uploadTokenList.clear();
                    uploadTokenList.addAll(response.getData());
                    // Starts the upload chain at photo 0; each later photo is started by the
                    // handler after the previous one succeeds.
                    startUploadPhoto(0);

                } else {
                    // A rejected or empty token response ends the send: the button is enabled
                    // again, the dialog is closed, and a toast shows the server's code when there
                    // is a response.
                    right_btn.setClickable(true);
                    if (!isFinishing() && mDilaog != null && mDilaog.isShowing()) {
                        mDilaog.dismiss();
                    }
                    if (response != null) {
                        CommonUtils.showToast("错误码：" + response.getCode() + " = " + response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, UploadTokenResult errorResponse) {
                right_btn.setClickable(true);
                if (!isFinishing() && mDilaog != null && mDilaog.isShowing()) {
                    mDilaog.dismiss();
                }
                CommonUtils.showToast("网络异常，上传图片失败");
            }
        });
    }


    /**
     * Created with no looper argument while the activity is being constructed on the main thread,
     * so every message, including those sent from upload callbacks, is handled on the UI thread.
     */
    Handler handler = new Handler() {
        // Counts the successful uploads in the current run and is the index of the next photo to
        // upload.
        int uploadindex = 0;


        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_PHOTO_FAILURE:
                    LogUtil2.d("PhotoShareActivity", "图片上传失败");
                    // Any failed upload discards the ids collected so far and resets the counter,
                    // so the next send uploads every photo again.
                    uploadIdsList.clear();
                    uploadindex = 0;
                    right_btn.setClickable(true);
                    if (!isFinishing() && mDilaog != null && mDilaog.isShowing()) {
                        mDilaog.dismiss();
                    }
                    break;
                case UPLOAD_PHOTO_SUCCESS:
                    LogUtil2.d("PhotoShareActivity", "图片上传成功");
                    // Example with 3 photos: the successes raise uploadindex to 1 and 2, which
                    // start photos 1 and 2; the third success makes it 3, equal to the size, which
                    // triggers the post.
                    uploadindex++;
                    if (uploadindex < uploadPathList.size()) {
                        startUploadPhoto(uploadindex);
                    } else if (uploadindex == uploadPathList.size()) {
                        sendDynamicInfo(uploadIdsList, dynamicStr);
                    }

                    break;
                case UPLOAD_DYNAMIC_FAILURE:
                    LogUtil2.d("PhotoShareActivity", "动态上传失败");
                    // The ids are kept here, so the next send finds their count equal to the photo
                    // count and posts them again without uploading.
                    uploadindex = 0;
                    right_btn.setClickable(true);
                    if (!isFinishing() && mDilaog != null && mDilaog.isShowing()) {
                        mDilaog.dismiss();
                    }
                    break;
                case UPLOAD_DYNAMIC_SUCCESS:
                    LogUtil2.d("PhotoShareActivity", "动态上传成功");
                    right_btn.setClickable(true);
                    if (!isFinishing() && mDilaog != null && mDilaog.isShowing()) {
                        mDilaog.dismiss();
                    }

                    // On success the same action as a discard is posted before closing, so
                    // registered screens react to a finished post as well.
                    EventBus.getInstance().post(SendMessageToPhotoshareActivity, EventBus.DEFAULT_CODE, null);
                    finish();
                    break;
                case COMMPRESS_PIC_FAILURE:
                    LogUtil2.d("PhotoShareActivity", "压缩图片失败");
                    uploadIdsList.clear();
                    uploadindex = 0;
                    right_btn.setClickable(true);
                    if (!isFinishing() && mDilaog != null && mDilaog.isShowing()) {
                        mDilaog.dismiss();
                    }
                    break;
                // results posted from the upload callback are relayed as photo upload results
                case 1000:
                    Message successMsg = new Message();
                    successMsg.what = UPLOAD_PHOTO_SUCCESS;
                    handler.sendMessage(successMsg);
                    break;
                case 1001:
                    Message failureMsg = new Message();
                    failureMsg.what = UPLOAD_PHOTO_FAILURE;
                    handler.sendMessage(failureMsg);
                    // The upload's message is shown after the failure code has been queued.
                    ToastUtils.showLong(ZalvoTiaApplication.applicationContext, "上传失败 " + (String) msg.obj);
                    break;
            }
            // The base Handler is called after every case, including unknown codes.
            super.handleMessage(msg);
        }
    };
}
