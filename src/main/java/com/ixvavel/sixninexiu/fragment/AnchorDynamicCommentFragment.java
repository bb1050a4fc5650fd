/*
 * Shows the comment list for one dynamic post inside a parent detail fragment, and pages through
 * it from a remote endpoint. The parent calls setup (and setAnchorUid) to supply the listener,
 * formatter, pull-to-refresh layout, post id, comment type and refresh mode. onActivityCreated
 * then loads the first page only when the refresh mode is 1. Each successful page either replaces
 * the shared comments list (page 0) or is appended to it, and the list's new height is reported
 * back through onIndexChanged. A long press by the signed-in anchor who owns the post opens a
 * bottom popup offering delete or blacklist. Each of those sends a GET request whose JSON Gson
 * parses into CommentResult, and the delete path edits the same comments list the adapter
 * displays.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CommentAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorDetailResult;
import com.ixvavel.sixninexiu.bean.CommentData;
import com.ixvavel.sixninexiu.bean.CommentResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.InnerListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 主播动态评论的fragment
 */
public class AnchorDynamicCommentFragment extends Fragment {
    /**
     * Refresh-mode value that makes the fragment load its own first page in onActivityCreated; the
     * same value is passed as the index to onIndexChanged after each page load.
     */
    private static final int ANCHOR_DYNAMIC_DETAIL = 1;//主播动态
    private NSHttpClient apiClient;
    private View rootView;
    private long dynamicId;
    private InnerListView listView;
    private TextFormatter adapterStyle;
    private CommentAdapter adapter;
    /**
     * Backing list passed to CommentAdapter in initViews. Loading, adding and deleting all change
     * it in place, so a notify call is enough for the adapter to see the change.
     */
    private List<CommentData> comments = new ArrayList<>();
    private LinearLayout noDataLayout;
    private TextView noDataText;
    /**
     * Next page to request. At 0, the next non-empty response replaces the list and sets this to
     * 1; each appended page then adds one, so pages 0, 1, 2 are requested in turn.
     */
    private int pageIndex = 0;
    private AnchorDynamicDetailFragment listStateListener;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Defaults to 0, so unless setup passes 1, onActivityCreated loads nothing and the parent must
     * call loadComments itself.
     */
    private int refreshMode = 0;
    private View popupContentView;
    private PopupWindow popupWindow;
    private LinearLayout popupLayout;
    private TextView deleteText, reportText, cancelText;
    private Dialog loadingDialog;
    private CommentSelectListener selectListener;
    /**
     * Compared with the signed-in user's uid turned into a string; while it is empty or null, the
     * owner popup never opens.
     */
    private String anchorUid;

    public interface CommentSelectListener {
        void onCommentSelected(CommentData data);
    }

    public AnchorDynamicCommentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            // rootView is kept for the fragment's lifetime, so inflation, view lookup and listener
            // wiring run only once even if the view is recreated.
            rootView = inflater.inflate(R.layout.ns_live_anchor_dynamic_layout, container, false);
            initViews(rootView);
            setListeners();
        }
        return rootView;
    }

    //加入布局后进行网络加载
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets paging so the automatic load starts from the first page.
        pageIndex = 0;
        if (refreshMode == ANCHOR_DYNAMIC_DETAIL) {
            loadComments(false);
        }
    }

    /**
     * 父类代理主动设置参数
     */
    public void setup(AnchorDynamicDetailFragment listener, TextFormatter adapterStyle,
                      PtrClassicFrameLayout refreshLayout, long dynamicId, int commentType, int refreshMode) {
        // initViews hands adapterStyle to the CommentAdapter constructor when the view is first
        // built. setup must therefore run before onCreateView for the style to reach the adapter.
        this.listStateListener = listener;
        this.adapterStyle = adapterStyle;
        this.refreshLayout = refreshLayout;
        this.dynamicId = dynamicId;
        this.commentType = commentType;
        this.refreshMode = refreshMode;
    }

    //添加评论后刷新界面，新评论插入在首部
    public void addComment(CommentData data) {
        // Does nothing before the view exists, because the adapter is created in initViews.
        if (data != null && adapter != null) {
            // If comments are shown, the new one is prepended and the adapter refreshed. If the
            // list is empty, the adapter is attached here, since loadComments only attaches it
            // after a non-empty first page.
            if (comments.size() != 0) {
                comments.add(0, data);
                noDataLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                adapter.notifyDataSetInvalidated();
                // Passes index 1 and the measured list height so the parent can resize around the
                // longer list.
                listStateListener.onIndexChanged(1, CommonUtils.getListViewHeight(listView));
            } else {
                noDataLayout.setVisibility(View.GONE);
                comments.clear();
                comments.add(data);
                listView.setAdapter(adapter);
                listStateListener.onIndexChanged(1, CommonUtils.getListViewHeight(listView));
            }
        }
    }

    public void setSelectListener(CommentSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Sent as the type parameter of the delete request; set only by setup.
     */
    private int commentType;

    private void initViews(View rootView) {
        apiClient = NSHttpClient.getInstance();
        listView = (InnerListView) rootView.findViewById(R.id.listview);
        noDataLayout = (LinearLayout) rootView.findViewById(R.id.no_data);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        noDataText.setText("暂无人评论");
        listView.setFocusable(false);
        // The adapter wraps the same comments list, so row positions in the ListView match indexes
        // into comments.
        adapter = new CommentAdapter(getActivity(), comments, adapterStyle, 1);
    }

    private void setListeners() {
        //点击回调选中的评论，长按时如果是该主播的动态则弹出删除评论或加入黑名单
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil2.d("setOnItemClickListener", "position" + position);
                // Position indexes comments directly. selectListener must have been set through
                // setSelectListener before any row is tapped.
                selectListener.onCommentSelected(comments.get(position));
            }
        });

        // The menu is offered only when the signed-in user is flagged as an anchor and their uid
        // equals anchorUid. The count check keeps the position inside the adapter. Returning true
        // consumes the long press, so no item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 如果是该主播的动态则弹出删除评论或加入黑名单
                if (adapter != null && adapter.getCount() > position &&
                        ZalvoTiaApplication.mUserBase != null &&
                        ZalvoTiaApplication.mUserBase.getIs_anchor() == 1 &&
                        !TextUtils.isEmpty(anchorUid) &&
                        anchorUid.equals(ZalvoTiaApplication.mUserBase.getUid() + "")) {
                    showPopupMenu(listView, comments.get(position), true);
                    return true;
                }

                // Otherwise the event is not marked as consumed.
                return false;
            }
        });
    }

    private void showPopupMenu(View parent, final CommentData comment, boolean isReprot) {
        // The popup content and window are built once and reused. If the activity is gone on the
        // first call, the content view stays null.
        if (popupContentView == null && getActivity() != null) {
            popupContentView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_albumbrower, null);
        }

        if (popupWindow == null) {
            // Full-screen window. Focusable, a background drawable and outside touch together let
            // an outside tap or the back key dismiss it.
            popupWindow = new PopupWindow(popupContentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);

            deleteText = (TextView) popupContentView.findViewById(R.id.tv_save);
            deleteText.setText("删除");
            reportText = (TextView) popupContentView.findViewById(R.id.tv_report);
            reportText.setText("列入黑名单");
            cancelText = (TextView) popupContentView.findViewById(R.id.tv_cancel);
            popupLayout = (LinearLayout) popupContentView.findViewById(R.id.popuwindow_ll);
            // The blacklist item's visibility is set only when the window is first built, so
            // isReprot on later calls leaves it as first set.
            if (isReprot)
                reportText.setVisibility(View.VISIBLE);
            else
                reportText.setVisibility(View.GONE);
        }
        // Click listeners are replaced on every show because each one captures the comment for
        // this particular long press.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LogUtil2.d("deletCommmetTask", "删除评论开始" + ZalvoTiaApplication.mUserBase.getIs_anchor() + "::" + anchorUid + anchorUid + "::" + ZalvoTiaApplication.mUserBase.getUid());
                // Ownership is checked again when the button is tapped rather than relying on the
                // state when the menu opened; the request is skipped if the check fails.
                if (ZalvoTiaApplication.mUserBase != null &&
                        ZalvoTiaApplication.mUserBase.getIs_anchor() == 1 &&
                        !TextUtils.isEmpty(anchorUid) &&
                        anchorUid.equals(ZalvoTiaApplication.mUserBase.getUid() + "")) {
                    deleteComment(comment, commentType);
                }
            }
        });

        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                if (ZalvoTiaApplication.mUserBase != null &&
                        ZalvoTiaApplication.mUserBase.getIs_anchor() == 1 &&
                        !TextUtils.isEmpty(anchorUid) &&
                        anchorUid.equals(ZalvoTiaApplication.mUserBase.getUid() + "")) {
                    addToBlacklist(comment);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (popupWindow != null) {
                    popupWindow.dismiss();

                }
            }
        });

        // A tap on the popup's backdrop layout also closes the menu without any action.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (popupWindow != null) {
                    popupWindow.dismiss();

                }
            }
        });

        // parent only supplies the window token; Gravity.BOTTOM with zero offsets places the
        // window at the bottom of the screen.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private void addToBlacklist(CommentData data) {
        LogUtil2.d("blackListTask", "拉黑任务");
        NSHttpClient apiClient = NSHttpClient.getInstance();
        // URL encoding is switched off on the client returned by getInstance before the query is
        // built.
        apiClient.setURLEncodingEnabled(false);
        RequestParams requestParams = new RequestParams();
        if (anchorUid != null) {
            requestParams.put("anchoruid", anchorUid);
        }
        // The commenter's uid is the user to blacklist; anchoruid and token are added only when
        // they are available.
        requestParams.put("uid", data.getUid());
        if (ZalvoTiaApplication.mUserBase != null) {
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        apiClient.get("https://api.9xiu.com/dynamic/dynamic/addBlack", requestParams, new BaseJsonHttpResponseHandler<CommentResult>() {

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, CommentResult o) {
                handleFailure(i, headers, throwable, s, o);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, CommentResult o) {
                handleSuccess(i, headers, s, o);
            }

            @Override
            protected CommentResult parseResponse(String s, boolean b) throws Throwable {
                // The handler converts the body here. parseBody yields a CommentResult, or null
                // when the JSON is malformed, and handleSuccess then shows nothing.
                return parseBody(s, b);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Skips the dialog when the fragment is detached or its activity is closing, since
                // a dialog needs a live activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // One loading dialog field serves both blacklist and delete. It is created with
                // whichever label is needed first and then reused, so it keeps that first label.
                if (loadingDialog == null)
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "拉黑中……", false);
                loadingDialog.show();

            }

            protected CommentResult parseBody(String rawData, boolean isFailure) throws Throwable {
                LogUtil2.d("blackListTask", "rawJsonData" + rawData);

                Gson gson = new GsonBuilder().create();

                try {
                    CommentResult moodResult = gson.fromJson(rawData, CommentResult.class);


                    return moodResult;
                } catch (JsonSyntaxException e) {

                    e.printStackTrace();
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, CommentResult result) {
                LogUtil2.d("blackListTask", "onSuccess" + (result != null ? result.getMessage() : null));
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A body code of 200 means success. Any other code is shown as a toast with its
                // code and message, and a null result ends quietly.
                if (result != null && 200 == (result.getCode())) {
                    ToastUtils.show(getActivity(), "成功将此人拉黑~");
                } else if (result != null) {
                    ToastUtils.show(getActivity(), "code == " + result.getCode() + " message == " + result.getMessage());
                } else {
                    return;
                }

            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawData, CommentResult result) {
                // A failed request only closes the dialog; no message is shown.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    //删除评论
    private void deleteComment(final CommentData comment, int types) {
        NSHttpClient apiClient = NSHttpClient.getInstance();
        // URL encoding is disabled on the shared client here too, before the request parameters
        // are built.
        apiClient.setURLEncodingEnabled(false);
        RequestParams requestParams = new RequestParams();
        // The server identifies the comment by its comment id, and type carries the commentType
        // that setup provided.
        requestParams.put("id", comment.getCommentid());
        requestParams.put("type", types);
        if (ZalvoTiaApplication.mUserBase != null) {
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        apiClient.get("https://api.9xiu.com/dynamic/comment/delComment", requestParams, new BaseJsonHttpResponseHandler<CommentResult>() {

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, CommentResult o) {
                handleFailure(i, headers, throwable, s, o);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, CommentResult o) {
                handleSuccess(i, headers, s, o);
            }

            @Override
            protected CommentResult parseResponse(String s, boolean b) throws Throwable {
                return parseBody(s, b);
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtil2.d("deletCommmetTask", "onStart");
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (loadingDialog == null)
                    loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "删除中……", false);
                loadingDialog.show();

            }

            protected CommentResult parseBody(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();

                try {
                    CommentResult moodResult = gson.fromJson(rawData, CommentResult.class);

                    return moodResult;
                } catch (JsonSyntaxException e) {

                    e.printStackTrace();
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, CommentResult result) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On code 200, the list is scanned for an entry with the same comment id. On a
                // match, the comment object passed in is removed by equals, the adapter is
                // refreshed and a toast confirms.
                if (result != null && 200 == (result.getCode())) {
                    LogUtil2.d("deletCommmetTask", "onSuccess");
                    for (int i = 0; i < comments.size(); i++) {
                        if (comments.get(i).getCommentid() == comment.getCommentid()) {
                            comments.remove(comment);
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                            ToastUtils.show(getActivity(), "删除评论成功");
                        }
                    }
                    return;
                } else if (result != null) {
                    // A non-200 code leaves the list unchanged and shows the server's code and
                    // message.
                    ToastUtils.show(getActivity(), "code == " + result.getCode() + " message == " + result.getMessage());
                }

            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawData, CommentResult result) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }


    /**
     * When showLoading is true, the call is a refresh that restarts from page 0 and suppresses the
     * empty-state view on an empty first page. When false, it continues from pageIndex.
     */
    public void loadComments(final boolean showLoading) {
        // Returns early when the fragment is detached, since the callbacks use the activity and
        // the views.
        if (getActivity() == null)
            return;

        if (showLoading) {
            pageIndex = 0;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", dynamicId);
        requestParams.put("page", pageIndex);
        if (ZalvoTiaApplication.mUserBase != null) {
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        // Both success and failure end the parent's pull-to-refresh animation.
        apiClient.get("https://api.9xiu.com/dynamic/comment/getDynamicCommentList", requestParams, new BaseJsonHttpResponseHandler<AnchorDetailResult>() {

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, AnchorDetailResult anchorDetailResult) {
                handleFailure(i, headers, throwable, s, anchorDetailResult);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s, AnchorDetailResult anchorDetailResult) {
                handleSuccess(i, headers, s, anchorDetailResult);
            }

            @Override
            protected AnchorDetailResult parseResponse(String s, boolean b) throws Throwable {
                return parseBody(s, b);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            protected AnchorDetailResult parseBody(String rawData, boolean isFailure) {
                LogUtil2.d("AnchorDynamicCommentFragment", "rawJsonData" + rawData);
                Gson gson = new GsonBuilder().create();
                try {
                    // Malformed JSON is logged and turned into null, which handleSuccess treats
                    // like a non-200 response.
                    AnchorDetailResult moodResult = gson.fromJson(rawData, AnchorDetailResult.class);

                    return moodResult;
                } catch (JsonSyntaxException e) {

                    e.printStackTrace();
                }
                return null;
            }

            public void handleSuccess(int statusCode, Header[] headers, String rawData, AnchorDetailResult result) {
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }

                if (result != null
                        && result.getCode() == 200) {
                    if (result.getData() != null && result.getData().size() > 0 && getActivity() != null) {
                        // Example: the first non-empty page arrives with pageIndex 0, so the list
                        // is replaced, the adapter attached and pageIndex set to 1. The next call
                        // requests page 1, appends it and moves to 2.
                        if (pageIndex == 0) {
                            noDataLayout.setVisibility(View.GONE);
                            pageIndex = 1;
                            comments.clear();
                            comments.addAll(result.getData());
                            listView.setAdapter(adapter);
                            // Reports the new list height to the parent, which is then told the
                            // first comment load has finished.
                            listStateListener.onIndexChanged(ANCHOR_DYNAMIC_DETAIL, CommonUtils.getListViewHeight(listView));
                            LogUtil2.d("AnchorDynamicCommentFragment", "重置高度成功");
                            listStateListener.setCommentFirstLoad(false);
                        } else if (adapter != null) {
                            comments.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                            pageIndex++;
                            listStateListener.onIndexChanged(ANCHOR_DYNAMIC_DETAIL, CommonUtils.getListViewHeight(listView));
                        }
                    } else if (pageIndex == 0 && !showLoading) {
                        listStateListener.onIndexChanged(ANCHOR_DYNAMIC_DETAIL, 0);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else if (pageIndex == 0 && !showLoading) {
                    listStateListener.onIndexChanged(ANCHOR_DYNAMIC_DETAIL, 0);
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable,
                                      String rawData, AnchorDetailResult result) {
                throwable.printStackTrace();
                if (refreshLayout != null) {
                    refreshLayout.refreshComplete();
                }
                // Every failure shows the same timeout toast, whatever the cause.
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    /**
     * Sums each row's height, measured with unspecified specs, plus a divider between rows. For
     * example, 3 rows of 100 px with a 2 px divider give 100*3 + 2*2 = 304. The layout params must
     * be MarginLayoutParams for the margin cast to succeed.
     */
    public void fitListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int devider = listView.getDividerHeight();
        params.height = totalHeight + devider * (adapter.getCount() - 1);
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    public void setAnchorUid(String anchorUid) {
        // Sets the uid of the post's owner; the menu check compares it with the signed-in user's
        // uid.
        this.anchorUid = anchorUid;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
