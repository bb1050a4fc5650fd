/*
 * Lays album photos out as grid rows of three slots each, and pads the grid to at least six rows.
 * getView fills each row's slots through bindPhoto and wires every slot's click to toggleItem. In
 * view mode, toggleItem opens the full-size browser. In select mode, it flips the photo's select
 * flag, updates selectedIds and reports the new count to the SelectCountListener. setSelectMode
 * only stores the mode, so rows already on screen keep their old icon visibility until they are
 * rebound.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AlbumBrowerActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorPhotoInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.ArrayList;

/**
 * 相册照片列表的适配器，每行显示三张图片
 */

public class AnchorPhotoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<AnchorPhotoInfo> photos;//存储图片的集合
	/**
	 * getCount never returns less than this, so a short album still fills six rows, with the extra
	 * rows hidden.
	 */
	private final int minRowCount = 6;//gridview的最小行数
	private int itemWidth = 0;
	private String uid;

	/***相册的视图模式***/
	public final static int MODE_VIEW = 0;
	/***相册的选择模式***/
	public final static int MODE_SELECT = 1;

	/***相册当前的模式***/
	private int selectMode = 0;

	/**
	 * Static, so one value is shared by every adapter instance and is read and written only
	 * through the static accessors.
	 */
	private static boolean selectEnabled;

	/***保存需要删除的id集合***/
	private ArrayList<Long> selectedIds = new ArrayList<Long>();


	private SelectCountListener listener;


	public AnchorPhotoAdapter(Context context, ArrayList<AnchorPhotoInfo> photos,
							  int mode, SelectCountListener listener, String uid) {
		this.context = context;
		this.photos = photos;
		this.selectMode = mode;
		this.listener = listener;
		this.uid = uid;

		// Width of one photo slot in pixels: screen width minus 20dp, split three ways. For
		// example, on a 1080px screen where 20dp is 60px, (1080 - 60) / 3 = 340, and bindPhoto
		// then sets the photo height to 340 * 3 / 4 = 255.
		itemWidth = (ZalvoTiaApplication.getScreenWidth(context) - CommonUtils.dip2px(context, 20.0F)) / 3;
	}

	@Override
	public int getCount() {

		// Row count is the photo count divided by three, rounded up. For example, 7 photos give 7
		// / 3 = 2 with a remainder, so 3 rows, which the minimum then raises to 6.
		int mCount = 0;
		//计算gridview的行数
		if (photos != null) {
			if (photos.size() % 3 == 0) {
				mCount = photos.size() / 3;
			} else {
				mCount = photos.size() / 3 + 1;
			}
		}
		//如果行数小于最小行数，则返回最小行数
		if (mCount < minRowCount) {
			return minRowCount;
		} else {
			return mCount;
		}

	}

	@Override
	public Object getItem(int position) {
		// One row holds three photos, so there is no single item per position; photos are reached
		// through index position * 3 + slot instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder current;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.anchor_pic, null);

			holder.photoView1 = (ImageView) convertView.findViewById(R.id.anchor_iv1);
			holder.photoView2 = (ImageView) convertView.findViewById(R.id.anchor_iv2);
			holder.photoView3 = (ImageView) convertView.findViewById(R.id.anchor_iv3);

			holder.deleteIcon1 = (ImageView) convertView.findViewById(R.id.photo_delete_iv_delete_icon1);
			holder.deleteIcon2 = (ImageView) convertView.findViewById(R.id.photo_delete_iv_delete_icon2);
			holder.deleteIcon3 = (ImageView) convertView.findViewById(R.id.photo_delete_iv_delete_icon3);

			holder.photoLayout1 = (RelativeLayout)convertView.findViewById(R.id.anchor_ll1);
			holder.photoLayout2 = (RelativeLayout)convertView.findViewById(R.id.anchor_ll2);
			holder.photoLayout3 = (RelativeLayout)convertView.findViewById(R.id.anchor_ll3);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A final copy is needed so the anonymous click listeners below can reach this row's
		// icons.
		current = holder;
		// A recycled view may have had slots hidden for an earlier position, so all three are made
		// visible again before binding.
		holder.photoLayout1.setVisibility(View.VISIBLE);
		holder.photoLayout2.setVisibility(View.VISIBLE);
		holder.photoLayout3.setVisibility(View.VISIBLE);

		//如果是选择模式，则让所有的删除的checkbox可见
		if (selectMode == MODE_SELECT) {
			setViewsVisible(true, current.deleteIcon1, current.deleteIcon2, current.deleteIcon3);
		} else {
			setViewsVisible(false, current.deleteIcon1, current.deleteIcon2, current.deleteIcon3);
		}

		// Padding rows hide the whole row view, so a recycled row must be shown again before it is
		// reused for real photos.
		convertView.setVisibility(View.VISIBLE);



		// Slot k of row position shows photo position * 3 + k. With 7 photos, row 2 covers indices
		// 6, 7 and 8; only index 6 exists, so slots two and three become INVISIBLE, which keeps
		// their space. An empty first slot hides the whole row, which is how padding rows are
		// blanked.
		if (photos != null) {
			if (photos.size() > position * 3) {
				holder.photoLayout1.setVisibility(View.VISIBLE);
				bindPhoto(holder.photoView1, position * 3, holder.deleteIcon1);
			} else {
				holder.photoLayout1.setVisibility(View.INVISIBLE);
				convertView.setVisibility(View.INVISIBLE);
			}
			if (photos.size() > position * 3 + 1) {
				holder.photoLayout2.setVisibility(View.VISIBLE);
				bindPhoto(holder.photoView2, position * 3 + 1, holder.deleteIcon2);
			} else {
				holder.photoLayout2.setVisibility(View.INVISIBLE);
			}
			if (photos.size() > position * 3 + 2) {
				holder.photoLayout3.setVisibility(View.VISIBLE);
				bindPhoto(holder.photoView3, position * 3 + 2, holder.deleteIcon3);
			} else {
				holder.photoLayout3.setVisibility(View.INVISIBLE);
			}
		} else {
			convertView.setVisibility(View.INVISIBLE);
		}

		//给每个图片添加点击事件
		holder.photoView1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleItem(position * 3, current.deleteIcon1);
			}
		});

		holder.photoView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleItem(position * 3 + 1, current.deleteIcon2);
			}
		});
		holder.photoView3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleItem(position * 3 + 2, current.deleteIcon3);
			}
		});

		return convertView;
	}


	//设备item的可见状态
	public void setViewsVisible(boolean isVisble, View... views) {
		if (isVisble) {

			for (int i = 0; i < views.length; i++) {
				views[i].setVisibility(View.VISIBLE);
			}

		} else {
			for (int i = 0; i < views.length; i++) {
				views[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 设置是否选中
	 */
	public void setSelectIcon(boolean id, ImageView imageView) {
		if (id) {
			imageView.setImageResource(R.drawable.photo_select_pic);
		} else {
			imageView.setImageResource(R.drawable.photo_unselect_pic);
		}
	}

	/**
	 * 设置不同的模式
	 */
	public void setSelectMode(int mode) {
		this.selectMode = mode;
	}

	/**
	 * 是否可以点击勾选
	 */
	public static boolean getSelectEnabled() {
		return selectEnabled;
	}

	/**
	 * 是否可以点击勾选
	 */
	public static void setSelectEnabled(boolean enabled) {
		selectEnabled = enabled;
	}


	//打开相册管理的大图页面
	private void openAlbumBrowser(int pos) {
		Intent intent = new Intent(context, AlbumBrowerActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("curPosition", pos);
		intent.putExtra("dynamicType", 2);
		intent.putExtra("eId", photos.get(pos).getId());
		intent.putExtra("owerId", photos.get(pos).getId());
		intent.putExtra("datas", photos);
		context.startActivity(intent);

		((Activity) context).overridePendingTransition(R.anim.zoom_in, 0);
	}


	//TODO  选中第几张图片时候，重新判断所有图片的选中状态还是单张图片的选中状态？
	public void toggleItem(int pos, ImageView view) {

		// Skips indices past the list end, which come from the empty slots of padding rows.
		if (photos.size() > pos) {

			if (selectMode == MODE_VIEW) {
				//点击图片时打开详情模式
				openAlbumBrowser(pos);
			} else {//点击图片时切换选中状态
				// The selected state lives on the photo bean, so it survives row recycling and
				// bindPhoto redraws it. selectedIds mirrors it by id, and Long.valueOf makes
				// remove match by value rather than treat the id as an index.
				if (photos.get(pos).isSelect()) {
					photos.get(pos).setSelect(false);
					setSelectIcon(false, view);
					selectedIds.remove(Long.valueOf(photos.get(pos).getId()));
				} else {
					photos.get(pos).setSelect(true);
					setSelectIcon(true, view);
					selectedIds.add(Long.valueOf(photos.get(pos).getId()));
				}

				// listener is called with no null check, so it must be non-null whenever select
				// mode is used.
				listener.onSelectCountChanged(selectedIds.size());

			}
		}
	}


   //获取被选中的图片的集合
	public ArrayList<Long> getSelectedIds() {
		// Returns the adapter's own list, not a copy, so callers see later toggles and their
		// changes affect the adapter.
		return selectedIds;
	}


	class ViewHolder {

		public ImageView photoView1;
		public ImageView photoView2;
		public ImageView photoView3;

		public ImageView deleteIcon1;
		public ImageView deleteIcon2;
		public ImageView deleteIcon3;

		public RelativeLayout photoLayout1;
		public RelativeLayout photoLayout2;
		public RelativeLayout photoLayout3;

	}


	public interface SelectCountListener {
		//当选中的个数改变时
		public void onSelectCountChanged(int count);

	}


	//设置图片和图片上的按钮
	private void bindPhoto(ImageView photoView, int pos, ImageView deleteIcon) {

		// Loads the thumbnail and sets the photo height to three quarters of the slot width. The
		// select icon is always set; setVisibility in getView decides whether it shows.
		ZalvoTiaApplication.displayImage(photoView,photos.get(pos).getPhotothumburl());

		//设置图片的大小
		ViewGroup.LayoutParams params = photoView.getLayoutParams();
		params.height = itemWidth * 3 / 4;
		photoView.setLayoutParams(params);

		//绑定一个选择或未选择的图标

		setSelectIcon(photos.get(pos).isSelect(), deleteIcon);
	}
	}
