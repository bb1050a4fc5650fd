/*
 * Shows two PK anchor lists in a swipeable pager with matching tab buttons, fetched once from a
 * remote list endpoint. onCreateView inflates and caches the root view, reads an optional starting
 * tab from the hosting activity's intent, and starts the request. The response handler parses JSON
 * with Gson and, after a short delay, hands the data to bindPrefecture. bindPrefecture builds one
 * list page per data set into the shared pages list, wires a pager adapter over it, and only then
 * enables the two tab buttons. selectTab keeps the tab highlight and the pager position in step,
 * whether driven by a tap, a swipe or the requested starting index.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.adapter.TypePageAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.PKPerfectureResult;
import com.ixvavel.sixninexiu.bean.PKPrefecture;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PkPrefectureFragment extends Fragment implements View.OnClickListener {

    /**
     * Page views in pager order: index 0 comes from the first addPage call (pkRoom) and index 1
     * from the second (pkShowRoom). The pager adapter reads this list directly, so it must be
     * filled before setAdapter.
     */
    private List<View> pages = new ArrayList<View>();

    // 进行中
    private TextView ingButton;
    private TextView expertButton;
    private TextView rankButton;

    // 相应的viewPager
    private ViewPager viewPager;
    private View rootView;
    private View loadingView;
    private View leftButton;

    /**
     * Tab requested through the activity intent's "pkIndex" extra, where 0 means no switch. A
     * non-zero value is applied and reset to 0 by whichever runs first with a bound adapter:
     * bindPrefecture or the delayed task in onResume.
     */
    private int pkIndex = 0;

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The extras are read again on every onCreateView, so a recreated view picks up pkIndex
        // again even after it was cleared.
        if (getActivity() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();

            if (bundle != null) {
                // 定位到某个界面
                pkIndex = bundle.getInt("pkIndex", 0);
            }
        }

        // The root view is kept across view recreations. Inflation, listener wiring and the
        // network load happen only the first time, so the list is fetched once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pk_prefecture, null);

            leftButton = rootView.findViewById(R.id.left_btn);
            viewPager = (ViewPager) rootView.findViewById(R.id.pk_viewPager);
            ingButton = (TextView) rootView.findViewById(R.id.pk_ing_button);
            expertButton = (TextView) rootView.findViewById(R.id.pk_expert_button);
            loadingView = rootView.findViewById(R.id.loading_layout);
            rankButton = (TextView) rootView.findViewById(R.id.tv_pk_rank);

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            // pk进行中
            ingButton.setTextColor(getResources().getColor(R.color.common_color_11));
            ingButton.setSelected(true);

            // Only the rank button is clickable at this point. The two tab buttons get their
            // listener in bindPrefecture, so tapping them before the data loads does nothing.
            rankButton.setOnClickListener(this);

            loadPkShowList();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (pkIndex != 0) {
            // Switches after 400 ms if the pages are bound, then clears the index so later resumes
            // stay on the current page.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewPager.getAdapter() != null) {
                        viewPager.setCurrentItem(pkIndex);
                        pkIndex = 0;
                    }
                }
            }, 400);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because onCreateView reuses rootView, it is detached from its old container here; a view
        // that still has a parent cannot be added to a new one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    private void bindPrefecture(PKPrefecture prefecture) {
        // A null list from the bean becomes an empty list, so addPage gets a non-null list and
        // shows its no-data view instead.
        addPage(1, prefecture.getPkRoom() == null ? new ArrayList<AnchorInfo>() : prefecture.getPkRoom());
        addPage(2, prefecture.getPkShowRoom() == null ? new ArrayList<AnchorInfo>() : prefecture.getPkShowRoom());

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as the key object, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages are removed from the container but stay in pages, so instantiateItem can
                // add the same view again later.
                container.removeView(pages.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));

                return pages.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab highlighting in step with swipes; when selectTab calls
                // setCurrentItem from here, it targets the page already shown.
                selectTab(arg0);

            }
        });

        ingButton.setOnClickListener(this);
        expertButton.setOnClickListener(this);

        // Applies a starting tab that arrived before the data. For example, pkIndex 1 highlights
        // the second button and shows the pkShowRoom page. Clearing the index stops onResume from
        // switching again.
        if (pkIndex != 0) {
            selectTab(pkIndex);
            pkIndex = 0;
        }
    }

    /**
     * Only indexes 0 and 1 have a button. Any other index leaves both buttons unhighlighted while
     * still moving the pager.
     */
    public void selectTab(int index) {
        ingButton.setTextColor(index == 0 ? getResources().getColor(R.color.common_color_11) : getResources().getColor(R.color.public_selece_textcolor));
        ingButton.setSelected(index == 0);

        expertButton.setTextColor(index == 1 ? getResources().getColor(R.color.common_color_11) : getResources().getColor(R.color.public_selece_textcolor));
        expertButton.setSelected(index == 1);

        viewPager.setCurrentItem(index);
    }

    /**
     * Builds one list page from the pk_prefecture_list layout and appends it to pages. Type 1
     * selects the three-argument TypePageAdapter form, and any other value the four-argument one.
     */
    private void addPage(int type, List<AnchorInfo> data) {
        View v = View.inflate(getActivity(), R.layout.pk_prefecture_list, null);
        ListView lv = (ListView) v.findViewById(R.id.lv_pkdata);
        View llNoData = v.findViewById(R.id.ll_noData);
        // The no-data view is shown only for an empty list; the ListView gets its adapter either
        // way.
        if (data.size() > 0) {
            llNoData.setVisibility(View.GONE);
        } else {
            llNoData.setVisibility(View.VISIBLE);
        }

        TypePageAdapter adapter = type == 1 ? new TypePageAdapter(getActivity(), data, false) : new TypePageAdapter(getActivity(), data, true, true);
        lv.setAdapter(adapter);
        pages.add(v);
    }

    private void loadPkShowList() {
        NSHttpClient client = NSHttpClient.getInstance();
        // The request runs asynchronously; the handler callbacks below run later and drive the
        // loading view and the binding.
        client.get("http://api.liveshow.example/anchorpk/pkShowList", new RequestParams(), new BaseJsonHttpResponseHandler<PKPerfectureResult>() {
            @Override
            protected PKPerfectureResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseResult(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKPerfectureResult pkPerfectureResult) {
                handleFailure(statusCode, headers, throwable, rawJsonData, pkPerfectureResult);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, final PKPerfectureResult response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            // Returns null on malformed JSON after showing a toast; handleSuccess handles a null
            // result by only hiding the loading view.
            protected PKPerfectureResult parseResult(String json, boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                PKPerfectureResult response = null;
                try {
                    response = gson.fromJson(json, PKPerfectureResult.class);
                } catch (JsonSyntaxException e1) {
                    e1.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return response;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, final PKPerfectureResult response) {
                if (response != null) {
                    // There are three outcomes. Code 200 with data binds the pages. Code 200
                    // without data, or any other code, shows a toast with the code and message. A
                    // null parse result only hides the loading view.
                    if (response.getCode() == 200) {
                        if (response.getData() != null) {
                            // Binding waits 500 ms and is skipped if the activity is gone or
                            // finishing, since bindPrefecture inflates and reads resources through
                            // getActivity(). When it is skipped, the loading view stays visible.
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        loadingView.setVisibility(View.GONE);
                                        bindPrefecture(response.getData());
                                    }
                                }
                            }, 500);

                        } else {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                        }
                    } else {
                        loadingView.setVisibility(View.GONE);
                        // 请求失败
                        ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, PKPerfectureResult pkPerfectureResult) {
                // Network or HTTP failures only hide the loading view; no pages are built and no
                // message is shown.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pk_ing_button:
                selectTab(0);
                break;

            case R.id.pk_expert_button:
                selectTab(1);
                break;

            // Opens the ranking page in AdvertiseActivity, passing its address and two title
            // extras.
            case R.id.tv_pk_rank:
                // 排行榜
                Intent intent = new Intent(getActivity(), AdvertiseActivity.class);
                intent.putExtra("url", "http://www.showcase.example/activity/mobile_manual");
                intent.putExtra("title", "PK排行榜");
                intent.putExtra("advertiseMentTitle", "PK排行榜");
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
