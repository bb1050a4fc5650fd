/*
 * Shows the home-page follow list: a pull-to-refresh expandable list of followed and recommended
 * anchors, with a shared header that prompts login or reports that nothing is followed.
 * loadFollowList is the single loader: onCreateView calls it once, the pull handler calls it, a
 * successful login calls it, and onResume calls it when the static needRefresh flag is set. Its
 * success handler picks the header from headerState and whether mUserBase is set, then rebuilds
 * the adapter. A lazily built login popup takes account and password or third-party sign-in, and
 * both paths reload the list after a successful login.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter5;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AttentionRecommendedResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.login.LoginErrorCode;
import com.ixvavel.sixninexiu.login.LoginRequest;
import com.ixvavel.sixninexiu.login.LoginValidator;
import com.ixvavel.sixninexiu.login.ThirdPartyLogin;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.apache.http.Header;

/**
 * 首页关注
 */
public class AttentionFragment2 extends BaseLazyFragment implements View.OnClickListener, ThirdPartyLogin.LoginCallback {


	// 根视图
    private View rootView;
    // 头视图 （登陆与未登录的headerview是同一个）
    private View headerView;
	// 第一次进入转动圆圈
	private View loadingLayout;
    // 关注列表
    private ExpandableListView followListView;
    //关注适配器
    private AnchorListAdapter5 followAdapter;
    //下拉刷新view
    private PtrClassicFrameLayout pullRefreshLayout;

    //------------------------未登录---------------------------------------
    // 登陆界面
    private RelativeLayout loginLayout;
    /**
     * The fields from here to baiduLoginLayout belong to the login popup. They stay null until
     * showLoginPopup first builds it, so onClick checks loginPopup before using it.
     */
    private RelativeLayout titleLayout;
    private PopupWindow loginPopup;
    private View loginPopupView;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView registerText;
    private LinearLayout loginPopupContainer;
    private LinearLayout weixinLoginLayout;
    private LinearLayout qqLoginLayout;
    private LinearLayout sinaLoginLayout;
    private LinearLayout baiduLoginLayout;
    // 第三方登录
    private UMShareAPI shareApi;
    /**
     * Created once by whichever of showLoadingDialog or showCancellableLoadingDialog runs first.
     * That first call fixes whether the dialog can be cancelled.
     */
    private Dialog loadingDialog;
    // 0：无头布局 1：已登录无关注头布局 2：未登录头布局
    private int headerState=0;
    /**
     * Always null. It is set as the list's adapter just before the header is attached, and the
     * real adapter replaces it later in the same success handler.
     */
    private   ExpandableListAdapter emptyAdapter=null;
    /**
     * Stays 0 until a pull refresh has succeeded once. Until then, every non-pull load shows the
     * full-screen loading spinner.
     */
    private int dataLoaded=0;
    //------------------------未登录---------------------------------------

    //------------------------登陆后---------------------------------------
    // 关注布局 - 没有直播数据
    private RelativeLayout noDataLayout;
	//------------------------登陆后---------------------------------------

	// 为true时在onResume中重新加载数据
	public static boolean needRefresh;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view destruction, so listeners are wired and the first
        // load runs only on the first onCreateView. Later calls return the same tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list, container, false);
            pullRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            followListView = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
            loadingLayout =  rootView.findViewById(R.id.loading_layout);
            // Inflated without a parent because it is added to and removed from the list as a
            // header, depending on login and follow state.
            headerView = inflater.inflate(R.layout.ns_livehall_attention_list_head,null);
            noDataLayout =(RelativeLayout) headerView.findViewById(R.id.rl_nodata_attention);
            loginLayout =(RelativeLayout) headerView.findViewById(R.id.rl_login);
            titleLayout =(RelativeLayout) headerView.findViewById(R.id.rl_title);
			// Kept so that onActivityResult and the third-party authorize calls share one share
			// API instance.
			shareApi  = UMShareAPI.get(getActivity());
            titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
							Intent intent = new Intent(getActivity(), SubPageActivity.class);
							intent.putExtra("CLASSFRAMENT", SubscribeFragment.class);
							startActivity(intent);
                        }
                    });
                    loginLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtils.showLoginDialog(getActivity(),getString(R.string.login_dynam));
                        }
         });
            // A pull gesture reloads with isPullFresh true. That path skips the loading spinner
            // and ends the refresh animation when the response arrives.
            pullRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    loadFollowList(true);
                }
            });
            loadFollowList(false);
        }
        return rootView;
    }
  
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // rootView is reused by the next onCreateView, so it must be detached from its old parent
        // first, or adding it again would fail because it already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * 加载关注列表
     */
    private void loadFollowList(final boolean isPullFresh) {

    	// Returns early once the fragment is detached. Callbacks from login or onResume may arrive
    	// after that.
    	if(getActivity()==null) return;

        NSHttpClient httpClient =  NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        // The token is sent only for a logged-in user. Without it, the response's empty follow
        // list leads to the login header below.
        if (ZalvoTiaApplication.mUserBase!=null) {
             params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        httpClient.get("https://api.liveshow.example/channel/main/openFollow",params,new BaseJsonHttpResponseHandler<AttentionRecommendedResultInfo>() {

            @Override
            public void onStart() {
                super.onStart();
                // The spinner covers only the first non-pull loads. Pull refreshes already show
                // their own indicator, and a successful pull sets dataLoaded so later loads stay
                // quiet too.
                if (!isPullFresh && dataLoaded == 0) {
                    loadingLayout.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, AttentionRecommendedResultInfo resultInfo) {
                    if (pullRefreshLayout != null)
                        pullRefreshLayout.refreshComplete();
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            protected AttentionRecommendedResultInfo parseResponse(String response, boolean isFailure) throws Throwable {
                // Malformed JSON yields null here, so onSuccess receives a null result and only
                // hides the spinner.
                return parseAttentionResponse(response, isFailure);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString, AttentionRecommendedResultInfo resultInfo) {

                loadingLayout.setVisibility(View.GONE);
                if (isPullFresh) {
                    // Only pull refreshes mark data as loaded and end the refresh animation. A
                    // non-pull success leaves dataLoaded unchanged.
                    dataLoaded=1;
                    if (pullRefreshLayout != null)
                        pullRefreshLayout.refreshComplete();
                }
                  if (resultInfo != null) {
                        if (resultInfo.getCode() == 200) {
							if (resultInfo.getData()!=null){
								// An empty but non-null follow list selects a header. A null
								// follow list matches neither branch, so the header and
								// headerState stay as they were.
								if (resultInfo.getData().getFollow()!=null&&resultInfo.getData().getFollow().size() == 0) {
									if (ZalvoTiaApplication.mUserBase!=null) {
									 //已登陆
										if (headerState==0){
											 //原来没有头布局 无关注
											headerState=1;
                                            followListView.setAdapter(emptyAdapter);
                                            followListView.addHeaderView(headerView);
                                            noDataLayout.setVisibility(View.VISIBLE);
                                            loginLayout.setVisibility(View.GONE);
                                         } else if (headerState==2){
                                            //原来有头布局
											headerState=1;
											noDataLayout.setVisibility(View.VISIBLE);
                                            loginLayout.setVisibility(View.GONE);
                                         }
                                     } else {

										// Not logged in. The same header is used, showing the
										// login prompt instead of the no-data layout.
										if (headerState==0){
											 //原来没有头布局
											headerState=2;
                                            followListView.setAdapter(emptyAdapter);
                                            followListView.addHeaderView(headerView);
                                            noDataLayout.setVisibility(View.GONE);
                                            loginLayout.setVisibility(View.VISIBLE);
                                         } else if (headerState==1){
                                             //原来有头布局
											headerState=2;
											noDataLayout.setVisibility(View.GONE);
                                            loginLayout.setVisibility(View.VISIBLE);
                                         }
                                     }
                                 }

								else if (resultInfo.getData().getFollow()!=null&&resultInfo.getData().getFollow().size()>0){
									//正常情况
									followListView.removeHeaderView(headerView);
									// Any non-empty follow list removes the header and resets the
									// state. The next empty result must attach it again.
									headerState=0;
                                 }
								
                                // The adapter is rebuilt on every successful load, even when the
                                // follow list is empty or null. The recommended list then fills
                                // the page below the header.
                                followAdapter = new AnchorListAdapter5(getActivity(), resultInfo.getData().getFollow(),resultInfo.getData().getRecommend());
                                followListView.setAdapter(followAdapter);
                                followListView.setGroupIndicator(null);
                                // Every group is expanded because the group click listener below
                                // never lets a group toggle.
                                for(int i=0;i<followAdapter.getGroupCount();i++){
                                    followListView.expandGroup(i);
                                }
                                followListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                    @Override
                                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                        // The group position is passed to getChildType. A result
                                        // of 0 opens the subscription page, the same target as the
                                        // header title.
                                        int type =followAdapter.getChildType(groupPosition);
                                        if (type==0) {
											Intent intent = new Intent(getActivity(), SubPageActivity.class);
											intent.putExtra("CLASSFRAMENT", SubscribeFragment.class);
											startActivity(intent);
                                        }
                                        // Returning true consumes the click, which stops the list
                                        // from collapsing or expanding the group.
                                        return true;
                                    }

                                });
							}else {
								ToastUtils.showToast(getActivity(), "暂无热门直播数据");
							}
							  
                        } else {//service data 异常
                            // A non-200 code in a parsed body is reported with its code and
                            // message. The current list is left untouched.
                            ToastUtils.showToast(getActivity(), "服务器异常   code = "+resultInfo.getCode() + "  "+ resultInfo.getMessage()) ;
                        }
                  }
            }

        });
        httpClient.setTimeout(8000);
    }

    protected  AttentionRecommendedResultInfo parseAttentionResponse(String response, boolean isFailure) {
        AttentionRecommendedResultInfo resultInfo = null;
        // A null or empty response makes fromJson return null without throwing. Only a
        // JsonSyntaxException shows the parse-error toast.
        Gson gson = new GsonBuilder().create();
        try {
            resultInfo = gson.fromJson(response, AttentionRecommendedResultInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
        }
        return resultInfo;
    }

    private void showLoginPopup(View anchor){
        // The popup view and window are built once and reused. The listeners set below therefore
        // persist across showings.
        if(null == loginPopupView){
            LayoutInflater inflater = getActivity().getLayoutInflater();
            loginPopupView = inflater.inflate(R.layout.popupwindow_attention_login, null);
        }

        if (loginPopup == null) {
            loginPopup = new PopupWindow(loginPopupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可获得焦点
            loginPopup.setFocusable(true);
            loginPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A non-null background is set, so with setOutsideTouchable true, touches outside the
            // window dismiss it.
            loginPopup.setBackgroundDrawable(new BitmapDrawable());
            loginPopup.setOutsideTouchable(true);

            loginPopupContainer = (LinearLayout) loginPopupView.findViewById(R.id.ll_pop);
            accountEdit = (EditText) loginPopupView.findViewById(R.id.et_account);
            passwordEdit = (EditText) loginPopupView.findViewById(R.id.et_pwd);
            registerText = (TextView)loginPopupView.findViewById(R.id.tv_regist);
            loginButton = (TextView)loginPopupView.findViewById(R.id.tv_login_bt);
            weixinLoginLayout = (LinearLayout) loginPopupView.findViewById(R.id.login_weixin);
            qqLoginLayout = (LinearLayout) loginPopupView.findViewById(R.id.login_qq);
            sinaLoginLayout = (LinearLayout) loginPopupView.findViewById(R.id.login_sina);
            baiduLoginLayout = (LinearLayout) loginPopupView.findViewById(R.id.login_baidu);
            // The container itself is clickable, and onClick dismisses the popup when it is
            // tapped.
            loginPopupContainer.setOnClickListener(this);
            registerText.setOnClickListener(this);
            loginButton.setOnClickListener(this);
            weixinLoginLayout.setOnClickListener(this);
            qqLoginLayout.setOnClickListener(this);
            sinaLoginLayout.setOnClickListener(this);
            baiduLoginLayout.setOnClickListener(this);
        }

        loginPopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_pop:
                if(loginPopup !=null && loginPopup.isShowing()){
                    loginPopup.dismiss();
                }
                break;
            case R.id.tv_regist:
                // The popup is dismissed before the double-click check, so a rapid second tap
                // still closes it but does not open registration twice.
                if(loginPopup !=null && loginPopup.isShowing()){
                    loginPopup.dismiss();
                }
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Started from the host activity with request code 20, so the result goes to that
                // activity's onActivityResult.
                getActivity().startActivityForResult(new Intent(getActivity(), RegisterActivity.class), 20);
                break;
            case R.id.tv_login_bt:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                // Surrounding spaces are trimmed from both fields before validation.
                login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
                break;

            case R.id.login_weixin:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
				// The fragment is the callback. The chosen provider later reports back through
				// wxLoginCallBack, qqCallBack, sinaCallBack or onCancel.
				ThirdPartyLogin.authorize(shareApi,getActivity(), SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.login_qq:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
				ThirdPartyLogin.authorize(shareApi, getActivity(), SHARE_MEDIA.QQ, this);
                break;
            case R.id.login_sina:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
				ThirdPartyLogin.authorize(shareApi, getActivity(), SHARE_MEDIA.SINA, this);
                break;
            case R.id.login_baidu:
                if(CommonUtils.isFastDoubleClick()){
                    return;
                }
                break;
        }
    }

    private void login(String userName, String pwd){
        // validateCredentials returns 200 for acceptable input. Any other value is an error code
        // that is passed to the toast helper, and no request is sent.
        if(LoginValidator.validateCredentials(userName, pwd) != 200){
            LoginErrorCode.showErrorToast(getActivity(), LoginValidator.validateCredentials(userName, pwd));
            return;
        }
        showLoadingDialog();
        LoginRequest.login(userName, pwd, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object msg) {
                if(loginPopup !=null && loginPopup.isShowing()){
                    loginPopup.dismiss();
                }
                dismissLoadingDialog();
                ToastUtils.showToast(getActivity(), "登录成功");
                // Reloads with isPullFresh false, so the list now carries the new user's token and
                // the header state is recomputed.
                loadFollowList(false);
            }

            @Override
            public void error(int errorCode) {
                dismissLoadingDialog();
                LoginErrorCode.showErrorToast(getActivity(), errorCode);
            }

            @Override
            public void neterror(int errorCode, String failingUrl) {
                dismissLoadingDialog();
                LoginErrorCode.showErrorToastWithMessage(getActivity(), errorCode, failingUrl);
            }
        });
    }

    public void showLoadingDialog(){
        if(null == loadingDialog ){
            // The non-cancellable variant. Because the dialog is created only once, a later
            // showCancellableLoadingDialog call reuses this dialog unchanged.
            loadingDialog = CommonUtils.createLoadingDialog(getActivity(), getResources().getString(R.string.login_logining), false);
        }
        loadingDialog.show();
    }

    public void showCancellableLoadingDialog(){
        if(null == loadingDialog ){
            loadingDialog = CommonUtils.createLoadingDialog(getActivity(), getResources().getString(R.string.login_logining), true);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog(){
        // Safe to call when no dialog exists or it is already hidden, so every login outcome and
        // onCancel can call it unconditionally.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    public void loginWithThirdParty(final Context context, String access_token, String uid, String refresh_token, String expiry_time){
        // The popup is closed before the request starts. Unlike the password path, this path shows
        // no loading dialog.
        if(loginPopup !=null && loginPopup.isShowing()){
            loginPopup.dismiss();
        }
        LoginRequest.thirdLogin(access_token, uid, refresh_token, expiry_time, new LoginRequest.LoginCallback() {
            @Override
            public void success(Object msg) {
                if(context !=null) {
                    Toast.makeText(context, "登录成功", Toast.LENGTH_LONG).show();
                }
                loadFollowList(false);

            }

            @Override
            public void error(int errorCode) {
                // The error paths cast context to Activity. Every caller shown here passes
                // getActivity(), after checking it is not null.
                LoginErrorCode.showErrorToast((Activity) context, errorCode);
            }

            @Override
            public void neterror(int errorCode, String failingUrl) {
                LoginErrorCode.showErrorToastWithMessage((Activity) context, errorCode, failingUrl);
            }
        });
    }
    @Override
    public void sinaCallBack(String access_token, String uid, String refresh_token) {
		// Each provider callback passes an empty expiry time and does nothing if the fragment is
		// already detached.
		if (getActivity()!=null){
			loginWithThirdParty(getActivity(),access_token, uid, refresh_token, "");
		}
    }

    @Override
    public void qqCallBack(String access_token, String uid, String refresh_token) {
		if (getActivity()!=null){
			loginWithThirdParty(getActivity(),access_token, uid, refresh_token, "");
		}

    }

    @Override
    public void wxLoginCallBack(String access_token, String uid, String refresh_token) {
		if (getActivity()!=null){
			loginWithThirdParty(getActivity(),access_token, uid, refresh_token, "");
		}

    }

    @Override
    public void onCancel(String info) {
        dismissLoadingDialog();
        // Cancellation may carry no message, in which case only the loading dialog is dismissed.
        if(!TextUtils.isEmpty(info)){
            ToastUtils.showShortToast(getActivity(), info);
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the share API so that third-party authorization started
		// from this fragment can finish and invoke the callbacks above.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public String getFragmentTag() {
        return "首页关注";
    }


	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so each time it is set true it triggers exactly
		// one reload on the next resume of any instance.
		if (needRefresh){
			needRefresh=false;
			loadFollowList(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
	
}
