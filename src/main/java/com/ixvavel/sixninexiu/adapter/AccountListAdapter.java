/*
 * Lays out accounts from several groups in a list where each row shows up to three accounts side
 * by side. getCount works out each group's row count (the account count divided by 3, rounded up)
 * and caches it in itemCounts and totalRows until notifyDataSetChanged clears the cache.
 * groupForPosition and getView then use those cached counts to turn a list row into a group and
 * the index of the row's first account. Each cell shows the account id on a background picked from
 * its bit value, plus its profit percent and a buy button that hands the account to the listener.
 * The middle and right cells are hidden when the group has run out of accounts.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Account;
import com.ixvavel.sixninexiu.bean.Accounts;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

	private ArrayList<Accounts> accountGroups;
	private Context context;

	private AccountActionListener listener;
	/**
	 * Row count per group, indexed like accountGroups; only valid while countsReady is true.
	 */
	private int[] itemCounts;
	/**
	 * Guards the cached counts so getCount recomputes them only after notifyDataSetChanged has
	 * reset this flag.
	 */
	private boolean countsReady = false;
	/**
	 * Summed inside getCount, so it must be zeroed before each recount or the rows would be
	 * counted twice.
	 */
	private int totalRows = 0;

	public AccountListAdapter(Activity context, ArrayList<Accounts> accountGroups,
			AccountActionListener listener) {
		this.context = context;
		this.accountGroups = accountGroups;
		countsReady = false;
		this.totalRows = 0;
		this.listener = listener;
	}

	// 根据行号找出该行所在的分组
	public int groupForPosition(int position) {
		// Maps a list row to its group by walking the running totals of itemCounts, so getCount
		// must have filled itemCounts first. With itemCounts {2, 1, 3}, rows 0 and 1 give group 0,
		// row 2 gives group 1 and row 3 gives group 2. A row equal to a running total is the first
		// row of the next non-empty group.
		int count = 0;
		int groupCount = 0;
		int result = 0;
		while (count + itemCounts[groupCount] <= position) {
			count = count + itemCounts[groupCount];
			groupCount = groupCount + 1;
		}
		result = groupCount;
		return result;
	}

	@Override
	public int getCount() {
		if (!countsReady) {

			// Rebuilt from the current groups, so groups added or removed only show up after
			// notifyDataSetChanged.
			itemCounts = new int[accountGroups.size()];

			for (int i = 0; i < accountGroups.size(); i++) {
				int groupCount = accountGroups.get(i).getAccounts().size();
				int rowCount = 0;
				// Ceiling division by 3: 7 accounts give 2 remainder 1, so 3 rows; 6 accounts give
				// 2 rows; 0 accounts give 0 rows, so that group takes no rows.
				if (groupCount % 3 > 0) {
					rowCount = (groupCount / 3) + 1;
				} else {
					rowCount = (groupCount / 3);
				}
				itemCounts[i] = rowCount;

				totalRows += rowCount;
			}

			countsReady = true;
		}

		return totalRows;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clears the cache before the superclass notifies observers, so the getCount call that
		// follows recounts from fresh data.
		countsReady = false;
		this.totalRows = 0;
		super.notifyDataSetChanged();
	}


	@Override
	public Object getItem(int position) {
		// Returns the row position itself rather than an account.
		return position;
	}

	@Override
	public long getItemId(int position) {
		if (accountGroups == null) {
			return 0;
		} else {
			return position;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_super_account_item, null);
			holder.leftContainer = (LinearLayout) convertView.findViewById(R.id.super_account_item_left);
			holder.middleContainer = (LinearLayout) convertView.findViewById(R.id.super_account_item_middle);
			holder.rightContainer = (LinearLayout) convertView.findViewById(R.id.super_account_item_right);

			holder.leftView = convertView.findViewById(R.id.item_left_view);
			holder.middleView = convertView.findViewById(R.id.item_middle_view);
			holder.rightView = convertView.findViewById(R.id.item_right_view);
			holder.leftNumber = (TextView) holder.leftView.findViewById(R.id.shop_super_number);
			holder.leftPercent = (TextView) holder.leftView.findViewById(R.id.shop_super_percent);
			holder.leftBuyButton = (TextView) holder.leftView.findViewById(R.id.shop_super_buybtn);
			holder.middleNumber = (TextView) holder.middleView.findViewById(R.id.shop_super_number);
			holder.middlePercent = (TextView) holder.middleView.findViewById(R.id.shop_super_percent);
			holder.middleBuyButton = (TextView) holder.middleView.findViewById(R.id.shop_super_buybtn);
			holder.rightNumber = (TextView) holder.rightView.findViewById(R.id.shop_super_number);
			holder.rightPercent = (TextView) holder.rightView.findViewById(R.id.shop_super_percent);
			holder.rightBuyButton = (TextView) holder.rightView.findViewById(R.id.shop_super_buybtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final int groupIndex = groupForPosition(position);
		ArrayList<Account> accounts = accountGroups.get(groupIndex).getAccounts();
		// Sums the rows of all earlier groups to find where this group starts in the list.
		int groupCount = 0;
		if (groupIndex == 0) {
			groupCount = 0;
		} else {
			for (int i = 0; i < groupIndex; i++) {
				groupCount = groupCount + itemCounts[i];
			}
		}
		// Index of the row's first account. With itemCounts {2, 1, 3}, position 4 falls in group
		// 2, which starts after 3 rows, so index is (4 - 3) * 3 = 3 and the row shows accounts 3,
		// 4 and 5.
		int index = (position - groupCount) * 3;

		// Last valid account index; the left cell needs no check because each row of a group
		// begins below the group's size.
		int max = accounts.size() - 1;
		final Account account = accounts.get(index);
		LogUtil2.d("account", "第1个条目：判断max=" + max);

		holder.leftNumber.setText(account.getAccountid());
		holder.leftNumber.setBackgroundDrawable(context.getResources().getDrawable(getBitDrawable(account.getBit())));
		holder.leftPercent.setText(account.getProfit() + "%");
		// Listeners are replaced on every bind because convertView is recycled; each one captures
		// the account for this row.
		holder.leftBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAccountClick(context, account);
			}
		});

		if (index + 1 <= max) {
			final Account account1 = accounts.get(index + 1);
			// Shows the cell again, since a recycled view may have been hidden while it displayed
			// a shorter row.
			if (holder.middleContainer.getVisibility() == View.INVISIBLE) {
				holder.middleContainer.setVisibility(View.VISIBLE);
			}
			holder.middleNumber.setText(account1.getAccountid());
			holder.middleNumber.setBackgroundDrawable(context.getResources().getDrawable(getBitDrawable(account1.getBit())));
			holder.middlePercent.setText(account1.getProfit() + "%");
			holder.middleBuyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAccountClick(context, account1);
				}
			});

		} else {
			// Keeps the cell's space in the layout so the left cell does not stretch or move.
			holder.middleContainer.setVisibility(View.INVISIBLE);
		}
		if (index + 2 <= max) {
			final Account account2 = accounts.get(index + 2);
			if (holder.rightContainer.getVisibility() == View.INVISIBLE) {
				holder.rightContainer.setVisibility(View.VISIBLE);
			}
			holder.rightNumber.setText(account2.getAccountid());
			holder.rightNumber.setBackgroundDrawable(context.getResources().getDrawable(getBitDrawable(account2.getBit())));
			holder.rightPercent.setText(account2.getProfit() + "%");
			holder.rightBuyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onAccountClick(context, account2);
				}
			});

		} else {
			holder.rightContainer.setVisibility(View.INVISIBLE);
		}


		return convertView;
	}

	/**
	 * Caches the views; the three cells reuse the same inner ids, so each text view is looked up
	 * inside its own cell view.
	 */
	class ViewHolder {
		LinearLayout leftContainer, middleContainer, rightContainer;
		View leftView, middleView, rightView;
		TextView leftNumber, leftPercent, leftBuyButton, middleNumber, middlePercent, middleBuyButton, rightNumber, rightPercent, rightBuyButton;
	}

	/**
	 * Parses bit as a decimal integer, so a non-numeric bit makes Integer.valueOf throw
	 * NumberFormatException. Values 3 to 7 map to vip1 through vip5 backgrounds, and any other
	 * value returns -1.
	 */
	private int getBitDrawable(String bit) {
		int bitInt = Integer.valueOf(bit);
//		根据不同档位，选用不同背景
		switch (bitInt) {
			case 3:
				return R.drawable.vip1_background;
			case 4:
				return R.drawable.vip2_background;
			case 5:
				return R.drawable.vip3_background;
			case 6:
				return R.drawable.vip4_background;
			case 7:
				return R.drawable.vip5_background;
			default:
				return -1;

		}
	}

	/**
	 * Receives the tapped account together with the adapter's context.
	 */
	public interface AccountActionListener {
		void onAccountClick(Context context, Account account);
	}
}
