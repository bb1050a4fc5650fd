/*
 * Binds a list of garage cars to list rows and lets the user choose which car is in use. getView
 * fills a recycled row holder with the car's icon, name, remaining days and switch state. It wires
 * the switch to enableCar or disableCar and the buy button to the shop page. Both request methods
 * send the user's token, the car id and a type flag to the same endpoint. On a 200 code they
 * update the shared GarageItem objects; every outcome except a parse error calls
 * notifyDataSetChanged, so each row is redrawn from the model.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GarageItem;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.view.MyToggleButton;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车库-Adapter
 */
public class GarageAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so the active flags the request callbacks change are on the
     * caller's own objects.
     */
    private ArrayList<GarageItem> garageItems;
    private Context context;

    public GarageAdapter(Context context, ArrayList<GarageItem> garageItems) {
        this.garageItems = garageItems;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Row count is the list size; the list is read without a null check, so it must be
        // non-null.
        return garageItems.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; getView reads garageItems directly by position instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final GarageItem item = garageItems.get(position);
        GarageViewHolder holder = null;
        // A new row inflates the layout and caches its child views in a holder stored as the tag.
        // A recycled row reuses that holder, so every field below must be set on each call, or the
        // row would keep showing the previous car's values.
        if (view == null) {
            holder = new GarageViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.ns_mycar_item, null);
            holder.validityText = (TextView) view.findViewById(R.id.tv_validity);
            holder.carImage = (ImageView) view.findViewById(R.id.iv_car_img);
            holder.carNameText = (TextView) view.findViewById(R.id.tv_carname);
            holder.switchButton = (MyToggleButton) view.findViewById(R.id.v_switch_layout);
            holder.buyCarButton = (TextView) view.findViewById(R.id.tv_buy_car);
            view.setTag(holder);
        } else {
            holder = (GarageViewHolder) view.getTag();
        }
        // The switch mirrors the model flag, which is what lets notifyDataSetChanged undo a switch
        // flip when the server refuses it.
        if (item.isActive()) {
            holder.switchButton.setStatus(true);
        } else {
            holder.switchButton.setStatus(false);
        }
        // Deadline is a count of days. At 0 or less the row shows the expired text, and from 1 to
        // 10 it shows a countdown; both show the buy button. For example, 7 gives the
        // seven-days-left text with the button visible, while 30 gives the plain validity text and
        // hides the button.
        if (item.getDeadline() <= 0) {
            holder.validityText.setText("已过期，请续费");
            holder.buyCarButton.setVisibility(View.VISIBLE);
        } else if (item.getDeadline() <= 10 && item.getDeadline() > 0) {
            holder.validityText.setText("还有" + item.getDeadline() + "天过期");
            holder.buyCarButton.setVisibility(View.VISIBLE);
        } else {
            holder.validityText.setText("有效期:" + item.getDeadline() + "天");
            holder.buyCarButton.setVisibility(View.GONE);
        }
        ZalvoTiaApplication.displayImage(holder.carImage, item.getCarIconUrl());
        holder.carNameText.setText(item.getCarName());

        // Opens SubPageActivity hosting ShopFragment with toPage set to 2, so the renew button
        // leads into the shop.
        holder.buyCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                Bundle bd = new Bundle();
                bd.putInt("toPage", 2);
                intent.putExtras(bd);
                context.startActivity(intent);

            }
        });

        // The listener is replaced on every bind and captures this row's item and position, so a
        // recycled view acts on the car it currently shows.
        holder.switchButton.setOnToggleStateChangeListener(new MyToggleButton.OnToggleStateChangeListener() {
            @Override
            public void onToggleStateChange(boolean isOpen) {
                LogUtil2.d("MyCarportAdapter", "MyToggleButton state ==" + position + ":" + isOpen);
                if (isOpen) {
                    enableCar(item);
                } else {
                    disableCar(item);
                }
            }
        });
        return view;
    }

    /**
     * 启用座驾方法
     */
    private void enableCar(GarageItem item) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        String userToken = ZalvoTiaApplication.mUserBase.getToken();
        params.put("token", userToken);
        params.put("id", item.getCarId() + "");
        // Type 1 asks the server to make this car the active one; disableCar sends the same
        // parameters with type 0.
        params.put("type", "1");
        client.get("https://api.showapp.example/user/setcar", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Success clears the flag on every car before setting it on this one,
                        // which keeps at most one car active. The refresh then turns off the
                        // switch in any other row.
                        if (code == 200) {
                            for (GarageItem item : garageItems) {
                                item.setActive(false);
                            }
                            item.setActive(true);
                            notifyDataSetChanged();
                        } else {
                            CommonUtils.showToast("启用座驾失败");
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure also refreshes, so the switch returns to the stored state.
                CommonUtils.showToast("连接超时");
                notifyDataSetChanged();
            }
        });
    }

    //禁用座驾
    private void disableCar(GarageItem item) {
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        String userToken = ZalvoTiaApplication.mUserBase.getToken();
        params.put("token", userToken);
        params.put("id", item.getCarId() + "");
        params.put("type", "0");
        client.get("https://api.showapp.example/user/setcar", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (s != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int code = jsonObject.optInt("code");
                        // Only this car is cleared; the other cars keep their flags.
                        if (code == 200) {
                            item.setActive(false);
                            notifyDataSetChanged();
                        } else {
                            CommonUtils.showToast("停用座驾失败");
                            notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                CommonUtils.showToast("连接超时");
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Caches a row's child views so getView skips repeated findViewById lookups on recycled rows.
     */
    public class GarageViewHolder {
        public TextView validityText;
        public ImageView carImage;
        public TextView carNameText;
        public MyToggleButton switchButton;
        public TextView buyCarButton;

    }
}
