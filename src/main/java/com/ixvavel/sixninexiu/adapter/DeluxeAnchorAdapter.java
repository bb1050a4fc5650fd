/*
 * Lists the anchors of a deluxe live room, each row showing mic badge, avatar, nickname, short
 * account number, credit level, manager badge and an optional action menu. The constructor
 * reorders the shared anchor list so that mic 0, 1 and 2 come first. getView builds a UserBase for
 * each row, and the row's gift and chat buttons use it to drive the LiveRoomHost. The gift button
 * opens the gift panel aimed at that user. The chat button sets the user as public message target
 * and resets the room input. Both buttons require a logged-in user, otherwise they show a toast.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.DeluxeRoomAnchorInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/** 房间主播的适配器 */
public class DeluxeAnchorAdapter extends BaseAdapter {
    private List<DeluxeRoomAnchorInfo> anchors;
    private LiveRoomHost roomController;
    private Context context;

    /**
     * The context comes from the host's activity, and showToast later casts it back to Activity.
     */
    public DeluxeAnchorAdapter(LiveRoomHost controller, List<DeluxeRoomAnchorInfo> anchors) {
        this.roomController = controller;
        this.context = controller.getActivity2();
        this.anchors = anchors;

        // Each call moves one mic to index 0, so going 2, then 1, then 0 leaves mic 0, 1, 2 in
        // that order at the top. For mics [x, 2, 0, 1], the order becomes [0, 1, 2, x].
        moveMicToFront(2);
        moveMicToFront(1);
        moveMicToFront(0);
    }

    @Override
    public int getCount() {
        return anchors != null ? anchors.size() : 0;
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
    public View getView(int position, View view, ViewGroup viewgroup) {
        DeluxeRoomAnchorInfo info = anchors.get(position);
        AnchorViewHolder holder = null;
        if (view == null) {
            holder = new AnchorViewHolder();
            view = View.inflate(context, R.layout.ns_live_deluxe_anthor_listitem, null);
            holder.avatar = (CircularImageView) view.findViewById(R.id.iv_header);
            holder.nickName = (TextView) view.findViewById(R.id.anthor_nick_name);
            holder.micIndex = (TextView) view.findViewById(R.id.mic_index);
            holder.levelIcon = (ImageView) view.findViewById(R.id.iv_anthor_level);
            holder.managerIcon = (ImageView) view.findViewById(R.id.room_anthor_manager);
            holder.accountIcon = (ImageView) view.findViewById(R.id.room_user_account);
            holder.accountNum = (TextView) view.findViewById(R.id.room_user_account_num);
            holder.menuLayout = (LinearLayout) view.findViewById(R.id.room_user_menu);
            holder.divider = view.findViewById(R.id.line);
            view.setTag(holder);
        } else {
            holder = (AnchorViewHolder) view.getTag();
        }

        // ------设置麦的序号
        holder.micIndex.setText("");
        if ("0".equals(info.getMic())) {
            holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_01);
        } else if ("1".equals(info.getMic())) {
            holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_02);
        } else if ("2".equals(info.getMic())) {
            holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic_03);
        } else {
            holder.micIndex.setText((position + 1) + "");
            holder.micIndex.setBackgroundResource(R.drawable.ns_live_anthor_mic);
        }
        // ------设置麦的序号

        holder.accountIcon.setVisibility(View.VISIBLE);
        holder.accountNum.setVisibility(View.VISIBLE);
        // Only account ids of up to 7 characters are shown. Longer ones hide both the icon and the
        // number.
        if (info.getAccountid().length() <= 7) {
            holder.accountNum.setText(info.getAccountid());
        } else {
            holder.accountIcon.setVisibility(View.GONE);
            holder.accountNum.setVisibility(View.GONE);
        }
        holder.nickName.setText(info.getNickname());

        // 信用等级
        CommonUtils.showAnchorLevel(info.getCredit(), holder.levelIcon);

        // The menu and the divider show one at a time: the divider appears exactly when the menu
        // is hidden.
        if (!info.isVisiable()) {
            holder.menuLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
        }

        // Reset before the check so that a recycled row does not keep a hidden manager badge.
        holder.managerIcon.setVisibility(View.VISIBLE);
        if (Integer.valueOf(info.getManagerlevel()).intValue() <= 0) {
            holder.managerIcon.setVisibility(View.GONE);
        }

        // A new UserBase is made on each bind and captured by that row's listeners. A recycled row
        // therefore acts on the anchor it currently shows. A blank os string maps to 0.
        final UserBase user = new UserBase();
        user.setAccountid(info.getAccountid());
        user.setOs(!TextUtils.isEmpty(info.getOs()) ? Integer.parseInt(info.getOs()) : 0);
        user.setUid(Long.valueOf(info.getUid()));
        user.setNickname(info.getNickname());
        bindActions(holder, user);

        ZalvoTiaApplication.displayImage(holder.avatar, info.getHeadimage());
        return view;
    }

    public List<DeluxeRoomAnchorInfo> getAnchors() {
        return anchors;
    }

    /*
     * 用于把某一个麦序提到最前面
     */
    public void moveMicToFront(int micIndex) {

        // Only the first anchor with a matching mic string moves, and nothing happens when none
        // matches. The list is changed in place, so the caller's list and getAnchors see the new
        // order.
        int top_micIndex = -1;
        for (int i = 0; i < anchors.size(); i++) {
            if (anchors.get(i).getMic().equals("" + micIndex)) {
                top_micIndex = i;
                break;
            }
        }
        if (top_micIndex >= 0) {
            DeluxeRoomAnchorInfo topInfo2 = anchors.get(top_micIndex);
            anchors.remove(top_micIndex);
            anchors.add(0, topInfo2);
        }
    }

    class AnchorViewHolder {
        CircularImageView avatar;
        TextView nickName;
        TextView micIndex;
        ImageView levelIcon;
        ImageView managerIcon;
        ImageView accountIcon;
        TextView accountNum;
        LinearLayout menuLayout;
        View divider;
    }

    /**
     * Listeners are replaced on every bind, so each tap uses the user passed for the current
     * position.
     */
    private void bindActions(final AnchorViewHolder holder, final UserBase user) {
        LinearLayout sendGiftView = (LinearLayout) holder.menuLayout.findViewById(R.id.view_send_gift);

        LinearLayout chatView = (LinearLayout) holder.menuLayout.findViewById(R.id.view_chat);
        sendGiftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null ZalvoTiaApplication.mUserBase is taken to mean not logged in, and a toast
                // is shown instead.
                if (ZalvoTiaApplication.mUserBase == null) {
                    showToast(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_gift));
                    return;
                }
                // The gift target is set and the user added to the host before the panel opens, so
                // the panel opens already aimed at this anchor.
                roomController.getGiftPanel().setTargetUser(user);
                roomController.addUser(user);
                roomController.getGiftPanel().show();
            }
        });
        chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ZalvoTiaApplication.mUserBase == null) {
                    showToast(ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_audience));
                    return;
                }
                roomController.addUser(user);
                roomController.getMessageList().setPublicTarget(user);
                roomController.hideKeyboard();
                roomController.resetState();
            }
        });
    }

    private void showToast(String msg) {
        CommonUtils.showToast((Activity)context, msg);
    }

}
