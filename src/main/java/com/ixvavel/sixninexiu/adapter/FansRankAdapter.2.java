package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * Fan ranking rows. The row's position is the displayed rank.
 */
public class FansRankAdapter extends BaseAdapter {

    private Context context;
    private List<UserBase> users;

    public FansRankAdapter(Context context, List<UserBase> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows.
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        FansRankHolder holder;
        UserBase user = users.get(i);

        if (convertView == null) {
            holder = new FansRankHolder();
            convertView = View.inflate(context, R.layout.love_fans_rank_item, null);
            holder.rank = (TextView) convertView.findViewById(R.id.mb_rank_count);
            holder.avatar = (CircularImageView) convertView.findViewById(R.id.mb_rank_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.mb_rank_nickname);
            holder.levelButton = (Button) convertView.findViewById(R.id.love_level_bt);
            holder.badge = (TextView) convertView.findViewById(R.id.mb_rank_badge);
            holder.coin = (TextView) convertView.findViewById(R.id.mb_rank_coin);
            convertView.setTag(holder);
        } else {
            holder = (FansRankHolder) convertView.getTag();
        }
        // The first three ranks use medal backgrounds with empty text. From the fourth on, i + 1
        // is shown, so position 3 shows "4". Both text and background are set in every branch
        // because rows are recycled.
        if (i == 0) {
            holder.rank.setBackgroundResource(R.drawable.mblive_rank_1);
            holder.rank.setText("");
        } else if (i == 1) {
            holder.rank.setBackgroundResource(R.drawable.mblive_rank_2);
            holder.rank.setText("");
        } else if (i == 2) {
            holder.rank.setBackgroundResource(R.drawable.mblive_rank_3);
            holder.rank.setText("");
        } else {
            holder.rank.setText("" + (i + 1));
            holder.rank.setBackgroundResource(R.drawable.transparent);
        }
        // Prefixing "" passes a string. Passing an int to setText would be treated as a resource
        // id.
        holder.coin.setText("" + user.getScore());
        ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage120());
        // An empty badge title leaves the level button unchanged.
        if(!TextUtils.isEmpty(user.getBadgeTitle())) {
            holder.levelButton.setText(user.getBadgeTitle());
            CommonUtils.setBadgeStyle(user.getBadgeTitle(), user.getLoveLevel(), holder.levelButton);
        }
        holder.nickname.setText(user.getNickname());
        return convertView;
    }

    class FansRankHolder {
        TextView rank;
        CircularImageView avatar;
        TextView nickname;
        TextView coin;  //慧币
        Button levelButton; //爵位等级
        TextView badge;

    }
}
