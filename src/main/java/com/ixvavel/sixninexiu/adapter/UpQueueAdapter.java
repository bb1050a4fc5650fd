/*
 * Holds the queue of waiting users and renders each as a row with avatar, nickname and state text.
 * setUsers copies the queue into the adapter's own list, moves the logged-in user from
 * ZalvoTiaApplication.mUserBase to the top and records that user's 1-based place in selfPosition
 * for the row text. setPlayingUid sets which uid shows as playing. On every bind it is compared as
 * a string with each user's uid, so a change shows on the next redraw.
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
import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队用户列表适配器
 *
 */
public class UpQueueAdapter extends BaseAdapter {
	/**
	 * 排队的用户
	 */
	public List<UserBase> users = new ArrayList<UserBase>();
	/**
	 * 正在玩的用户id
	 */
	private String playingUid = "-1000";
	private Context context;
	/**
	 * The logged-in user's 1-based place in the last list given to setUsers. It is -1 until a
	 * match is found and keeps its old value when that user is missing.
	 */
	private int selfPosition = -1;

	public UpQueueAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 设置排队用户，并把自己移到第一位
	 */
	public void setUsers(List<UserBase> user) {
		// The contents are replaced rather than the reference, so the public users field keeps
		// pointing at the same list.
		if (users != null) {
			users.clear();
			users.addAll(user);
			moveSelfToTop();
			notifyDataSetChanged();
		}
	}

	private void moveSelfToTop() {
		// With no logged-in user, nothing moves and selfPosition keeps its previous value.
		if (ZalvoTiaApplication.mUserBase == null) {
		} else {
			int index = -1;
			for (int i = 0; i < users.size(); i++) {
				// For example, self at index 3 gives selfPosition 4; the entry then moves to index
				// 0 and its nickname becomes 我 (me). This renames the caller's own object, since
				// only references were copied.
				if (users.get(i).getUid() == ZalvoTiaApplication.mUserBase
						.getUid()) {
					index = i;
					selfPosition = i + 1;
					break;
				}
			}
			if (index != -1) {
				UserBase model = users.remove(index);
				model.setNickname("我");
				users.add(0, model);
			}
		}
	}

	public void removeSelfFromTop() {
		// Removes the first row only when it belongs to the logged-in user. Unlike in
		// moveSelfToTop, mUserBase must not be null here.
		if (users != null && users.size() > 0
				&& users.get(0).getUid() == ZalvoTiaApplication.mUserBase.getUid()) {
			users.remove(0);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return users.size();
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
		QueueViewHolder holder = null;
		final UserBase user = users.get(position);
		if (convertView != null) {// 检查缓存
			holder = (QueueViewHolder) convertView.getTag();
		} else {
			holder = new QueueViewHolder();
			convertView = View.inflate(context, R.layout.wwj_queue_up_item,
					null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_queue_up_avatart);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_up_user_name);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.tv_up_user_state);
			convertView.setTag(holder);
		}
		ZalvoTiaApplication.displayImage(holder.avatar, user.getHeadimage());
		holder.nameText.setText(user.getNickname());
		// 正在玩
		if (TextUtils.equals(playingUid, "" + user.getUid())) {
			// The playing user shows 游戏中 (in game) and is the only row whose state text is made
			// focusable.
			holder.stateText.setText("游戏中");

			holder.stateText.setFocusable(true);
		} else {
			holder.stateText.setFocusable(false);
			// The logged-in user sees its queue place, for example 当前排在第4位 (currently 4th), and
			// everyone else shows 等待中 (waiting). mUserBase must be set here.
			if (user.getUid() == ZalvoTiaApplication.mUserBase.getUid()) {
				holder.stateText.setText("当前排在第" + selfPosition + "位");
			} else {
				holder.stateText.setText("等待中");
			}
		}
		return convertView;
	}

	public class QueueViewHolder {
		ImageView avatar;
		TextView nameText;
		TextView stateText;
	}

	public void setPlayingUid(String playingUid) {
		this.playingUid = playingUid;
	}
}
