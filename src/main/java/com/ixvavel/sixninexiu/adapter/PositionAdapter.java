/*
 * Shows each string of a list as one row with a single name label, and reuses row views through a
 * ViewHolder.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

import java.util.ArrayList;

public class PositionAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> items;


    public PositionAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 样式view
     * */
    class ViewHolder{
        TextView nameView;            //显示姓名
    }

    @Override
    public int getCount() {
        // items must be non-null; there is no null check here.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId are fixed stubs, so callers must read items themselves by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String user = items.get(position);
        ViewHolder mHolder;
        if(convertView == null){
            mHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.ns_position_item, null);
            mHolder.nameView = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(mHolder);
        }else{
            mHolder = (ViewHolder) convertView.getTag();
        }

        mHolder.nameView.setText(user);
        return convertView;
    }
}
