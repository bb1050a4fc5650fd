/*
 * Shows TimePeriod entries as text rows by their time string, greys out entries with status 1, and
 * passes taps on the others to a CallBack with the time and position. getItem also returns the
 * time string rather than the TimePeriod.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.CallBack;
import com.ixvavel.sixninexiu.bean.TimePeriod;

import java.util.List;

public class TimePeriodAdapter extends BaseAdapter {

    class ViewHolder {
        TextView nameView;
    }

    private List<TimePeriod> periods;
    private Context context;
    private CallBack callBack;

    public TimePeriodAdapter(Context context, List<TimePeriod> periods, CallBack callBack) {
        this.periods = periods;
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        if (periods == null) return 0;
        return periods.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list, getItem returns an empty string and getItemId returns 0, matching a count
        // of 0.
        if (periods == null) return "";
        return periods.get(position).getTime();
    }

    @Override
    public long getItemId(int position) {
        if (periods == null) return 0;
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_superaccount_dialog_list_item, parent,
                    false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(periods.get(position).getTime());
        // Both branches set a colour, so a recycled row that was greyed turns black again when it
        // now shows a selectable period.
        if (periods.get(position).getStatus() == 1) holder.nameView.setTextColor(context.getResources().getColor(R.color.grey_2));
        else holder.nameView.setTextColor(context.getResources().getColor(R.color.black));

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择不可以点击
                if (periods.get(position).getStatus() == 1) return;
                // Status is read again at tap time, so a period marked 1 after binding is also
                // ignored, and other periods report their time and the bound position.
                callBack.doClick(periods.get(position).getTime(), position);
            }
        });
        return convertView;
    }
}
