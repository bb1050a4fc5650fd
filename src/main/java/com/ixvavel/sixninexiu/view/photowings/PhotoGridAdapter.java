/*
 * Grid cell binder for one folder's pictures. Each cell loads the file at dirPath/fileName through
 * Universal Image Loader. Ticking a cell adds or removes that full path in
 * PhtotoWingsActivity.instansce.mSelectedImage, a shared list capped at nine, darkens or clears
 * the thumbnail, and reports the new count through initChangeTextButton. Tapping the thumbnail
 * opens ShowMorePicActivity with the cell position as picIndex and selectType 2. getFullPaths
 * lists the same full paths in list order, so an index into that list matches a position here.
 */
package com.ixvavel.sixninexiu.view.photowings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseListAdapter<String> {

    private Context context;
    private String dirPath;
    private List<String> fileNames;//文件名集合
    private DisplayImageOptions displayOptions;
    private ImageLoaderConfiguration loaderConfig;
    private ImageLoader imageLoader;

    public PhotoGridAdapter(Context mContenx, List<String> mList, int layoutID, String dirPath) {
        super(mContenx, mList, layoutID);
        this.dirPath = dirPath;
        context = mContenx;
        // This is the same list object passed to the superclass, and getFullPaths walks it in that
        // order.
        fileNames = mList;

        // One loader thread and a weak-reference memory cache let the collector reclaim thumbnail
        // bitmaps under memory pressure.
        this.loaderConfig = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(1).memoryCache(new WeakMemoryCache()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(this.loaderConfig);
        // The stub and the failure image are both the default drawable, and RGB_565 stores two
        // bytes per pixel with no alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.anthor_moren)
                .showImageOnFail(R.drawable.anthor_moren)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // 返回图片全路径
    public List<String> getFullPaths() {
        // Joins dir and name with a slash, e.g. /sdcard/DCIM and a.jpg give /sdcard/DCIM/a.jpg,
        // the same string bindView uses as the selection key.
        List<String> fullPath = new ArrayList<String>();
        for (String fileName : fileNames) {
            fullPath.add(dirPath + "/" + fileName);
        }
        return fullPath;
    }

    @Override
    public void bindView(ViewHolder holder, final int position, final String fileName) {
        final ImageView image = holder.getView(R.id.id_item_image);
        final ImageView select = holder.getView(R.id.id_item_select);
        // Cells are reused, so the tick and the darkening are reset first and restored at the end
        // only if this path is already selected.
        select.setImageResource(R.drawable.picture_unselected);

        String fullPath = dirPath + "/" + fileName;
        String imgUri = ImageDownloader.Scheme.FILE.wrap(fullPath);
        imageLoader.displayImage(imgUri, image, displayOptions);
        // 设置图片未被选择
        image.setColorFilter(null);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PhtotoWingsActivity.instansce.mSelectedImage
                        .contains(dirPath + "/" + fileName)) {
                    PhtotoWingsActivity.instansce.mSelectedImage.remove(dirPath + "/" + fileName);
                    select.setImageResource(R.drawable.picture_unselected);
                    image.setColorFilter(null);
                } else {
                    // At nine selected, a new pick is refused with a toast, and the return skips
                    // the count update, leaving the cell unticked.
                    if (PhtotoWingsActivity.instansce.mSelectedImage.size() >= 9) {
                        ToastUtils.showToast(context, "最多同时发送9张图片");
                        return;
                    }
                    PhtotoWingsActivity.instansce.mSelectedImage.add(dirPath + "/" + fileName);
                    select.setImageResource(R.drawable.pictures_selected);
                    // A semi-transparent black filter dims a picked thumbnail.
                    image.setColorFilter(Color.parseColor("#77000000"));
                }
                PhtotoWingsActivity.instansce.
                        initChangeTextButton(PhtotoWingsActivity.instansce.mSelectedImage.size());
            }
        });

        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowMorePicActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("picIndex", position);
                bundle.putInt("selectType", 2);
                intent.putExtras(bundle);
                // This flag lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        if (PhtotoWingsActivity.instansce.mSelectedImage
                .contains(dirPath + "/" + fileName)) {
            // 同样的地址，说明以前就选择过
            select.setImageResource(R.drawable.pictures_selected);
            image.setColorFilter(Color.parseColor("#77000000"));
        }
    }
}
