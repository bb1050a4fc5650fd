/*
 * Lists a user's cars in rows of two cells, each with an image and a car name. getCount gives
 * ceil(n/2) rows, or 0 for a null list. getView reuses a CarPairHolder and calls bindCell for
 * index 2·position and 2·position+1, which hides a cell past the end of the list. Images load
 * through the application's shared loader with a car placeholder.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyProps;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 个人-我的豪车
 */
public class UserCarAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<MyProps> props;
	/**
	 * Options use one car placeholder while loading, for an empty URI and on failure, decoded with
	 * RGB_565 and in-sample scaling.
	 */
	private DisplayImageOptions options;

	public UserCarAdapter(Activity activity, List<MyProps> props) {
		this.activity = activity;
		this.props = props;
		this.inflater = LayoutInflater.from(activity);
		options = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.car_list_adapter_car_default)
					.showImageForEmptyUri(R.drawable.car_list_adapter_car_default).showImageOnFail(R.drawable.car_list_adapter_car_default)
					.showStubImage(R.drawable.car_list_adapter_car_default).cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getCount() {
		if (props == null) {
			return 0;
		}
		int size = props.size();
		// Worked example: 3 props give 1 + 1 = 2 rows, and the second row's right cell is hidden.
		return size % 2 == 0 ? size / 2 : size / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CarPairHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			holder = new CarPairHolder();
			view = inflater.inflate(R.layout.user_car_listview_item, null);
			initHolder(holder.left, view.findViewById(R.id.car_left));
			initHolder(holder.right, view.findViewById(R.id.car_right));
			view.setTag(holder);
		} else {
			holder = (CarPairHolder) view.getTag();
		}
		// Row 1 with 3 props asks for indices 2 and 3; index 3 is past the end, so bindCell hides
		// the right cell.
		bindCell(props, position * 2, holder.left);
		bindCell(props, position * 2 + 1, holder.right);
		return view;
	}

	/**
	 * 单个车辆条目的视图
	 *
	 */
	private static class CarViewHolder {
		TextView nameView;
		ImageView imageView;
		View root;
	}

	private static class CarPairHolder {
		CarViewHolder left = new CarViewHolder();
		CarViewHolder right = new CarViewHolder();
	}
	
	private void bindCell(List<MyProps> props, int position, CarViewHolder holder) {
		MyProps prop = null;
		// The cell is set back to VISIBLE here because a recycled cell may have been hidden for a
		// shorter list. Out-of-range cells use INVISIBLE so the row keeps both halves.
		if (props.size() > position) {
			holder.root.setVisibility(View.VISIBLE);
			prop = props.get(position);
		} else {
			holder.root.setVisibility(View.INVISIBLE);
			return;
		}
		// The loader is fetched from the application on each bind rather than kept in a field.
		ZalvoTiaApplication.getImageLoaderConfig().displayImage(prop.getImgurl(), holder.imageView,options, null);
		holder.nameView.setText(prop.getCarname());

	}
	
	private void initHolder(CarViewHolder holder, View view) {
		holder.root = view;
		holder.nameView = (TextView) view.findViewById(R.id.car_name);
		holder.imageView = (ImageView) view.findViewById(R.id.car_img);
	}
}
