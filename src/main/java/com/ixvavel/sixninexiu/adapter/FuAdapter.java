/*
 * Fills a grid of blessing cards from FuBean entries, where each card shows an icon, a name chosen
 * by the bean's name code, a count, and a marker for the one selected position. The host sets the
 * cell width and the selected position through the setters. The width only applies when a cell is
 * first inflated. Because setSelectedPosition does not notify the view, the selection only appears
 * after the next rebind, such as notifyDataSetChanged.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.FuBean;

import java.util.List;

/**
 * <p/>
 * <ul>
 * <li>Title: 福字GridView适配器</li>
 * </ul>
 * <p/>
 */
public class FuAdapter extends BaseAdapter {

    private List<FuBean> fuList;
    private Context context;
    /**
     * -1 matches no position, so no card starts selected.
     */
    private int selectedPosition = -1;
    /**
     * Stays 0 until setItemWidth is called, and each new cell takes whatever value it holds at
     * inflation time.
     */
    private int itemWidth;

    class ViewHolder {
        public ImageView icon;
        public ImageView selectIcon;
        public TextView nameView;
        public TextView numView;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public FuAdapter(Context context, List<FuBean> fuBeans) {
        this.fuList = fuBeans;
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        if (fuList == null) return 0;
        return fuList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return fuList.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with parent but not attaching makes getLayoutParams return the grid's
            // params, which the width override below needs.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.newyearfu_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.fu_icon);
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.fu_icon_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.fu_name);
            holder.numView = (TextView) convertView.findViewById(R.id.fu_num);
            // Only newly inflated cells get the width, while recycled cells keep the width they
            // were created with, so setItemWidth must come before the grid first lays out.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            layoutParams.width = itemWidth;
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FuBean fuBean = fuList.get(position);
        // Count visibility and name colour are set from the count first, and the switch below and
        // the selection check then override them, so this order matters.
        holder.numView.setVisibility(fuBean.getNum() > 0 ? View.VISIBLE : View.GONE);
        holder.numView.setText(fuBean.getNum() + "");

        holder.nameView.setTextColor(fuBean.getNum() > 0 ? parent.getContext().getResources().getColor(R.color.fu_text)
                : parent.getContext().getResources().getColor(R.color.fu_text_not));

        // Code 1 is a card whose count is always hidden. Codes 2 to 6 pick a lit icon when the
        // count is above 0 and a greyed one otherwise; for example, code 3 with num 0 shows
        // fuicon_hexie_not.
        switch (fuBean.getName()) {

            case 1:
                holder.icon.setImageResource(R.drawable.fuicon_wufu);
                holder.nameView.setText("五福到");
                holder.numView.setVisibility(View.GONE);
                break;
            case 2:
                holder.icon.setImageResource(fuBean.getNum() > 0 ? R.drawable.fuicon_pingan : R.drawable.fuicon_pingan_not);
                holder.nameView.setText("平安福");
                break;
            case 3:
                holder.icon.setImageResource(fuBean.getNum() > 0 ? R.drawable.fuicon_hexie : R.drawable.fuicon_hexie_not);
                holder.nameView.setText("和谐福");
                break;
            case 4:
                holder.icon.setImageResource(fuBean.getNum() > 0 ? R.drawable.fuicon_xingwang : R.drawable.fuicon_xingwang_not);
                holder.nameView.setText("兴旺福");
                break;
            case 5:
                holder.icon.setImageResource(fuBean.getNum() > 0 ? R.drawable.fuicon_jingye : R.drawable.fuicon_jingye_not);
                holder.nameView.setText("敬业福");
                break;
            case 6:
                holder.icon.setImageResource(fuBean.getNum() > 0 ? R.drawable.fuicon_jiuxiu : R.drawable.fuicon_jiuxiu_not);
                holder.nameView.setText("九秀福");
                break;
        }

        holder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Applied last so the selected colour wins over the count-based colour set above.
        if (position == selectedPosition) {
            //选中文字变色
            holder.nameView.setTextColor(parent.getContext().getResources().getColor(R.color.fu_text_select));
        }

        return convertView;
    }
}
