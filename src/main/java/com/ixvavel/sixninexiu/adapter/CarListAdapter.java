/*
 * Lists the cars shown in a live room, plus one trailing entry that invites the user to choose a
 * car. Rows at positions below cars.size() load the car image by car id and show the owner's
 * nickname in textColorRes on a transparent background. The row at position cars.size() shows a
 * fixed icon and label, styled with the last-item colour and background that the five-argument
 * constructor can override.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.LiveCar;

import java.util.List;

/**
 * 座驾列表适配器
 *
 */
public class CarListAdapter extends BaseAdapter {

	private Context context;
	private List<LiveCar> cars;
	/**
	 * Colour resource for ordinary rows, resolved in getView through getResources().getColor.
	 */
	private int textColorRes;
	/**
	 * Defaults for the trailing entry when the three-argument constructor is used.
	 */
	private int lastItemTextColorRes = R.color.live_chat_username;
	private int lastItemBackgroundRes = R.drawable.shape_bigcar_button_bg;

	public CarListAdapter(Context context, List<LiveCar> cars, int textColorRes) {
		this.context = context;
		this.cars = cars;
		this.textColorRes = textColorRes;
	}

	public CarListAdapter(Context context, List<LiveCar> cars,
			int textColorRes, int lastItemTextColorRes,
			int lastItemBackgroundRes) {
		this.context = context;
		this.cars = cars;
		this.textColorRes = textColorRes;

		this.lastItemTextColorRes = lastItemTextColorRes;
		this.lastItemBackgroundRes = lastItemBackgroundRes;
	}

	// One extra item at the end for choosing a car
	@Override
	public int getCount() {
		return cars.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below cars.size() have a LiveCar; the trailing position must not be
		// passed here.
		return cars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CarViewHolder holeder;
		if (convertView == null) {
			holeder = new CarViewHolder();
			convertView = View.inflate(context, R.layout.ns_live_showcar_item, null);
			holeder.ownerNameView = (TextView) convertView.findViewById(R.id.car_owner_name);
			holeder.ownerCarIconView = (ImageView) convertView.findViewById(R.id.owner_car_icon);
			convertView.setTag(holeder);
		} else {
			holeder = (CarViewHolder) convertView.getTag();
		}
		// Example: with 3 cars, positions 0 to 2 bind cars and position 3 is the choose-a-car
		// entry. Both branches set icon, text, colour and background, so a recycled view carries
		// nothing over from its previous row.
		if (position == cars.size()) {
			holeder.ownerCarIconView.setImageResource(R.drawable.bug_car_icon);
			holeder.ownerNameView.setText("我要选车");
			holeder.ownerNameView.setTextColor(context.getResources().getColor(lastItemTextColorRes));
			holeder.ownerNameView.setBackgroundResource(lastItemBackgroundRes);
		} else {
			LiveCar carInfo = cars.get(position);
			// The image URL is built from the car id with a .png suffix.
			ZalvoTiaApplication.displayImage(holeder.ownerCarIconView, "http://static.liveshow.example/public/img/car/big/" + carInfo.getCarId() + ".png");
			holeder.ownerNameView.setText(carInfo.getNickname());
			holeder.ownerNameView.setTextColor(context.getResources().getColor(textColorRes));
			holeder.ownerNameView.setBackgroundResource(R.drawable.transparent);
			holeder.ownerNameView.setOnClickListener(null);
		}
		return convertView;
	}

	private class CarViewHolder{
		private ImageView ownerCarIconView;
		public TextView ownerNameView;
	}
}
