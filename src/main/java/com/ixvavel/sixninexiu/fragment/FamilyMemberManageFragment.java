/*
 * Lets a family manager page through the family's members and, for any member, open a dialog that
 * changes their grade or removes them from the family. Member pages are fetched by GET, parsed
 * with Gson and handed to FamilyMemberAdapter. Page 0 rebuilds the adapter, and later pages are
 * appended when the list comes to rest at its end. Tapping a row stores that member in a shared
 * field and builds a dialog from the grade_select array; confirm or kick then posts to a manage
 * endpoint and patches the adapter when the server returns 200. The caller's own role, memberType,
 * comes from the "mtype" argument and gates the grade and kick actions, and the static
 * pendingRoleReset flag lowers it to 5 on the next resume after a leadership transfer.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyAuditDialogBean;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;
import com.ixvavel.sixninexiu.login.LoginErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 管理成员
 *
 */
public class FamilyMemberManageFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FamilyManagerMemberFragment";
    private NSHttpClient client;
    private String familyId;
    /**
     * memberType is the caller's role code, compared against a target's mtype where a larger
     * number is the higher role. pageIndex is the next page to request, and selectedGradeIndex
     * indexes gradeID.
     */
    private int memberType, pageIndex = 0, selectedGradeIndex = 10;
    private TextView titleTxt, rightTxt, searchTxt;
    private View rootView;
    /**
     * Taken from the adapter after each load, so it holds the same rows and positions the list
     * shows.
     */
    private List<FamilyMemberInfo> members;
    /**
     * The member last tapped in the list. The dialog's callbacks and the response handler in
     * manageMember all read this field instead of taking it as a parameter.
     */
    private FamilyMemberInfo member;

    private StickyListHeadersListView memberListView;

    private FamilyMemberAdapter memberAdapter;

    /**
     * Honor names from the adapter. A grade number g reads its label at index g - 1.
     */
    private List<String> gradeList;

    private String[] grades;  //下拉菜单分数组
    /**
     * Grade numbers in descending order. With 6 grade labels it holds [6,5,4,3,2,1], so index 0 is
     * the highest grade.
     */
    private List<Integer> gradeID;
    /**
     * Row state for the manage dialog. It is rebuilt every time the dialog opens.
     */
    private List<FamilyAuditDialogBean> auditList;

    private LinearLayout searchLayout;  //搜索家族成员布局
    /**
     * Set by onScroll when the last item is visible; the next idle scroll state uses it to fetch
     * another page.
     */
    private boolean atBottom;  //是否到达底部
    /**
     * Cleared while a member request is in flight, which stops the scroll listener from starting a
     * second, overlapping page request.
     */
    private boolean isLoading = true; //listView是否加载完成
    private View loadingLayout;
    /**
     * Static, so the value outlives this instance. It is set only after the server accepts a
     * leadership transfer.
     */
    public static boolean honorTransferred = false; //转让族长成功后置为true
    /**
     * Static flag that tells the next onResume, on this or any later instance, to lower memberType
     * to 5.
     */
    public static boolean pendingRoleReset = false;

    private UserBase user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // initData runs here, after onCreateView has bound the views, and before onResume's first
        // load reads familyId and user.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the search entry that onClick disabled when it opened the search page.
        searchTxt.setEnabled(true);
        // After a leadership transfer the caller is no longer the top role. The flag is consumed
        // here so the downgrade happens only once.
        if (pendingRoleReset) {
            memberType = 5;
            pendingRoleReset = false;
        }
        // Every resume reloads page 0 with the loading overlay, so changes made on the search page
        // show up here.
        loadMembers(0, familyId,false);
    }

    private void initData(){
        pageIndex = 0;
        client = NSHttpClient.getInstance();
        Bundle bundle = getArguments();
        // The role arrives as a string argument. A missing or non-numeric value makes
        // Integer.valueOf throw here.
        memberType = Integer.valueOf(bundle.getString("mtype"));
        familyId = bundle.getString("fid");
        user = ZalvoTiaApplication.mUserBase;
        grades = getResources().getStringArray(R.array.grade_select);
        gradeID = new ArrayList<Integer>();
        // Builds the descending grade numbers, e.g. grades.length 6 gives 6,5,4,3,2,1, so
        // gradeID.get(k) equals grades.length - k.
        for (int i = grades.length; i > 0; i--) {
            gradeID.add(i);
        }
        auditList = new ArrayList<FamilyAuditDialogBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        initView(rootView);
        return rootView;
    }

    /**
     * Binds the header, search entry, loading overlay and member list from the inflated root.
     */
    private void initView(View bodyView) {
        titleTxt = (TextView) bodyView.findViewById(R.id.title);
        titleTxt.setText("管理成员");
        rightTxt = (TextView) bodyView.findViewById(R.id.right_tv);
        rightTxt.setVisibility(View.GONE);

        searchTxt = (TextView) bodyView.findViewById(R.id.family_search);
        searchTxt.setOnClickListener(this);

        searchLayout = (LinearLayout) bodyView.findViewById(R.id.family_search_ll);
        searchLayout.setVisibility(View.GONE);
        loadingLayout = bodyView.findViewById(R.id.loading_layout);

        memberListView = (StickyListHeadersListView) bodyView.findViewById(R.id.lv_content);
        // PauseOnScrollListener pauses ImageLoader while the list is being touched and scrolled,
        // not during flings. It forwards every scroll event to scrollListener, which drives
        // paging.
        memberListView.setOnScrollListener(new PauseOnScrollListener(
                ImageLoader.getInstance(), true, false, scrollListener));
        memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps when the loaded list is empty. members is only assigned once a page
                // has loaded.
                if (members.size() == 0) {
                    return;
                }
                member = members.get(position);
                showManageDialog(member.getMtype(), member.getUid());
            }
        });
    }

    /**
     * Builds and shows the manage dialog for one member. mType is that member's current grade as a
     * string, and uid identifies them in the requests.
     */
    private void showManageDialog(final String mType, final String uid) {
        if (auditList != null) {
            // auditList is reused across openings. Without this clear, the rows from earlier
            // dialogs would stay in the list and shift every position.
            auditList.clear();  //此处务必清空数据
        }

        int dW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomBgTransparentDialog).create();

        // The dialog is shown first, and then its live window gets a width of three quarters of
        // the screen (1080 px gives 810) and the custom layout as its content.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dW * 3 / 4;
        window.setAttributes(params);

        View view = getActivity().getLayoutInflater().inflate(R.layout.family_manager_dialog_layout, null);
        window.setContentView(view);

        TextView mTv = (TextView) view.findViewById(R.id.family_manager_tv);
        mTv.setText("管理成员");

        TextView mLeave = (TextView) view.findViewById(R.id.family_manager_leave);
        mLeave.setText("踢出家族");
        if (getActivity() != null) {
            mLeave.setTextColor(getActivity().getResources().getColor(R.color.public_selece_textcolor));
        }

        TextView mConfirm = (TextView) view.findViewById(R.id.txt_standard_dialog_confirm);

        TextView mCancle = (TextView) view.findViewById(R.id.txt_standard_dialog_cancel);

        View tempView = view.findViewById(R.id.dialog_line);

        ListView gradeView = (ListView) view.findViewById(R.id.family_manager_listView);
        //按当前等级定位gradeID中的下标
        selectedGradeIndex = grades.length - Integer.parseInt(mType);

        // Role 4 gets only the kick and cancel buttons: the grade list, its divider and the
        // confirm button are hidden.
        if (memberType == 4) {
            gradeView.setVisibility(View.GONE);
            tempView.setVisibility(View.GONE);
            mConfirm.setVisibility(View.GONE);
        } else {
            // Builds one row per grade, from the highest grade down, so auditList position p
            // describes grade grades.length - p.
            for (int i = grades.length; i > 0; i--) {
                FamilyAuditDialogBean  bean = new FamilyAuditDialogBean();

                // Rows get status 1 (grey, not chosen, isClick 1) for grades above 4 when the
                // caller is role 5. For role 6 with a target below 5, only grades above 5 get
                // status 1. Every other row gets status 2.
                if((memberType == 5 && i > 4) ){
                    bean.setDotStatus(1);
                    bean.setFontStatus(1);
                    bean.setIsClick(1);
                }else if(memberType == 6 && Integer.parseInt(member.getMtype()) < 5 && i > 5){ //族长
                    bean.setDotStatus(1);
                    bean.setFontStatus(1);
                    bean.setIsClick(1);
                }else {
                    bean.setDotStatus(2);
                    bean.setFontStatus(2);
                    bean.setIsClick(2);
                }

                // The row for the member's current grade starts with the selected dot.
                if (Integer.parseInt(mType) == i) {
                    bean.setDotStatus(3);
                }

                bean.setSetGrade(grades[i - 1]);
                auditList.add(bean);
            }
            final AuditDialogAdapter adapter = new AuditDialogAdapter(getActivity(), auditList);
            gradeView.setAdapter(adapter);
            gradeView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped position becomes the gradeID index used by confirm, e.g. position
                    // 0 selects the highest grade number.
                    selectedGradeIndex = position;

                    FamilyAuditDialogBean bean = auditList.get(position);
                    // For roles 5 and 6, every dot is first reset to its base state, grey rows to
                    // 1 and the rest to 2, so only the tapped row ends up showing the selected
                    // dot.
                    if ( memberType == 5) {
                        for (int k = 0; k < auditList.size(); k++) {//清空所有点状态
                            auditList.get(k).setDotStatus(auditList.get(k).getFontStatus() == 1 ? 1 : 2);
                        }
                    } else if(memberType == 6){//族长 同上
                        for (int k = 0; k < auditList.size(); k++) {
                            auditList.get(k).setDotStatus(auditList.get(k).getFontStatus() == 1 ? 1 : 2);
                        }
                    }
                    bean.setDotStatus(3);
                    // Refreshes the rows so the new dot states are drawn.
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            });
        }
        //以下分别为 踢出家族 取消 确定
        mLeave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kick confirmation uses the stored member field for the nickname, so it names
                // the member whose row was tapped.
                CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "您确定要将"+member.getNickname()+"踢出家族吗？",
                        DialogConstants.CONFIRM_DIALOG, false, new CommonUtils.ConfirmCallback() {
                            @Override
                            public void confirm(String from) {
                                Log.i("onClick", "confirm1");
                                if (user != null) {
                                    // A kick goes ahead only when the caller's role is strictly
                                    // higher than the target's, so the caller can't kick
                                    // themselves or an equal.
                                    if (memberType <= Integer.parseInt(member.getMtype())) {
                                        CommonUtils.showToast("不能设踢除自己或高于自己的成员");
                                    } else {
                                        manageMember(false, uid);
                                    }
                                    // The manage dialog closes whether or not the kick was sent,
                                    // but only when a user is logged in.
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void cancle() {

                            }
                        });

            }
        });

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (user != null) {
                    // Uses the same strict rank check as the kick button: equals and higher ranks
                    // can't be changed.
                    if (memberType <= Integer.parseInt(member.getMtype())) {
                        CommonUtils.showToast("不能设置自己或高于自己的成员");
                    } else {
                        // A role-6 caller setting a role-5 member to grade 6 hands over
                        // leadership, so this case needs a second confirmation before the request
                        // is sent.
                        if(memberType == 6 && Integer.parseInt(member.getMtype()) == 5 && gradeID.get(selectedGradeIndex) == 6){
                            CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "当前操作将转让族长身份,此操作不可逆转,是否确认操作？",
                                    DialogConstants.CONFIRM_DIALOG, false, new CommonUtils.ConfirmCallback() {
                                @Override
                                public void confirm(String from) {
                                    manageMember(true, uid);
                                }

                                @Override
                                public void cancle() {

                                }
                            });

                        }else{
                            manageMember(true,uid);

                        }
                    }
                    // Closes the manage dialog straight away. The transfer confirmation, if shown,
                    // is a separate dialog and still waits for its answer.
                    dialog.dismiss();
                }
            }
        });
    }

    //直接设置等级 踢出家族
    private void manageMember(final boolean isSet, String uid) {

        RequestParams params = new RequestParams();
        String url;
        if (isSet) {//设置等级
            url = "https://api.liveshow.example/family/familyManage/setMembersHonor";
            url = url + "?token=" + user.getToken();
            params.put("fid", familyId);
            // The grade number sent is gradeID.get(selectedGradeIndex), e.g. index 2 with 6 grades
            // sends "4".
            params.put("type", String.valueOf(gradeID.get(selectedGradeIndex)));
        }else {
            url = "https://api.liveshow.example/family/familyManage/kickoutFamily";
            url = url + "?token=" + user.getToken();
            params.put("fid", familyId);
        }
        params.put("uid", uid);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int i, Header[] headers, String responseString) {
                loadingLayout.setVisibility(View.GONE);
                if (responseString != null) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        int code = object.optInt("code");
                        // getString throws when "message" is absent. Control then goes to the
                        // catch block below, and the "set failed" toast shows even if the code was
                        // 200.
                        String msg = object.getString("message");
                        if (code == 200) {
                            //code为200时更新列表中该成员
                            if (isSet) {
                                // This repeats the transfer test from the confirm button. On
                                // success the row is updated with mode 3, the caller drops to role
                                // 5 and both static flags are set for later screens.
                                if(memberType == 6 && Integer.parseInt(member.getMtype()) == 5 && gradeID.get(selectedGradeIndex) == 6){
                                    // The honor label is read at grade - 1, e.g. grade 6 reads
                                    // gradeList.get(5).
                                    memberAdapter.updateMemberType(member,3,String.valueOf(gradeID.get(selectedGradeIndex)),gradeList.get(gradeID.get(selectedGradeIndex) - 1));
                                    pendingRoleReset = true;
                                    memberType = 5;
                                    honorTransferred = true;
                                }else{
                                    memberAdapter.updateMemberType(member,2,String.valueOf(gradeID.get(selectedGradeIndex)),gradeList.get(gradeID.get(selectedGradeIndex) - 1));
                                }
                            }else {
                                // Mode 1 with empty grade and label reflects a successful kick in
                                // the adapter.
                                memberAdapter.updateMemberType(member,1,"","");
                            }

                        } else if (code == 5003) {
                            CommonUtils.showToast("长老数量已达上限,不能超过3人！");
                        } else if (code == 401) {//此成员已被其他管理踢除
                            CommonUtils.showToast("此成员已被其他管理踢除了!!!");
                        } else if (code == 403) {
                            CommonUtils.showToast("操作重复!!!");
                        } else if(code == 6021){
                            CommonUtils.showToast("此成员已被其他管理踢除了!!!");
                        }else {
                            // Any other code is passed to the shared login error display along
                            // with the server message.
                            LoginErrorCode.showErrorMessage(getActivity(), code, msg, null);
                        }

                    } catch (Exception e) {
                        CommonUtils.showToast("设置失败");
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                CommonUtils.showToast("网络连接超时，请重试");
                loadingLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Fetches one page of members. page 0 replaces the adapter and later pages are appended.
     * isSilently skips the loading overlay, which the scroll-triggered loads use.
     */
    private void loadMembers(final int page, final String fid, final boolean isSilently) {
        // Marks a request as in flight so the scroll listener won't start another until this one
        // succeeds or fails.
        isLoading = false;
        RequestParams params = new RequestParams();
        params.put("fid",fid);
        params.put("page", String.valueOf(page));
        if (user != null) {
            params.put("token", user.getToken());
        }

        client.get("https://api.liveshow.example/family/family/getFamilyMember", params, new BaseJsonHttpResponseHandler<FamilyMemberResult>() {

            @Override
            public void onStart() {
                super.onStart();
                if(!isSilently) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected FamilyMemberResult parseResponse(String arg0, boolean arg1) throws Throwable {
                return parseBody(arg0,arg1);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2,
                                  FamilyMemberResult arg3) {
                handleSuccess(arg0,arg1,arg2,arg3);
            }

            @Override
            public void onFailure(int arg0, org.apache.http.Header[] arg1, Throwable arg2, String arg3, FamilyMemberResult arg4) {
                handleFailure(arg0, arg1, arg2, arg3,arg4);
            }

            // Gson parses the body. An empty body or a parse error gives null, which handleSuccess
            // reports as having no family members.
            protected FamilyMemberResult parseBody(String responseBody, boolean isFailure) {
                Gson gson = new Gson();
                FamilyMemberResult result = null;
                try {
                    if (!TextUtils.isEmpty(responseBody)) {
                        result = gson.fromJson(responseBody, FamilyMemberResult.class);
                    }
                } catch (Exception e) {

                }
                return result;
            }

            public void handleSuccess(int i, Header[] arg1, String arg2,
                                      FamilyMemberResult familyMemberResult) {
                if (familyMemberResult != null) {
                    // On page 0 with data, the adapter is rebuilt from scratch. Nothing is bound
                    // if the fragment has already left its activity.
                    if (page == 0 && familyMemberResult.getData() != null) {
                        familyMemberResult.getData().handlerResult();
                        if(getActivity() != null) {
                            memberAdapter = new FamilyMemberAdapter(getActivity(), familyMemberResult, true);
                            members = memberAdapter.getMembers();
                            gradeList = memberAdapter.getHonors();
                            memberListView.setAdapter(memberAdapter);
                        }
                    } else {
                        if (familyMemberResult.getData() != null) {
                            familyMemberResult.getData().handlerResult();
                            if (familyMemberResult.getData().getHonor() != null) {
                                memberAdapter.addHonors(familyMemberResult.getData().getHonor());
                            }
                            if (familyMemberResult.getData().getMember() != null) {
                                memberAdapter.addMembers(familyMemberResult.getData().getMember());
                                // members and gradeList are refreshed from the adapter so
                                // positions in item clicks match the grown list.
                                members = memberAdapter.getMembers();
                                gradeList = memberAdapter.getHonors();
                            }
                        }else {
                            CommonUtils.showToast("没有家族成员！");
                        }
                    }
                } else {
                    CommonUtils.showToast("没有家族成员！");
                }
                if(!isSilently) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // After a success the next page number moves on, e.g. page 2 sets pageIndex to 3,
                // and atBottom is cleared so another scroll is needed before the next fetch.
                isLoading = true;
                pageIndex = page + 1;
                atBottom = false;
            }

            public void handleFailure(int i, org.apache.http.Header[] arg1,
                                      Throwable arg2, String arg3, FamilyMemberResult familyMemberResult) {
                if(!isSilently) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // A failure re-opens loading but leaves pageIndex unchanged, so the next scroll to
                // the bottom asks for the same page again.
                isLoading = true;
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });

    }

    /**
     * A field initializer, so it already exists when initView wraps it in the
     * PauseOnScrollListener.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads the next page only when the list has stopped at the bottom and no request is
            // pending.
            if (atBottom && scrollState == SCROLL_STATE_IDLE && isLoading) {
                loadMembers(pageIndex, familyId,true);
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // The end is reached when the visible window touches the last item, e.g. first 15 plus
            // 5 visible equals 20 total. An empty list never counts as the bottom.
            if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                atBottom = true;
            } else {
                atBottom = false;
            }
        }
    };

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_member_layout, null);
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the root view from its container after the view is destroyed; a view that still
        // has a parent can't be added to another container.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.family_search:
                if(getActivity() != null){
                    // Opens the member search page inside SubPageActivity, passing on the family
                    // id and the caller's role as a string.
                    Intent searchIntent = new Intent(getActivity(),SubPageActivity.class);
                    searchIntent.putExtra("CLASSFRAMENT",FamilyMemberSearchFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("fid",familyId);
                    bundle.putString("mtype",memberType + "");
                    searchIntent.putExtra("bundle",bundle);
                    getActivity().startActivity(searchIntent);
                    // Disabled so repeated taps can't open several search pages. onResume turns it
                    // back on.
                    searchTxt.setEnabled(false);
                }
                break;
        }
    }


    /**
     * Draws the rows of the manage dialog from auditList. Dot status 1, 2 and 3 choose the
     * not-available, default and selected icons. Font status 1 draws the label grey and 2 in the
     * normal colour. isClick 1 marks the row layout clickable and focusable, and 2 clears both.
     */
    class AuditDialogAdapter extends BaseAdapter {

        Context context;
        List<FamilyAuditDialogBean> items;

        public AuditDialogAdapter(Context context, List<FamilyAuditDialogBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.family_manager_audit_dialog_item, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.family_dialog_item);
                holder.dotView = (ImageView) convertView.findViewById(R.id.dot);
                holder.gradeView = (TextView) convertView.findViewById(R.id.setGrade);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The label comes from the mirrored entry, size - 1 - position. The dot, colour and
            // clickability below come from the entry at position itself.
            holder.gradeView.setText(items.get(items.size()- 1 - position).getSetGrade());

            FamilyAuditDialogBean bean = items.get(position);
            if (bean.getDotStatus() == 1) {
                holder.dotView.setImageResource(R.drawable.choice_no);
            } else if (bean.getDotStatus() == 2) {
                holder.dotView.setImageResource(R.drawable.choice_default);
            } else if (bean.getDotStatus() == 3) {
                holder.dotView.setImageResource(R.drawable.choice);
            }

            if (bean.getFontStatus() == 1) {
                // Colours are read through the enclosing fragment's getActivity(), not through the
                // adapter's own context.
                holder.gradeView.setTextColor(getActivity().getResources().getColor(R.color.family_dialog_item_grey));
            } else if (bean.getFontStatus() == 2) {
                holder.gradeView.setTextColor(getActivity().getResources().getColor(R.color.family_tv_color));
            }

            if(bean.getIsClick() == 1){
                holder.itemLayout.setClickable(true);
                holder.itemLayout.setFocusable(true);
            }else{
                holder.itemLayout.setClickable(false);
                holder.itemLayout.setFocusable(false);
            }
            return convertView;
        }

        /**
         * Holds a row's views in the row's tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            LinearLayout itemLayout;
            ImageView dotView;
            TextView gradeView;

        }
    }
}
