/*
 * Loads a PK ranking list and shows either this week's or last week's entries, chosen by the
 * "which" fragment argument. The request starts in onCreate and again on each pull-to-refresh. Its
 * handler parses JSON with Gson, stops the refresh animation, picks the week list from the
 * response and feeds it to a PkRankAdapter, switching to an empty view when there is nothing to
 * show. The adapter is created in bindViews and attached to the ListView on the first response.
 * Each row caches its child views in a ViewHolder and colors the first three ranks differently
 * from the rest.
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
import com.morgoo.helper.Log;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.PKRank;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("SimpleDateFormat")
public class PkRankFragment extends BaseLazyFragment {

    /**
     * These are the values of the "which" argument; handleSuccess maps 1 to getThisweek and 2 to
     * getPreweek.
     */
    public static final int TYPE_THIS_WEEK = 1;

    public static final int TYPE_LAST_WEEK = 2;

    /**
     * Shared across instances: every bindViews call overwrites it with that fragment's adapter, so
     * it refers to the most recently bound one.
     */
    public static PkRankAdapter rankAdapter = null;

    private PkRankAdapter pageAdapter;

    private View emptyView;

    private PtrClassicFrameLayout refreshLayout;

    private ListView listView;

    // 排行类型 1 本周排行 2 上周排行
    private int rankType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Defaults to this week when "which" is absent. The arguments bundle itself has to be
        // supplied by whoever creates the fragment.
        rankType = bundle.getInt("which",TYPE_THIS_WEEK);

        loadRank();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pk_this_week_ranking_list, container, false);
        bindViews(view);
        Log.e("rankdebug", "onCreateView");
        return view;
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty view stays up until a response decides between the list and the empty state.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void bindViews(View view) {
        emptyView = view.findViewById(R.id.tv_pk_record_list_empty);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) view.findViewById(R.id.listview);
        // Pulling down runs the same request again; both handlers call refreshComplete to end the
        // animation.
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadRank();
            }
        });

        pageAdapter = new PkRankAdapter();
        rankAdapter = pageAdapter;
    }

    public void loadRank() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        client.get("http://api.liveshow.example/live/roompk/getPkRank", new RequestParams(), new BaseJsonHttpResponseHandler<PKRank>() {
            @Override
            protected PKRank parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseRank(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKRank pkRank) {
                handleFailure(statusCode, headers, throwable, rawJsonData, pkRank);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKRank response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            protected PKRank parseRank(String json, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                PKRank response = null;
                try {
                    response = gson.fromJson(json, PKRank.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                }
                return response;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, PKRank response) {
                // Ends a pull-to-refresh if one is running. The empty view is hidden next and
                // shown again below for every outcome without rows.
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }

                emptyView.setVisibility(View.GONE);
                if (response != null) {
                    if (response.getCode() == 200) {// 请求成功
                        // The adapter is attached only on the first response, so later refreshes
                        // do not reset the ListView.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(pageAdapter);
                        }


                        List<PKRank.PkRankInfo> dataList = null;
                        // Any rankType other than 1 or 2 leaves dataList null, which falls into
                        // the empty branch below.
                        if (rankType == TYPE_THIS_WEEK){
                            Log.i("rankdebug", "RANK_THIS_WEEK_LIST");
                            dataList = response.getData().getThisweek();
                        }else if (rankType == TYPE_LAST_WEEK){

                            Log.i("rankdebug", "RANK_LAST_WEEK_LIST");
                            dataList = response.getData().getPreweek();
                        }

                        // Null and empty lists are treated alike: the list is hidden and the empty
                        // view shown, while the adapter keeps whatever rows it held before.
                        if (dataList == null || dataList.size() == 0) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);

                        } else {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);

                            pageAdapter.setData(dataList);
                        }

                    } else {
                        emptyView.setVisibility(View.VISIBLE);

                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKRank errorResponse) {
                emptyView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(getActivity(), "网络连接超时，请重试");

                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }

                // setData ignores null, so after a failure the adapter keeps its previous rows; in
                // practice this step only makes sure the adapter is attached.
                if (listView.getAdapter() == null) {
                    listView.setAdapter(pageAdapter);
                    pageAdapter.setData(null);
                } else {
                    pageAdapter.setData(null);
                }

            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Row data for one ranking list. items holds the list passed to setData itself, not a copy.
     */
    class PkRankAdapter extends BaseAdapter {

        List<PKRank.PkRankInfo> items = new ArrayList<>();

        @Override
        public int getCount() {
            // A null or empty list still reports one row, so one row view is inflated with no
            // fields filled, because getView skips binding in that case.
            if (items == null) {
                return 1;
            }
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Holder pattern: child views are looked up once per inflated row and stored in the
            // row's tag for reuse.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.pk_ranking_list_item, parent, false);
                holder = new ViewHolder();
                holder.rankView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_ranking);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_nickname);
                holder.pkValueView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_pk_values);
                holder.winNumView = (TextView) convertView.findViewById(R.id.tv_pk_ranking_item_win_num);
                holder.avatarView = (CircularImageView) convertView.findViewById(R.id.civ_pk_ranking_item_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (items != null && items.size() != 0) {
                PKRank.PkRankInfo rankInfo = items.get(position);

                // The rank is the position plus one, so position 0 shows "1". colorRanking then
                // reads this text back to pick the color.
                holder.rankView.setText("" + (position+1)); // 序号
                colorRanking(holder.rankView);

                // Concatenating with an empty string turns each value into text, so a null value
                // shows as "null".
                holder.nicknameView.setText("" + rankInfo.getNickname());
                holder.pkValueView.setText(convertView.getContext().getResources().getString(R.string.pk_ranking_list_pk_values, "" + rankInfo.getPrice()));
                holder.winNumView.setText(convertView.getContext().getResources().getString(R.string.pk_ranking_list_win_num, "" + rankInfo.getWinnum()));
                ZalvoTiaApplication.displayImage(holder.avatarView, "" + rankInfo.getHeadimage());

            }
            return convertView;
        }

        /**
         * Ranks "1", "2" and "3" get their own colors and every other rank gets the default; for
         * example, "10" falls to the default. A color is set on every call, so a recycled row
         * never keeps a top-three color.
         */
        private void colorRanking(TextView rankView) {
            String ranking = rankView.getText().toString().trim();
            switch (ranking) {
                case "1":
                    rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_first));
                    break;
                case "2":
                    rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_second));
                    break;
                case "3":
                    rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_thirdly));
                    break;

                default:
                    rankView.setTextColor(rankView.getContext().getResources().getColor(R.color.pk_ranking_list_ranking_text_default));
                    break;
            }
        }

        /**
         * A null argument is ignored and leaves the current rows. Otherwise the given list
         * replaces items and the list view is refreshed.
         */
        public void setData(List<PKRank.PkRankInfo> data) {
            if (data == null)
                return;
            items = null;
            items = data;
            notifyDataSetChanged();
        }

        public List<PKRank.PkRankInfo> getData() {
            return items;
        }
    }

    /**
     * Per-row view cache, stored as the row view's tag by getView.
     */
    static class ViewHolder {
        TextView rankView;
        TextView nicknameView;
        TextView pkValueView;
        TextView winNumView;
        CircularImageView avatarView;
    }

    @Override
    public String getFragmentTag() {
        return "PK本周排行榜";
    }

}
