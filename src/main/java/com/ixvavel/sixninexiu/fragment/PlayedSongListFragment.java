/*
 * Shows the list of songs already requested in a room, fetched over HTTP with the room id as the
 * `rid` parameter. `onCreateView` runs `initView`, which finds the views, wires pull-to-refresh
 * and creates the adapter. `onActivityCreated` shows the loading layout and starts the first
 * `loadSongList`; each pull gesture calls it again. The response handler parses the body with
 * Gson, ends the refresh, hides the loading layout and pushes the result into the adapter, or
 * clears it on failure. The adapter lives in a static field that `onDestroyView` nulls, and both
 * handlers return early when it is null, so a late response does not touch the list.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 已点歌列表
 */
@SuppressLint("SimpleDateFormat")
public class PlayedSongListFragment extends BaseLazyFragment{
	
	
	private ListView listView;
	private String roomId;
	/**
	 * Static, so every instance of this fragment shares one adapter reference; it is created in
	 * `initView` and set to null in `onDestroyView`.
	 */
	public static SongListAdapter adapter;
	private View loadingLayout;
	private PtrClassicFrameLayout refreshLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ns_song_list, container, false);
		initView(view);
		return view;
	}
	
	@SuppressLint("HandlerLeak") 
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The full loading layout appears only for this first load; pull-to-refresh reloads rely
		// on the refresh header, and both response handlers hide the layout again.
		loadingLayout.setVisibility(View.VISIBLE);
		loadSongList();
	}

	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		adapter = null;
	}
	
	private void initView(View view){
		
		loadingLayout = view.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) view.findViewById(R.id.listview);
		// Each pull gesture reloads the list; both handlers call `refreshComplete` so the header
		// stops refreshing whatever the outcome.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadSongList();
			}
		});
		// The adapter is not attached here; the list first gets it inside a response handler, so
		// the empty-state row is not shown before the first answer arrives.
		adapter = new SongListAdapter();
	}
	
	public void loadSongList(){
		NSHttpClient client = NSHttpClient.getInstance();
		// The setting is applied to the instance returned by `getInstance` on every call, before
		// the request is built.
		client.setURLEncodingEnabled(false);
		RequestParams rp = new RequestParams();
		// String concatenation turns a null `roomId` into the text "null", so `setRoomId` must run
		// before the first load.
		rp.put("rid", ""+roomId);
		client.get("http://api.liveshow.example/room/getSelectSongList", rp, new BaseJsonHttpResponseHandler<SongListResultInfo>(){
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SongListResultInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SongListResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected SongListResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Parsing is done for both success and failure bodies and is delegated to
				// `parseBody`.
				return parseBody(rawJsonData, isFailure);
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			// Malformed JSON is caught and yields null rather than an exception, so
			// `handleSuccess` then receives a null response and keeps the current songs.
			protected SongListResultInfo parseBody(String rawData,boolean isFailure){
				
				Gson gson = new GsonBuilder().create();
				SongListResultInfo commonBean = null;
				try{
					commonBean = gson.fromJson(rawData,SongListResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return commonBean;
				
			}
			// Only a non-null response with code 200 replaces the songs; any other code keeps the
			// previous list. The adapter is still attached at the end. For example, a first load
			// answered with code 500 leaves the initial empty list, `getCount` returns 1, and the
			// no-data row appears.
			public void handleSuccess(int statusCode, Header[] headers,String responseString,SongListResultInfo response){
				if(null!=refreshLayout)
					refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				if(adapter==null)
					return;
				if(response!=null){
					if(response.getCode()==200){
						if(listView.getAdapter()==null){
							adapter.setSongs(response.getData());
							listView.setAdapter(adapter);
						}else{
							adapter.setSongs(response.getData());
						}
					}
				}
				if(listView.getAdapter()==null)
					listView.setAdapter(adapter);
			}
			
			// Songs are set to null, so the list collapses to the single placeholder row. Its text
			// depends on connectivity at bind time.
			public void handleFailure(int statusCode, Header[] headers,Throwable throwable,String responseString,SongListResultInfo errorResponse){
				loadingLayout.setVisibility(View.GONE);
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
				if(null!=refreshLayout)
					refreshLayout.refreshComplete();
				if(adapter==null)
					return;
				if(listView.getAdapter()==null){
					adapter.setSongs(null);
					listView.setAdapter(adapter);
				}else{
					adapter.setSongs(null);
				}
			}
		});
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public String getFragmentTag() {
		return "已点歌列表";
	}
	
	/**
	 * Always reports at least one row: with no songs, that row is a placeholder instead of a song.
	 */
	class SongListAdapter extends BaseAdapter{

		List<SongEntity> songs = new ArrayList<SongEntity>();
		@Override
		public int getCount() {
			// Null and empty lists both give one row. For example, 0 songs gives 1 row and 3 songs
			// gives 3 rows.
			if(songs==null)
				return 1;
			if(songs.size()==0)
				return 1;
			return songs.size();
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SongItemHolder holder;
			// Children are looked up once per inflated row and cached in the tag, so recycled rows
			// skip `findViewById`.
			if(convertView==null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ns_song_list_item, parent, false);
				holder = new SongItemHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.noDataView = convertView.findViewById(R.id.no_data);
				holder.noDataText = (TextView) convertView.findViewById(R.id.no_data_text);
				holder.contentLayout = convertView.findViewById(R.id.context_layout);
				holder.statusView = (TextView) convertView.findViewById(R.id.status);
				holder.timeView = (TextView) convertView.findViewById(R.id.time);
				holder.fansNameView = (TextView) convertView.findViewById(R.id.fans_name);
				holder.originalView = (TextView) convertView.findViewById(R.id.original);
				convertView.setTag(holder);
			}else{
				holder = (SongItemHolder) convertView.getTag();
			}
			// The placeholder branch: `net_fail` when no network is available, `data_null`
			// otherwise; the content part is hidden.
			if(songs==null||songs.size()==0){
				holder.noDataView.setVisibility(View.VISIBLE);
				if(!CommonUtils.isNetworkAvailable(getActivity()))
					holder.noDataText.setText(getResources().getString(R.string.net_fail));
				else
					holder.noDataText.setText(getResources().getString(R.string.data_null));
				holder.contentLayout.setVisibility(View.GONE);
				return convertView;
			}
			SongEntity s = songs.get(position);
			holder.nameView.setText(s.getSongname());
			// An empty or absent original artist is shown as 佚名.
			holder.originalView.setText(s.getOriginal()==null||s.getOriginal().equals("")?"佚名":s.getOriginal());
			
			// Status text "1", "2" and "3" map to pending, agreed and refused, each with its own
			// label, background and text colour; any other value sets nothing on `statusView`
			// here.
			String status = s.getStatus();
			if("1".equals(status)){
				holder.statusView.setText("待处理");
				holder.statusView.setBackgroundResource(R.drawable.song_status_untreated);
				holder.statusView.setTextColor(getResources().getColor(R.color.song_untreated));
			}else if("2".equals(status)){
				holder.statusView.setText("已同意");
				holder.statusView.setBackgroundResource(R.drawable.song_status_agree);
				holder.statusView.setTextColor(getResources().getColor(R.color.public_selece_textcolor));
			}else if("3".equals(status)){
				holder.statusView.setText("已拒绝");
				holder.statusView.setBackgroundResource(R.drawable.song_status_refuse);
				holder.statusView.setTextColor(getResources().getColor(R.color.song_refuse));
			}
			
			holder.timeView.setText(s.getTime());
			holder.fansNameView.setText(s.getNickname());
			// Both visibilities are reset because a recycled row may last have been the
			// placeholder.
			holder.noDataView.setVisibility(View.GONE);
			holder.contentLayout.setVisibility(View.VISIBLE);
			return convertView;
		}
		
		/**
		 * Accepts null, which `getCount` and `getView` treat as empty; `notifyDataSetChanged`
		 * makes the list rebind its rows.
		 */
		public void setSongs(List<SongEntity> songs){
			this.songs = null;
			this.songs = songs;
			notifyDataSetChanged();
		}
		
		public List<SongEntity> getSongs(){
			return songs;
		}
	}
	
	static class SongItemHolder{
		TextView timeView;
		TextView nameView;
		TextView originalView;
		TextView fansNameView;
		TextView statusView;
		TextView noDataText;
		View noDataView;
		View contentLayout;
	}
	
	/**
	 * Must be called before `onActivityCreated`, which starts the first load using this id.
	 */
	public void setRoomId(String roomId){
		this.roomId = roomId;
	}

}
