/*
 * Full-screen pager preview with two modes chosen by the selectType extra. Mode 1 shows the single
 * photo at takePhotoPath. Mode 2 pages through mAdapter.getFullPaths() of
 * PhtotoWingsActivity.instansce, starting at picIndex, with a tick icon that edits the shared
 * mSelectedImage list and an n/9 counter. onResume rebuilds listDate and a fresh
 * PreviewPagerAdapter each time the screen comes forward, so selections changed elsewhere show up.
 * The confirm button hands a path list to PhotoShareActivity and posts a "PhotoShareActivity"
 * event, the same name this screen registers for; on that event it clears its local list and
 * finishes.
 */
package com.ixvavel.sixninexiu.view.photowings;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class ShowMorePicActivity extends BaseActivity implements View.OnClickListener {

    private int picIndex;
    private TextView tv_photo_num;
    private TextView photo_select_ok;
    private ImageView iv_pic_select;
    private ViewPager photo_viewpager;
    private PreviewPagerAdapter mPagerAdapter;
    private Bitmap normalBmp;
    private Bitmap selectBmp;
    private int selectType;
    private String takePhotoPath;
    private View left_btn;
    private List<String> listDate;
    /**
     * In mode 1 this holds the paths passed as selectPhoto, without duplicates and at most nine;
     * the confirm button appends takePhotoPath to it.
     */
    private ArrayList<String> selectList = new ArrayList<String>(); //拍照选择图片的缓存
    private static final String TAG = "WingsPicActivity";

    /**
     * Reads the extras before findViewById runs, because that method needs selectType to set the
     * tick icon's visibility.
     */
    @Override
    protected void setContentView() {

        setContentView(R.layout.activity_photopreview);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        picIndex = extras.getInt("picIndex");
        selectType = extras.getInt("selectType");
        takePhotoPath = extras.getString("takePhotoPath");
        if (intent != null) {
            ArrayList<String> selectPhoto = intent.getStringArrayListExtra("selectPhoto");
            if (selectPhoto != null && selectPhoto.size() > 0) {
                for (String path : selectPhoto) {
                    // Skips repeats and stops taking paths after nine, e.g. [a, b, a] gives [a,
                    // b].
                    if (selectList.size() < 9 && !selectList.contains(path)) {
                        selectList.add(path);
                    }
                }
            }
        }
        findViewById();

        setListener();
    }

    private void findViewById() {
        left_btn = this.findViewById(R.id.left_btn);
        tv_photo_num = (TextView) this.findViewById(R.id.tv_photo_num);
        photo_select_ok = (TextView) this.findViewById(R.id.photo_select_ok);
        iv_pic_select = (ImageView) this.findViewById(R.id.photo_select_tag);
        photo_viewpager = (ViewPager) this.findViewById(R.id.photo_viewpager);
        // Both tick bitmaps are decoded once here and reused by every page change and tap.
        normalBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.picture_unselected);
        selectBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.pictures_selected);

        // Mode 1 hides the tick icon, so its click listener cannot fire there; any other unknown
        // value returns and keeps the layout's own visibility.
        if (selectType == 1) {
            iv_pic_select.setVisibility(View.GONE);
        } else if (selectType == 2) {
            iv_pic_select.setVisibility(View.VISIBLE);
        } else {
            return;
        }

    }

    @Override
    protected void onResume() {
        // Refills the pager on every resume so it reflects the current shared selection; a
        // selectType other than 1 or 2 leaves the pager without an adapter.
        if (selectType == 1) {
            initTakePhotoFillImage();
        } else if (selectType == 2) {
            initPhotoFillImage();
        }

        super.onResume();
    }

    private void initPhotoFillImage() {
        if (PhtotoWingsActivity.instansce.mSelectedImage == null) {
            return;
        }
        // With three selected the counter reads "3/9", and the span over 0..1 colours only the
        // first character.
        SpannableStringBuilder select_ok = new SpannableStringBuilder(
                PhtotoWingsActivity.instansce.mSelectedImage.size() + "/9");
        select_ok.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_selece_textcolor)), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (PhtotoWingsActivity.instansce.mSelectedImage.size() > 0) {
            tv_photo_num.setText(select_ok);
        } else {
            tv_photo_num.setText(select_ok);
        }
        // picIndex indexes this list as the page to open, and the tick shows whether that path is
        // already in mSelectedImage.
        listDate = PhtotoWingsActivity.instansce.mAdapter.getFullPaths();
        mPagerAdapter = new PreviewPagerAdapter();
        photo_viewpager.setAdapter(mPagerAdapter);
        photo_viewpager.setCurrentItem(picIndex);
        if (PhtotoWingsActivity.instansce.mSelectedImage.contains(listDate.get(picIndex))) {
            iv_pic_select.setImageBitmap(selectBmp);
        } else {
            iv_pic_select.setImageBitmap(normalBmp);
        }
        // Keeps the tick in step with the selection as the user swipes to page i.
        photo_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                if (PhtotoWingsActivity.instansce.mSelectedImage.contains(listDate.get(i))) {
                    iv_pic_select.setImageBitmap(selectBmp);
                } else {
                    iv_pic_select.setImageBitmap(normalBmp);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

    }

    private void initTakePhotoFillImage() {
        // Mode 1 always has exactly one page, so the counter is fixed at "1/1".
        SpannableStringBuilder select_ok = new SpannableStringBuilder("1/1");
        select_ok.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_selece_textcolor)), 0, 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_photo_num.setText(select_ok);
        if (listDate == null) {
            listDate = new ArrayList<String>();
        }
        // The list is reused if present, so after clear it holds only takePhotoPath.
        listDate.clear();
        listDate.add(takePhotoPath);
        mPagerAdapter = new PreviewPagerAdapter();
        photo_viewpager.setAdapter(mPagerAdapter);
    }

    private void setListener() {
        left_btn.setOnClickListener(this);
        photo_select_ok.setOnClickListener(this);
        iv_pic_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guards against an empty or shorter list; in that case the tap does nothing.
                if (photo_viewpager.getCurrentItem() < listDate.size()) {
                    String path = listDate.get(photo_viewpager.getCurrentItem());
                    if (PhtotoWingsActivity.instansce.mSelectedImage.contains(path)) {
                        PhtotoWingsActivity.instansce.mSelectedImage.remove(path);
                        iv_pic_select.setImageBitmap(normalBmp);
                    } else {
                        // When nine are already selected, the tick stays as it is and only the
                        // counter is redrawn.
                        if (PhtotoWingsActivity.instansce.mSelectedImage.size() >= 9) {
                            ToastUtils.showToast(ShowMorePicActivity.this, "最多选取9张图片");
                        } else {
                            PhtotoWingsActivity.instansce.mSelectedImage.add(path);
                            iv_pic_select.setImageBitmap(selectBmp);
                        }
                    }
                    SpannableStringBuilder select_ok = new SpannableStringBuilder(
                            PhtotoWingsActivity.instansce.mSelectedImage.size() + "/9");
                    select_ok.setSpan(
                            new ForegroundColorSpan(getResources().getColor(R.color.public_selece_textcolor)), 0, 1,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_photo_num.setText(select_ok);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.photo_select_ok:
                // A true result from isFastDoubleClick drops this tap without opening the share
                // screen.
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(this, PhotoShareActivity.class);
                ArrayList<String> uploadPathList = null;
                // Mode 1 sends the passed-in selection plus the taken photo, added only if absent;
                // mode 2 sends the shared list itself.
                if (selectType == 1) {
                    if (!selectList.contains(takePhotoPath)) {
                        selectList.add(takePhotoPath);
                    }
                    uploadPathList = selectList;
                } else {
                    uploadPathList = PhtotoWingsActivity.instansce.mSelectedImage;
                }
                intent.putStringArrayListExtra("uploadPathList", uploadPathList);
                startActivity(intent);
                // Posts the same action name this screen adds in setBroadcastFilter.
                EventBus.getInstance().post("PhotoShareActivity",
                        EventBus.DEFAULT_CODE, null);
                break;
            default:
                break;
        }
    }

    /**
     * 预览照片页面的Adapter
     */
    class PreviewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // listDate is null until onResume fills it, so until then the pager reports no pages.
            if (listDate == null)
                return 0;
            return listDate.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so identity is the match test.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

        /**
         * Field initialisers run before the constructor body, so config is already built when init
         * is called.
         */
        private ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ShowMorePicActivity.this.getApplicationContext())
                .threadPoolSize(1).memoryCache(new WeakMemoryCache()).build();
        private ImageLoader imageLoader = ImageLoader.getInstance();

        public PreviewPagerAdapter() {
            imageLoader.init(config);
        }

        public View createPage(ViewGroup container, int index) {
            // Each page gets a new PhotoPreview added to the pager, and destroyItem removes it
            // again.
            PhotoPreview view = new PhotoPreview(ShowMorePicActivity.this.getApplicationContext());
            ((ViewPager) container).addView(view);
            view.loadImage(imageLoader, listDate.get(index));
            return view;
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("PhotoShareActivity");
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String what, int isFinish, Bundle data) {
        // On this event the local selection is emptied and the preview closes.
        if ("PhotoShareActivity".equals(what)) {
            if (selectList != null) {
                selectList.clear();
            }
            ShowMorePicActivity.this.finish();
        }
    }

}
