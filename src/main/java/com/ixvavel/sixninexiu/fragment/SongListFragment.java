/*
 * Shows the songs requested in one room as a pull-to-refresh list fetched from the song list
 * endpoint. The view is inflated once and kept in rootView. onActivityCreated shows the loading
 * view and calls loadSongList, and a pull-down calls it again. Each response replaces the whole
 * list held by SongAdapter. A null or empty list makes the adapter show a single no-data row
 * instead of songs. setRoomId must be called before the first load so that the request carries the
 * room.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.SongEntity;
import com.ixvavel.sixninexiu.bean.SongListResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Function: 已点歌列表
 */
@SuppressLint("SimpleDateFormat")
public class SongListFragment extends BaseLazyFragment {

	private SongAdapter adapter = null;
	private String roomId;
	private View loadingLayout;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil2.d("-----onCreate------");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		LogUtil2.d("-----onCreateView------");
		// The inflated view is cached, so a recreated view hierarchy reuses the same views and
		// initViews runs only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_song_list_new, container,
					false);
			initViews(rootView);
		}
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil2.d("-----onActivityCreated------");
		// Shown before the first request. Both response callbacks set it to GONE, and nothing in
		// this class makes it visible again.
		loadingLayout.setVisibility(View.VISIBLE);
		loadSongList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View rootView) {
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// Pulling down reloads the whole list through loadSongList; there is no paging.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadSongList();
			}
		});
		// Created here but attached to listView only when the first response arrives.
		adapter = new SongAdapter();
	}

	public void loadSongList() {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		// Turns off URL encoding on the client returned by getInstance; nothing here turns it back
		// on afterwards.
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// String concatenation turns a null roomId into the text "null", so a request made before
		// setRoomId still goes out with that value.
		params.put("rid", "" + roomId);
		httpClient.get("http://api.liveshow.example/room/getSelectSongList", params,
				new BaseJsonHttpResponseHandler<SongListResultInfo>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					protected SongListResultInfo parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						Gson gson = new GsonBuilder().create();
						SongListResultInfo info = null;
						try {
							info = gson.fromJson(rawJsonData,
									SongListResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return info;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  SongListResultInfo errorResponse) {
						// A failure clears the list: setSongs(null) makes the adapter show its
						// single no-data row. The adapter is attached here if this is the first
						// response.
						loadingLayout.setVisibility(View.GONE);
						ToastUtils.showToast(SongListFragment.this.getActivity(),"网络连接超时，请重试");
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						if (listView.getAdapter() == null) {
							adapter.setSongs(null);
							listView.setAdapter(adapter);
						} else {
							adapter.setSongs(null);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonData,
										  SongListResultInfo response) {
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						loadingLayout.setVisibility(View.GONE);
						// An unparsable body, a null response or a code other than 200 leaves the
						// current list and adapter as they are. If no response has arrived before,
						// listView stays without an adapter.
						if (response == null || response.getCode() != 200) {
							return;
						}
						if (listView.getAdapter() == null) {
							// getData() may be null or empty; in either case the adapter shows one
							// no-data row.
							adapter.setSongs(response.getData());
							listView.setAdapter(adapter);
						} else {
							adapter.setSongs(response.getData());
						}
					}
				});
	}

	/**
	 * Adapter over a replaceable song list. The songs field starts as an empty list and can later
	 * be set to null by setSongs.
	 */
	class SongAdapter extends BaseAdapter {

		List<SongEntity> songs;

		public SongAdapter() {
			songs = new ArrayList<SongEntity>();
		}

		/**
		 * Returns 1 for a null or empty list, so there is exactly one row to carry the no-data
		 * message. For example, 0 songs give 1 row and 3 songs give 3 rows.
		 */
		@Override
		public int getCount() {
			if (songs == null) {
				return 1;
			} else if (songs.size() == 0) {
				return 1;
			} else {
				return songs.size();
			}
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SongViewHolder holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.ns_song_list_item_new, parent, false);
				holder = new SongViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.originalView = (TextView) convertView
						.findViewById(R.id.original);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.time);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.status);
				holder.noDataView = convertView.findViewById(R.id.no_data);
				holder.noDataTextView = (TextView) convertView
						.findViewById(R.id.no_data_text);
				holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.rl_song_status);
				convertView.setTag(holder);
			} else {
				holder = (SongViewHolder) convertView.getTag();
			}
			// The no-data row hides the status area. It picks net_fail or data_null from the
			// network state at the moment the row is bound.
			if (songs == null || songs.size() == 0) {
				holder.noDataView.setVisibility(View.VISIBLE);
				holder.statusLayout.setVisibility(View.GONE);
				if (!CommonUtils.isNetworkAvailable(getActivity())) {
					holder.noDataTextView.setText(getResources().getString(
							R.string.net_fail));
				} else {
					holder.noDataTextView.setText(getResources().getString(
							R.string.data_null));
				}
				return convertView;
			} else {
				holder.noDataView.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.VISIBLE);
			}
			SongEntity song = songs.get(position);
			LogUtil2.d("sch","song.getSongname()="+song.getSongname());
			holder.nameView.setText(song.getSongname());
			// An empty or absent original artist is shown as 佚名.
			holder.originalView.setText(song.getOriginal() == null || song.getOriginal().equals("") ? "佚名"
					: song.getOriginal());
			final String stateCode = song.getStatus();
			//1 待处理 2已同意 3已拒绝
			if ("1".equals(stateCode)) {
				holder.statusView.setText("待处理");
				holder.statusView
						.setBackgroundResource(R.drawable.song_status_untreated);
				holder.statusView.setTextColor(getResources().getColor(
						R.color.song_untreated));

			} else if ("2".equals(stateCode)) {
				holder.statusView.setText("已同意");
				holder.statusView
						.setBackgroundResource(R.drawable.song_status_agree);
				holder.statusView.setTextColor(getResources().getColor(
						R.color.public_selece_textcolor));
			} else if ("3".equals(stateCode)) {
				holder.statusView.setText("已拒绝");
				holder.statusView
						.setBackgroundResource(R.drawable.song_status_refuse);
				holder.statusView.setTextColor(getResources().getColor(
						R.color.song_refuse));
			}
			holder.timeView.setText(song.getTime());
			return convertView;
		}

		/**
		 * Keeps a reference to the given list rather than a copy, then redraws. Passing null is
		 * accepted and switches the list to the no-data row.
		 */
		public void setSongs(List<SongEntity> songs2) {
			songs = null;
			songs = songs2;
			notifyDataSetChanged();
		}

		public List<SongEntity> getSongs() {
			return songs;
		}

	}

	/**
	 * Row view lookups cached on each convertView through setTag, so recycled rows skip
	 * findViewById.
	 */
	static class SongViewHolder {
		TextView nameView;
		TextView originalView;
		TextView timeView;
		TextView statusView;
		View noDataView;
		TextView noDataTextView;
		private LinearLayout statusLayout;
	}

	/**
	 * Must be called before onActivityCreated triggers loadSongList for the request to carry this
	 * room id.
	 */
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public String getFragmentTag() {
		return "已点歌列表";
	}
}
