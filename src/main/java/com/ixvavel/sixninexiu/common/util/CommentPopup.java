/*
 * A full-screen bottom popup that lists the comments on one subject page by page and lets the user
 * post a new comment or reply to an existing one. show() builds the view tree once, then
 * loadComments(true) fetches the first page; pull-to-refresh, load-more and a successful post all
 * call loadComments again. The network callbacks keep pageIndex and the comments list (shared with
 * the adapter) in step. replyToUid holds the reply target between onCommentClick and postComment,
 * and is cleared on every dismissal. A face panel and the soft keyboard share the input area, and
 * showing one hides the other.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.adapter.VideoCommentAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.CommentReplyBean;
import com.ixvavel.sixninexiu.bean.VideoCommentBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.UserHomepageFragment;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.view.KeyboardStateDetector;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CommentPopup implements View.OnClickListener, VideoCommentAdapter.OnCommentClickListener {
    private PopupWindow popupWindow;
    private Activity activity;
    private TextFormatter userSession;
    private View rootView;

    private View anchorView;
    /**
     * Next page number to request. While it is 0, a successful response replaces the whole list
     * and sets it to 1. Each non-empty later page then adds one: page 0 loads and sets 1,
     * load-more asks for page 1 and sets 2, and so on.
     */
    private int pageIndex = 0;
    private String defaultText = "";
    private boolean pending = false;
    private int startPage;
    private ListView commentList;
    private VideoCommentAdapter commentAdapter;
    private ImageView closeButton;
    private RelativeLayout closeContainer;
    private PtrClassicFrameLayout refreshLayout;
    private ImageView faceButton;
    private EditText inputEditText;
    private FacePanel2 facePanel;
    private Button sendButton;
    private View loadingView;
    /**
     * Subject whose comments are listed; it is sent as "subid" on both the read and the post
     * request.
     */
    private String subjectId;
    /**
     * Uid of the comment author being replied to. When it is empty, postComment sends a top-level
     * comment with no "touid".
     */
    private String replyToUid;
    private View emptyView;
    private int pageSize = 10;
    private RelativeLayout commentContainer;
    private TextView commentCountView;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<VideoCommentBean.DataBean.CommentListBean> comments = new ArrayList<>();

    public CommentPopup(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
        userSession = TextFormatter.getInstance();
    }

    /**
     * Safe to call again after a dismissal: the layout is inflated only once, and the reply
     * target, first page and listeners are set up again on each call.
     */
    public void show(String subjectId, String replyToUid) {
        this.replyToUid = replyToUid;
        this.subjectId = subjectId;
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.ns_video_comments_layout, null);
            // Both -1 values mean MATCH_PARENT. With focusable and outside-touchable set, a touch
            // outside or a Back press can dismiss the window without going through dismiss(),
            // which is why the dismiss listener below does its own reset.
            popupWindow = new PopupWindow(rootView, -1, -1, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            //重新计算背景判断键盘位置
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setAnimationStyle(R.style.bottomAnimation);
            popupWindow.update();
            bindViews(rootView);
        }
        if (facePanel != null && isFacePanelShowing()) {
            facePanel.hide();
        }
        // The request is started before the window appears; its onStart shows the loading view and
        // resets pageIndex to 0.
        loadComments(true);
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        rootView.setFocusable(true);  //这个和下面的这个命令必须要设置了，才能监听back事件。
        rootView.setFocusableInTouchMode(true);
        // Back while the face panel is open only closes the panel. Otherwise the Back release
        // reaches dismiss() and closes the popup. Other keys are not handled here.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // ACTION_DOWN is consumed so that only the release acts, and a single press closes
                // at most one layer.
                if (event.getAction() != KeyEvent.ACTION_UP) {
                    return true;
                }
                if (facePanel != null && isFacePanelShowing()) {
                    facePanel.hide();
                    return true;
                }
                CommentPopup.this.dismiss();
                return true;
            }
        });
        // Replaces any listener from an earlier show(). It runs on every kind of dismissal, so the
        // reply target and hint go back to top-level mode even when dismiss() was bypassed.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (facePanel != null && isFacePanelShowing()) {
                    facePanel.hide();
                }
                CommentPopup.this.replyToUid = "";
                inputEditText.setHint("点击输入想对TA说的话");
            }
        });
    }

    /**
     * isBegin marks a fresh open. It forces page 0 and shows the loading view. Refresh and
     * post-reload pass false, but they set pageIndex to 0 first, so they also reach the first-page
     * branch without the loading overlay.
     */
    private void loadComments(final boolean isBegin) {
        NSHttpClient NSHttpClient = com.ixvavel.sixninexiu.common.net.NSHttpClient.getInstance();
        com.ixvavel.sixninexiu.lib.http.RequestParams params = new com.ixvavel.sixninexiu.lib.http.RequestParams();
        params.put("subid", subjectId);
        // A fresh open asks for page 0 even while pageIndex still holds a value from an earlier
        // use, because onStart resets it only once the request is under way.
        params.put("page", isBegin ? 0 : pageIndex);
        params.put("pagesize", 5);
        params.put("type", 5);
        NSHttpClient.get("http://api.example/dynamic/comment/getComment", params,new BaseJsonHttpResponseHandler<VideoCommentBean>(){

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, VideoCommentBean commentReplyBean) {
                loadingView.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete(true);
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, VideoCommentBean videoCommentBean) {
                refreshLayout.refreshComplete();
                refreshLayout.loadMoreComplete(true);
                loadingView.setVisibility(View.GONE);
                // The branch is chosen by pageIndex when the response arrives, not by what was
                // requested.
                if (pageIndex == 0) {
                    if (videoCommentBean != null && videoCommentBean.getData() != null && videoCommentBean.getData().getCommentList() != null&&videoCommentBean.getData().getCommentList().size()>0){
                        emptyView.setVisibility(View.GONE);
                        // Only a non-empty first page moves paging forward, so an empty or failed
                        // first load lets the next refresh try page 0 again.
                        pageIndex = 1;
                        comments.clear();
                        if (commentAdapter == null) {
                            commentAdapter = new VideoCommentAdapter(activity, comments, CommentPopup.this);
                            commentList.setAdapter(commentAdapter);
                        }
                        commentAdapter.clearComments();
                        comments.addAll(videoCommentBean.getData().getCommentList());
                        commentAdapter.notifyDataSetChanged();
                        // The count shown is the server's total, not the number of rows loaded.
                        commentCountView.setText(videoCommentBean.getData().getCommentCount()+"");
                    } else {
                        // A null bean, missing data or an empty list all land here. That includes
                        // a body that parseResponse could not read.
                        emptyView.setVisibility(View.VISIBLE);
                        commentCountView.setText("0");
                    }

                } else {
                    // An empty later page leaves pageIndex unchanged and ends load-more until the
                    // next refresh.
                    if (videoCommentBean != null && videoCommentBean.getData() != null && videoCommentBean.getData().getCommentList() != null && videoCommentBean.getData().getCommentList().size() > 0) {
                        pageIndex += 1;
                      comments.addAll(videoCommentBean.getData().getCommentList());
                        if (commentAdapter != null)
                            commentAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "没有更多的评论数据");
                        refreshLayout.loadMoreComplete(false);
                    }
                }
            }

            @Override
            protected VideoCommentBean parseResponse(String s, boolean b) throws Throwable {
                com.google.gson.Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(s,VideoCommentBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onStart() {
                // Runs before the request goes out, which keeps a fresh open in the first-page
                // branch however far paging had gone.
                if (isBegin) {
                    pageIndex = 0;
                    loadingView.setVisibility(View.VISIBLE);
                }
                super.onStart();
            }
        });
    }

    private void bindViews(View rootView) {
        commentContainer = (RelativeLayout) rootView.findViewById(R.id.rl_comment);
        commentCountView = (TextView) rootView.findViewById(R.id.tv_comment_count);
        closeButton = (ImageView) rootView.findViewById(R.id.comment_close);
        closeContainer = (RelativeLayout) rootView.findViewById(R.id.rl_comment_close);
        commentList = (ListView) rootView.findViewById(R.id.comment_list);
        loadingView = rootView.findViewById(R.id.loading_layout);
        emptyView = rootView.findViewById(R.id.ns_emptyview);
        commentList.setOnScrollListener(new PauseOnScrollListener(ZalvoTiaApplication.mImageLoader, false, false));
        faceButton = (ImageView) rootView.findViewById(R.id.iv_input_face);
        inputEditText = (EditText) rootView.findViewById(R.id.et_input);
        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
        sendButton = (Button) rootView.findViewById(R.id.bt_mb_liveroom_input_send);
        // The comment area is sized to the activity's visible display frame. For example, top 72
        // and bottom 1920 give a height of 1848 px.
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) commentContainer.getLayoutParams();
        int screenHeight = frame.bottom - frame.top;
        lp.height = screenHeight;
        commentContainer.setLayoutParams(lp);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        closeContainer.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The IME send action and a hardware Enter both post the trimmed text. postComment
                // rejects text that is empty after trimming.
                if (i == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        postComment(replyToUid, inputEditText.getText().toString().trim());
                        return true;
                }
                return false;
            }
        });


        // Load-more keeps the current pageIndex, so it asks for the page after the last one that
        // was appended.
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler(){
            @Override
            public void loadMore() {
                loadComments(false);
            }
        });
        refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {


            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                pageIndex = 0;
                loadComments(false);
            }
        });
        // The face panel writes into the same input field; the ViewStub lets it inflate its own
        // layout inside the popup.
        facePanel = new FacePanel2(activity, inputEditText, (ViewStub) rootView.findViewById(R.id.live_face_stub));
        KeyboardStateDetector keyboardStateDetector = new KeyboardStateDetector(anchorView);
        // As soon as the soft keyboard appears, an open face panel is hidden so the two do not
        // stack.
        keyboardStateDetector.addListener(new KeyboardStateDetector.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                if (isFacePanelShowing()) {
                    if (facePanel != null) {
                        facePanel.hide();
                    }
                }
            }

            @Override
            public void onKeyboardHidden() {

            }
        });

    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_comment_close:
            case R.id.comment_close:
                // The popup closes 100 ms after the hide-keyboard request, on the view's message
                // queue, not at once.
                CommonUtils.hideSoftInput(activity, inputEditText);
                faceButton.postDelayed(new Runnable() {
                    public void run() {
                        dismiss();
                    }
                }, 100);
                break;
            case R.id.bt_mb_liveroom_input_send:
                // Checks the untrimmed text. Input of only spaces gets past this check, is trimmed
                // to empty and is rejected with a toast in postComment.
                if(TextUtils.isEmpty(inputEditText.getText().toString())){
                    return;
                }else {
                    postComment(replyToUid, inputEditText.getText().toString().trim());
                }
                break;
            case R.id.iv_input_face:
                // The face button toggles. Opening hides the keyboard first and shows the panel
                // 100 ms later, so the two do not appear at the same time.
                if (isFacePanelShowing()) {
                    facePanel.hide();
                } else {
                    CommonUtils.hideSoftInput(activity, inputEditText);
                    faceButton.postDelayed(new Runnable() {

                        public void run() {
                            facePanel.showWithColor(activity.getResources().getColor(R.color.mblive_seatview_bg), activity.getResources().getColor(R.color.white));
                        }

                    }, 100);
                }
                break;
        }
    }

    /**
     * Does nothing unless the popup is showing. Before closing it resets paging and the reply
     * target and empties the list, so the next show() starts from a blank list.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            if (isFacePanelShowing()) {
                facePanel.hide();
            }
            pageIndex = 0;
            replyToUid = "";
            comments.clear();
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            popupWindow.dismiss();
        }
    }


    private void postComment(String uid, String content) {
        // Whitespace-only input arrives here already trimmed to empty, so it gets the
        // empty-content toast and no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "评论内容为空");
            return;
        }
        NSHttpClient NSHttpClient = com.ixvavel.sixninexiu.common.net.NSHttpClient.getInstance();
        com.ixvavel.sixninexiu.lib.http.RequestParams params = new com.ixvavel.sixninexiu.lib.http.RequestParams();
        params.put("subid", subjectId);
        // "touid" is added only in reply mode. An empty or null uid posts a top-level comment on
        // the subject.
        if(!TextUtils.isEmpty(uid)){
            params.put("touid", uid);
        }
        params.put("content", content);
        params.put("type", 5);
        NSHttpClient.post("https://api.example/dynamic/comment/addComment", params, new BaseJsonHttpResponseHandler<CommentReplyBean>() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, CommentReplyBean commentReplyBean) {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "评论失败!");

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, CommentReplyBean commentReplyBean) {
                if (commentReplyBean != null) {
                    // Only code 200 counts as a success. Any other code shows the server's message
                    // and keeps the typed text. A null bean, which follows a parse error, does
                    // nothing further.
                    if (commentReplyBean.getCode() == 200) {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "评论发布成功!");
                        inputEditText.setText("");
                        // The new total comes from the post response, so it is shown before the
                        // list reloads.
                        commentCountView.setText(commentReplyBean.getData().getReplynum()+"");
                        CommonUtils.hideSoftInput(activity, inputEditText);
                        if (isFacePanelShowing()) {
                            facePanel.hide();
                        }
                        // The first page is reloaded 500 ms later so the new comment appears.
                        // pageIndex is set to 0 at run time, so the response replaces the list.
                        commentCountView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageIndex = 0;
                                loadComments(false);
                            }
                        }, 500);
                    } else {
                        ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, commentReplyBean.getMessage());
                    }
                }
            }

            @Override
            protected CommentReplyBean parseResponse(String s, boolean b) throws Throwable {
                com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
                try {
                    return gson.fromJson(s, CommentReplyBean.class);
                } catch (JsonSyntaxException e) {
                    // Parse errors show a toast here and yield null, so onSuccess skips all
                    // success handling.
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "数据解析出错");
                    e.printStackTrace();
                }
                return null;
            }
        });
    }

    /**
     * Returns false until bindViews has created the panel, so callers may use it before the first
     * show().
     */
    public boolean isFacePanelShowing() {
        if (facePanel != null) {
            if (facePanel == null)
                return false;
            return facePanel.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Public helper. It is a no-op before the first show(), because the input field does not exist
     * until then.
     */
    public void hideInputPanels() {
        if (facePanel != null && facePanel.isShowing()) {
            facePanel.hide();
        }
        if (inputEditText != null) {
            CommonUtils.hideSoftInput(inputEditText.getContext());
        }
    }

    /**
     * Also a no-op before the first show().
     */
    public void showKeyboard() {
        if (inputEditText != null) {
            CommonUtils.showSoftInput(inputEditText.getContext());
        }
    }

    /**
     * Switches the input to reply mode. The hint names the author, and the author's uid is sent as
     * "touid" on the next post until a dismissal clears it.
     */
    @Override
    public void onCommentClick(VideoCommentBean.DataBean.CommentListBean item) {
        inputEditText.setHint("回复" + item.getNickname());
        replyToUid = item.getUid();
    }

    /**
     * Opens a profile page. An author with isanchor 1 gets PersonalHomePageFragment and any other
     * value gets UserHomepageFragment. Both are hosted by TranslucentSubPageActivity, with the
     * fragment class in "CLASSFRAMENT" and the uid in the extras.
     */
    @Override
    public void onAvatarClick(VideoCommentBean.DataBean.CommentListBean item) {
        Intent intent;
        if (item == null) {
            return;
        }
        if (item.getIsanchor() == 1) {
            intent = new Intent(activity, TranslucentSubPageActivity.class);
            intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", item.getUid());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else {
            intent = new Intent(activity, TranslucentSubPageActivity.class);
            intent.putExtra("CLASSFRAMENT", UserHomepageFragment.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", item.getUid());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }


    }
}
