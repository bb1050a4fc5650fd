/*
 * Shows a room's song list loaded over HTTP and lets a logged-in user request a song from it.
 * onActivityCreated and pull-to-refresh both call loadPlaylist, whose shared handler parses the
 * JSON with Gson and passes the result to SongAdapter. A row's button, the add-song popup or
 * submitSongName sets pendingSong and opens the input popup. That popup's confirm or cancel button
 * sends it through buySong, with or without the entered text as toname. setArgs must run before
 * the view is created, because level and defaultText are read there and roomId is read by every
 * request.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.PlaySongEntity;
import com.ixvavel.sixninexiu.bean.PlaySongListResultInfo;
import com.ixvavel.sixninexiu.bean.SongEntity;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 
 * @ClassName: SongPlaylistFragment
 * @Description: 歌单列表界面
 * 
 */
@SuppressLint("SimpleDateFormat")
public class SongPlaylistFragment extends BaseLazyFragment {

	private ListView songListView; // 歌单列表显示的控件
	private SongAdapter adapter = null;
	private View loadingLayout;
	/**
	 * Both popups are built once in onCreateView and reused: the add-song popup collects a name
	 * and singer, and the input popup collects the toname text before sending.
	 */
	private PopupWindow addSongPopup = null, songInputPopup = null;
	private EditText songNameEdit, singerEdit;
	/**
	 * Both values come from setArgs. defaultText is copied into the input popup's field only once,
	 * when that popup is built.
	 */
	private String roomId, defaultText = "";
	/**
	 * Read only by the two input-popup buttons, so it must be assigned before either button can
	 * send.
	 */
	private PlaySongEntity pendingSong; // 等待点歌的歌曲
	private Dialog progressDialog;
	private PtrClassicFrameLayout refreshLayout;
	private View rootView;
	/**
	 * Used only to pick the price shown in the warning text, through getTimeout.
	 */
	private int level;
	private String logTag = "NewPlayListFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated tree is kept across view recreation, so views, adapter and popups are built
		// only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_song_playlist_new, container, false);
			bindViews(rootView);
			initAddSongPopup();
			initSongInputPopup();
			TextView warnText = (TextView) rootView.findViewById(R.id.warn_text);
			// For example, level 7 gives getTimeout(7) = 10000, so the text reads 该主播点歌需花费10000九币.
			warnText.setText("该主播点歌需花费"+getTimeout(level)+"九币");
		}
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Stays visible until either onSongListSuccess or onSongListFailure hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		loadPlaylist();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void bindViews(View rootView) {
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		songListView = (ListView) rootView.findViewById(R.id.listview);
		adapter = new SongAdapter();
		// A pull reruns the same request. Both result handlers call refreshComplete, so the header
		// is released on success and on failure.
		refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				loadPlaylist();
			}
		});
	}

	/**
	 * @Title: loadPlaylist 加载歌单
	 * @param @return void 返回类型
	 */
	public void loadPlaylist() {
		NSHttpClient mNSHttpClient = NSHttpClient.getInstance();
		mNSHttpClient.setURLEncodingEnabled(false);

		RequestParams mRequestParams = new RequestParams();
		// String concatenation turns a null roomId into the text "null", which is what gets sent
		// if setArgs was never called.
		mRequestParams.put("rid", "" + roomId);

		mNSHttpClient.get("http://api.liveroom.example/room/getSongList", mRequestParams, mResponsehandler);
	}

	// ////////////////////////////////////////////////////////
	// //////////////// 请求返回处理
	// ////////////////////////////////////////////////////////
	private BaseJsonHttpResponseHandler<PlaySongListResultInfo> mResponsehandler = new BaseJsonHttpResponseHandler<PlaySongListResultInfo>() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
				PlaySongListResultInfo response) {
			onSongListSuccess(statusCode, headers, rawJsonResponse, response);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
				PlaySongListResultInfo errorResponse) {
			onSongListFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
		}

		@Override
		protected PlaySongListResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			return parseSongList(rawJsonData, isFailure);
		}
	};

	/**
	 * Malformed JSON is caught and yields null instead of throwing, so onSongListSuccess sees null
	 * and stops early. isFailure is ignored, so failure bodies are parsed the same way.
	 */
	protected PlaySongListResultInfo parseSongList(String rawJsonData, boolean isFailure) throws Throwable {
		LogUtil2.d(logTag, "rawJsonData=" + rawJsonData);
		PlaySongListResultInfo result = null;
		Gson gson = new GsonBuilder().create();
		try {
			result = gson.fromJson(rawJsonData, PlaySongListResultInfo.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void onSongListSuccess(int statusCode, Header[] headers, String rawJsonData, PlaySongListResultInfo result) {
		refreshLayout.refreshComplete();
		loadingLayout.setVisibility(View.GONE);
		// A null or non-200 result only stops the spinners. The list already shown is left as it
		// was.
		if (result == null || result.getCode() != 200) {
			return;
		}
		// The adapter is attached on the first result, so the list stays bare while the first
		// request is in flight. Later results only swap the data, and setSongs redraws.
		if (songListView.getAdapter() == null) {
			adapter.setSongs(result.getData());
			songListView.setAdapter(adapter);
		} else {
			adapter.setSongs(result.getData());
		}
	}

	public void onSongListFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			PlaySongListResultInfo errorResponse) {
		ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
		refreshLayout.refreshComplete();
		loadingLayout.setVisibility(View.GONE);
		// Clearing to null makes the adapter show its single placeholder row, with the
		// network-failure or no-data text.
		if (songListView.getAdapter() == null) {
			adapter.setSongs(null);
			songListView.setAdapter(adapter);
		} else {
			adapter.setSongs(null);
		}
	}

	// ////////////////////////////////////////////////////////
	// //////////////// 点歌
	// ////////////////////////////////////////////////////////
	public void buySong(final PlaySongEntity song, String toName) {
		NSHttpClient mNSHttpClient = NSHttpClient.getInstance();
		mNSHttpClient.setURLEncodingEnabled(false);

		RequestParams mRequestParams = new RequestParams();
		// With no id, the song is requested by name, and the singer is added only when it is
		// non-empty. With an id, only the id is sent.
		if (TextUtils.isEmpty(song.getId())) {
			mRequestParams.put("name", song.getName());
			if (!song.getOriginal().equals("")) {
				mRequestParams.put("original", song.getOriginal());
			}
		} else {
			mRequestParams.put("id", song.getId());
		}

		// The input popup's cancel button passes "", so no toname parameter is sent.
		if (!"".equals(toName)) {
			mRequestParams.put("toname", toName);
		}

		mRequestParams.put("rid", "" + roomId);

		// ////////////////////////////////////////////////////////
		// //////////////// 点歌请求返回处理
		// ////////////////////////////////////////////////////////
		mNSHttpClient.get("http://api.liveroom.example/send/buySong", mRequestParams,
				new BaseJsonHttpResponseHandler<BaseResultInfo>() {
					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog is created on the first request and reused
						// afterwards.
						if (progressDialog != null) {
							progressDialog.show();
						} else {
							progressDialog = CommonUtils.createLoadingDialog(getActivity(), "正在点歌……", false);
							progressDialog.show();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							BaseResultInfo response) {
						onBuySuccess(song, statusCode, headers, rawJsonResponse, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							BaseResultInfo errorResponse) {
						onBuyFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}

					@Override
					protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return parseBuyResult(rawJsonData, isFailure);
					}
				});
	}

	protected BaseResultInfo parseBuyResult(String rawJsonData, boolean isFailure) throws Throwable {
		BaseResultInfo result = null;
		Gson gson = new GsonBuilder().create();
		try {
			result = gson.fromJson(rawJsonData, BaseResultInfo.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each response closes the dialog. Code 200 records the song, 4250 and 400 show a toast, 4255
	 * opens the pay guide, and any other code or a null parse ends silently.
	 */
	public void onBuySuccess(PlaySongEntity song, int statusCode, Header[] headers, String rawJsonData,
			BaseResultInfo result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (result == null) {
			return;
		}
		if (result.getCode() == 200) {
			ToastUtils.showToast(getActivity(), "点歌成功");
			// The entry gets the song's name and singer, the current time as HH:mm (for example
			// "21:05"), status "1" and the current user's nickname.
			final SongEntity se = new SongEntity();
			se.setSongname(song.getName());
			se.setOriginal(song.getOriginal());
			se.setTime(formatTime());
			se.setStatus("1");
			se.setNickname(ZalvoTiaApplication.mUserBase.getNickname());
			if (getActivity() != null) {
				// The append and redraw are posted to the UI thread. They happen only while the
				// static adapter in PlayedSongListFragment exists.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (PlayedSongListFragment.adapter != null) {
							PlayedSongListFragment.adapter.getSongs().add(se);
							PlayedSongListFragment.adapter.notifyDataSetChanged();
						}
					}
				});
			}
			// The add-song fields are cleared only on success, so after an error code they keep
			// their text for another try.
			songNameEdit.setText("");
			singerEdit.setText("");
		} else if (result.getCode() == 4250) {
			ToastUtils.showToast(getActivity(), "房间编码错误！");
		} else if (result.getCode() == 400) {
			ToastUtils.showToast(getActivity(), "您点播的歌名不存在！");
		} else if (result.getCode() == 4255) {
			PayGuideDialog.show(getActivity());
		}
	}

	public void onBuyFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
			BaseResultInfo errorResponse) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
	}

	// ////////////////////////////////////////////////////////
	// //////////////// 格式化日期
	// ////////////////////////////////////////////////////////
	private String formatBuyTime() {
		// For example, a time in March, on the 7th at 09:05, formats as "3月7日   09:05", with three
		// spaces before the hour.
		SimpleDateFormat df = new SimpleDateFormat("M月d日   HH:mm");
		return df.format(new Date(System.currentTimeMillis()));
	}

	// ////////////////////////////////////////////////////////
	// //////////////// 格式化时间
	// ////////////////////////////////////////////////////////
	private String formatTime() {
		// Gives hours and minutes only, such as "09:05".
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		return df.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Always reports at least one row, so that an empty or missing list can show a placeholder row
	 * instead of a blank list.
	 */
	class SongAdapter extends BaseAdapter {
		List<PlaySongEntity> songs = null;

		@Override
		public int getCount() {
			if (songs != null) {
				// For example, 0 songs gives 1 (the placeholder), and 3 songs gives 3.
				return songs.size() == 0 ? 1 : songs.size();
			}
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return songs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list works by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Recycled rows keep their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ns_song_playlist_item_new, parent,
						false);
				vh = new ViewHolder();
				vh.nameText = (TextView) convertView.findViewById(R.id.name);
				vh.originalText = (TextView) convertView.findViewById(R.id.original);
				vh.actionButton = (TextView) convertView.findViewById(R.id.btn);
				vh.emptyView = convertView.findViewById(R.id.no_data);
				vh.emptyText = (TextView) convertView.findViewById(R.id.no_data_text);
				vh.divider = convertView.findViewById(R.id.line);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// 将歌曲显示到界面上
			if (songs == null || songs.size() == 0) {
				vh.emptyView.setVisibility(View.VISIBLE);
				if (!CommonUtils.isNetworkAvailable(getActivity())) {
					vh.emptyText.setText(getResources().getString(R.string.net_fail));
				} else {
					vh.emptyText.setText(getResources().getString(R.string.data_null));
				}
				// Visibility is set both ways in every bind, because a recycled view may last have
				// shown the other state.
				vh.nameText.setVisibility(View.GONE);
				vh.originalText.setVisibility(View.GONE);
				vh.actionButton.setVisibility(View.GONE);
				vh.divider.setVisibility(View.GONE);
			} else {
				final PlaySongEntity song = songs.get(position);
				vh.nameText.setText(song.getName());
				// An empty or absent singer is shown as 佚名.
				vh.originalText.setText(song.getOriginal() == null || song.getOriginal().equals("") ? "佚名" : song.getOriginal());
				vh.emptyView.setVisibility(View.GONE);
				vh.nameText.setVisibility(View.VISIBLE);
				vh.originalText.setVisibility(View.VISIBLE);
				vh.actionButton.setVisibility(View.VISIBLE);
				vh.divider.setVisibility(View.VISIBLE);
				// The listener is rebound on every bind, so a recycled row sends the song now at
				// its position.
				vh.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When no user is logged in, this opens the login screen instead, but
						// pendingSong is still set. The popup's buttons read it only after the
						// popup is shown.
						showSongInputPopup();
						pendingSong = song;
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameText, originalText;
			TextView actionButton;
			View emptyView;
			TextView emptyText;
			View divider;
		}

		/**
		 * Keeps the given list object itself rather than a copy, then redraws.
		 */
		public void setSongs(List<PlaySongEntity> songs) {
			this.songs = null;
			this.songs = songs;
			notifyDataSetChanged();
		}

		public List<PlaySongEntity> getSongs() {
			return songs;
		}
	}

	/**
	 * The popup is 80% of the display width: for example, a 1080-pixel-wide screen gives
	 * (int)(1080 / 10f * 8) = 864.
	 */
	private void initAddSongPopup() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.ns_add_song_input_dialog, null);
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		addSongPopup = new PopupWindow(v, (int) (width / 10f * 8), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		addSongPopup.setTouchable(true);
		addSongPopup.setOutsideTouchable(true);
		addSongPopup.setFocusable(true);
		addSongPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Undoes the overlay that showSongInputPopup turns on in SongTabFragment, but only when
		// that fragment is the one in R.id.main.
		addSongPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if (fragment instanceof SongTabFragment) {
					((SongTabFragment) fragment).setFloatVisibility(View.GONE);
				}
			}
		});
		addSongPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		songNameEdit = (EditText) v.findViewById(R.id.song_name_edit);
		singerEdit = (EditText) v.findViewById(R.id.singer_edit);
		v.findViewById(R.id.add_song_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the song name is required. An empty singer becomes an empty original, which
				// buySong leaves out of the request.
				if (songNameEdit.getText().toString().equals("")) {
					ToastUtils.showToast(getActivity(), "您尚未输入歌曲名称");
					return;
				}
				pendingSong = new PlaySongEntity();
				pendingSong.setName(songNameEdit.getText().toString());
				pendingSong.setOriginal(singerEdit.getText().toString());
				// This popup closes before the input popup opens. The send then happens from the
				// input popup's confirm or cancel button.
				addSongPopup.dismiss();
				showSongInputPopup();
			}
		});
		v.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addSongPopup.dismiss();
				// Cancel discards both inputs, so the next opening starts empty.
				songNameEdit.setText("");
				singerEdit.setText("");
			}
		});
	}

	public void showAddSongPopup() {
		// A missing user object means no login, so the login screen is opened and no popup is
		// shown.
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		addSongPopup.update();
		addSongPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		addSongPopup.getContentView().findViewById(R.id.song_name_edit).requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Toggles the keyboard so it appears for the field that just took focus.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void initSongInputPopup() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.ns_song_input_dialog, null);
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		songInputPopup = new PopupWindow(v, (int) (width / 10f * 8), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		songInputPopup.setTouchable(true);
		songInputPopup.setOutsideTouchable(true);
		songInputPopup.setFocusable(true);
		songInputPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		songInputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if (fragment instanceof SongTabFragment) {
					((SongTabFragment) fragment).setFloatVisibility(View.GONE);
				}
			}
		});
		songInputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Button buttonConfirm = (Button) v.findViewById(R.id.txt_standard_dialog_confirm);
		Button buttonCancel = (Button) v.findViewById(R.id.txt_standard_dialog_cancel);
		final EditText edit = (EditText) v.findViewById(R.id.txt_dialog_edit);
		// Set only at build time, so a defaultText passed to setArgs after onCreateView does not
		// appear here.
		edit.setText(defaultText);
		buttonConfirm.setOnClickListener(new View.OnClickListener()

		{

			@Override
			public void onClick(View v) {
				// An empty text is refused here, while cancel still allows sending without any
				// text.
				if (edit.getText().toString().equals("")) {
					ToastUtils.showToast(getActivity(), "您尚未输入内容");
					return;
				}
				// Sends only while the popup is showing, and dismisses it first, so a second tap
				// after dismissal does not send again.
				if (songInputPopup != null && songInputPopup.isShowing() == true) {
					songInputPopup.dismiss();
					buySong(pendingSong, edit.getText().toString());
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (songInputPopup != null && songInputPopup.isShowing() == true) {
					songInputPopup.dismiss();
					// Cancel does not abandon the request. It sends the pending song with an empty
					// toname.
					buySong(pendingSong, "");
				}
			}

		});
	}

	private void showSongInputPopup() {
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		// Turns on SongTabFragment's overlay while the popup is up. Either popup's dismiss
		// listener turns it off again.
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
		if (fragment instanceof SongTabFragment) {
			((SongTabFragment) fragment).setFloatVisibility(View.VISIBLE);
		}
		songInputPopup.update();
		songInputPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		// Focus goes to the text field before the keyboard toggle below, so the keyboard is raised
		// for that field.
		songInputPopup.getContentView().findViewById(R.id.txt_dialog_edit).requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Must be called before onCreateView. Otherwise the warning text uses level 0, the input field
	 * starts empty and requests carry rid "null".
	 */
	public void setArgs(int level, String defaultText, String roomId) {
		this.level = level;
		this.defaultText = defaultText;
		this.roomId = roomId;
	}

	@Override
	public String getFragmentTag() {
		return "歌单列表";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Lets callers outside this fragment request a song by typed name. An empty or null name only
	 * shows a toast.
	 */
	public void submitSongName(String name) {
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(getActivity(), "请输入歌名！");
			return;
		}
		// A new entity, so a playlist row's song held from an earlier tap is left as it is; with no
		// id and no singer it is requested by this name alone.
		pendingSong = new PlaySongEntity();
		pendingSong.setName(name);
		pendingSong.setOriginal("");
		pendingSong.setId("");
		showSongInputPopup();

	}
	
	/**
	 * Maps the level to the price shown in the warning text: below 6 gives 5000, 6 to 10 gives
	 * 10000, and 11 or more gives 15000. For example, level 11 gives 15000, and a negative level
	 * gives 5000.
	 */
	private int getTimeout(int level){
		if (level < 6) {
			return 5000;
		}else if (level < 11){
			return 10000;
		}
		return 15000;
	}
}
