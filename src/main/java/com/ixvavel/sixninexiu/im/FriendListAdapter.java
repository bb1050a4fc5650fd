/*
 * Turns a list of Friend records into an alphabetised contact list, where each row shows a name, a
 * wealth icon, a portrait and, on the first row of each letter group, a letter header. getView
 * recycles row views through ViewHolder. It decides whether to show a header by pairing
 * getSectionForPosition with getPositionForSection: both use the first char of first_case as the
 * section key, and '#' when first_case is empty. Headers appear once per group only when the list
 * is ordered by first_case.
 */
package com.ixvavel.sixninexiu.im;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.im.db.Friend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<Friend> friendList;
	public ImageLoader mImageLoader = null;
	public DisplayImageOptions mOptions;

	public FriendListAdapter(Context context, List<Friend> friendList) {
		this.context = context;
		this.friendList = friendList;
		this.mImageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		// RGB_565 stores two bytes per pixel instead of four. The same placeholder covers loading,
		// an empty URI and a failed load, and decoded bitmaps stay in the memory cache.
		this.mOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public void updateListView(List<Friend> list) {
		if (this.friendList == null)
			this.friendList = new ArrayList<Friend>();
		// The existing list object is cleared and refilled rather than replaced, so the list
		// passed to the constructor changes too. If list is that same object, clear() empties it
		// before addAll, which leaves no rows.
		this.friendList.clear();
		this.friendList.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return friendList != null ? friendList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		if (friendList == null) {
			return null;
		}

		// A position at or past the end gives null instead of throwing.
		if (position >= friendList.size()) {
			return null;
		}

		return friendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Friend friend = friendList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.im_friend_item, parent, false);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.friendname);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.mImageView = (CircularImageView) convertView
					.findViewById(R.id.frienduri);
			holder.tvUserId = (TextView) convertView
					.findViewById(R.id.friend_id);
			holder.wealtheView = (ImageView) convertView
					.findViewById(R.id.friend_wealth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For example, with first_case values "an", "bo", "by", position 2 has section 'b', but
		// getPositionForSection('b') returns 1, so its header is hidden. Position 1 matches and
		// shows "B".
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			String first_case = friend.getFirst_case();
			// Only the first char is uppercased. An empty first_case leaves the header blank even
			// though its section key is '#'.
			if (!TextUtils.isEmpty(first_case))
				first_case = String.valueOf(first_case.toUpperCase().charAt(0));
			holder.tvLetter.setText(first_case);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// A non-empty remark name takes priority over the nickname.
		if (!TextUtils.isEmpty(friend.getRemark_name())) {
			holder.tvTitle.setText(friendList.get(position).getRemark_name());
		} else {
			holder.tvTitle.setText(friendList.get(position).getNickname());
		}
		CommonUtils.setWealthLevelIcon("" + friend.getWealthlevel(), holder.wealtheView);
		String uri = friendList.get(position).getPortrait();
		mImageLoader.displayImage(uri, holder.mImageView, mOptions);

		// The "config" preferences are read again on every row bind. Mode 0 is private mode, and
		// when isDebug is set the row also shows the user id.
		SharedPreferences preferences = context.getSharedPreferences(
				"config", 0);
		boolean isDebug = preferences.getBoolean("isDebug", false);
		if (isDebug) {
			holder.tvUserId.setVisibility(View.VISIBLE);
			holder.tvUserId.setText(friendList.get(position).getUid());
		}

		return convertView;
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvUserId;
		CircularImageView mImageView;
		ImageView wealtheView;
	}

	@Override
	public Object[] getSections() {
		return new Object[0];
	}

	@Override
	public int getPositionForSection(int section) {
		String first_case;
		// Scans linearly and compares the char with the int section. It returns the first matching
		// index, or -1 when no row has that key.
		for (int i = 0; i < getCount(); i++) {
			first_case = friendList.get(i).getFirst_case();
			if (TextUtils.isEmpty(first_case))
				first_case = "#";
			if (first_case.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (null == friendList) {
			return 0;
		}
		// The section is the char code of the first letter; '#' is used for an empty first_case,
		// and 0 for a null list.
		if (TextUtils.isEmpty(friendList.get(position).getFirst_case())) {
			return '#';
		} else {
			return friendList.get(position).getFirst_case().charAt(0);
		}
	}

}
