/*
 * Lists levels: one row per entry of the level_coin string array, each with a wealth-level icon
 * and the matching level_describe text. onCreateView builds the root view on its first call only
 * and returns the same view afterwards. onDestroyView detaches that view from its old parent so it
 * can be attached again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class LevelExplainFragment extends Fragment {
	private ListView levelListView;
	private String[] levelCoins;
	private String[] levelDescriptions;
	private TextView titleView;
	private View placeholderView;
	private View rootView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached root skips inflation and data binding on later calls, so the arrays are
		// loaded once per fragment instance.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.level_explain_fragment_layout, container, false);
			levelListView = (ListView) rootView.findViewById(R.id.listview_level);
			initTitleBar(rootView);
			bindLevelData();
		}
		
		return rootView;
	}
	
	private void bindLevelData() {
		// getCount uses the length of level_coin, so level_describe needs at least as many entries
		// or getView throws ArrayIndexOutOfBoundsException.
		levelCoins = getActivity().getResources().getStringArray(R.array.level_coin);
		levelDescriptions = getActivity().getResources().getStringArray(R.array.level_describe);
		levelListView.setAdapter(new LevelAdapter());
	}
	
	private void initTitleBar(View rootView) {
		titleView = (TextView) rootView.findViewById(R.id.title);
		titleView.setText("等级说明");
		rootView.findViewById(R.id.left_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() != null) {
					getActivity().finish();
				}
			}
		});
	}
	
	class LevelViewHolder {
		ImageView levelIcon;
		TextView levelIndex;
		TextView levelCoin;
	}

	class LevelAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 before bindLevelData runs, so an early layout pass shows an empty list.
			return levelCoins == null ? 0 : levelCoins.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LevelViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new LevelViewHolder();
				convertView = View.inflate(getActivity(),R.layout.ns_level_explain_item, null);
				viewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.leve_icon);
				viewHolder.levelIndex = (TextView) convertView.findViewById(R.id.leve_index);
				viewHolder.levelCoin = (TextView) convertView.findViewById(R.id.leve_coin);
				convertView.setTag(viewHolder);
			}else {	
				viewHolder = (LevelViewHolder) convertView.getTag();
			}
			
			// Levels are one-based: position 0 gets level "1" and position 4 gets level "5".
			String level = (position + 1) + "";
			CommonUtils.setWealthLevelIcon(level, viewHolder.levelIcon);
			viewHolder.levelIndex.setText(levelDescriptions[position]);
			viewHolder.levelCoin.setText(levelCoins[position]);
			return convertView;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the cached root from its old container lets the next onCreateView return it
		// without an already-has-a-parent error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if(parent != null) {
			parent.removeView(rootView);
		}
	}
}
