package com.ixvavel.sixninexiu.view.photowings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.event.EventBus;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The photo album picker for a new photo dynamic. It finds the folders that hold pictures (from
 * the media store, else by looking through the camera and picture folders), shows the folder
 * with the most pictures as a grid, and lets the user switch folders. Up to nine pictures are
 * picked on the grid or in the full-screen preview ({@link ShowMorePicActivity}); both work on
 * {@link #mSelectedImage} of the running instance ({@link #instansce}). "Done" opens
 * {@link PhotoShareActivity} with the picked paths and closes the picker and the preview.
 * <p>
 * Extras: "selectPhoto" (string list), the paths picked before, which start selected.
 */
public class PhtotoWingsActivity extends BaseActivity implements View.OnClickListener {

	/** The running picker; the grid adapter and the preview read the selection through it. */
	public static PhtotoWingsActivity instansce;

	/** Full paths of the picked pictures, at most nine, in the order picked. */
	public ArrayList<String> mSelectedImage = new ArrayList<String>();

	/** The grid of the folder shown. */
	public PhotoGridAdapter mAdapter;

	private static final int MAX_SELECT = 9;
	/** Action that closes the picker and the preview once the share screen opens. */
	private static final String ACTION_PHOTO_SHARE = "PhotoShareActivity";

	private GridView gridView;
	private TextView chooseDirView;
	private TextView totalCountView;
	private TextView selectOkView;
	private View loadingView;

	/** Folder path -> names of the pictures in it, newest first. */
	private final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	private String currentDir;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_photo_wings);
		instansce = this;

		Intent intent = getIntent();
		if (intent != null) {
			ArrayList<String> selectPhoto = intent.getStringArrayListExtra("selectPhoto");
			if (selectPhoto != null) {
				for (String path : selectPhoto) {
					if (mSelectedImage.size() < MAX_SELECT && !mSelectedImage.contains(path)) {
						mSelectedImage.add(path);
					}
				}
			}
		}

		TextView title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText("相册");
		}
		gridView = (GridView) findViewById(R.id.id_gridView);
		chooseDirView = (TextView) findViewById(R.id.id_choose_dir);
		totalCountView = (TextView) findViewById(R.id.id_total_count);
		selectOkView = (TextView) findViewById(R.id.photo_select_ok);
		loadingView = findViewById(R.id.loading_layout);

		chooseDirView.setOnClickListener(this);
		selectOkView.setOnClickListener(this);
		initChangeTextButton(mSelectedImage.size());
		scanImages();
	}

	/** Shows the number picked on the done button, which works only with something picked. */
	public void initChangeTextButton(int count) {
		if (selectOkView == null) {
			return;
		}
		selectOkView.setText("完成(" + count + "/" + MAX_SELECT + ")");
		selectOkView.setEnabled(count > 0);
	}

	/** Looks for pictures off the main thread, then shows the biggest folder. */
	private void scanImages() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, List<String>> found = findImageFolders();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						if (loadingView != null) {
							loadingView.setVisibility(View.GONE);
						}
						folders.clear();
						folders.putAll(found);
						showBiggestFolder();
					}
				});
			}
		}, "PhotoWingsScan").start();
	}

	private Map<String, List<String>> findImageFolders() {
		Map<String, List<File>> byDir = new LinkedHashMap<String, List<File>>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.DATA},
					MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
					new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null) {
						addImage(byDir, new File(path));
					}
				}
			}
		} catch (RuntimeException e) {
			// No media store (or no permission): fall back to the folders below.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (byDir.isEmpty()) {
			File root = Environment.getExternalStorageDirectory();
			scanDir(byDir, new File(root, Environment.DIRECTORY_DCIM), 2);
			scanDir(byDir, new File(root, Environment.DIRECTORY_PICTURES), 2);
		}

		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		for (Map.Entry<String, List<File>> entry : byDir.entrySet()) {
			List<File> files = entry.getValue();
			Collections.sort(files, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					long d = b.lastModified() - a.lastModified();
					return d > 0 ? 1 : (d < 0 ? -1 : a.getName().compareTo(b.getName()));
				}
			});
			List<String> names = new ArrayList<String>(files.size());
			for (File f : files) {
				names.add(f.getName());
			}
			result.put(entry.getKey(), names);
		}
		return result;
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
	}

	private static void addImage(Map<String, List<File>> byDir, File file) {
		File dir = file.getParentFile();
		if (dir == null || !file.exists()) {
			return;
		}
		List<File> list = byDir.get(dir.getAbsolutePath());
		if (list == null) {
			list = new ArrayList<File>();
			byDir.put(dir.getAbsolutePath(), list);
		}
		list.add(file);
	}

	private static void scanDir(Map<String, List<File>> byDir, File dir, int depth) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] images = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				return isImage(name);
			}
		});
		if (images != null) {
			for (File f : images) {
				addImage(byDir, f);
			}
		}
		if (depth > 0) {
			File[] children = dir.listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File child : children) {
					if (child.isDirectory() && !child.getName().startsWith(".")) {
						scanDir(byDir, child, depth - 1);
					}
				}
			}
		}
	}

	private void showBiggestFolder() {
		String biggest = null;
		int max = -1;
		for (Map.Entry<String, List<String>> entry : folders.entrySet()) {
			if (entry.getValue().size() > max) {
				max = entry.getValue().size();
				biggest = entry.getKey();
			}
		}
		if (biggest == null) {
			totalCountView.setText("0张");
			chooseDirView.setText("所有图片");
			ToastUtils.showToast(this, "没有找到图片");
			return;
		}
		showFolder(biggest);
	}

	private void showFolder(String dir) {
		currentDir = dir;
		List<String> names = folders.get(dir);
		if (names == null) {
			names = new ArrayList<String>();
		}
		mAdapter = new PhotoGridAdapter(this, names, R.layout.photo_wings_grid_item, dir);
		gridView.setAdapter(mAdapter);
		chooseDirView.setText(new File(dir).getName());
		totalCountView.setText(names.size() + "张");
	}

	/** Lets the user pick another folder from a list of all folders with their picture counts. */
	private void showFolderChooser() {
		if (folders.isEmpty()) {
			return;
		}
		final List<String> dirs = new ArrayList<String>(folders.keySet());
		String[] labels = new String[dirs.size()];
		int checked = 0;
		for (int i = 0; i < dirs.size(); i++) {
			labels[i] = new File(dirs.get(i)).getName() + " (" + folders.get(dirs.get(i)).size() + ")";
			if (dirs.get(i).equals(currentDir)) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle("选择相册")
				.setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showFolder(dirs.get(which));
					}
				})
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_choose_dir:
			showFolderChooser();
			break;
		case R.id.photo_select_ok:
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			if (mSelectedImage.isEmpty()) {
				ToastUtils.showToast(this, "请选择图片");
				return;
			}
			Intent intent = new Intent(this, PhotoShareActivity.class);
			intent.putStringArrayListExtra("uploadPathList", new ArrayList<String>(mSelectedImage));
			startActivity(intent);
			// Closes an older share screen that opened this picker, the preview and this picker.
			EventBus.getInstance().post(ACTION_PHOTO_SHARE, EventBus.DEFAULT_CODE, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The preview may have changed the selection.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		initChangeTextButton(mSelectedImage.size());
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		filter.addAction(ACTION_PHOTO_SHARE);
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle data) {
		if (ACTION_PHOTO_SHARE.equals(action)) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instansce == this) {
			instansce = null;
		}
	}
}
