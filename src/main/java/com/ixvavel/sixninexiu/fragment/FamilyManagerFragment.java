/*
 * Shows a family-management menu whose visible rows and bottom button depend on the member type
 * passed in the arguments. onCreateView binds the views first, then onActivityCreated reads the
 * arguments and hides or relabels them, so that order must hold. Each row opens a page in
 * SubPageActivity and disables itself until onResume re-enables it, which stops a double launch.
 * onResume also re-requests the pending-application list to toggle the red dot on the audit row.
 * The bottom button asks for confirmation, then either leaves the family (types 4 and 5) or
 * submits a dissolve request (other types); the requests share one client and one loading-dialog
 * field.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyHonor;
import com.ixvavel.sixninexiu.bean.FamilyManagerResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家族管理界面:管理员拥有解散家族、审核、通知、家族海报、家族简介、家族成员属性设置
 */
public class FamilyManagerFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FamilyManagerFragment";

    private TextView titleView;
    private TextView rightTextView;
    private TextView dissolveView;     //解散家族
    private RelativeLayout noticeLayout;    //通知
    private RelativeLayout posterLayout;    //海报
    private RelativeLayout introduceLayout;    //简介
    private RelativeLayout auditLayout;    //申请界面
    private RelativeLayout managerLayout;    //管理成员
    private RelativeLayout memberTitleLayout;    //成员头衔
    /**
     * familyId and userId come straight from the "fid" and "id" arguments; userId is only sent by
     * the dissolve request.
     */
    private String familyId;
    private String userId;
    /**
     * Parsed from the "mtype" argument; the code treats 4 as member and 5 as trainee, and any
     * other value gets the full manager menu.
     */
    private int memberType;
    /**
     * Obtained in initArguments, which runs in onActivityCreated before the first onResume calls
     * loadApplyList with it.
     */
    private NSHttpClient httpClient;     //http请求类
    /**
     * Shared by the honor, leave and dissolve requests; each one creates a new dialog here, and
     * its callbacks dismiss whichever dialog the field holds at that moment.
     */
    private Dialog loadingDialog;
    /**
     * Red dot on the audit row, shown only while the application list returned by the server is
     * non-empty.
     */
    private ImageView auditDot;
    private LinearLayout exitFamilyLayout;
    /**
     * Supplies the screen layout, inflated with no parent view.
     */
    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_manager_layout, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    /**
     * Arguments are read here rather than in onCreate because initArguments changes views that
     * bindViews has already looked up in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArguments();
    }

    @Override
    public void onResume() {
        // Every row that onClick disabled before launching its page becomes clickable again when
        // the user returns.
        super.onResume();
        auditLayout.setEnabled(true);
        noticeLayout.setEnabled(true);
        posterLayout.setEnabled(true);
        introduceLayout.setEnabled(true);
        managerLayout.setEnabled(true);
        memberTitleLayout.setEnabled(true);
        // The static flag is consumed once: memberType drops to 5 and the flag is cleared, so
        // later resumes keep the new value. For example, a manager of type 3 is then treated as a
        // trainee, and the bottom button leads to leaveFamily. The button text set in
        // initArguments is not changed here.
        if (FamilyMemberManageFragment.pendingRoleReset) {
            memberType = 5;
            FamilyMemberManageFragment.pendingRoleReset = false;
        }
        // Reloads on every resume, so the red dot reflects applications handled on the audit page.
        loadApplyList();
        if (!memberTitleLayout.isEnabled()){
            memberTitleLayout.setEnabled(true);
        }
    }

    /**
     * Precondition: the arguments bundle exists and "mtype" holds an integer string.
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, for example
     * "abc".
     */
    private void initArguments() {
        httpClient = NSHttpClient.getInstance();
        Bundle arguments = getArguments();
        memberType = Integer.parseInt(arguments.getString("mtype"));
        familyId = arguments.getString("fid");
        userId = arguments.getString("id");

        // Type 4 loses the notice, poster, introduction and title rows but keeps audit and
        // manager; type 5 keeps every row and only relabels the button; other types keep the
        // layout's own label.
        if (memberType == 4) {//成员
            noticeLayout.setVisibility(View.GONE);
            posterLayout.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.GONE);
            memberTitleLayout.setVisibility(View.GONE);
            dissolveView.setText("退出家族");
        } else if(memberType==5){//见习
            dissolveView.setText("退出家族");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        // The base class builds the view, which is bound before it is returned so that later
        // lifecycle steps find every field set.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }


    /**
     * Looks up each row, gives it the shared click effect and routes its clicks to onClick here;
     * the right-hand title text is hidden on this screen.
     */
    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(R.string.family_manager);
        rightTextView = (TextView)view.findViewById(R.id.right_tv);
        rightTextView.setVisibility(View.GONE);
        auditLayout = (RelativeLayout) view.findViewById(R.id.audit);
        CommonUtils.setClickEffect(auditLayout);
        auditLayout.setOnClickListener(this);

        noticeLayout = (RelativeLayout) view.findViewById(R.id.notice);
        CommonUtils.setClickEffect(noticeLayout);
        noticeLayout.setOnClickListener(this);

        posterLayout = (RelativeLayout) view.findViewById(R.id.poster);
        CommonUtils.setClickEffect(posterLayout);
        posterLayout.setOnClickListener(this);

        introduceLayout = (RelativeLayout) view.findViewById(R.id.introduce);
        CommonUtils.setClickEffect(introduceLayout);
        introduceLayout.setOnClickListener(this);

        managerLayout = (RelativeLayout) view.findViewById(R.id.manager);
        CommonUtils.setClickEffect(managerLayout);
        managerLayout.setOnClickListener(this);

        memberTitleLayout = (RelativeLayout) view.findViewById(R.id.member_title);
        CommonUtils.setClickEffect(memberTitleLayout);
        memberTitleLayout.setOnClickListener(this);

        exitFamilyLayout = (LinearLayout) view.findViewById(R.id.exit_family);
        // One button serves both dissolve and leave; onClick chooses between them by memberType.
        dissolveView = (TextView) view.findViewById(R.id.dissolve);
        CommonUtils.setClickEffect(dissolveView);
        dissolveView.setOnClickListener(this);

        auditDot = (ImageView)view.findViewById(R.id.family_audit_dot);

    }

    //获取申请列表
    private void loadApplyList() {
        // The token is appended to the URL, so ZalvoTiaApplication.mUserBase must be non-null here
        // or the call throws NullPointerException.
        String request_url = "https://api.family-live.example/family/familyManage/applyLists?token=" + ZalvoTiaApplication.mUserBase.getToken();
        RequestParams params = new RequestParams();
        params.put("fid", familyId);//家族的id
        params.put("per_page", "0");
        httpClient.post(request_url, params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            // The handler calls this for both success and failure bodies; the parsed object
            // reaches onSuccess or onFailure as an Object and is cast back.
            @Override
            protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseFamilyManagerResult(rawJsonData, isFailure);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object fead) {
                onApplyFailure(statusCode, headers, throwable, rawJsonData, (FamilyManagerResult) fead);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                showApplyBadge(statusCode, headers, rawJsonResponse, (FamilyManagerResult)response);
            }

            // Returns null for an empty body or any Gson exception; the exception is swallowed, so
            // a malformed reply looks the same as no reply.
            protected FamilyManagerResult parseFamilyManagerResult(String rawJsonData, boolean isFailure) {
                FamilyManagerResult familyManagerResult = null;
                try {
                    Gson json = new Gson();
                    if (!TextUtils.isEmpty(rawJsonData)) {
                        familyManagerResult = json.fromJson(rawJsonData, FamilyManagerResult.class);
                    }
                } catch (Exception e) {
                }
                return familyManagerResult;
            }

            // A null result leaves the dot as it was. With two pending applicants the data list
            // has size 2 and the dot shows; with none it is hidden.
            public void showApplyBadge(int statusCode, Header[] headers, String rawJsonResponse, FamilyManagerResult response) {
                if (response != null) {
                    if (response.getData().size() != 0) {//显示小红点
                        auditDot.setVisibility(View.VISIBLE);
                    } else {//不显示小红点
                        auditDot.setVisibility(View.GONE);
                    }
                }
            }

            // Every failure, whatever the status code or body, shows the same timeout toast.
            public void onApplyFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyManagerResult errorResponse) {
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each navigation case runs only while the fragment is attached to an activity, and passes
        // the target fragment class plus a bundle under the key "bundle".
        switch (v.getId()) {
            case R.id.audit:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", FamilyManagerAuditFragment.class);
                    Bundle bundle = new Bundle();
                    // Sent as a string, for example 5 becomes "5", in the same form initArguments
                    // parses.
                    bundle.putString("mtype", "" +memberType);
                    bundle.putString("fid", familyId);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                    // Stays disabled until onResume, which blocks a second tap from opening the
                    // page twice.
                    auditLayout.setEnabled(false);
                }
                break;
            case R.id.notice:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", FamilyManagerEditFragment.class);
                    Bundle bundle = new Bundle();
                    // Notice, poster and introduction all open the same edit fragment, told apart
                    // only by type "1", "2" or "3".
                    bundle.putString("type","1");
                    bundle.putString("fid", familyId);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                    noticeLayout.setEnabled(false);
                }
                break;
            case R.id.poster:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", FamilyManagerEditFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","2");
                    bundle.putString("fid", familyId);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                    posterLayout.setEnabled(false);
                }
                break;
            case R.id.introduce:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", FamilyManagerEditFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("type","3");
                    bundle.putString("fid", familyId);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                    introduceLayout.setEnabled(false);

                }
                break;
            case R.id.manager:
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", FamilyMemberManageFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mtype", ""+memberType);
                    bundle.putString("fid", familyId);
                    intent.putExtra("bundle", bundle);
                    getActivity().startActivity(intent);
                    managerLayout.setEnabled(false);
                }
                break;
            case R.id.dissolve:
                // Both branches go through the same confirmation dialog; its callback checks
                // memberType again at confirm time to pick the request.
                if (memberType == 4 || memberType == 5) {
                    showConfirmDialog("您确定要退出家族吗?");
                } else {
                    Log.i(TAG, "解散家族对话框");
                    showConfirmDialog("您确定要解散家族吗?");
                }
                break;
            case R.id.member_title:
                // The title page is opened only after its data has been fetched.
                openFamilyHonor();
                break;
        }
    }


    /**
     * 打开家族头衔
     */
    protected void openFamilyHonor() {
        // Disabled and covered by a loading dialog before the request starts. Failure re-enables
        // the row; on success it stays disabled until onResume, including when the server answers
        // 411 or another code.
        memberTitleLayout.setEnabled(false);
        loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", true);
        loadingDialog.show();
        NSHttpClient httpclient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        String url = "https://api.family-live.example/family/familyManage/honorList?token=" + ZalvoTiaApplication.mUserBase.getToken();
        params.put("fid", "" + familyId);
        httpclient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] arg1, String rawJsonResponse) {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                if (rawJsonResponse != null) {
                    try {
                        JSONObject jsJson = new JSONObject(rawJsonResponse);
                        // A code of 200 builds a FamilyHonor and opens the title page; 411 means
                        // no permission; any other code shows a generic error toast.
                        int status = jsJson.optInt("code");
                        FamilyHonor familyHonor = new FamilyHonor();
                        if (status == 200) {
                            JSONObject jsJsonData = jsJson.optJSONObject("data");
                            familyHonor.setNow(jsJsonData.optString("now"));
                            familyHonor.setModify(jsJsonData.optBoolean("isModify"));
                            JSONObject family_familyHonor = jsJsonData.optJSONObject("familyHonor");
                            // When the "familyHonor" object is missing or lacks "family_id", only
                            // the id from this fragment is set and l1 to l6 are left unset, so the
                            // title page starts without saved titles.
                            if (family_familyHonor != null && family_familyHonor.has("family_id")) {
                                familyHonor.setFamily_id(family_familyHonor.optString("family_id"));
                                familyHonor.setL6(family_familyHonor.optString("l6"));
                                familyHonor.setL5(family_familyHonor.optString("l5"));
                                familyHonor.setL4(family_familyHonor.optString("l4"));
                                familyHonor.setL3(family_familyHonor.optString("l3"));
                                familyHonor.setL2(family_familyHonor.optString("l2"));
                                familyHonor.setL1(family_familyHonor.optString("l1"));
                            } else {
                                familyHonor.setFamily_id(familyId);
                            }
                            if (getActivity() != null) {
                                Intent intent = new Intent(getActivity(), SubPageActivity.class);
                                intent.putExtra("CLASSFRAMENT", MemberTitleFragment.class);
                                Bundle b = new Bundle();
                                // Passed as a Serializable under "familyHonorBundle", not under
                                // the "bundle" key used by the other pages.
                                b.putSerializable("familyHonor", familyHonor);
                                intent.putExtra("familyHonorBundle", b);
                                getActivity().startActivity(intent);
                                memberTitleLayout.setEnabled(false);
                            }
                        } else if (status == 411) {
                            ToastUtils.showToast(getActivity(), "亲,您没有设置权限！");
                        } else {
                            ToastUtils.showToast(getActivity(), "操作异常！");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only printed; the dialog is already gone and no toast
                        // is shown.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int code, Header[] arg1, String rawJsonData, Throwable throwable) {
                memberTitleLayout.setEnabled(true);
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });

    }

    //家族成员退出
    private void leaveFamily() {
        // Unlike the other requests this is a GET, with the token sent as a parameter instead of
        // in the URL.
        String request_url = "https://api.family-live.example/family/family/leavefamily";
        RequestParams params = new RequestParams();
        params.put("fid", familyId);//家族的id
        params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        httpClient.get(request_url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Created in onStart so the dialog appears only once the request actually begins,
                // replacing any earlier dialog in the field.
                loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", true);
                loadingDialog.show();
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                loadingDialog.dismiss();
                CommonUtils.showToast("网络连接超时，请重试");
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {
                    // Only the code field is read: 200 shows success, anything else shows failure.
                    // A null body or a parse exception shows nothing.
                    if (s != null) {
                        JSONObject jsJson = new JSONObject(s);
                        int status = jsJson.optInt("code");
                        if (status == 200) {
                            CommonUtils.showToast("退出家族成功");
                        } else {
                            CommonUtils.showToast("退出家族失败");
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Confirming with no logged-in user opens the login screen instead of sending a request.
     * Otherwise types 4 and 5 leave and every other type submits a dissolve request. Cancel does
     * nothing.
     */
    private void showConfirmDialog(String message) {
        CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", message, DialogConstants.CONFIRM_STYLE, false,
                new CommonUtils.ConfirmCallback() {

                    @Override
                    public void confirm(String inputString) {
                        Log.i("onClick", "confirm1");
                        if (ZalvoTiaApplication.mUserBase != null) {
                            if (memberType == 4||memberType==5) {
                                leaveFamily();

                            } else {
                                signOutFamily();
                            }
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void cancle() {

                    }
                });
    }
    /**
     * Submits a dissolve request with the family id and this user's id. Its replies describe a
     * request awaiting approval rather than an immediate dissolve.
     */
    private void signOutFamily() {
        RequestParams params = new RequestParams();
        String url = "https://api.family-live.example/family/familyManage/signoutFamily?token=" + ZalvoTiaApplication.mUserBase.getToken();
        params.put("fid", familyId);//家族的id
        params.put("id", userId);
        Log.i(TAG,"解散家族id"+userId);
        httpClient.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "加载中...", true);
                loadingDialog.show();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                Log.i(TAG, "responseString" + s);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (s != null) {
                    try {
                        JSONObject jsJson = new JSONObject(s);
                        int status = jsJson.optInt("code");

                        // A code of 200 reports the request submitted, 6016 reports one already
                        // submitted, and any other code reports it still awaiting member
                        // confirmation; only a parse exception reports failure.
                        if (status == 200) {
                            CommonUtils.showToast("解散家族申请成功，请等待审批");
                        }else if (status == 6016) {
                            CommonUtils.showToast("已提交过申请，请等待审批!");
                        }else{
                            CommonUtils.showToast("正在申请中,等待家族成员的确认！");
                        }
                    } catch (Exception e) {
                        CommonUtils.showToast("申请失败");
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A network failure dismisses the dialog and shows the same timeout toast as the
                // other requests.
                loadingDialog.dismiss();
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }
}
