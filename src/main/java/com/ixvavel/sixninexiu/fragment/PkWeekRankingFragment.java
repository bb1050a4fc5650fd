/*
 * Shows one week of the PK ranking, this week or last week as chosen by the which argument, in a
 * pull-to-refresh ListView. loadRank fetches both weeks in one response from the getPkRank
 * endpoint; handleSuccess picks the list matching which and hands it to RankAdapter. The first
 * request starts in onCreate, before onCreateView assigns listView and emptyView, which the
 * response handlers use; each pull-down calls loadRank again. RankAdapter reports at least one row
 * and numbers rows by position, colouring the top three.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.res.Resources;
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
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.PKRank;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class PkWeekRankingFragment extends BaseLazyFragment {

	/**
	 * Values for the which argument; which defaults to RANK_THIS_WEEK (1) when the argument is
	 * absent.
	 */
	public static final int RANK_LAST_WEEK = 2;
	public static final int RANK_THIS_WEEK = 1;

	private int which;

	private View emptyView;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;

	public RankAdapter rankAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the week selector from the arguments, so the fragment needs an arguments Bundle
		// set before onCreate.
		which = getArguments().getInt("which", 1);

		loadRank();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pk_this_week_ranking_list,
				container, false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView) {
		emptyView = rootView.findViewById(R.id.tv_pk_record_list_empty);
		refreshLayout = (PtrClassicFrameLayout) rootView
				.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		// Each pull-down reissues the request; both handlers call refreshComplete when it ends.
		refreshLayout.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadRank();
			}
		});
		// The adapter is created here but attached to the list only when a response arrives.
		rankAdapter = new RankAdapter();
		listView.setEmptyView(emptyView);
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty view starts visible until a successful response hides it.
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void loadRank() {
		NSHttpClient nsClient = NSHttpClient.getInstance();
		nsClient.setURLEncodingEnabled(false);

		RequestParams params = new RequestParams();

		// The request sends no parameters; both weeks come back together and which picks one.
		nsClient.get("http://api.liveshow.example/live/roompk/getPkRank", params,
				new BaseJsonHttpResponseHandler<PKRank>() {

					@Override
					protected PKRank parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						return parseRank(rawJsonData, isFailure);
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							PKRank rank) {
						handleFailure(statusCode, headers, throwable,
								rawJsonData, rank);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, PKRank rank) {
						handleSuccess(statusCode, headers, rawJsonResponse,
								rank);
					}

					// Malformed JSON is printed and turned into null, which handleSuccess shows as
					// the empty view.
					protected PKRank parseRank(String rawJsonData,
							boolean isFailure) throws Throwable {
						Gson gson = new GsonBuilder().create();

						try {
							return gson.fromJson(rawJsonData,
									PKRank.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return null;
					}

					public void handleFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							PKRank rank) {
						ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						// Attach the adapter if not yet attached; setItems(null) returns without
						// change, so rows from an earlier success stay on screen.
						if (listView.getAdapter() == null) {
							listView.setAdapter(rankAdapter);
						}
						rankAdapter.setItems(null);
					}

					public void handleSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, PKRank rank) {
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
						}
						// The empty view is hidden first and shown again only for a null body or a
						// code other than 200.
						emptyView.setVisibility(View.GONE);
						if (rank == null) {
							emptyView.setVisibility(View.VISIBLE);
							return;
						}

						if (rank.getCode() == 200) {
							if (listView.getAdapter() == null) {
								listView.setAdapter(rankAdapter);
							}
						} else {
							emptyView.setVisibility(View.VISIBLE);
							return;
						}
						List<PKRank.PkRankInfo> list = null;
						// which selects the list: 1 reads getThisweek, 2 reads getPreweek; any
						// other value leaves list null and nothing changes.
						if (which == RANK_THIS_WEEK) {
							com.morgoo.helper.Log.i("rankdebug",
									"RANK_THIS_WEEK_LIST");
							list = rank.getData().getThisweek();
						} else if (which == RANK_LAST_WEEK) {
							com.morgoo.helper.Log.i("rankdebug",
									"RANK_LAST_WEEK_LIST");
							list = rank.getData().getPreweek();
						}
						// A null or empty week list keeps the current rows.
						if (list == null) {
							return;
						}
						if (list.size() == 0)
							return;
						rankAdapter.setItems(list);
					}
				});
	}

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public String getFragmentTag() {
		return "PK本周排行榜";
	}

	class RankAdapter extends BaseAdapter {

		/**
		 * Rows currently shown; replaced as a whole by setItems, and kept non-null because
		 * setItems ignores null.
		 */
		List<PKRank.PkRankInfo> items = new ArrayList<PKRank.PkRankInfo>();

		// Always at least one row, even without data
		@Override
		public int getCount() {
			if (items == null)
				return 1;
			// Example: 0 items give 1 placeholder row that getView leaves unfilled; 7 items give 7
			// rows.
			return items.size() == 0 ? 1 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			// Rows are recycled; the holder stored with setTag keeps the five child views so later
			// calls skip findViewById.
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(
						R.layout.pk_ranking_list_item, parent, false);
				holder = new ViewHolder();
				holder.rankView = (TextView) view
						.findViewById(R.id.tv_pk_ranking_item_ranking);
				holder.nicknameView = (TextView) view
						.findViewById(R.id.tv_pk_ranking_item_nickname);
				holder.pkValuesView = (TextView) view
						.findViewById(R.id.tv_pk_ranking_item_pk_values);
				holder.winNumView = (TextView) view
						.findViewById(R.id.tv_pk_ranking_item_win_num);
				holder.avatarView = (CircularImageView) view
						.findViewById(R.id.civ_pk_ranking_item_avatar);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// With no items the placeholder row is returned as inflated or recycled, without
			// filling it.
			if (items == null || items.size() == 0)
				return view;

			PKRank.PkRankInfo rankInfo = items.get(position);

			// Rank is position + 1, and setRankColor reads that text back, e.g. position 0 gives
			// "1" and the first-place colour, position 3 gives "4" and the default colour.
			holder.rankView.setText((position + 1) + "");
			setRankColor(holder.rankView);
			holder.nicknameView.setText("" + rankInfo.getNickname());
			holder.pkValuesView.setText(view.getContext().getResources().getString(
					R.string.pk_ranking_list_pk_values, rankInfo.getPrice()
							+ ""));
			holder.winNumView.setText(view.getContext().getResources().getString(
					R.string.pk_ranking_list_win_num,
					rankInfo.getWinnum()+""));
			ZalvoTiaApplication.displayImage(holder.avatarView, rankInfo
					.getHeadimage()
					+ "");
			return view;
		}

		/**
		 * Chooses a colour from the rank text: 1, 2 and 3 each get their own colour, anything else
		 * the default.
		 */
		private void setRankColor(TextView view) {
			int color;
			switch (view.getText().toString().trim()) {
			case "1":
				color = view.getContext().getResources()
						.getColor(R.color.pk_ranking_list_ranking_text_first);
				break;
			case "2":
				color = view.getContext().getResources()
						.getColor(R.color.pk_ranking_list_ranking_text_second);
				break;
			case "3":
				color = view.getContext()
						.getResources()
						.getColor(
								R.color.pk_ranking_list_ranking_text_thirdly);
				break;

			default:
				color = view.getContext().getResources()
						.getColor(R.color.pk_ranking_list_ranking_text_default);
				break;
			}
			view.setTextColor(color);
		}

		/**
		 * Null is ignored so a failed load keeps the current rows; otherwise the given list is
		 * stored as passed and the list view redrawn.
		 */
		public void setItems(List<PKRank.PkRankInfo> items) {
			if (items == null)
				return;
			this.items = null;
			this.items = items;
			notifyDataSetChanged();
		}

		public List<PKRank.PkRankInfo> getItems() {
			return this.items;
		}
	}

	/**
	 * Cached child views of one ranking row, stored on the row with setTag.
	 */
	static class ViewHolder {
		TextView rankView;
		TextView nicknameView;
		CircularImageView avatarView;
		TextView pkValuesView;
		TextView winNumView;
	}
}
