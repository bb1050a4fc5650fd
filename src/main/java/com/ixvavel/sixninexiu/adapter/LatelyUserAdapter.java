package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * List of recent chat users. Each row shows the nickname, avatar, a wealth-level or mystery icon
 * and the unread count.
 */
public class LatelyUserAdapter extends BaseAdapter {

    private List<UserBase> userList;

    private Drawable mysteryLevelIcon;

    private Context context;

    public LatelyUserAdapter(Context context, List<UserBase> userList)
    {
        this.context = context;
        this.userList = userList;
        // Loaded once and shared by every stealth-card row. It is passed to setCompoundDrawables
        // without bounds being set here.
        this.mysteryLevelIcon = context.getResources().getDrawable(R.drawable.mystery_level_icon);
    }

    @Override
    public int getCount()
    {
        return userList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return userList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        LatelyUserHolder holder;
        UserBase user = userList.get(i);


        // Rows are recycled. A new row inflates the layout and caches its child views in the tag,
        // while a reused row takes them from the tag. Every field bound below is therefore set
        // again on each call.
        if (convertView == null)
        {
            holder = new LatelyUserHolder();
            convertView = View.inflate(context, R.layout.mblive_latelyuser_list_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_header);
            holder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.lately_msgContent);
            holder.time = (TextView) convertView.findViewById(R.id.msg_time);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.tv_unreader);
            convertView.setTag(holder);
        }
        else
        {
            holder = (LatelyUserHolder) convertView.getTag();
        }

        holder.nickname.setText(user.getNickname());
        holder.unreadCount.setText("" + user.getUnRead());
        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // when the count drops to zero.
        holder.unreadCount.setVisibility(user.getUnRead() > 0 ? View.VISIBLE : View.INVISIBLE);
        // A stealth card value of 1 replaces the real avatar and level icon with fixed mystery
        // images. The fixed head icon is set after the displayImage call, so it is what the view
        // ends up with.
        if (user.getStealthCard()==1){
            ZalvoTiaApplication.displayImage(holder.avatar, "");
            holder.avatar.setImageResource(R.drawable.mystery_head_icon);
            holder.nickname.setCompoundDrawables(mysteryLevelIcon,null,null,null);
        } else {
            ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage120());
            int id = CommonUtils.getWealthLevelIcon(user.getWealthlevel());
            // A non-positive id means there is no icon for this wealth level. The row is returned
            // without a level drawable being set.
            if(id <= 0){
                return convertView;
            }
            Drawable drawable = context.getResources().getDrawable(id);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
            // sized to the drawable's minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.nickname.setCompoundDrawables(drawable,null,null,null);
        }
        return convertView;
    }

    class LatelyUserHolder
    {
        CircularImageView avatar;
        TextView nickname;
        TextView lastMessage;
        TextView time;
        TextView unreadCount;
    }

}
