/*
 * A full-size black frame that shows one picture scaled with FIT_CENTER, with a centred spinner
 * above it. loadImage passes the path to the given ImageLoader. The listener shows the spinner
 * when loading starts and hides it when loading fails, completes or is cancelled.
 */
package com.ixvavel.sixninexiu.view.photowings;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of the photo preview: the picture fitted to the screen on black, with a spinner while
 * it loads.
 */
public class PhotoPreview extends FrameLayout {

	private final ImageView imageView;
	private final ProgressBar progressBar;

	public PhotoPreview(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		progressBar = new ProgressBar(context);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// The spinner stays hidden until the loader reports that loading has started.
		progressBar.setVisibility(GONE);
	}

	/** Loads the picture at path (a file path, or a URI such as file:// or http://). */
	public void loadImage(ImageLoader imageLoader, String path) {
		// A null path leaves the picture and spinner exactly as they were.
		if (path == null) {
			return;
		}
		String uri = path.contains("://") ? path : ImageDownloader.Scheme.FILE.wrap(path);
		imageLoader.displayImage(uri, imageView, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, android.view.View view) {
				progressBar.setVisibility(VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
				// Every way a load can end hides the spinner, so it never stays visible after the
				// loader gives up.
				progressBar.setVisibility(GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
				progressBar.setVisibility(GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, android.view.View view) {
				progressBar.setVisibility(GONE);
			}
		});
	}
}
