/*
 * Shows a room's song list, lets a logged-in user request a listed song or a typed-in one, and
 * sends the paid request to the server. setParams supplies the price, default dedication text and
 * room id. loadSongList fills SongAdapter on first display and on each pull-to-refresh. Tapping a
 * row, or confirming the add-song popup, stores the song in selectedSong and opens the dedication
 * popup. Either button there calls buySong, which on success appends an entry to
 * PlayedSongListFragment's static adapter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

/**
 * 主播点歌Tab页
 *
 */
@SuppressLint("SimpleDateFormat")
public class SongPlaylistFragment2 extends BaseLazyFragment {

	private ListView listView;
	/**
	 * Created in initViews but only attached to listView once the first song-list response (or
	 * failure) arrives.
	 */
	private SongAdapter adapter = null;
	private View loadingLayout;

	private PtrClassicFrameLayout refreshLayout;

	/**
	 * Sent as the "rid" parameter of both requests; if it is still null, "" + roomId sends the
	 * text "null".
	 */
	private String roomId;

	/**
	 * Created lazily on the first buySong request, then reused for every later one.
	 */
	private Dialog loadingDialog;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ns_song_playlist, container, false);
		initViews(rootView);
		initAddSongDialog();
		// Both popups are built once per view. This call and the warning text after it read
		// defaultText and price, so setParams must run before onCreateView.
		initSongInputDialog();
		((TextView) rootView.findViewById(R.id.warn_text)).setText("该主播点歌需花费" + getRetryDelay(price) + "九币");
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The full-screen loading layout stays visible until either callback of the first
		// loadSongList hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		loadSongList();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initViews(View rootView) {

		loadingLayout = rootView.findViewById(R.id.loading_layout);
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		adapter = new SongAdapter();

		// Pull-to-refresh reuses the same request; its callbacks call refreshComplete so the
		// header collapses.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadSongList();
			}
		});
	}

	public void loadSongList() {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("rid", "" + roomId);
		client.get("http://api.songroom.example/room/getSongList", params, new BaseJsonHttpResponseHandler<PlaySongListResultInfo>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PlaySongListResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PlaySongListResultInfo errorResponse) {
				handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected PlaySongListResultInfo parseResponse(
					String rawJsonData, boolean isFailure) throws Throwable {
				return parseSongList(rawJsonData, isFailure);
			}

			// A JsonSyntaxException is swallowed and null returned, so handleSuccess's null check
			// ends the call without touching the list.
			protected PlaySongListResultInfo parseSongList(String rawJsonData, boolean isFailure) throws Throwable {
				PlaySongListResultInfo resultSongList = null;
				Gson gson = new GsonBuilder().create();
				try {
					resultSongList = gson.fromJson(rawJsonData, PlaySongListResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return resultSongList;
			}

			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, PlaySongListResultInfo response) {
				// Refresh and loading indicators are cleared before the result is checked, so they
				// stop even when the response is rejected.
				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				// A null or non-200 response returns early and leaves whatever list the adapter
				// already holds.
				if(null==response||response.getCode()!=200)
				{
					return;
				}
				// The first response attaches the adapter; later ones only swap its data, which
				// keeps the scroll position.
				if (listView.getAdapter() == null) {
					adapter.setData(response.getData());
					listView.setAdapter(adapter);
				} else {
					adapter.setData(response.getData());
				}
			}

			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PlaySongListResultInfo errorResponse) {
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
				refreshLayout.refreshComplete();
				loadingLayout.setVisibility(View.GONE);
				if (listView.getAdapter() == null) {
					// Null data makes the adapter render its single placeholder row, whose text
					// depends on network availability.
					adapter.setData(null);
					listView.setAdapter(adapter);
				} else {
					adapter.setData(null);
				}
			}
		});
	}

	/**
	 * Rows for the room's song list. A null or empty list still yields one row, which getView
	 * turns into a "no data" or "network failed" placeholder.
	 */
	class SongAdapter extends BaseAdapter {

		List<PlaySongEntity> songs = null;

		@Override
		public int getCount() {
			// For example, null → 1, an empty list → 1, five songs → 5.
			return songs != null ? (songs.size() == 0 ? 1 : songs.size()) : 1;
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
			ViewHolder holder = null;
			// Rows are recycled, so the holder is built only for a newly inflated view and fetched
			// from the tag otherwise.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.ns_song_playlist_item, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.original = (TextView) convertView
						.findViewById(R.id.original);
				holder.btn = (TextView) convertView.findViewById(R.id.btn);
				holder.noDataLayout = convertView
						.findViewById(R.id.no_data);
				holder.noDataText = (TextView) convertView
						.findViewById(R.id.no_data_text);
				holder.line = convertView.findViewById(R.id.line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Because a recycled row may have been a placeholder or a song row, both branches set
			// the visibility of every child view.
			if (songs == null || songs.size() == 0) {
				holder.noDataLayout.setVisibility(View.VISIBLE);
				holder.noDataText
						.setText(CommonUtils.isNetworkAvailable(getActivity()) ? getResources()
								.getString(R.string.data_null)
								: getResources().getString(R.string.net_fail));
				holder.name.setVisibility(View.GONE);
				holder.original.setVisibility(View.GONE);
				holder.btn.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			} else {
				holder.noDataLayout.setVisibility(View.GONE);

				final PlaySongEntity song = songs.get(position);
				holder.name.setText(song.getName());

				// An empty or absent singer is shown as "佚名".
				holder.original.setText(song.getOriginal() == null || song.getOriginal().equals("") ? "佚名"
						: song.getOriginal());

				holder.name.setVisibility(View.VISIBLE);
				holder.original.setVisibility(View.VISIBLE);
				holder.btn.setVisibility(View.VISIBLE);
				holder.line.setVisibility(View.VISIBLE);

				// The listener captures this row's song; buySong later reads selectedSong, so the
				// song must be stored before either dedication button is pressed.
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSongInputDialog();
						selectedSong = song;
					}
				});
			}

			return convertView;
		}

		/**
		 * Replaces the list reference rather than copying it, then redraws.
		 */
		public void setData(List<PlaySongEntity> datas) {
			this.songs = null;
			this.songs = datas;
			this.notifyDataSetChanged();
		}

		public List<PlaySongEntity> getData() {
			return songs;
		}
	}

	/**
	 * Caches one row's child views so getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		TextView name;
		TextView original;
		TextView btn;
		View noDataLayout;
		TextView noDataText;
		View line;
	}

	/**
	 * Popup for typing a song not in the list; the two fields are cleared on cancel and after a
	 * successful purchase.
	 */
	private PopupWindow addSongPopup = null;
	private EditText songNameEdit;
	private EditText singerEdit;

	/**
	 * Sends a song request for the room. A song with an id is sent by id alone. Otherwise it is
	 * sent by name, plus the singer when that is non-empty. An empty toName sends no "toname"
	 * parameter. The handler shows a loading dialog, then reports the result by toast, by
	 * pay-guide dialog, or by adding to the played list.
	 */
	public void buySong(final PlaySongEntity song, String toName) {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();

		if (song.getId() == null) {
			params.put("name", song.getName());
			if (!song.getOriginal().equals("")) {
				params.put("original", song.getOriginal());
			}
		} else {
			params.put("id", song.getId());
		}
		if (!"".equals(toName)) {
			params.put("toname", toName);
		}
		params.put("rid", "" + roomId);

		client.get("http://api.songroom.example/send/buySong", params,
				new BaseJsonHttpResponseHandler<BaseResultInfo>() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, BaseResultInfo response) {
						handleSuccess(statusCode, headers, rawJsonResponse, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							BaseResultInfo errorResponse) {
						handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}

					@Override
					protected BaseResultInfo parseResponse(
							String rawJsonData, boolean isFailure) throws Throwable {
						return parseBuyResult(rawJsonData, isFailure);
					}

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is shown at request start and dismissed in both handleSuccess
						// and handleFailure.
						if (loadingDialog != null)
							loadingDialog.show();
						else {
							loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "初始化房间信息……", false);
							loadingDialog.show();
						}
					}

					protected BaseResultInfo parseBuyResult(String rawJsonData,
															boolean isFailure) throws Throwable {
						BaseResultInfo responseResult = null;
						Gson gson = new GsonBuilder().create();
						try {
							responseResult = gson.fromJson(rawJsonData, BaseResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return responseResult;
					}

					public void handleSuccess(int statusCode, Header[] headers,
											  String rawJsonResponse, BaseResultInfo result) {
						// Dismissed before the null check so a response that cannot be parsed does
						// not leave the dialog up.
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
						if(null==result)
						{
							return;
						}
						// 200 means success; 4250 shows a room-code error toast; 4255 opens the
						// pay guide. Any other code ends silently.
						if (result.getCode() == 200) {
							ToastUtils.showToast(getActivity(), "点歌成功");

							// Builds the local entry for the played list with the current HH:mm
							// time and the logged-in user's nickname; status is fixed at "1".
							final SongEntity entity = new SongEntity();
							entity.setSongname(song.getName());
							entity.setOriginal(song.getOriginal());
							entity.setTime(formatTime());
							entity.setStatus("1");
							entity.setNickname(ZalvoTiaApplication.mUserBase.getNickname());
							if (getActivity() != null) {
								// The played list's adapter is static; it is updated only if it
								// exists and this fragment is still attached.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (null != PlayedSongListFragment.adapter) {
											PlayedSongListFragment.adapter.getSongs().add(entity);
											PlayedSongListFragment.adapter.notifyDataSetChanged();
										}
									}
								});
							}
							// Cleared only on success, so a failed request keeps the typed song
							// for a retry.
							songNameEdit.setText("");
							singerEdit.setText("");

						} else if (result.getCode() == 4250) {
							ToastUtils.showToast(getActivity(), "房间编码错误！");
						}
						else if(result.getCode()==4255)
						{
							PayGuideDialog.show(getActivity());
						}
					}

					// Any network or parse-level failure ends here with a timeout toast.
					public void handleFailure(int statusCode, Header[] headers,
											  Throwable throwable, String rawJsonData,
											  BaseResultInfo errorResponse) {
						if (loadingDialog.isShowing())
							loadingDialog.dismiss();
						ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
					}
				});
	}

	/**
	 * Pattern gives month and day without leading zeros, three spaces, then 24-hour time.
	 */
	private String showAddSongPopupTimeFormat() {
		SimpleDateFormat format = new SimpleDateFormat("M月d日   HH:mm");
		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 24-hour clock, for example 9:05 pm becomes "21:05".
	 */
	private String formatTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Builds the add-song popup once. Its confirm button turns the two fields into selectedSong
	 * and hands off to the dedication popup.
	 */
	private void initAddSongDialog() {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ns_add_song_input_dialog, null);

		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		// The popup is 80% of the display width, for example 1080 px gives 864 px.
		addSongPopup = new PopupWindow(contentView,
				(int) ((width / 10.0f) * 8), LayoutParams.WRAP_CONTENT, true);
		addSongPopup.setTouchable(true);
		addSongPopup.setOutsideTouchable(true);
		addSongPopup.setFocusable(true);
		addSongPopup.setBackgroundDrawable(new ColorDrawable(0));
		// Any dismissal hides the floating layer of the SongTabFragment hosting this tab, if that
		// is the fragment in R.id.main.
		addSongPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if (fragment instanceof SongTabFragment)
					((SongTabFragment) fragment).setFloatVisibility(View.GONE);
			}
		});
		addSongPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		songNameEdit = (EditText) contentView.findViewById(R.id.song_name_edit);
		singerEdit = (EditText) contentView.findViewById(R.id.singer_edit);
		contentView.findViewById(R.id.add_song_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (songNameEdit.getText().toString().equals("")) {
							ToastUtils.showToast(getActivity(), "您尚未输入歌曲名称");
						} else {
							// A typed-in song has only a name and singer set, and buySong sends
							// those instead of an id.
							selectedSong = new PlaySongEntity();
							selectedSong.setName(songNameEdit.getText().toString());
							selectedSong.setOriginal(singerEdit.getText().toString());

							// Dismissing first lets this popup's dismiss listener hide the float
							// before showSongInputDialog makes it visible again.
							addSongPopup.dismiss();
							showSongInputDialog();
						}
					}
				});
		contentView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancelling clears both fields, so the next opening starts empty.
						addSongPopup.dismiss();
						songNameEdit.setText("");
						singerEdit.setText("");
					}
				});
	}


	/**
	 * Guests are sent to the login screen instead of seeing the popup.
	 */
	public void showAddSongPopup() {
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		addSongPopup.update();
		// The popup is centred over this fragment's view and the song-name field takes focus
		// before the keyboard is toggled.
		addSongPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		addSongPopup.getContentView().findViewById(R.id.song_name_edit)
				.requestFocus();
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				0, 2);
	}

	private PopupWindow songInputPopup = null;
	private String defaultText = "";
	/**
	 * Set only through setParams; getRetryDelay turns it into the number shown in the warning
	 * text.
	 */
	private int price;

	/**
	 * Builds the dedication popup once. Both buttons dismiss it and call buySong with
	 * selectedSong. OK passes the typed text as the recipient; cancel passes an empty string, so
	 * no recipient is sent.
	 */
	private void initSongInputDialog() {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ns_song_input_dialog, null);

		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		songInputPopup = new PopupWindow(contentView,
				(int) ((width / 10.0f) * 8), LayoutParams.WRAP_CONTENT, true);
		songInputPopup.setTouchable(true);
		songInputPopup.setOutsideTouchable(true);
		songInputPopup.setFocusable(true);
		songInputPopup.setBackgroundDrawable(new ColorDrawable(0));
		songInputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
				if (fragment instanceof SongTabFragment)
					((SongTabFragment) fragment).setFloatVisibility(View.GONE);
			}
		});
		songInputPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		Button okBtn = (Button) contentView
				.findViewById(R.id.txt_standard_dialog_confirm);
		Button cancelBtn = (Button) contentView
				.findViewById(R.id.txt_standard_dialog_cancel);
		final EditText contentEdit = (EditText) contentView
				.findViewById(R.id.txt_dialog_edit);
		// Filled once when the popup is built, so a later setParams call does not change the
		// default text.
		contentEdit.setText(defaultText);
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty field blocks the request with a toast. The isShowing check means a
				// second tap after dismissal sends nothing.
				if (contentEdit.getText().toString().equals("")) {
					ToastUtils.showToast(getActivity(), "您尚未输入内容");
				} else if (songInputPopup != null && songInputPopup.isShowing()) {
					songInputPopup.dismiss();
					buySong(selectedSong, contentEdit.getText().toString());
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel still sends the request, only without a recipient.
				if (songInputPopup != null && songInputPopup.isShowing()) {
					songInputPopup.dismiss();
					buySong(selectedSong, "");
				}
			}
		});
	}

	/**
	 * Shared by list rows and the add-song popup. Guests go to login; otherwise the host tab's
	 * float is shown and the popup opens with its edit field focused.
	 */
	private void showSongInputDialog() {
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.main);
		if(fragment instanceof SongTabFragment)((SongTabFragment)fragment).setFloatVisibility(View.VISIBLE);
		songInputPopup.update();
		songInputPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		songInputPopup.getContentView().findViewById(R.id.txt_dialog_edit)
				.requestFocus();
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				0, 2);
	}

	/**
	 * The song the next buySong call will request; overwritten by each row tap or add-song
	 * confirm.
	 */
	private PlaySongEntity selectedSong;

	/**
	 * Stores the values read by onCreateView, initSongInputDialog and both requests, so it must be
	 * called before the view is created.
	 */
	public void setParams(int price, String defaultText, String roomId) {
		this.price = price;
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
	 * Price is mapped to one of three values: below 6 → 5000, 6 to 10 → 10000, 11 and up → 15000.
	 * For example, price 8 gives 10000.
	 */
	private int getRetryDelay(int price)
	{
		int time = 15000;
		if(price < 6)
		{
			time = 5000;
		}
		else if(price < 11)
		{
			time = 10000;
		}
		return time;
	}
}
