/*
 * Runs a keyword search over the members of one family and shows the results page by page in a
 * sticky-header list. A search starts from the keyboard's Enter key or the search button: it
 * clears the list, resets the page to 0 and calls searchMembers, which sends the family id,
 * keyword, page and the user's token and fills the adapter from the parsed result. Scrolling to
 * the last row arms loadMore, and when scrolling then stops, the next page is fetched with the
 * same keyword. Two shared counters keep the pages in order: page is the next page to ask for, and
 * searchSeq marks which search a response belongs to, so late responses can be dropped.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FamilyMemberSearchFragment2 extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FamilyMemberSearchFragment";
    private TextView titleView;
    private TextView rightText;
    private LinearLayout searchLayout;
    private EditText searchInput;
    private TextView searchButton;
    private RelativeLayout searchContainer;
    private StickyListHeadersListView listView;
    private View loadingLayout;
    private FamilyMemberAdapter adapter;
    private NSHttpClient httpClient;
    /**
     * Holds the member list from the page-0 response; each later page's members are appended to
     * it.
     */
    private List<FamilyMemberInfo> members;
    private String keyword;
    /**
     * Next page to request; set to 0 before each new search and raised by one after each handled
     * response.
     */
    private int page = 0;
    private String familyId;

    private String[] gradeNames;
    /**
     * Grade numbers built in initData, one per entry of the grade_select array, in descending
     * order.
     */
    private List<Integer> gradeLevels;
    private View rootView;
    /**
     * Set by onScroll while the last row is visible; an idle scroll state while it is set fetches
     * the next page.
     */
    private boolean loadMore;
    /**
     * Raised once per new search (not per page), so every response can be matched to the search
     * that sent it.
     */
    private int searchSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the soft keyboard to be shown so the user can type a keyword at once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        page = 0;
        httpClient = NSHttpClient.getInstance();
        // The family id must be passed in the arguments under "fid"; every request sends it.
        familyId = getArguments().getString("fid");
        // 这里处理等级选择框
        gradeNames = this.getResources().getStringArray(R.array.grade_select);
        gradeLevels = new ArrayList<>();
        // Counts down from the array length, so a four-entry array gives the levels [4, 3, 2, 1].
        int temp = gradeNames.length;
        while (temp > 0) {
            gradeLevels.add(temp--);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so onDestroyView can detach this same view from its parent.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View container) {

        // 标题
        titleView = (TextView) container.findViewById(R.id.title);
        titleView.setText(R.string.family_member_title);
        container.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

        // 右侧文字
        rightText = (TextView) container.findViewById(R.id.right_tv);
        rightText.setVisibility(View.GONE);

        searchLayout = (LinearLayout) container.findViewById(R.id.family_search_ll);
        searchLayout.setVisibility(View.VISIBLE);

        searchInput = (EditText) container.findViewById(R.id.family_search_input);

        searchButton = (TextView) container.findViewById(R.id.family_member_btn);

        searchContainer = (RelativeLayout) container.findViewById(R.id.family_search_rl);
        searchContainer.setVisibility(View.GONE);
        searchButton.setOnClickListener(this);

        loadingLayout = container.findViewById(R.id.loading_layout);
        listView = (StickyListHeadersListView) container.findViewById(R.id.lv_content);
        // Image loading is paused during touch scrolling but not during flings; every scroll event
        // is also passed on to scrollListener, which drives paging.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, scrollListener));
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down of Enter, so one key press does not start two
                // searches.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    searchButton.requestFocus();
                    // The list is cleared and the page reset before the request, so the first
                    // response is treated as page 0.
                    clearMembers();
                    page = 0;
                    if (!CommonUtils.isFastDoubleClick())
                        searchMembers(page, familyId, false);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The page argument is copied into the callbacks and compared with the field when the response
     * arrives. isFooterLoading marks a next-page request, which reuses the last keyword, keeps the
     * search sequence and shows no loading overlay.
     */
    private void searchMembers(final int page, String familyId, final boolean isFooterLoading) {
        if (!isFooterLoading) {
            keyword = searchInput.getText().toString();
        }
        // Keywords shorter than two characters are refused with a toast and no request is sent;
        // the list has already been cleared by the caller.
        if (keyword.length() < 2) {
            ToastUtils.showToast(getActivity(), "输入不能少于2个字");
            return;
        }
        // Example: the first search gets sequence 1 and loads page 0, then scrolling asks for page
        // 1 with sequence 1. A new search moves to sequence 2 and resets page to 0, so a late
        // page-1 reply for sequence 1 is ignored.
        if (!isFooterLoading) searchSeq++;
        final int seq = searchSeq;

        RequestParams params = new RequestParams();
        params.put("fid", familyId);
        params.put("content", keyword);
        params.put("page", String.valueOf(page));
        params.put("token", ZalvoTiaApplication.mUserBase.getToken());

        httpClient.get("https://api.example/family/family/searchFamilyMember", params, new BaseJsonHttpResponseHandler<FamilyMemberResult>() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyMemberResult response) {
                // Responses of an earlier search, or for a page already handled, are dropped.
                if (seq != searchSeq || page != FamilyMemberSearchFragment2.this.page) return;
                // A null result (an empty body or JSON that could not be parsed) falls through to
                // the "not found" toast branch.
                if (null != response && null != response.getData()) {
                    if (0 == FamilyMemberSearchFragment2.this.page) {
                        members = response.getData().getMember();

                        if (getActivity() != null) {
                            if (null == adapter) {
                                // The adapter is built once from the first full response; after
                                // that, each new search only swaps its member list.
                                adapter = new FamilyMemberAdapter(getActivity(), response, false);
                                response.getData().handlerResult();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.setMembers(response.getData().getMember());
                                response.getData().handlerResult();


                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });

                                }
                            }
                        }


                    } else if (null != response.getData()) {
                        // Members of pages after the first are appended to the list kept from page
                        // 0, and the change is then announced to the adapter.
                        List<FamilyMemberInfo> addMembers = response.getData().getMember();
                        for (int i = 0; i < addMembers.size(); i++)
                            members.add(addMembers.get(i));


                        response.getData().handlerResult();
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }

                    }
                } else {
                    // The "not found" toast is shown only for page 0; an empty later page passes
                    // without a message.
                    if (0 == FamilyMemberSearchFragment2.this.page) CommonUtils.showToast("未找到家族成员!");
                }
                if (!isFooterLoading)
                    loadingLayout.setVisibility(View.GONE);
                // The page still advances after an empty or null result, so the next scroll asks
                // for the page after it.
                FamilyMemberSearchFragment2.this.page++;
                loadMore = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyMemberResult errorResponse) {
                // On failure the page is not advanced, so the next idle scroll at the bottom asks
                // for the same page again.
                if (!isFooterLoading)
                    loadingLayout.setVisibility(View.GONE);
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            protected FamilyMemberResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                // Returns null when the body is empty or Gson cannot parse it; parse errors are
                // swallowed here rather than sent to onFailure.
                FamilyMemberResult res = null;
                try {
                    Gson gson = new Gson();
                    if (!TextUtils.isEmpty(rawJsonData)) {
                        res = gson.fromJson(rawJsonData, FamilyMemberResult.class);
                    }
                } catch (Exception e) {
                }

                return res;
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only a new search shows the full loading overlay; next-page loads run without
                // it.
                if (!isFooterLoading)
                    loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_member_layout, null);
    }

    @Override
    public String getFragmentTag() {
        return "家族成员搜索";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the kept root view from the parent it was attached to.
        ViewGroup group = (ViewGroup) rootView.getParent();
        if (group != null) {
            group.removeView(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_member_btn:
                // Quick repeated taps are refused with a toast, while the Enter key path skips the
                // search without a message.
                if (CommonUtils.isFastDoubleClick()) {
                    ToastUtils.showToast(getActivity(), "操作太快，休息一下吧~");
                    return;
                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                searchButton.requestFocus();
                clearMembers();
                page = 0;
                searchMembers(page, familyId, false);
                break;
        }
    }

    /**
     * 清空家族数据
     */
    private void clearMembers() {
        if (adapter != null) {
            adapter.setMembers(new ArrayList<FamilyMemberInfo>());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Paging works in two steps: onScroll records whether the list end is visible, and
     * onScrollStateChanged fetches only when scrolling then comes to rest.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            if (loadMore) {
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    searchMembers(page, familyId, true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Example: with first visible item 10, 5 visible and 15 in total, 10 + 5 == 15, so the
            // end is reached and loading is armed; an empty list never arms it.
            if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                loadMore = true;
                searchLayout.setVisibility(View.VISIBLE);
            } else {
                loadMore = false;
            }
        }
    };
}
