/*
 * Each url gets its own ImageView before the pager is set up, and its image display is requested
 * in that same loop. The pages list and urls share positions, so showIndex can use urls.size() as
 * the total. readUrls must run before anything reads urls. An intent with no usable url closes the
 * screen before the pager is touched.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorPhotoInfo;
import com.ixvavel.sixninexiu.fragment.PhotoPagerAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photo viewer: a pager over the image urls passed in "photoList" (or, for an album,
 * "dynamicType" 2, over the photos passed in "datas"), opened at "curPosition". The top shows
 * "current/total"; tapping a photo closes the viewer.
 */
public class AlbumBrowerActivity extends BaseActivity {

	private ViewPager pager;
	private TextView indexView;
	/**
	 * Filled once by readUrls: its order is the page order and its size is the total in the index
	 * text.
	 */
	private final List<String> urls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pager = (ViewPager) findViewById(R.id.vp_album);
		indexView = (TextView) findViewById(R.id.tv_album_index);
		readUrls(getIntent());
		// With no url the pager would have no page and the index would read "1/0", so the screen
		// closes instead.
		if (urls.isEmpty()) {
			finish();
			return;
		}

		List<View> pages = new ArrayList<View>();
		for (String url : urls) {
			ImageView image = new ImageView(this);
			image.setLayoutParams(new ViewPager.LayoutParams());
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ZalvoTiaApplication.displayImage(image, url);
			pages.add(image);
		}
		pager.setAdapter(new PhotoPagerAdapter(pages));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// An out-of-range start falls back to the first photo, e.g. curPosition 5 with 3 urls
		// opens page 0. Passing false jumps there without animating.
		int start = getIntent().getIntExtra("curPosition", 0);
		if (start < 0 || start >= urls.size()) {
			start = 0;
		}
		pager.setCurrentItem(start, false);
		// The opening page's index is written here directly rather than left to the page listener.
		showIndex(start);
	}

	/** Fills urls from "photoList", else from the AnchorPhotoInfo list in "datas"; blanks are skipped. */
	private void readUrls(Intent intent) {
		ArrayList<String> photoList = intent.getStringArrayListExtra("photoList");
		// photoList wins whenever it is present, even if every entry is blank; "datas" is then not
		// read at all.
		if (photoList != null) {
			for (String url : photoList) {
				if (url != null && url.length() > 0) {
					urls.add(url);
				}
			}
			return;
		}
		Serializable datas = intent.getSerializableExtra("datas");
		// Items of other types in datas are skipped, and the thumbnail url is what gets shown.
		if (datas instanceof List) {
			for (Object item : (List<?>) datas) {
				if (item instanceof AnchorPhotoInfo) {
					String url = ((AnchorPhotoInfo) item).getPhotothumburl();
					if (url != null && url.length() > 0) {
						urls.add(url);
					}
				}
			}
		}
	}

	private void showIndex(int position) {
		if (indexView != null) {
			// Positions are zero-based, so position 0 of 3 shows "1/3".
			indexView.setText((position + 1) + "/" + urls.size());
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.album_brower_layout);
	}
}
