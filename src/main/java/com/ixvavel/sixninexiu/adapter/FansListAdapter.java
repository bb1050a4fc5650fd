/*
 * Shows a live room's fan ranking, one row per UserBase with rank, avatar, wealth level icon,
 * nickname and total price. A null list gives an empty list, and setUsers swaps the list and
 * redraws it.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class FansListAdapter extends BaseAdapter {

	private Context context;
	private List<UserBase> users;

	public FansListAdapter(Context context, List<UserBase> users) {
		this.context = context;
		this.users = users;
	}

	public void setUsers(List<UserBase> users) {
		this.users = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view can be attached before any data loads.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UserBase user = users.get(position);
		FanViewHolder holder;
		if (convertView == null) {
			holder = new FanViewHolder();
			convertView = View.inflate(context,R.layout.live_room_fans_listview_item, null);
			holder.rankView = (TextView) convertView.findViewById(R.id.rank);
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.fans_icon);
			holder.wealthIconView = (ImageView) convertView.findViewById(R.id.fans_wealth);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.fans_nickname);
			holder.totalPriceView = (TextView) convertView.findViewById(R.id.fans_totalprice);
			convertView.setTag(holder);
		} else {
			holder = (FanViewHolder) convertView.getTag();
		}
		// The first row shows a badge background instead of a number, and other rows show position
		// + 1; for example, position 2 shows 3. Both branches reset text and background, because a
		// recycled view may have been the first row.
		if(position==0){
			holder.rankView.setBackgroundResource(R.drawable.fans_checked);
			holder.rankView.setText("");
		}else{
			holder.rankView.setBackgroundDrawable(null);
			holder.rankView.setText(""+(position+1));
		}
		ZalvoTiaApplication.displayImage(holder.avatarView,
				user.getAvatarUrl120());
		// The wealth value is passed as a string to choose the level icon.
		CommonUtils.setWealthLevel("" + user.getWealth(),holder.wealthIconView);
		holder.nicknameView.setText(user.getNickname());
		// Concatenating with an empty string turns the total into text before it is displayed.
		holder.totalPriceView.setText(user.getTotalprice()+"");
		return convertView;
	}

	class FanViewHolder {
		TextView rankView,nicknameView,totalPriceView;
		CircularImageView avatarView;
		ImageView wealthIconView;
	}
}
