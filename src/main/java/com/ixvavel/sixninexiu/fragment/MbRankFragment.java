/*
 * Shows a room's fan ranking in two parts: a three-place podium in a list header, and a list
 * adapter for the rest. Once the activity exists, the room id from the arguments drives a single
 * GET request. The parsed day list is split between the podium and the adapter. The root view and
 * the header are inflated once and kept in fields, so the rank setters always write into the views
 * bound by initViews. An empty result removes the podium header and shows the empty view, and any
 * other error is only reported with a toast.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.RankListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MBRankResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

import org.apache.http.Header;

public class MbRankFragment extends BaseFragment {
    /**
     * Cached root view, non-null after the first onCreateView; later calls return this same view
     * instead of inflating again.
     */
    private View rootView;
    private TextView rankTwoMoney, rankOneMoney, rankThreeMoney;
    private TextView rankTwoName, rankOneName, rankThreeName;
    private CircularImageView rankTwoHead, rankOneHead, rankThreeHead;
    private ListView rankList;
    private View loadingLayout;
    private TextView titleText;
    private RankListAdapter adapter;
    private ImageView rankBackground;
    private LinearLayout rankTwoLayout, rankOneLayout, rankThreeLayout;
    /**
     * Podium header holding the top three entries; it is added to rankList in initViews and
     * removed again when the result has no entries.
     */
    private View headerView;
    /**
     * Room id read from the "roomId" argument; no request is made while it is null or empty.
     */
    private String roomId;
    private LinearLayout emptyView;

    public MbRankFragment() {
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.mb_rank,
                null);
    }

    @Override
    public String getFragmentTag() {
        return "手机直播间排行";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request starts here, after onCreateView has bound the views, so the response
        // handlers can use loadingLayout, rankList and the header views.
        if (getArguments() != null) {
            roomId = getArguments().getString("roomId");
        }
        if (!TextUtils.isEmpty(roomId)) {
            loadRankData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate and bind only on the first call; a second call hands back the cached view with
        // whatever it currently shows.
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            headerView = inflater.inflate(R.layout.mb_rank_head_view, null);
            initViews();
        }
        return rootView;
    }

    private void initViews() {
        rankList = (ListView) rootView.findViewById(R.id.mb_rank_lv);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        titleText = (TextView) rootView.findViewById(R.id.title);
        if (getActivity() != null) {
            titleText.setText(getActivity().getResources().getString(R.string.mb_rank_title));
        }
        rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        // The header is added before any adapter is set, which older ListView versions require for
        // a header to appear.
        rankList.addHeaderView(headerView);
        emptyView = (LinearLayout) rootView.findViewById(R.id.mb_emptyview);
        //top 3 ui
        rankTwoLayout = (LinearLayout) headerView.findViewById(R.id.rank_two);
        rankOneLayout = (LinearLayout) headerView.findViewById(R.id.rank_one);
        rankThreeLayout = (LinearLayout) headerView.findViewById(R.id.rank_three);

        rankTwoHead = (CircularImageView) headerView.findViewById(R.id.rank_two_head);
        rankTwoName = (TextView) headerView.findViewById(R.id.rank_two_name);
        rankTwoMoney = (TextView) headerView.findViewById(R.id.rank_two_money);

        rankOneHead = (CircularImageView) headerView.findViewById(R.id.rank_one_head);
        rankOneName = (TextView) headerView.findViewById(R.id.rank_one_name);
        rankOneMoney = (TextView) headerView.findViewById(R.id.rank_one_money);

        rankThreeHead = (CircularImageView) headerView.findViewById(R.id.rank_three_head);
        rankThreeName = (TextView) headerView.findViewById(R.id.rank_three_name);
        rankThreeMoney = (TextView) headerView.findViewById(R.id.rank_three_money);
        rankBackground = (ImageView) headerView.findViewById(R.id.rank_backgroud_gray);
    }

    private void loadRankData() {
        // No request is made once detached, since the handlers need an activity for toasts and for
        // the adapter.
        if (getActivity() == null) {
            return;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", roomId);

        client.get("http://api.liveshow.example/room/getroomfans", params, new BaseJsonHttpResponseHandler<MBRankResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
                // The loading layout stays visible until onSuccess or onFailure hides it.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected MBRankResultInfo parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return parseInfo(rawJsonData, isFailure);
            }

            // Malformed JSON is logged, reported with a toast and turned into null, so onSuccess
            // then receives null and leaves the list unchanged.
            protected MBRankResultInfo parseInfo(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil.info("MBRankFragment", "rawJsonData" + rawJsonData);
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, MBRankResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
                                  MBRankResultInfo response) {
                loadingLayout.setVisibility(View.GONE);
                // Only code 200 counts as success. The day list must also be present and
                // non-empty, which lets showRankList read index 0 without its own size check.
                if (null != response && response.getCode() == 200) {
                    if (response.getData() != null && response.getData().getDay() != null && response.getData().getDay().size() > 0) {
                        showRankList(response.getData().getDay());
                    } else {
                        // With no rankings the podium header is removed and the list's empty view
                        // takes its place.
                        rankList.removeHeaderView(headerView);
                        rankList.setEmptyView(emptyView);
                    }

                } else {
                    // A null response means parsing already failed and showed a toast, so no
                    // second message is shown.
                    if (response != null) {
                        ToastUtils.showToast(getActivity(),
                                response.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MBRankResultInfo errorResponse) {
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToast(getActivity(),
                        "网络连接超时，请重试");

            }
        });
    }

    /**
     * Fills the podium from the first three entries and pads missing places with placeholders.
     * With three or fewer entries the adapter gets the whole list and false. With more, it gets
     * only the entries after the podium and true. For example, five entries put indices 0 to 2 on
     * the podium and indices 3 and 4 in the adapter.
     */
    private void showRankList(List<UserBase> list) {
        if (list.size() == 1) {
            setFirstRank(list.get(0));
            setSecondRank(null);
            setThirdRank(null);
        } else if (list.size() == 2) {
            setFirstRank(list.get(0));
            setSecondRank(list.get(1));
            setThirdRank(null);
        } else if (list.size() == 3) {
            setFirstRank(list.get(0));
            setSecondRank(list.get(1));
            setThirdRank(list.get(2));
        } else {
            setFirstRank(list.get(0));
            setSecondRank(list.get(1));
            setThirdRank(list.get(2));

            // subList is a view backed by the response list, not a copy.
            List<UserBase> mBase = list.subList(3, list.size());
            adapter = new RankListAdapter(getActivity(), mBase, true);
            rankList.setAdapter(adapter);
        }
        if (list.size() <= 3) {
            adapter = new RankListAdapter(getActivity(), list, false);
            rankList.setAdapter(adapter);
        }


    }

    /**
     * Fills the third podium slot. On null it loads an empty image URL, shows the placeholder name
     * and clears the amount. The first- and second-place setters follow the same pattern for their
     * own slots.
     */
    private void setThirdRank(UserBase userBase) {
        if (userBase != null) {
            ZalvoTiaApplication.displayImage(rankThreeHead, userBase.getHeadimage120());
            rankThreeName.setText(userBase.getNickname());
            // Concatenating with an empty string turns the total price into text for setText.
            rankThreeMoney.setText(userBase.getTotalprice() + "");
        } else {
            ZalvoTiaApplication.displayImage(rankThreeHead, "");
            rankThreeName.setText("虚位以待");
            rankThreeMoney.setText("");
        }
    }

    private void setSecondRank(UserBase userBase) {
        if (userBase != null) {
            ZalvoTiaApplication.displayImage(rankTwoHead, userBase.getHeadimage120());
            rankTwoName.setText(userBase.getNickname());
            rankTwoMoney.setText(userBase.getTotalprice() + "");
        } else {
            ZalvoTiaApplication.displayImage(rankTwoHead, "");
            rankTwoName.setText("虚位以待");
            rankTwoMoney.setText("");
        }
    }

    private void setFirstRank(UserBase userBase) {
        if (userBase != null) {
            ZalvoTiaApplication.displayImage(rankOneHead, userBase.getHeadimage120());
            rankOneName.setText(userBase.getNickname());
            rankOneMoney.setText(userBase.getTotalprice() + "");
        } else {
            ZalvoTiaApplication.displayImage(rankOneHead, "");
            rankOneName.setText("虚位以待");
            rankOneMoney.setText("");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the cached root from its parent; this relies on onCreateView having set
        // rootView.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

}
