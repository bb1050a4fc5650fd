/*
 * Keeps the list of viewer avatars in a live room sorted by descending wealth level. addViewer,
 * addTopViewer and removeViewer change the shared list in place and refresh the adapter when
 * something actually changes. Duplicate uids are never added twice. addTopViewer keeps a top-three
 * list by replacing the third entry.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewerListAdapter extends BaseAdapter {

    private List<UserBase> viewers;

    private Context context;

    private WealthComparator comparator;

    public ViewerListAdapter(Context context, List<UserBase> viewers){
        this.context = context;
        this.viewers = viewers;
        comparator = new WealthComparator();
    }

    public void addViewer(UserBase viewer)
    {

        if(viewers == null){
            return;
        }
        // Once there are more than 7 entries, a newcomer whose level is below the seventh entry's
        // level is dropped without being added.
        if(viewers.size() > 7 && viewers.get(6).getWealthlevel() > viewer.getWealthlevel()){
            return;
        }
        for(UserBase user : viewers){
            if(viewer.getUid() == user.getUid()){
                return;
            }
        }
        viewers.add(viewer);
        // The sort is stable, so a newcomer ranks below existing viewers of equal level.
        Collections.sort(viewers, comparator);
        this.notifyDataSetChanged();
    }

    public void addTopViewer(UserBase viewer){
        if(viewers == null){
            return;
        }
        // With 3 or more entries, a viewer below the third entry's level is dropped.
        if(viewers.size() >= 3 && viewers.get(2).getWealthlevel() > viewer.getWealthlevel()){
            return;
        }
        for(UserBase user : viewers){
            if(viewer.getUid() == user.getUid()){
                return;
            }
        }
        // This replaces the third entry before sorting. For example, levels [10, 8, 5] plus a new
        // 6 pass the check above, then 5 is removed, 6 is added, and the sort gives [10, 8, 6].
        if (viewers.size() > 2) viewers.remove(2);
        viewers.add(viewer);
        Collections.sort(viewers, comparator);
        this.notifyDataSetChanged();
    }

    public void removeViewer(long userId){
        if(viewers == null){
            return;
        }
        UserBase temp = null;
        // The loop does not stop at a match, so if a uid appears twice the last match is the one
        // removed.
        for(int i = 0; i < viewers.size(); i++){
            if(viewers.get(i).getUid() == userId){
                temp = viewers.get(i);
            }
        }
        // An unknown uid changes nothing and triggers no refresh.
        if(temp == null){
            return;
        }
        viewers.remove(temp);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewers.size();
    }

    @Override
    public Object getItem(int i) {
        return viewers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewerHolder holder;
        UserBase user = viewers.get(i);
        if(view != null){
            holder = (ViewerHolder) view.getTag();
        }else{
            holder = new ViewerHolder();
            view = View.inflate(context, R.layout.mb_item_liveroom_viewer_list, null);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_viewer_avatar);
            view.setTag(holder);
        }
        ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage120());
        return view;
    }

    public class ViewerHolder{
        ImageView avatar;//mb_item_liveroom_viewer_list
    }
    public class WealthComparator implements Comparator{  //财富等级降序排序

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareWealth((UserBase)lhs, (UserBase)rhs);
        }

        public int compareWealth(UserBase lhs, UserBase rhs) {

            int lhsWealthlevel = lhs.getWealthlevel();   //财富等级
            int rhsWealthlevel = rhs.getWealthlevel();
            // Returns -1 when lhs has the higher level, so higher levels sort first, and 0 for
            // equal levels.
            return lhsWealthlevel > rhsWealthlevel ?-1 : (lhs.getWealthlevel() < rhs.getWealthlevel()) ? 1:0;
        }

    }
}
