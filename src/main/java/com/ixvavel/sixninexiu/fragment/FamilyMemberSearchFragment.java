/*
 * Lets a user search the family's members by keyword, then change a chosen member's level or
 * remove them from the family. An Enter key press or a button tap clears the list and calls
 * searchMembers for page 0. The scroll listener asks for later pages when the list rests at its
 * end, and page, isLoading and isAtBottom are shared between the two paths. Tapping a result opens
 * showMemberActionDialog, which builds one row per level from memberType and the member's own
 * level. Its buttons call sendMemberAction, whose reply updates the tapped member through the
 * shared member adapter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyAuditDialogBean;
import com.ixvavel.sixninexiu.bean.FamilyMemberInfo;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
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

public class FamilyMemberSearchFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "FamilyManagerMemberSearchFragment";
    private View rootView;
    private LinearLayout searchLayout;
    private RelativeLayout searchRelativeLayout;
    private EditText searchInput;
    private TextView memberButton;
    /**
     * Same list the member adapter holds, taken from getMembers after each load, so a list
     * position maps straight to the tapped member; null until the first search returns.
     */
    private List<FamilyMemberInfo> members;

    /**
     * Next page to request; clearMembers resets it to 0 and every successful search reply raises
     * it by one, even a reply with no data.
     */
    private int page = 0;
    private UserBase userBase;
    /**
     * Row models for the level dialog, refilled each time the dialog opens; index k holds level
     * grades.length - k.
     */
    private List<FamilyAuditDialogBean> gradeItems;
    private StickyListHeadersListView listView;
    private View loadingLayout;
    /**
     * Index into gradeValues of the level picked in the dialog; it starts at the member's current
     * level, e.g. with six levels and a member at level 3 it is 6 - 3 = 3, and gradeValues.get(3)
     * is 3 again.
     */
    private int selectedGradeIndex;
    private String[] grades;
    /**
     * The signed-in user's own level, parsed from the "mtype" argument; it is compared with the
     * tapped member's level to allow or refuse actions, and set to 5 after a successful transfer.
     */
    private int memberType;

    /**
     * Levels from highest to lowest, so index k maps to grades.length - k; both the dialog rows
     * and selectedGradeIndex use this order.
     */
    private List<Integer> gradeValues;
    /**
     * Level names from the member adapter; the name for level v is read at index v - 1.
     */
    private List<String> gradeNames;
    /**
     * Set by onScroll when the last item is visible, and cleared after each successful page.
     */
    private boolean isAtBottom = false;
    /**
     * True when no search is in flight; searchMembers clears it on entry and each of its exit
     * paths sets it back, so the scroll listener does not start a second request while one runs.
     */
    private boolean isLoading = true;
    private FamilyMemberAdapter memberAdapter;

    private TextView titleView;
    private TextView rightText;
    /**
     * Member whose row was tapped; the dialog handlers and the reply handler in sendMemberAction
     * read its level and nickname, so it must stay set while a request runs.
     */
    private FamilyMemberInfo selectedMember;
    /**
     * Search text taken at page 0 and reused for every later page, so edits to the input after a
     * search do not change which results further pages load.
     */
    private String keyword;
    private NSHttpClient httpManager;
    private String familyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //让输入法默认显示
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
    }

    /**
     * Reads the family id and the user's level from the fragment arguments; "fid" and "mtype" must
     * both be present, and "mtype" must parse as an integer or this throws.
     */
    private void initData() {
        page = 0;
        httpManager = NSHttpClient.getInstance();
        Bundle bundle = getArguments();
        familyId = bundle.getString("fid");
        userBase = ZalvoTiaApplication.mUserBase;
        memberType = Integer.parseInt(bundle.getString("mtype"));
        grades = getResources().getStringArray(R.array.grade_select);
        gradeValues = new ArrayList<>();
        // With six level names this adds 6, 5, 4, 3, 2, 1.
        for (int i = grades.length; i > 0; i--) {
            gradeValues.add(i);
        }

        gradeItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(rootView);
        return rootView;
    }

    /**
     * Sets the title, shows the search bar and hides the right text and the other search block,
     * then wires the search button, the Enter key, list taps and paging on scroll.
     */
    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("管理成员");


        rightText = (TextView) rootView.findViewById(R.id.right_tv);
        rightText.setVisibility(View.GONE);


        searchLayout = (LinearLayout) rootView.findViewById(R.id.family_search_ll);
        searchLayout.setVisibility(View.VISIBLE);

        searchInput = (EditText) rootView.findViewById(R.id.family_search_input);

        memberButton = (TextView) rootView.findViewById(R.id.family_member_btn);

        searchRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.family_search_rl);

        searchRelativeLayout.setVisibility(View.GONE);


        memberButton.setOnClickListener(this);

        loadingLayout = rootView.findViewById(R.id.loading_layout);

        listView = (StickyListHeadersListView) rootView.findViewById(R.id.lv_content);

        // PauseOnScrollListener pauses image loading while the list is dragged but not during a
        // fling, and passes each event on to scrollListener for paging.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, scrollListener));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The guard keeps a tap from reading an empty list; the position indexes straight
                // into members because that is the adapter's own list.
                if (members.size() != 0) {
                    selectedMember = members.get(i);
                    showMemberActionDialog(selectedMember.getMtype(), selectedMember.getUid());
                }
            }
        });

        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter starts a search and is consumed; the key-up and all
                // other keys fall through to the input.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        View edit = view;
                        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0); //强制隐藏键盘
                    }
                    // Moving focus to the button takes it off the input once the keyboard is
                    // hidden.
                    memberButton.requestFocus();
                    // The list is cleared even when the fast-click check then skips the search, so
                    // a quick second Enter leaves the list empty until the next search.
                    clearMembers();
                    if (!CommonUtils.isFastClick()) {
                        searchMembers(0, familyId, false);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds a custom dialog for one member: a level list (hidden when memberType is 4), a
     * kick-out action and confirm and cancel buttons. mtype is the member's current level, and uid
     * is sent with any request.
     */
    private void showMemberActionDialog(final String mtype, final String uid) {
        if (gradeItems != null) {
            // gradeItems still holds the rows of any earlier dialog, so they are dropped before
            // the new ones are built.
            gradeItems.clear();
        }
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.CustomBgTransparentDialog).create();
        // The window is sized to three quarters of the screen width (810 px on a 1080 px screen)
        // and given its content only after show(), since AlertDialog sets up its own content when
        // it is first shown.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = 3 * screenWidth / 4;
        window.setAttributes(lp);
        View gradeView = getActivity().getLayoutInflater().inflate(R.layout.family_manager_dialog_layout, null);
        window.setContentView(gradeView);

        TextView setManagerTv = (TextView) gradeView.findViewById(R.id.family_manager_tv);
        setManagerTv.setText("管理成员");
        final TextView cancelFamilyText = (TextView) gradeView.findViewById(R.id.family_manager_leave);
        cancelFamilyText.setText("踢出家族");
        TextView cancel = (TextView) gradeView.findViewById(R.id.txt_standard_dialog_cancel);
        final TextView confirm = (TextView) gradeView.findViewById(R.id.txt_standard_dialog_confirm);
        View line = gradeView.findViewById(R.id.dialog_line);
        ListView listView = (ListView) gradeView.findViewById(R.id.family_manager_listView);
        // Preselects the member's current level; with six levels and mtype 2 this is index 4.
        selectedGradeIndex = grades.length - Integer.parseInt(mtype);
        // A user at level 4 gets no level list and no confirm button, only kick out and cancel.
        if (memberType == 4) {
            listView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            confirm.setVisibility(View.GONE);
        } else {
            // Rows run from the highest level down, matching gradeValues; each row gets one status
            // that drives its dot, its text colour and whether it is clickable.
            for (int i = grades.length; i > 0; i--) {
                FamilyAuditDialogBean familyAuditDialogBean = new FamilyAuditDialogBean();

                // Status 1 greys out the rows above level 4 for a level-5 user, and the rows above
                // level 5 for a level-6 user when the tapped member is below level 5; every other
                // row gets status 2.
                if (memberType == 5 && i > 4) {
                    familyAuditDialogBean.setDotStatus(1);
                    familyAuditDialogBean.setFontStatus(1);
                    familyAuditDialogBean.setIsClick(1);
                } else if (memberType == 6 && Integer.parseInt(selectedMember.getMtype()) < 5 && i > 5) {
                    familyAuditDialogBean.setDotStatus(1);
                    familyAuditDialogBean.setFontStatus(1);
                    familyAuditDialogBean.setIsClick(1);
                } else {
                    familyAuditDialogBean.setDotStatus(2);
                    familyAuditDialogBean.setFontStatus(2);
                    familyAuditDialogBean.setIsClick(2);
                }


                // The member's current level gets dot status 3, the selected mark, while its
                // colour and click status stay as set above.
                if (Integer.parseInt(mtype) == i) {
                    familyAuditDialogBean.setDotStatus(3);
                }
                familyAuditDialogBean.setSetGrade(grades[i - 1]);
                gradeItems.add(familyAuditDialogBean);
            }
            final GradeDialogAdapter gradeDialogAdapter = new GradeDialogAdapter(getActivity(), gradeItems);
            listView.setAdapter(gradeDialogAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                    // The tapped position becomes the level to send; only for users at levels 5
                    // and 6 is every dot first reset from its font status, so just the new row
                    // shows as selected.
                    selectedGradeIndex = i;
                    FamilyAuditDialogBean familyAuditDialogBean = gradeItems.get(i);
                    if (memberType == 5) {
                        for (int j = 0; j < gradeItems.size(); j++) {
                            gradeItems.get(j).setDotStatus(gradeItems.get(j).getFontStatus() == 1 ? 1 : 2);
                        }

                    } else if (memberType == 6) {
                        for (int j = 0; j < gradeItems.size(); j++) {
                            gradeItems.get(j).setDotStatus(gradeItems.get(j).getFontStatus() == 1 ? 1 : 2);
                        }
                    }

                    familyAuditDialogBean.setDotStatus(3);
                    gradeDialogAdapter.notifyDataSetInvalidated();
                    gradeDialogAdapter.notifyDataSetChanged();
                }
            });
        }

        // Kick out asks for confirmation first; the level check runs only after the user confirms,
        // and the dialog closes whenever userBase is set, whether or not a request is sent.
        cancelFamilyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showConfirmDialog(getActivity(),"确定","取消","您确定要将"+selectedMember.getNickname()+"踢出家族吗？", DialogConstants.KICK_OUT_DIALOG,false, new CommonUtils.ConfirmCallback() {
                    @Override
                    public void confirm(String dialogType) {
                        if (userBase != null) {
                            // A user may only remove members whose level is strictly below their
                            // own, so an equal level is refused too.
                            if (memberType <= Integer.parseInt(selectedMember.getMtype())) {
                                CommonUtils.showToast("级别不够");
                            } else {
                                sendMemberAction(false, uid);
                            }
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void cancle() {

                    }
                });
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Sends the picked level as gradeValues.get(selectedGradeIndex), e.g. index 0 sends the
        // highest level.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userBase != null) {
                    // Refused when the member's level is equal to or above the user's.
                    if (memberType <= Integer.parseInt(selectedMember.getMtype())) {
                        CommonUtils.showToast("不能设置自己或高于自己的成员");
                    } else {
                        // A level-6 user raising a level-5 member to 6 needs a second
                        // confirmation, whose message warns that the role transfer cannot be
                        // undone; the level dialog closes at once and the request is sent from
                        // that second dialog's confirm.
                        if (memberType == 6 && Integer.parseInt(selectedMember.getMtype()) == 5 && gradeValues.get(selectedGradeIndex) == 6) {
                            CommonUtils.showConfirmDialog(getActivity(), "确定", "取消", "当前操作将转让族长身份,此操作不可逆转,是否确认操作？", DialogConstants.TRANSFER_HONOR_DIALOG,false, new CommonUtils.ConfirmCallback() {
                                @Override
                                public void confirm(String dialogType) {
                                    sendMemberAction(true, uid);
                                }

                                @Override
                                public void cancle() {

                                }
                            });
                        } else {
                            sendMemberAction(true, uid);
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Posts either a level change (isAudit true, with the chosen level as "type") or a kick-out
     * (isAudit false) for uid, with the token in the query string; the loading overlay is shown
     * while the request runs.
     */
    private void sendMemberAction(final boolean isAudit, String uid) {
        RequestParams requestParams = new RequestParams();
        String url;

        if (isAudit) {
            url = "https://api.liveroom.example/family/familyManage/setMembersHonor?token=" + ZalvoTiaApplication.mUserBase.getToken();
            requestParams.put("fid", familyId);
            requestParams.put("type", String.valueOf(gradeValues.get(selectedGradeIndex)));
        } else {
            url = "https://api.liveroom.example/family/familyManage/kickoutFamily?token=" + ZalvoTiaApplication.mUserBase.getToken();
            requestParams.put("fid", familyId);
        }
        requestParams.put("uid", uid);
        httpManager.post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                Log.i("onClick", "confirm5  onStart");
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String resultString) {
                loadingLayout.setVisibility(View.GONE);
                // A null body only hides the overlay and leaves the list as it is.
                if (resultString == null) {
                    return;
                } else {
                    try {
                        JSONObject result = new JSONObject(resultString);
                        // A missing code reads as 0 and goes to the error branch; a missing
                        // "message" key makes getString throw, which ends in the generic failure
                        // toast.
                        int code = result.optInt("code" ,0);
                        String msg = result.getString("message");
                        if (code == 200) {
                            if (isAudit) {
                                // Repeats the confirm button's test on the member's level to tell
                                // a transfer from an ordinary level change.
                                if (memberType == 6 && Integer.parseInt(selectedMember.getMtype()) == 5 && gradeValues.get(selectedGradeIndex) == 6) {
                                    // The level name is read from gradeNames at the level minus
                                    // one, e.g. level 6 reads index 5; the flags on
                                    // FamilyMemberManageFragment are set and memberType drops to
                                    // 5, so later checks here treat the user as level 5.
                                    memberAdapter.updateMemberType(selectedMember, 3, String.valueOf(gradeValues.get(selectedGradeIndex)),gradeNames.get(gradeValues.get(selectedGradeIndex)-1));
                                    FamilyMemberManageFragment.pendingRoleReset = true;
                                    memberType = 5;
                                    FamilyMemberManageFragment.honorTransferred = true;
                                }else {
                                    memberAdapter.updateMemberType(selectedMember, 2, String.valueOf(gradeValues.get(selectedGradeIndex)),gradeNames.get(gradeValues.get(selectedGradeIndex)-1));
                                }
                            } else {
                                // A kick-out updates the member with the value 1 and empty level
                                // data.
                                memberAdapter.updateMemberType(selectedMember, 1, "","");
                            }

                        } else {
                            // Codes 401 and 6021 share the already-removed message; any code not
                            // listed here goes to LoginErrorCode together with the server message.
                            if (code == 5003){
                                CommonUtils.showToast("长老数量已达上限,不能超过3人！");
                            }else if (code == 401) {
                                CommonUtils.showToast("此成员已被其他管理踢除了！！！");
                            } else if (code == 403) {
                                CommonUtils.showToast("此成员已被其他管理设置了！！！");
                            } else if (code == 6021) {
                                CommonUtils.showToast("此成员已被其他管理踢除了！！！");
                            } else {
                                LoginErrorCode.showErrorMessage(getActivity(), code, msg, null);
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or update error ends here with a generic failure toast; the
                        // overlay is already hidden by then.
                        CommonUtils.showToast("设置失败");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String resultString, Throwable throwable) {
                // A network failure only shows a toast and hides the overlay; nothing in the list
                // changes.
                CommonUtils.showToast("网络连接超时，请重试");

                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the level rows of the dialog; the list it holds is gradeItems itself, so the item
     * click handler changes rows in place and then notifies this adapter.
     */
    class GradeDialogAdapter extends BaseAdapter {
        Context context;
        List<FamilyAuditDialogBean> items;

        public GradeDialogAdapter(Context context, List<FamilyAuditDialogBean> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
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
            GradeViewHolder gradeViewHolder;
            View item = convertView;
            if (item == null) {
                gradeViewHolder = new GradeViewHolder();
                item = LayoutInflater.from(context).inflate(R.layout.family_manager_audit_dialog_item, null);
                gradeViewHolder.itemLayout = (LinearLayout) item.findViewById(R.id.family_dialog_item);
                gradeViewHolder.dotView = (ImageView) item.findViewById(R.id.dot);
                gradeViewHolder.gradeText = (TextView) item.findViewById(R.id.setGrade);
                item.setTag(gradeViewHolder);
            } else {
                gradeViewHolder = (GradeViewHolder) item.getTag();
            }

            gradeViewHolder.gradeText.setText(items.get(items.size() - 1 - position).getSetGrade());
            FamilyAuditDialogBean familyAuditDialogBean = items.get(position);
            if (familyAuditDialogBean.getDotStatus() == 1) {
                gradeViewHolder.dotView.setImageResource(R.drawable.choice_no);
            } else if (familyAuditDialogBean.getDotStatus() == 2) {
                gradeViewHolder.dotView.setImageResource(R.drawable.choice_default);
            } else if (familyAuditDialogBean.getDotStatus() == 3) {
                gradeViewHolder.dotView.setImageResource(R.drawable.choice);
            }

            if (familyAuditDialogBean.getFontStatus() == 1) {
                gradeViewHolder.gradeText.setTextColor(getActivity().getResources().getColor(R.color.family_dialog_item_grey));
            } else if (familyAuditDialogBean.getFontStatus() == 2) {
                gradeViewHolder.gradeText.setTextColor(getActivity().getResources().getColor(R.color.family_tv_color));
            }

            // A clickable inner layout takes the touch itself, so for status-1 rows the list's
            // item click listener is not reached when the layout fills the row.
            if (familyAuditDialogBean.getIsClick() == 1) {
                gradeViewHolder.itemLayout.setClickable(true);
                gradeViewHolder.itemLayout.setFocusable(true);
            } else {
                gradeViewHolder.itemLayout.setClickable(false);
                gradeViewHolder.itemLayout.setFocusable(false);
            }
            return item;
        }

        class GradeViewHolder {
            ImageView dotView;
            TextView gradeText;
            LinearLayout itemLayout;
        }
    }

    /**
     * Loads one page of search results for fid; page 0 reads a new keyword and replaces the list,
     * while later pages append to it. Passing isNotShowLoading as true keeps the overlay hidden,
     * as the scroll-triggered pages do.
     */
    private void searchMembers(final int pageIndex, String fid, final boolean isNotShowLoading) {
        // Marks a request as in flight so the scroll listener will not start another one.
        isLoading = false;

        if (pageIndex == 0) {
            keyword = searchInput.getText().toString();
        }

        // Fewer than two characters stops before any request, and isLoading is restored so paging
        // is not blocked.
        if (keyword.length() < 2) {
            ToastUtils.showToast(getActivity(), "输入不能少于2个字");
            isLoading = true;
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("fid", fid);
        requestParams.put("content", keyword);
        requestParams.put("page", String.valueOf(pageIndex));
        // The token is added only when a user was present at initData, but its value is read again
        // from the application.
        if(userBase != null){
            requestParams.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        httpManager.get("https://api.liveroom.example/family/family/searchFamilyMember", requestParams, new BaseJsonHttpResponseHandler<FamilyMemberResult>() {
            @Override
            public void onStart() {
                super.onStart();
                if (isNotShowLoading == false) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }


            //Gson 解析对象
            @Override
            protected FamilyMemberResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                FamilyMemberResult result = null;
                try {
                    Gson gson = new Gson();
                    if (!TextUtils.isEmpty(rawJsonData)) {
                        result = gson.fromJson(rawJsonData, FamilyMemberResult.class);
                    }
                } catch (Exception e) {
                    throw e;
                }
                return result;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, FamilyMemberResult response) {
                // Page 0 replaces the adapter's contents, or creates the adapter on first use; any
                // other page appends honours and members. handlerResult is called on the data
                // before either path.
                if (response != null && response.getData() != null) {
                    if (pageIndex == 0) {
                        response.getData().handlerResult();
                        // The reply may arrive after the fragment has left its activity, and then
                        // the list is left untouched.
                        if (getActivity() != null) {
                            if (memberAdapter == null) {
                                memberAdapter = new FamilyMemberAdapter(getActivity(), response, true);
                                // members and gradeNames are refreshed from the adapter after each
                                // change, so taps and level names stay in step with what is shown.
                                members = memberAdapter.getMembers();
                                gradeNames = memberAdapter.getHonors();
                                listView.setAdapter(memberAdapter);
                            } else {
                                memberAdapter.setMembers(response.getData().getMember());
                                members = memberAdapter.getMembers();
                                gradeNames = memberAdapter.getHonors();
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (memberAdapter != null) {
                                                memberAdapter.notifyDataSetChanged();
                                            }

                                        }
                                    });
                                }
                            }
                        }

                    } else {
                        if (response.getData() != null) {
                            response.getData().handlerResult();
                            if (response.getData().getHonor() != null) {
                                memberAdapter.addHonors(response.getData().getHonor());
                            }
                            if (response.getData().getMember() != null) {
                                memberAdapter.addMembers(response.getData().getMember());
                                members = memberAdapter.getMembers();
                                gradeNames = memberAdapter.getHonors();
                            }
                        }
                    }
                } else {
                    // An empty reply shows a toast only for the first page; an empty later page is
                    // silent.
                    if (pageIndex == 0) {
                        CommonUtils.showToast("未找到家族成员！");
                    }
                }
                if (isNotShowLoading == false) {
                    loadingLayout.setVisibility(View.GONE);
                }
                // Every success ends here: the overlay is hidden unless suppressed, paging is
                // unblocked, page goes up by one even for an empty reply, and isAtBottom is
                // cleared so the next page needs a fresh scroll to the end.
                isLoading = true;
                page += 1;
                isAtBottom = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, FamilyMemberResult errorResponse) {
                // A failure leaves page unchanged, so the next scroll to the end retries the same
                // page.
                if (isNotShowLoading == false) {
                    loadingLayout.setVisibility(View.GONE);
                }
                isLoading = true;
                CommonUtils.showToast("网络连接超时，请重试");
            }
        });
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_member_layout, null);
    }

    @Override
    public void onDestroyView() {
        // Detaches rootView from its parent, since Android refuses to add a view that still has a
        // parent to another container.
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * Empties the shown list and resets paging; before the first search there is no adapter, so
     * only page is reset.
     */
    private void clearMembers() {
        page = 0;
        if (memberAdapter != null) {
            memberAdapter.setMembers(new ArrayList<FamilyMemberInfo>());
            memberAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Starts the next page when scrolling stops at the end of the list and no request is running.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (isAtBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (isLoading) {
                    searchMembers(page, familyId, true);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // True only when the last item is on screen, e.g. 20 items with the first visible at
            // 12 and 8 visible gives 12 + 8 = 20; an empty list never counts as the bottom.
            isAtBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount == totalItemCount);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.family_member_btn:
                if (CommonUtils.isFastClick()) {
                    ToastUtils.showToast(getActivity(), "操作太快，休息一下吧~");
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        View view = v;
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    }
                    clearMembers();
                    memberButton.requestFocus();
                    searchMembers(0, familyId, false);

                }
                break;
        }
    }
}
