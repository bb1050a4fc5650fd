package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorGridAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;

/**
 * "More" page of one section of the hot live hall (HomeHotFragment): all anchors of the section in
 * a two-column grid under a header that sorts them (综合推荐 / 在线人数 / 播主等级 / 最近开播).
 * Arguments: "channelType" (0 颜值, 1 推荐, 2 最新, 4 热门), "table01" the section's anchors,
 * "table" the whole hot list. The hot section shows "table" and loads further pages of
 * v2/main/getHotRoom as the list reaches its end. A tap on a cell enters that room.
 */
public class ChannelMoreFragment extends BaseFragment {

	public static final int SORT_DEFAULT = 1;
	public static final int SORT_VIEWERS = 2;
	public static final int SORT_LEVEL = 3;
	public static final int SORT_OPENTIME = 4;

	private static final String[] SORT_NAMES = { "综合推荐", "在线人数", "播主等级", "最近开播" };

	private int channelType;
	private int sortType = SORT_DEFAULT;
	/** The anchors in the order the server gave them. */
	private final ArrayList<AnchorInfo> anchors = new ArrayList<AnchorInfo>();
	/** What the grid shows: anchors in the chosen order. */
	private final ArrayList<AnchorInfo> shown = new ArrayList<AnchorInfo>();
	private AnchorGridAdapter adapter;
	private int adapterSort;
	private ExpandableListView listView;
	private TextView emptyView;
	private int nextPage = 1;
	private boolean loading;
	private boolean hasMore = true;

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_channel_more, null);
	}

	@Override
	public String getFragmentTag() {
		return "频道更多";
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		anchors.clear();
		if (args != null) {
			channelType = args.getInt("channelType", 0);
			List<AnchorInfo> section = (List<AnchorInfo>) args.getSerializable("table01");
			List<AnchorInfo> hot = (List<AnchorInfo>) args.getSerializable("table");
			if (section != null && !section.isEmpty()) {
				addNew(section);
			} else if (hot != null) {
				addNew(hot);
			}
		}
		TextView title = (TextView) root.findViewById(R.id.title);
		title.setText(titleOf(channelType));
		emptyView = (TextView) root.findViewById(R.id.tv_channel_more_empty);
		listView = (ExpandableListView) root.findViewById(R.id.elv_channel_more);
		listView.setGroupIndicator(null);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				chooseSort();
				return true;
			}
		});
		if (channelType == 4) {
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
						loadMoreHot();
					}
				}
			});
		}
		showSorted();
		return root;
	}

	private static String titleOf(int type) {
		switch (type) {
			case 0:
				return "颜值";
			case 1:
				return "推荐";
			case 2:
				return "最新";
			case 4:
				return "热门";
			default:
				return "更多";
		}
	}

	private void chooseSort() {
		if (getActivity() == null) {
			return;
		}
		new AlertDialog.Builder(getActivity())
				.setTitle("排序")
				.setItems(SORT_NAMES, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sortType = which + 1;
						showSorted();
					}
				})
				.show();
	}

	/** Fills the grid with the anchors in the order sortType names. */
	private void showSorted() {
		shown.clear();
		shown.addAll(anchors);
		switch (sortType) {
			case SORT_VIEWERS:
				Collections.sort(shown, new Comparator<AnchorInfo>() {
					@Override
					public int compare(AnchorInfo a, AnchorInfo b) {
						return compareDesc(number(a.getUsercount()), number(b.getUsercount()));
					}
				});
				break;
			case SORT_LEVEL:
				Collections.sort(shown, new Comparator<AnchorInfo>() {
					@Override
					public int compare(AnchorInfo a, AnchorInfo b) {
						return compareDesc(a.getCreditLevel(), b.getCreditLevel());
					}
				});
				break;
			case SORT_OPENTIME:
				Collections.sort(shown, new Comparator<AnchorInfo>() {
					@Override
					public int compare(AnchorInfo a, AnchorInfo b) {
						String x = a.getOpentime() == null ? "" : a.getOpentime();
						String y = b.getOpentime() == null ? "" : b.getOpentime();
						return y.compareTo(x);
					}
				});
				break;
			default:
				break;
		}
		if (getActivity() == null || listView == null) {
			return;
		}
		if (adapter == null || adapterSort != sortType) {
			// The header's sort label is fixed per adapter, so a new order gets a new adapter.
			adapter = new AnchorGridAdapter(getActivity(), titleOf(channelType), sortType, shown);
			adapterSort = sortType;
			listView.setAdapter(adapter);
			listView.expandGroup(0);
		} else {
			adapter.notifyDataSetChanged();
		}
		emptyView.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static int compareDesc(long a, long b) {
		return a == b ? 0 : (a > b ? -1 : 1);
	}

	private static long number(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Adds the anchors not yet listed (by uid); returns how many were new. */
	private int addNew(List<AnchorInfo> list) {
		int added = 0;
		for (AnchorInfo info : list) {
			if (info == null) {
				continue;
			}
			boolean known = false;
			for (AnchorInfo have : anchors) {
				if (TextUtils.equals(have.getUid(), info.getUid())) {
					known = true;
					break;
				}
			}
			if (!known) {
				anchors.add(info);
				added++;
			}
		}
		return added;
	}

	private void loadMoreHot() {
		if (loading || !hasMore) {
			return;
		}
		loading = true;
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("page", nextPage);
		client.get("http://api.liveshow.example/v2/main/getHotRoom", params, new BaseJsonHttpResponseHandler<MoreTypeResultInfo>() {
			@Override
			protected MoreTypeResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonData, MoreTypeResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MoreTypeResultInfo response) {
				loading = false;
				if (response == null) {
					return;
				}
				if (response.getCode() != 200) {
					hasMore = false;
					ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
					return;
				}
				if (response.getData() == null || response.getData().getHot() == null || response.getData().getHot().isEmpty()) {
					hasMore = false;
					return;
				}
				nextPage++;
				if (addNew(response.getData().getHot()) > 0) {
					showSorted();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MoreTypeResultInfo errorResponse) {
				loading = false;
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
			}
		});
	}
}
