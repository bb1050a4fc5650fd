/*
 * Shows one family's detail page. It reads a FamilyHallInfo and a "myFamily" flag from the
 * fragment arguments, fetches the family's details from the server on every onResume, and fills in
 * the poster, name, badge, anchor and member avatars, leader, description and notice. The same
 * response sets the flags isInFamily, isManager and isApplied, which decide what the right-hand
 * title button says and does. Tapping that button either opens a management page or asks for
 * confirmation in showActionConfirm, which then calls requestAction to send an apply, leave or
 * cancel request and updates the button from the result code. bindViews must run in onCreateView
 * before onResume, because loadFamilyDetail relies on fid and the views it looks up.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyDetailResulyInfo;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.bean.FamilyInfoData;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.bean.UserFamilyDataInfoData;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FamilyDetailFragment extends BaseFragment implements View.OnClickListener{

	private static final String TAG = "FamilyDetailFragment";
	private static final String RECORD_STATE_KEY = "RECORD_STATE";
	private LinearLayout posterLayout;
	private LinearLayout honourLayout;
	private LinearLayout richerLayout;
	private TextView honourBtn;
	private TextView richBtn;
	private RelativeLayout anchorLayout;
	private RelativeLayout memberLayout;
	private TextView titleText;
	private TextView rightTextView;
	private TextView noticeTextView;
	private TextView nameTextView;
	private TextView badgeTextView;
	private TextView anchorNumTextView;
	private TextView winTimeTextView;
	private TextView btnTextView;
	private TextView leaderNameText;
	private TextView introduceText;
	private boolean isInFamily = false;                   //是否在家族中
	private boolean isMyFamily = false;                   //是否是我的家族
	/**
	 * Action codes are plain instance ints compared by value in showActionConfirm and
	 * requestAction, so each must stay distinct.
	 */
	private int ACTION_LEAVE = 1;                         //离开
	private int ACTION_APPLY = 2;                         //申请
	private int ACTION_CANCEL = 3;                         //取消
	private int ACTION_SPARE = 4;
	private ImageView posterImage;
	private View loadingView;
	private Dialog loadingDialog;
	private FamilyHallInfo familyHallInfo;
	private Context context;
	/**
	 * Holds the server's mtype string; applyUserFamilyInfo parses it as an int, and it is passed
	 * on to the manager page.
	 */
	private String memberType;
	/**
	 * familyId comes from the fetched FamilyInfoData, while fid comes from the FamilyHallInfo
	 * argument; the manager page receives both.
	 */
	private String familyId;
	private String fid;
	private boolean isManager;               //是否是管理者
	private boolean isApplied;                //是否已经申请加入
	private SharedPreferences prefs;

	private ImageView anchorView1, anchorView2;
	private ImageView anchorView3, anchorView4;

	/**
	 * The order of adds in bindViews fixes the mapping, so index i shows the i-th anchor head URL.
	 */
	private List<ImageView> anchorViews;
	
	private CircularImageView memberView1, memberView2;
	private CircularImageView memberView3, memberView4;
	private CircularImageView memberView5;
	private TextView badgeTextView2;
	private ImageView leaderHead;
	private ImageView leaderGrade;
	private List<ImageView> memberViews;
	/**
	 * Created lazily in the detail request's onStart, so they survive between reloads, and cleared
	 * on each successful response before refilling.
	 */
	private List<String> memberHeads;
	private List<String> anchorHeads;
	private UserBase userBase;
	/**
	 * Set to false when the fragment is recreated from saved state, so the detail request then
	 * runs without a loading dialog; requestAction ignores this flag.
	 */
	private boolean needsLoading = true;               //是否显示加载框
	/**
	 * Marker value written by onSaveInstanceState and compared in onCreate to tell a recreated
	 * fragment from a fresh one.
	 */
	private long SAVE_ID = 123456;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		// getLong returns 0 when the key is absent, so a bundle from any other source never
		// matches the marker and loading stays on.
		if (savedInstanceState != null  
				&& savedInstanceState.getLong("saveId") == SAVE_ID) {  
			needsLoading = false;
			Log.i(TAG, "savedInstanceState"); 
			//Fragment已经被系统保存销毁过，重新获取Fragment的情况  
		} 
		Log.i(TAG, "onCreate"); 
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden for the host activity's window while this page is shown.
		this.getActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	} 

	@Override  
	public void onSaveInstanceState(Bundle outState) {  
	    // Only the marker is written, because every screen value is re-fetched in onResume.
	    outState.putLong("saveId", SAVE_ID);  
	}  
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view comes from the base class, and bindViews looks up every widget in it; onResume
		// needs those references, so this must run first.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		bindViews(view);

		return view;
	}
	
	
	
	@Override
    public void onResume() {
        super.onResume();
        // The button is disabled after the manager page is opened so it cannot be tapped twice; it
        // is turned back on here once the user returns.
        rightTextView.setEnabled(true);
        // When FamilyMemberManageFragment raises its static flag, memberType becomes "5" and the
        // flag is cleared so it applies once. The reload that follows may overwrite memberType
        // again in applyUserFamilyInfo.
        if (FamilyMemberManageFragment.pendingRoleReset) {
            memberType = String.valueOf(5);
            FamilyMemberManageFragment.pendingRoleReset = false;
        }
        // Reloading on every resume re-syncs the button and flags after the user returns from a
        // sub-page or from the apply, leave or cancel actions.
        loadFamilyDetail(fid);
    }
	
	@Override
    public void onPause() {
        super.onPause();
        // The page name matches the string returned by getFragmentTag.
        StatsTracker.onPageEnd("家族详情页");
    }

	
	private void bindViews(View view){
		// This snapshot decides whether loadFamilyDetail sends a token at all, but the token
		// itself is read from the live static field.
		userBase = ZalvoTiaApplication.mUserBase;
		prefs = getActivity().getSharedPreferences(RECORD_STATE_KEY, Context.MODE_PRIVATE);
		
		// The arguments must carry a FamilyHallInfo under "familyHallInfo", because fid is read
		// from it on the next lines.
		familyHallInfo = (FamilyHallInfo) getArguments().getSerializable("familyHallInfo");
		isMyFamily = getArguments().getBoolean("myFamily");
		fid = familyHallInfo.getFid();
		Log.i(TAG, "FID" + fid);
		context = getActivity();
		titleText = (TextView) view.findViewById(R.id.title);
		
		rightTextView = (TextView) view.findViewById(R.id.right_tv);
		rightTextView.setVisibility(View.VISIBLE);
		// The label starts empty and is set once the detail response decides the user's state.
		rightTextView.setText("");
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		rightTextView.setOnClickListener(this);

		posterLayout = (LinearLayout) view.findViewById(R.id.family_poster);
		posterLayout.setOnClickListener(this);
		anchorLayout = (RelativeLayout) view.findViewById(R.id.family_anchor_rl);
		anchorLayout.setOnClickListener(this);
		memberLayout = (RelativeLayout) view.findViewById(R.id.family_member_rl);
		memberLayout.setOnClickListener(this);
		richerLayout = (LinearLayout) view.findViewById(R.id.family_richer);

		richerLayout.setOnClickListener(this);
		richBtn = (TextView) view.findViewById(R.id.family_rich_btn);

		honourLayout = (LinearLayout) view.findViewById(R.id.family_honour);
		honourBtn  = (TextView) view.findViewById(R.id.family_honour_btn);

		honourLayout.setOnClickListener(this);
		
		loadingView = view.findViewById(R.id.loading_layout);
		posterImage = (ImageView)view.findViewById(R.id.family_poster_first);
		
		noticeTextView = (TextView)view.findViewById(R.id.family_detail_notice_content);
		nameTextView = (TextView)view.findViewById(R.id.family_name_tv);
		badgeTextView = (TextView)view.findViewById(R.id.family_badge_tv);
		anchorNumTextView = (TextView)view.findViewById(R.id.family_anchor_num_first);
		
		anchorViews = new ArrayList<ImageView>();
		anchorView1 = (ImageView)view.findViewById(R.id.family_anchor_head1);
		anchorViews.add(anchorView1);
		anchorView2 = (ImageView)view.findViewById(R.id.family_anchor_head2);
		anchorViews.add(anchorView2);
		anchorView3 = (ImageView)view.findViewById(R.id.family_anchor_head3);
		anchorViews.add(anchorView3);
		anchorView4 = (ImageView)view.findViewById(R.id.family_anchor_head4);
		anchorViews.add(anchorView4);
		
		memberViews = new ArrayList<ImageView>();
		memberView1 = (CircularImageView)view.findViewById(R.id.family_member_head1);
		memberViews.add(memberView1);
		memberView2 = (CircularImageView)view.findViewById(R.id.family_member_head2);
		memberViews.add(memberView2);
		memberView3 = (CircularImageView)view.findViewById(R.id.family_member_head3);
		memberViews.add(memberView3);
		memberView4 = (CircularImageView)view.findViewById(R.id.family_member_head4);
		memberViews.add(memberView4);
		memberView5 = (CircularImageView)view.findViewById(R.id.family_member_head5);
		memberViews.add(memberView5);
		
		leaderHead = (ImageView)view.findViewById(R.id.family_leader_head);
		leaderNameText = (TextView)view.findViewById(R.id.family_leader_name);
		leaderGrade = (ImageView)view.findViewById(R.id.family_leader_grade);
		introduceText = (TextView)view.findViewById(R.id.family_introduce_first);
	}
	
	
	private void showFamilyInfo(FamilyInfoData familyInfo){
		// Returns early only when the arguments gave no FamilyHallInfo; the caller has already
		// checked familyInfo for null and a non-empty id.
		if (familyHallInfo == null) {
			return;
		}
		ZalvoTiaApplication.getImageLoaderConfig().displayImage(familyInfo.getFbackground(), posterImage);
		displayText(familyInfo);
	}
	
	
	private void displayText(FamilyInfoData familyInfo){
		// familyId is kept for the manager page bundle; the anchor count is turned into text by
		// concatenation.
		familyId = familyInfo.getId();
		titleText.setText(familyInfo.getFname());
		nameTextView.setText(familyInfo.getFname());
		badgeTextView.setText(familyInfo.getFbadge());
		anchorNumTextView.setText(familyInfo.getAnchornum() + "");
	}
	
	
	
	/**
	 * 获取家族详情
	 * @param fid
	 */
	private void loadFamilyDetail(String fid){
		// The request sends fid, plus the token when a user was logged in when bindViews ran.
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		if(userBase != null){
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		client.get("https://api.liveshow.example/family/family/getFamilyInfo", params, new BaseJsonHttpResponseHandler<FamilyDetailResulyInfo>() {

			@Override
            public void onStart() {
                super.onStart();
                if (needsLoading) {
                	showLoading();	
				}
                if (anchorHeads == null) {
                	anchorHeads = new ArrayList<String>();
				}
                if (memberHeads == null) {
                	memberHeads = new ArrayList<String>();
				}
            }
			
			@Override
			protected FamilyDetailResulyInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				// Malformed JSON yields null instead of an exception, so onSuccess shows the "no
				// data" toast.
				Gson gson=new GsonBuilder().create();
				FamilyDetailResulyInfo resultInfo = null;
				 try {
					resultInfo = gson.fromJson(rawJsonData, FamilyDetailResulyInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return resultInfo;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, FamilyDetailResulyInfo response) {
				// The dialog is hidden only when onStart showed it.
				if (needsLoading) {
	                hideLoading();
				}
				
				if (response != null) {
					if (response.getCode() == 200) {
						// At most anchorViews.size() URLs are copied. For example, six anchors
						// fill all four views with the first four, while two anchors fill views 0
						// and 1.
						anchorHeads.clear();
						if (response.getData().getAnchorList().size() <= anchorViews.size()) {
							for (int i = 0; i < response.getData().getAnchorList().size(); i++) {
								anchorHeads.add(response.getData().getAnchorList().get(i));
								ZalvoTiaApplication.getImageLoaderConfig().displayImage(response.getData().getAnchorList().get(i), anchorViews.get(i));
							}
						}else{
							for (int i = 0; i < anchorViews.size(); i++) {
								anchorHeads.add(response.getData().getAnchorList().get(i));
								ZalvoTiaApplication.getImageLoaderConfig().displayImage(response.getData().getAnchorList().get(i), anchorViews.get(i));
							}
						}
						
						// Views past the anchor count become INVISIBLE, so they keep their layout
						// space. With two anchors, views 2 and 3 are hidden but still occupy room.
						if (anchorHeads.size()<=4) {
							for (int i = 0; i < 4; i++) {
								anchorViews.get(i).setVisibility(i < anchorHeads.size() ? View.VISIBLE : View.INVISIBLE);
							}
						}
						
						
						// Same capping for the five member views; with three members, heads 0 to 2
						// are filled.
						memberHeads.clear();
						List<String> memberList = response.getData().getMemberList();
						if (memberList.size() <= memberViews.size()) {
							for (int i = 0; i < memberList.size(); i++) {
								memberHeads.add(memberList.get(i));
								ZalvoTiaApplication.displayImage(memberViews.get(i), memberList.get(i));
							}
						}else{
							for (int i = 0; i < memberViews.size(); i++) {
								memberHeads.add(memberList.get(i));
								ZalvoTiaApplication.displayImage(memberViews.get(i), memberList.get(i));
							}
						}
						
						// Member views past the count use GONE, so the row collapses; with three
						// members, views 3 and 4 take no space.
						if (memberHeads.size()<=memberViews.size()) {
							for (int i = 0; i < memberViews.size(); i++) {
								memberViews.get(i).setVisibility(i < memberHeads.size() ? View.VISIBLE : View.GONE);
							}
						}
						
						//显示申请加入状态
						if(!String.valueOf(response.getData().getIsApply()).equals("0") && !isMyFamily){
							isApplied = true;
							rightTextView.setText(R.string.family_exit_apply);
						}else{
							isApplied = false;
							rightTextView.setText(R.string.family_apply_join);
						}
						
						// Runs after the apply label is set, so a member or manager label replaces
						// it.
						if (response.getData().getUserFamilyinfo() != null) {							
							applyUserFamilyInfo(response.getData().getUserFamilyinfo());
						}
						
						// Family text is shown only when the info carries a non-empty id; the
						// literal string "null" in the description or notice is shown as empty
						// text.
						if (response.getData().getFamilyInfo() != null && !TextUtils.isEmpty(response.getData().getFamilyInfo().getId())) {
							FamilyInfoData familyInfo = response.getData().getFamilyInfo();
							showFamilyInfo(familyInfo);
							if ("null".equals(familyInfo.getFdesc())) {
								introduceText.setText("");
							}else{
								introduceText.setText(familyInfo.getFdesc());
							}
							
							if ("null".equals(familyInfo.getFnotic())) {
								noticeTextView.setText("");
							}else{
								noticeTextView.setText(familyInfo.getFnotic());
							}
						}	
							
						// The wealth value is turned into a string and passed with the grade
						// ImageView; the leader's name and head image follow.
						CommonUtils.setWealthLevel(response.getData().getLeaderInfo().getWealth() + "", leaderGrade);
						leaderNameText.setText(response.getData().getLeaderInfo().getNickname());
						ZalvoTiaApplication.displayImage(leaderHead,response.getData().getLeaderInfo().getHeadimage());
					}//end OK
		
					
				}else{
					// Only a null parsed response reaches this toast; a non-200 code changes
					// nothing on screen.
					CommonUtils.showToast("还没有数据哦~");
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					FamilyDetailResulyInfo errorResponse) {
				Log.i(TAG, "onFailure");
				if (needsLoading) {
					hideLoading();
				}
				CommonUtils.showToast("网络连接超时，请重试");
				throwable.printStackTrace();
			}
		}); 
	}
	/**
     * 是否是家族成员  
     * @param userInfoData
     */
    private void applyUserFamilyInfo(final UserFamilyDataInfoData  userInfoData){
    	// An empty fid in the user's family info means the user is not a member. Otherwise mtype
    	// 4, 5 or 6 counts as a manager ("5" shows the manage label), and any other value counts
    	// as an ordinary member whose button offers leaving.
    	if(!TextUtils.isEmpty(userInfoData.getFid())){
        	memberType = userInfoData.getMtype();
            if(Integer.parseInt(memberType)> 3 && Integer.parseInt(memberType) <= 6){
            	rightTextView.setText(R.string.family_detail_manage);
            	isInFamily = true;
            	isManager = true;
            }else{
            	 isInFamily = true; 
            	 isManager = false;
            	 rightTextView.setText(R.string.family_exit);
            }
        }else{
       	 isInFamily = false;
        }
    }
	 
	@Override
	protected View inflate(LayoutInflater inflater) {
		// Inflated without a parent; the base class is expected to place the returned view.
		return inflater.inflate(R.layout.family_detail_layout, null);
	}
	
	@Override
    public String getFragmentTag() {
        // The same string is used as the page name in onPause's stats call.
        return "家族详情页";
    }

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.family_poster:
			if (getActivity() != null) {
				// The notice text shown on this page is passed as "content" to the introduction
				// page.
				String content = (String) noticeTextView.getText();
				Intent posterIntent = new Intent(getActivity(), SubPageActivity.class);
				posterIntent.putExtra("CLASSFRAMENT", FamilyDetailIntroduceFragment.class);
				Bundle posterBundle = new Bundle();
				posterBundle.putString("content", content);
				posterIntent.putExtra("bundle", posterBundle);
				getActivity().startActivity(posterIntent);
			}
			break;
		case R.id.family_anchor_rl:
			// When CommonUtils.isLoginRequired returns true, the tap is dropped; each list page
			// below receives the family's fid.
			if (CommonUtils.isLoginRequired()) return;
			if (getActivity() != null) {
				intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyAnchorFragment2.class);
				Bundle bundle = new Bundle();
				bundle.putString("fid", familyHallInfo.getFid());
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.family_member_rl:
			if (CommonUtils.isLoginRequired()) return;
			if (getActivity() != null) {
				intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyMemberFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("fid", familyHallInfo.getFid());
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
			}			
			break;
			
		// The richer block opens FamilyHonourFragment and the honour block opens
		// FamilyRichRankFragment, the reverse of their ids; only the latter also receives fbadge.
		case R.id.family_richer:
			if (CommonUtils.isLoginRequired()) return;
			if (getActivity() != null) {
				intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyHonourFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("fid", familyHallInfo.getFid());
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
			}	
			break;
		case R.id.family_honour:
			if (CommonUtils.isLoginRequired()) return;
			if (getActivity() != null) {
				intent = new Intent(getActivity(), SubPageActivity.class);
				intent.putExtra("CLASSFRAMENT", FamilyRichRankFragment.class);
				Bundle bundle = new Bundle();
				bundle.putString("fid", familyHallInfo.getFid());
				bundle.putString("fbadge", familyHallInfo.getFbadge());
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
			}
			break;
		// Member and manager: open the manager page with mtype, fid and id. Member only: confirm
		// leaving. Not a member with a pending application: confirm cancelling. Not a member whose
		// family this is: toast and stop. Anyone else: confirm applying.
		case R.id.right_tv:
			if (isInFamily) {
				if (isManager) {
					if (getActivity() != null) {
						intent = new Intent(getActivity(), SubPageActivity.class);
						intent.putExtra("CLASSFRAMENT", FamilyManagerFragment.class);
						Bundle bundle = new Bundle();
						bundle.putString("mtype", memberType);
						bundle.putString("fid", fid);
						bundle.putString("id", familyId);
						intent.putExtra("bundle", bundle);
						getActivity().startActivity(intent);
						rightTextView.setEnabled(false);  // onResume 中重新启用
					}
				}else{
					showActionConfirm(context,ACTION_LEAVE);
				}
			}else{
				if (isApplied) {
					showActionConfirm(context,ACTION_CANCEL);
				}else{
					if (isMyFamily) {
						CommonUtils.showToast("你已有家族啦,不能申请其他家族");
						return;
					}
					showActionConfirm(context,ACTION_APPLY);
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 显示确认对话框
	 */
	private void showActionConfirm(Context context,final int action){
		// Picks the dialog text for the three handled actions; the action is final because the
		// callback reads it later.
		String text = null;
		if (action == ACTION_APPLY) {
			text = "您的申请已提交,申请结果会以\r\n系统消息的方式告知您";
		}else if(action == ACTION_LEAVE){
			text = "您真的要退出家族吗？";
		}else if(action == ACTION_CANCEL){
			text = "您真的要退出申请吗？";
		}
		CommonUtils.showConfirmDialog(context, text,DialogConstants.DIALOG_STYLE,new CommonUtils.ConfirmCallback() {
			
			@Override
			public void confirm(String s) {
				// Login is checked again at confirm time; without a user, the login page opens
				// instead of sending a request.
				if (ZalvoTiaApplication.mUserBase != null) {
					if (action == ACTION_APPLY) {
						requestAction(ACTION_APPLY);										
					}else if (action == ACTION_LEAVE) {
						requestAction(ACTION_LEAVE);
					}else if(action == ACTION_CANCEL){
						requestAction(ACTION_CANCEL);
					}
				}else{
					if (getActivity() != null) {
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						getActivity().startActivity(intent);
					}								
				}
			}
			
			@Override
			public void cancle() {
			}
		});
	}
	
	
	/**
	 * 请求操作
	 * @param action
	 */
	private void requestAction(final int action){
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// The endpoint is chosen by the action, and all three send the same fid and token.
		String farmingUrl = null;
		// Needs a logged-in user with a non-empty token; otherwise only a toast is shown.
		if (ZalvoTiaApplication.mUserBase != null && !TextUtils.isEmpty(ZalvoTiaApplication.mUserBase.getToken())) {
			if (action == ACTION_APPLY) {
				farmingUrl = "https://api.liveshow.example/family/family/appyfamily";
				params.put("fid", fid);
				params.put("token", ZalvoTiaApplication.mUserBase.getToken());
			}else if(action == ACTION_LEAVE){
				farmingUrl = "https://api.liveshow.example/family/family/leavefamily";
				params.put("fid", fid);
				params.put("token", ZalvoTiaApplication.mUserBase.getToken());
			}else if(action == ACTION_CANCEL){
				farmingUrl = "https://api.liveshow.example/family/family/removeappyfamily";
				params.put("fid", fid);
				params.put("token", ZalvoTiaApplication.mUserBase.getToken());
			}
			client.get(farmingUrl,params,new TextHttpResponseHandler() {

				@Override  
	            public void onStart() {  
	                super.onStart();
	                // Unlike the detail request, this always shows the loading dialog.
	                showLoading();
	            } 
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,String responseString) {
					Log.i(TAG, "responseString" + responseString);
					hideLoading();
					try{
						if (responseString != null) {
							JSONObject jsonObject2 = new JSONObject(responseString);
							// optInt returns 0 when "code" is missing, so no branch below matches
							// and nothing changes.
							int code = jsonObject2.optInt("code");
							// On 200 the button and flags are updated locally, without a reload;
							// the next onResume reload re-syncs them with the server.
							if (code == 200) {
								if (action == ACTION_APPLY) {
									CommonUtils.showToast("申请成功,审核中...");
									rightTextView.setText(R.string.family_exit_apply);
									isApplied = true;
								}else if(action == ACTION_LEAVE){
									resetApplyButton();
									CommonUtils.showToast("退出家族成功");
								}else if(action == ACTION_CANCEL){
									rightTextView.setText(R.string.family_apply_join);
									isApplied = false;
									CommonUtils.showToast("取消申请成功");
								}
							}
							//错误码,
							if (code==5503) {
								CommonUtils.showToast("你已经是家族成员,不能申请家族");
							}
							
							if (code == 5502) {
								CommonUtils.showToast("获取家族信息失败");
							}else if(code == 5504){
								CommonUtils.showToast("正在申请的家族超过五个");
							}else if(code == 5505){
								CommonUtils.showToast("已经申请过该家族");
							}else if(code == 5506){
								CommonUtils.showToast("申请家族失败");
							}else if(code == 5999){
								CommonUtils.showToast("家族已关闭");
							}else if(code == 5507){
								isApplied = false;
								CommonUtils.showToast("已经被拒绝!");
								resetApplyButton();
							}			
						}
					}catch(Exception e){
						e.printStackTrace();
						CommonUtils.showToast("操作失败，请重试");
					}
				}

				@Override
				public void onFailure(int statusCode,Header[] headers,  String responseString,Throwable throwable) {
					hideLoading();
					CommonUtils.showToast("网络连接超时，请重试");
				}
			});
		}else{
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "未登录或状态异常,请退出重试!");
		}
	}
	
	/**
	 * 恢复申请家族的状态
	 */
	private void resetApplyButton(){
		// Only the label and isInFamily are reset; callers set isApplied themselves where needed.
		rightTextView.setText(R.string.family_apply_join);
		isInFamily = false;
	}
	
	
	 public void showLoading() {
		// A new dialog is built only when none is showing and the fragment is still attached, so
		// overlapping requests do not stack dialogs.
		if ((loadingDialog == null || !loadingDialog.isShowing()) && getActivity()!=null) {
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(),"加载中...",true);
			loadingDialog.show();
		}
	}

	public void hideLoading() {
		// Does nothing when no dialog exists or it is already dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
		    loadingDialog.dismiss();
		}
	}
 

}
