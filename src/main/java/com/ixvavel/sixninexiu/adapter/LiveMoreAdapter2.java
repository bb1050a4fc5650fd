/*
 * Fills a grid of action cells from two parallel lists, one of icon resource ids and one of
 * labels, matched by position. Each cell's clickable layout stores a resource id under
 * tag_live_more, and all cells share one click listener. The audio/video switch cell is handled
 * specially: the id stored on its layout decides whether it shows audio or video. Because that tag
 * lives on the recycled view and not on the position, the state stays with the view across
 * rebinds.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;

import java.util.List;

public class LiveMoreAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Must be at least as long as labels, because getCount uses this list's size and getView
     * indexes labels at the same position.
     */
    private List<Integer> icons;
    private List<String> labels;
    private  int type;
    private ScaleLinearLayout.OnLayoutClickListener clickListener;

    public LiveMoreAdapter2(Context context, List<Integer> icons, List<String> labels,int type) {
        this.context = context;
        this.icons = icons;
        this.labels = labels;
        this.type = type;
    }

    @Override
    public int getCount() {
        return icons.size();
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

        LiveMoreHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.live_more_grid_item, null);
            holder = new LiveMoreHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.more_icon);
            holder.text = (TextView) convertView.findViewById(R.id.more_text);
            holder.item = (ScaleLinearLayout) convertView.findViewById(R.id.more_item);
            convertView.setTag(holder);
        } else {
            holder = (LiveMoreHolder) convertView.getTag();
        }
        // Compares the resource id at this position with the audio switch drawable to pick out the
        // toggle cell.
        if (icons.get(position) == R.drawable.live_more_switch_audio) {
            Object tag = holder.item.getTag(R.id.tag_live_more);
            // A layout that has never been tagged starts in the audio state, using the icon and
            // label at this position.
            if (tag == null) {
                holder.item.setTag(R.id.tag_live_more, R.drawable.live_more_switch_audio);
                holder.icon.setImageResource(icons.get(position));
                holder.text.setText(labels.get(position));
            } else {
                // A stored video id shows the video icon with a fixed label, and the video id is
                // stored. The state therefore persists across rebinds.
                if ((Integer) tag == R.drawable.live_more_switch_video) {
                    holder.item.setTag(R.id.tag_live_more, R.drawable.live_more_switch_video);
                    holder.icon.setImageResource(R.drawable.live_more_switch_video);
                    holder.text.setText("视频");
                } else {
                    holder.item.setTag(R.id.tag_live_more, R.drawable.live_more_switch_audio);
                    holder.icon.setImageResource(icons.get(position));
                    holder.text.setText(labels.get(position));
                }
            }

        } else {
                // Every other cell stores its own icon id as the tag, so the shared listener can
                // identify it by resource id.
                holder.item.setTag(R.id.tag_live_more, icons.get(position));
                holder.icon.setImageResource(icons.get(position));
                holder.text.setText(labels.get(position));
        }
        // The listener is reassigned on every bind, so a later setClickListener call reaches cells
        // as they are rebound.
        holder.item.setOnLayoutClickListener(clickListener);
        return convertView;
    }

    public void setClickListener(ScaleLinearLayout.OnLayoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class LiveMoreHolder {
        public ImageView icon;
        public TextView text;
        public ScaleLinearLayout item;
    }
}
