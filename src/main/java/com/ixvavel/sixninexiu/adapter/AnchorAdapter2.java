/*
 * Binds a list of AdviseAnchorInfo entries to grid rows that show only each anchor's head image,
 * loaded through ZalvoTiaApplication.displayImage. Rows are recycled through a ViewHolder stored
 * as the view's tag, so the image view is looked up once per inflated row.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AdviseAnchorInfo;

import java.util.List;

public class AnchorAdapter2 extends BaseAdapter {
    private List<AdviseAnchorInfo> anchors;
    private Context context;
    private LayoutInflater inflater;

    public AnchorAdapter2(Context context, List<AdviseAnchorInfo> anchors, LayoutInflater inflater) {

        this.context = context;
        this.anchors = anchors;
        this.inflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView, which read the list directly, are
        // only reached when it holds entries.
        return null == anchors ? 0 : anchors.size();
    }

    @Override
    public Object getItem(int position) {
        return anchors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.play_end_gv_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_anchor_icon);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, but the image is still rebound below so
            // the row shows the current position's anchor.
            holder = (ViewHolder) convertView.getTag();
        }

        ZalvoTiaApplication.displayImage(holder.avatar, anchors.get(position).getHeadimage());

        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
    }
}
