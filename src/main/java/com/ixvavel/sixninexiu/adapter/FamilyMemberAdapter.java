/*
 * Shows family members grouped under sticky headers, one group per member type (mtype), with each
 * header showing that type's name. The member list and honours come from the result passed in.
 * Members must stay sorted by mtype, highest first, so rows of one type sit together, and
 * updateMemberType re-sorts with memberComparator after a type change. Each row shows avatar,
 * wealth icon and nickname, and the more icon is hidden when the viewer cannot manage.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private static final String TAG = "FamilyMemberAdapter";
	/**
	 * The same list object held by the passed result's data; addMembers appends to it and
	 * setMembers replaces it.
	 */
	private List<FamilyMemberInfo> members;
	/**
	 * Honours are stored and returned by getHonors but are not drawn by this adapter.
	 */
	private List<String> honors;
	private Context context;
	private int sortState = 0;
	private LayoutInflater inflater;
	/**
	 * Fixed at construction, so hiding moreIcon never has to be undone on a recycled row.
	 */
	private boolean canManage;

	// 装配数据
	public FamilyMemberAdapter(Context context, FamilyMemberResult memeber,
							   boolean canManage) {
		this.context = context;
		this.canManage = canManage;
		members = memeber.getData().getMember();
		inflater = LayoutInflater.from(this.context);
		honors = memeber.getData().getHonor();
	}

	public void addMembers(List<FamilyMemberInfo> members) {
		this.members.addAll(members);
		notifyDataSetChanged();
	}

	public void setMembers(List<FamilyMemberInfo> members) {
		this.members = members;
		notifyDataSetChanged();
	}

	public void addHonors(List<String> honors) {
		this.honors.addAll(honors);
		notifyDataSetChanged();
	}

	public List<String> getHonors() {
		return honors;
	}

	public List<FamilyMemberInfo> getMembers() {
		return members;
	}

	// 更新成员身份并重新排序
	public void updateMemberType(FamilyMemberInfo member, int type, String mtype,
								 String mTypeName) {
		// Type 1 removes the member, and type 2 changes its mtype and name, then re-sorts. Any
		// other type first drops every member with mtype "6" to "5" (长老) and then gives this
		// member the new mtype, so the member alone holds 6 when "6" is passed.
		sortState = 0;
		if (type == 1) {    //移除成员
			members.remove(member);
		} else if (type == 2) {
			member.setMtype(mtype);
			member.setmTypeName(mTypeName);
			// Asks java.util.Arrays to use the older merge sort in place of TimSort before
			// sorting.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(members, memberComparator);

		} else {
			/*身份为 6 的成员先降为长老(5)*/
			for (int i = 0; i < members.size(); i++) {
				// Every member needs a non-null mtype here, since equals is called on it.
				if (members.get(i).getMtype().equals("6")) {
					FamilyMemberInfo newMember = members.get(i);
					newMember.setMtype("5");
					newMember.setmTypeName("长老");
				}
			}
			member.setMtype(mtype);
			member.setmTypeName(mTypeName);
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(members, memberComparator);
		}

		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MemberViewHolder holder;
		if (view == null) {
			holder = new MemberViewHolder();
			view = View.inflate(context, R.layout.family_member_item, null);
			holder.avatar = (ImageView) view.findViewById(R.id.ns_live_subscribe_avatar);
			holder.gradeIcon = (ImageView) view.findViewById(R.id.family_member_item_grade);
			holder.moreIcon = (ImageView) view.findViewById(R.id.icon_more);
			holder.nameText = (TextView) view.findViewById(R.id.family_member_item_name);
			view.setTag(holder);
		} else {
			holder = (MemberViewHolder) view.getTag();
		}

		if (!canManage) {
			holder.moreIcon.setVisibility(View.GONE);
		}
		ZalvoTiaApplication.displayImage(holder.avatar, members.get(position).getHeadimage());

		CommonUtils.setWealthLevelIcon("" + members.get(position).getWealth(), holder.gradeIcon);
		holder.nameText.setText(members.get(position).getNickname());

		return view;
	}

	@Override
	public View getHeaderView(int position, View view, ViewGroup parent) {
		GroupHeaderViewHolder holder;
		if (view == null) {
			holder = new GroupHeaderViewHolder();
			view = inflater.inflate(R.layout.family_member_groupnames,parent, false);
			holder.groupName = (TextView) view.findViewById(R.id.family_member_groupname);

			view.setTag(holder);
		} else {
			holder = (GroupHeaderViewHolder) view.getTag();
		}

		holder.groupName.setText(members.get(position).getmTypeName());

		return view;
	}

	@Override
	public long getHeaderId(int position) {
		long id = 0;
		String mType = members.get(position).getMtype();
		if(!TextUtils.isEmpty(mType)){
			id = Integer.parseInt(mType);
		}
		return id;
	}

	// 族员列表排序
	private Comparator<FamilyMemberInfo> memberComparator = new Comparator<FamilyMemberInfo>() {
		@Override
		public int compare(FamilyMemberInfo lhs, FamilyMemberInfo rhs) {
			// Orders by numeric mtype, larger first: mtypes 1, 6, 5 sort to 6, 5, 1. Equal types
			// compare as 0, and Collections.sort is stable, so members of one type keep their
			// previous order.
			int id = 0;
			if (Integer.parseInt(lhs.getMtype()) > Integer.parseInt(rhs
					.getMtype())) {
				id = -1;
			} else if (Integer.parseInt(lhs.getMtype()) < Integer.parseInt(rhs
					.getMtype())) {
				id = 1;
			}
			return id;
		}
	};

	static class MemberViewHolder {
		public ImageView avatar;
		public ImageView gradeIcon;
		public TextView nameText;
		public ImageView moreIcon;
	}

	static class GroupHeaderViewHolder {
		public TextView groupName;
	}

}
