/*
 * Binds a list of game versions to grid cells, each showing an icon and a game name, and gives
 * every cell the same shared click listener. While the static isLimited flag is true, at most
 * three cells are shown. Each cell's position is stored on its clickable layout so a click can be
 * traced back to its version. Views are recycled through a holder kept in the view's tag.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.game.Version;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;

import java.util.List;

public class GameGridAdapter extends BaseAdapter {

    private Context context;
    private List<Version> versions;
    private ScaleLinearLayout.OnLayoutClickListener clickListener;
    /**
     * Static, so one value is shared by every instance; each constructor call sets it back to
     * true, and other code can clear it to show the full list.
     */
    public static boolean isLimited;

    public GameGridAdapter(Context context, List<Version> versions) {
        this.context = context;
        this.versions = versions;
        isLimited = true;
    }

    @Override
    public int getCount() {
        // Caps the count while limited: with 5 versions it returns 3, and with 2 versions it
        // returns 2.
        if (isLimited && versions.size()>=3){
            return 3;
        }
        return versions.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; callers work from positions instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GameGridHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.live_more_grid_item_bottom, null);
            holder = new GameGridHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.more_icon);
            holder.name = (TextView) convertView.findViewById(R.id.more_text);
            holder.item = (ScaleLinearLayout) convertView.findViewById(R.id.more_item);
            convertView.setTag(holder);
        } else {
            holder = (GameGridHolder) convertView.getTag();
        }
        // The position is stored under tag_live_more_game on the clickable layout, so the click
        // listener can tell which version was tapped.
        holder.item.setTag(R.id.tag_live_more_game, position);
        Version version = versions.get(position);
        // The icon's tag holds the URL it last loaded, so a recycled cell that already shows the
        // same URL skips the image reload.
        if (holder.icon.getTag() == null || !TextUtils.equals((String)holder.icon.getTag(),version.getIcon_url())){
            ZalvoTiaApplication.displayImage(holder.icon,version.getIcon_url());
            holder.icon.setTag(version.getIcon_url());

            // The name is set only inside this branch, so a recycled cell whose icon URL already
            // matches keeps its current text.
            holder.name.setText(version.getGame_name());
        }
        holder.item.setOnLayoutClickListener(clickListener);
        return convertView;
    }



    public void setClickListener(ScaleLinearLayout.OnLayoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class GameGridHolder {
        public ImageView icon;
        public TextView name;
        public ScaleLinearLayout item;
    }
}
