/*
 * Fills rows of the ns_manager_room_item layout from a list of rooms, each cast to
 * MyManagerRoomInfo.DataBean.RoomListBean, and sends taps either to CommonUtils.startLiveRoom or
 * to a toast. The room's status string drives the row: "1" shows a start time label and the
 * subscribe button, "2" shows a closed-room label and hides the button, and any other value shows
 * the raw time string and hides the button. Rows are reused through a RoomViewHolder kept in the
 * view's tag, and the avatar's own tag remembers the last URL it loaded, so rebinding the same
 * room does not restart the image load. Click listeners are set again on every bind, so they refer
 * to the room now shown.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyManagerRoomInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class RoomListAdapter extends BaseAdapter {
    public ImageLoader imageLoader = null;
    private Context context;
    /**
     * The list is untyped, and getView casts each element to RoomListBean, so any other element
     * type throws ClassCastException.
     */
    private List<?> rooms;
    public DisplayImageOptions displayOptions;

    public RoomListAdapter(Context context, List<?> rooms) {
        this.context = context;
        this.rooms = rooms;
        imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
        // anthor_moren is shown while loading, for an empty URL and on failure, and decoded
        // avatars are kept in the memory cache.
        displayOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
                .showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
                .showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    @Override
    public int getCount() {
        // Expects a non-null rooms list.
        return rooms.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns null, so callers must read the room from their own copy of the
        // list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class RoomViewHolder {
         TextView cancelAttention;
        LinearLayout contextLayout; //进入房间按钮
        ImageView anchorLevel; //主播等级
        TextView anchorName; //主播名
        LinearLayout onlineLayout;
        TextView startTime; //开播时间
        TextView accountNum; //关注人数
         LinearLayout subscribeBtn;//预约按钮
        CircularImageView avatar;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final MyManagerRoomInfo.DataBean.RoomListBean room = (MyManagerRoomInfo.DataBean.RoomListBean) rooms.get(position);
        RoomViewHolder holder = null;
        if (convertView == null) {
            holder = new RoomViewHolder();
            convertView = View.inflate(context, R.layout.ns_manager_room_item, null);
            holder.cancelAttention = (TextView) convertView.findViewById(R.id.cacel_attention);
            holder.contextLayout = (LinearLayout) convertView.findViewById(R.id.context_layout);
            holder.anchorLevel = (ImageView) convertView.findViewById(R.id.anthor_level);
            holder.anchorName = (TextView) convertView.findViewById(R.id.anchor_name);
            holder.onlineLayout = (LinearLayout) convertView.findViewById(R.id.ll_online);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.accountNum = (TextView) convertView.findViewById(R.id.account_num);
            holder.subscribeBtn = (LinearLayout) convertView.findViewById(R.id.subscribe_btn);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.ns_managr_room_avatar);
            convertView.setTag(holder);
        } else {
            holder = (RoomViewHolder) convertView.getTag();
        }
        // The status is compared by calling equals on it, so each room needs a non-null status.
        if(room.getStatus().equals("1")){
            holder.onlineLayout.setVisibility(View.VISIBLE);
            holder.startTime.setText("开播时间："+room.getTimestr());
            // Concatenating with "" passes text; if follownum is an int, setText(int) would treat
            // it as a string resource id.
            holder.accountNum.setText(room.getFollownum()+"");
            holder.subscribeBtn.setVisibility(View.VISIBLE);
        }else if(room.getStatus().equals("2")){
                holder.onlineLayout.setVisibility(View.VISIBLE);
                holder.startTime.setText("房间已关闭");
                holder.accountNum.setText(room.getFollownum()+"");
            holder.subscribeBtn.setVisibility(View.GONE);
            }else{
            holder.onlineLayout.setVisibility(View.VISIBLE);
            holder.startTime.setText(room.getTimestr()+"");
            holder.accountNum.setText(room.getFollownum()+"");
            holder.subscribeBtn.setVisibility(View.GONE);
        }
        // Loads only when the tag is unset or holds a different URL; a recycled row that shows a
        // new room fails the check and reloads.
        if (holder.avatar.getTag() == null || !holder.avatar.getTag().equals(room.getHeadimage())) {
            // Loads through ZalvoTiaApplication.mImageLoader, not the imageLoader field, but with
            // this adapter's displayOptions.
            ZalvoTiaApplication.mImageLoader.displayImage(room.getHeadimage(), holder.avatar, displayOptions, null);
            holder.avatar.setTag(room.getHeadimage());
        }
        holder.anchorName.setText(room.getNickname());
        CommonUtils.showAnchorLevel(room.getLevel()+"",holder.anchorLevel);
        holder.subscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A closed room (status "2") ignores the subscribe tap; otherwise the fourth
                // argument is 0 for status "0" and 1 for any other status, so status "1" passes 1.
                if(!room.getStatus().equals("2")){
                CommonUtils.startLiveRoom(context,room.getRoomtype(), room.getRid()+"",
                        room.getStatus().equals("0")?0:1, room.getNickname());}

            }
        });

        holder.contextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the body of a closed room shows a toast instead of opening the live
                // room.
                if(room.getStatus().equals("2")){
                    ToastUtils.showToast(context,"该房间已关闭!");
                }else{
                    CommonUtils.startLiveRoom(context,room.getRoomtype(), room.getRid()+"",
                            room.getStatus().equals("0")?0:1, room.getNickname());

                }

                }
        });
        return convertView;
    }
}
