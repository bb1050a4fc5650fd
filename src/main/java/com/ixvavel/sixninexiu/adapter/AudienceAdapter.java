/*
 * Keeps the viewer list of a live room and renders each viewer as a row with avatar, nickname,
 * platform icon, level icon, VIP badge, short account number and manager mark. The add and remove
 * methods change the given list in place, skip duplicates by uid, re-sort it with UserComparator
 * and notify the list view, so rows appear in comparator order. The adapter works on the very list
 * it was given, and getUsers hands that list back without copying it. Rows are inflated with the
 * activity taken from the LiveRoomHost.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.UserComparator;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.Collections;
import java.util.List;

public class AudienceAdapter extends BaseAdapter {

    private Context context;
    private List<UserBase> users;
    private LiveRoomHost contextHolder ;

    public AudienceAdapter(LiveRoomHost contextHolder, List<UserBase> users){
        this.contextHolder = contextHolder;
        // The context is taken from the host once, here, and used for every row inflated later.
        this.context = contextHolder.getActivity2();
        this.users = users;

    }
    /**
     * 添加一个新的管理员到List
     * @param newUser
     */
    public void addManager(UserBase newUser){
        // Users with a manager level of 0 or less are ignored, and so is every call made while no
        // list was given.
        if(users == null || newUser.getManagerLevel() <= 0){
            return;
        }
        // A uid match means the user is already listed; the list is left as it is and not
        // refreshed.
        for (UserBase adapterUser : users) {
            //判断是否已经存在
            if(newUser.getUid() == adapterUser.getUid()){
                return;
            }
        }
        // Adds a copy made by copyUserBase rather than the caller's object, unlike addUser.
        users.add(newUser.copyUserBase(newUser));
        // 排序使用旧版归并排序
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        // Re-sorting after every insert keeps the rows in UserComparator order;
        // notifyDataSetChanged then redraws the list.
        Collections.sort(users,UserComparator.getInstance());
        this.notifyDataSetChanged();
    }
    public void addUser(UserBase newUser){
        if(users == null){
            return;
        }
        for (UserBase adapterUser : users) {
            //判断是否已经存在
            if(newUser.getUid() == adapterUser.getUid()){
                return;
            }
        }
        // Stores the caller's object itself, so later changes to it show in the list.
        users.add(newUser);
        // 排序使用旧版归并排序
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        Collections.sort(users,UserComparator.getInstance());
        this.notifyDataSetChanged();
    }

    public void removeUser(long uid){
        if(users != null){
            UserBase ubb=null;
            // The loop does not stop at a match, so if a uid appears twice the last entry is
            // removed. A null entry would throw on getUid, so once the loop finishes the list
            // holds no nulls. With no match, remove(null) leaves the list unchanged, but it is
            // still re-sorted and refreshed.
            for(int i=0;i<users.size();i++){
                if(users.get(i).getUid()==uid){
                    ubb= users.get(i);
                    Log.e("leave room notice", ""+ubb.getNickname());
                }
            }
            users.remove(ubb);
            // 排序使用旧版归并排序
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(users,UserComparator.getInstance());
            this.notifyDataSetChanged();
        }
    }

    public void removeManager(long uid){
        if(users != null){
            UserBase ubb=null;
            for(int i=0;i<users.size();i++){
                if(users.get(i).getUid()==uid){
                    ubb= users.get(i);
                    Log.e("leave room notice", ""+ubb.getNickname());
                }
            }
            // Only a found user with a manager level above 0 is removed; otherwise the list is
            // neither sorted nor refreshed.
            if(ubb != null &&ubb.getManagerLevel() > 0){
                users.remove(ubb);
                // 排序使用旧版归并排序
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(users,UserComparator.getInstance());
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it skip sorting and appear only
     * after notifyDataSetChanged.
     */
    public List<UserBase> getUsers(){
        return users;
    }

    @Override
    public int getCount() {
         return users != null ? users.size():0;
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AudienceViewHolder holder = null;
        // The user is read before any view work, so position must lie within the list.
        final UserBase user = users.get(position);
        if (convertView != null) {// 检查缓存
            holder = (AudienceViewHolder) convertView.getTag();
        } else {
            holder = new AudienceViewHolder();
            convertView = View.inflate(context, R.layout.ns_live_audience_alluser_list_item, null);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_header);
            holder.nickName = (TextView) convertView.findViewById(R.id.user_nick_name);
            holder.osIcon = (ImageView) convertView.findViewById(R.id.room_user_tag);
            holder.wealthIcon=(ImageView)convertView.findViewById(R.id.iv_user_level);
            holder.vipIcon=(ImageView)convertView.findViewById(R.id.iv_vip);
            holder.managerIcon=(ImageView)convertView.findViewById(R.id.room_user_manager);
            holder.accountIcon=(ImageView)convertView.findViewById(R.id.room_user_account);
            holder.accountText=(TextView)convertView.findViewById(R.id.room_user_account_num);
            holder.divider = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }

        // Each view whose visibility depends on the user is set back to VISIBLE before the checks,
        // because a recycled row may still carry GONE from an earlier user.
        holder.osIcon.setVisibility(View.VISIBLE);
        // Platform code 1 shows the Android icon and 2 the mobile icon; any other value hides the
        // icon.
        if(user.getOs() == 1){
            holder.osIcon.setImageResource(R.drawable.ns_live_audience_user_icon_android);
        }else if(user.getOs() == 2){
            holder.osIcon.setImageResource(R.drawable.ns_live_audience_user_mobile);
        }else{
            holder.osIcon.setVisibility(View.GONE);
        }
        holder.nickName.setText(user.getNickname());


        // A weight of 1000 switches the icon to the anchor level taken from credit. Otherwise a
        // wealth of -2 selects the level from wealthlevel, and any other wealth value is passed on
        // directly as the level.
        if(user.getWeight()!=1000){
            if (user.getWealth() == -2){
                //新财富值的等级小图标显示栏
                CommonUtils.setWealthLevelIcon(""+ user.getWealthlevel() , holder.wealthIcon);
            }else{                //老财富值的表现形式
                CommonUtils.setWealthLevelIcon(""+ user.getWealth(), holder.wealthIcon);

            }
        }else {
            CommonUtils.setAnchorLevelIcon(""+user.getCredit(), holder.wealthIcon);
        }

        holder.vipIcon.setVisibility(View.VISIBLE);
        // VIP levels 1 to 4 each have a badge; 0, negative or higher levels hide it.
        if(user.getViplevel()==1){
            holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_one);
        }else if (user.getViplevel()==2){
            holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_two);
        }else if (user.getViplevel()==3){
            holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_three);
        }else if (user.getViplevel()==4){
            holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_four);
        }else{
            holder.vipIcon.setVisibility(View.GONE);
        }
        holder.accountIcon.setVisibility(View.VISIBLE);
        holder.accountText.setVisibility(View.VISIBLE);
        // Account ids of up to seven characters are shown with their icon: "1234567" is shown,
        // while "12345678" hides both views. getAccountid must not return null here.
        if(user.getAccountid().length()<=7){
            holder.accountText.setText(user.getAccountid());
        }else{
            holder.accountIcon.setVisibility(View.GONE);
            holder.accountText.setVisibility(View.GONE);
        }
        holder.managerIcon.setVisibility(View.VISIBLE);
        if(user.getManagerLevel()<=0){
            holder.managerIcon.setVisibility(View.GONE);
        }
        // The 120-pixel avatar URL is preferred, and the head image URL is used when it is null or
        // empty.
        if(!TextUtils.isEmpty(user.getAvatarUrl120())) {
            ZalvoTiaApplication.displayImage(holder.avatar, user.getAvatarUrl120());
        }else{
            ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage120());
        }
        return convertView;
    }

    /**
     * Row views looked up once when the row is inflated and kept as the row's tag.
     */
    class AudienceViewHolder {
        CircularImageView avatar;
        TextView nickName;
        TextView accountText;
        ImageView osIcon;
        ImageView extraIcon;
        ImageView managerIcon;
        ImageView vipIcon;
        ImageView wealthIcon;
        ImageView accountIcon;
        View divider;
    }
}
