/*
 * Shows pending requests to join a family as list rows and sends the manager's decision to the
 * server. Each row's refuse button posts a refusal at once. Its accept button either posts an
 * acceptance directly when familyLevel is 4, or first opens a title-picker dialog drawn by the
 * inner AuditDialogAdapter; the position picked there is mapped through gradeValues to the number
 * sent as type. All three paths end in submitAudit, which posts to the family API with the user
 * token and removes the request row once the reply is parsed. dialogItems, selectedGradeIndex and
 * loadingDialog are shared between the dialog, its listeners and the response callbacks.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyAuditDialogBean;
import com.ixvavel.sixninexiu.bean.FamilyManagerAuditData;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginErrorCode;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 审核信息界面所需的adapter
 */

public class FamilyManagerAuditAdapter extends BaseAdapter{
	private static final String TAG = "FamilyManagerAuditAdapter";
	/**
	 * Backing list of requests, kept as the same object the caller passed in. addItems appends to
	 * it, and submitAudit removes a request from it after a parsed server reply.
	 */
	private List<FamilyManagerAuditData> auditList;
	private Context context;
	/**
	 * Rows of the title-picker dialog, rebuilt each time showGradeDialog opens. The dialog adapter
	 * holds this same list, so changing an item's status and notifying redraws that row.
	 */
	private List<FamilyAuditDialogBean> dialogItems;
	/**
	 * familyLevel picks the accept flow (4 accepts without a title) and which dialog rows get the
	 * greyed status.
	 */
	private int familyLevel;    //家族等级
	private String familyId;
	private String [] gradeNames;
	private String extraText;
	/**
	 * Request kinds passed to submitAudit: 1 refuses, 2 accepts without a title, 3 accepts with
	 * the title picked in the dialog. Each kind selects the endpoint, the parameters and the
	 * success toast.
	 */
	private int refuseType = 1;
    private int acceptType = 2;
    private int setGradeType = 3;
    /**
     * Progress dialog created in the request's onStart and dismissed in its success and failure
     * callbacks.
     */
    private Dialog loadingDialog;
    /**
     * Numbers sent as the title type, stored in descending order. Dialog position p shows
     * gradeNames[length-1-p] and maps to length-p, the 1-based index of that name in the array;
     * with 7 names, position 0 sends 7 and position 5 sends 2.
     */
    private List<Integer> gradeValues;
	/**
	 * Dialog position last tapped; 9 means nothing was tapped yet, and confirm then falls back to
	 * position 5, the row pre-marked as chosen.
	 */
	private int selectedGradeIndex = 9;
	
	// 装配数据
	public FamilyManagerAuditAdapter(Context context,
									 List<FamilyManagerAuditData> auditList,
									 final int familyLevel, String fid) {
		this.context = context;
		this.auditList = auditList;
		this.familyLevel = familyLevel;
		this.familyId = fid;
		gradeNames = this.context.getResources().getStringArray(R.array.grade_select);
		dialogItems =  new ArrayList<FamilyAuditDialogBean>() ;
		gradeValues = new ArrayList<Integer>();
	
		
	    // Fills gradeValues with length, length-1, ..., 1, the same descending order used for the
	    // dialog rows.
	    for (int i = gradeNames.length; i > 0; i--) {
	    	gradeValues.add(i);
		}
	    
	}

	/**
	 * Appends a further page of requests; while auditList is null nothing is added and getCount
	 * stays 0.
	 */
	public void addItems(List<FamilyManagerAuditData> dataList){
		if(auditList != null){
			auditList.addAll(dataList);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		
		return auditList != null ? auditList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return auditList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are recycled through AuditViewHolder, so every listener is attached again on
		// each call and acts on the request captured in data for this position.
		final FamilyManagerAuditData data = auditList.get(position);
		AuditViewHolder holder ;
		if(convertView == null){
        	holder = new AuditViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.audit_message_item, null);
    		holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
    		holder.ivHead = (ImageView)convertView.findViewById(R.id.iv_head);
    		holder.tvNickname = (TextView)convertView.findViewById(R.id.tv_nickname);
    		holder.tvFamilyName = (TextView)convertView.findViewById(R.id.family_name);
    		holder.ivLeaderGrade = (ImageView)convertView.findViewById(R.id.family_leader_grade);
    		holder.tvDenied = (TextView)convertView.findViewById(R.id.tv_denied);
    		holder.tvAccept = (TextView)convertView.findViewById(R.id.tv_accept);
    		convertView.setTag(holder);
        }else{
        	holder = (AuditViewHolder) convertView.getTag();
        }
		ZalvoTiaApplication.displayImage(holder.ivHead, data.getHeadimage());
		holder.tvTime.setText(data.getApplytime_formate());
		holder.tvFamilyName.setText("申请加入" + data.getFname());
		holder.tvNickname.setText(data.getNickname());
		
		// identity 为 1 时与其他身份使用不同的等级图标
		if(CommonUtils.isNumeric(data.getIdentity()) && Integer.parseInt(data.getIdentity())== 1){
			int resId = CommonUtils.getLeaderLevelRes(Integer.parseInt(data.getLevel()));
			holder.ivLeaderGrade.setImageResource(resId);
		}else if(CommonUtils.isNumeric(data.getLevel())){
			int resId = CommonUtils.getWealthLevelIcon(Integer.parseInt(data.getLevel()));
			holder.ivLeaderGrade.setImageResource(resId);
		}
		// The label follows what the accept button does below: at familyLevel 4 it accepts
		// outright, and at any other level it opens the title picker.
		if(familyLevel == 4){
			holder.tvAccept.setText("同意");
		}else{
			holder.tvAccept.setText("同意并设置头衔");
		}
		holder.tvDenied.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastClick drops repeated taps, so a quick double tap sends one request.
				if(CommonUtils.isFastClick()){
					return;
				}
				submitAudit(refuseType, 0, data);
			}
		});
		
		holder.tvAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtils.isFastClick()){
					return;
				}
				if(familyLevel == 4){
					// A plain acceptance sends 1 as its type value.
					submitAudit(acceptType, 1, data);
				}else{   //其他等级需先设置头衔
					showGradeDialog(setGradeType, data);
				}
			}
		});
		
		return convertView;
	}
	
	
	// 弹出对话框，选择会员等级
	private void  showGradeDialog(final int setGradeType, final FamilyManagerAuditData data){

		// Each opening clears and rebuilds dialogItems and resets the selection to 9 (none
		// chosen), so a previous dialog's choice does not carry over.
		if(dialogItems != null){
			dialogItems.clear();
			selectedGradeIndex = 9;
			// context must be an Activity: its display width sizes the dialog to three quarters of
			// the screen, and its inflater builds the content.
			int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
			final AlertDialog dialog = new AlertDialog.Builder(context,R.style.CustomBgTransparentDialog).create();
			// The window content is replaced only after show(), because showing an AlertDialog
			// installs its own layout into the window and would override an earlier
			// setContentView.
			dialog.show();
			Window window = dialog.getWindow();
			WindowManager.LayoutParams params = window.getAttributes(); 
			params.width = width * 3/ 4;
			window.setAttributes(params);
			View mView = ((Activity)context).getLayoutInflater().inflate(R.layout.family_manager_dialog_layout,null);
			window.setContentView(mView);
			TextView tvTitle = (TextView) mView.findViewById(R.id.family_manager_tv);
			tvTitle.setText("设置头衔");
			TextView auditExtra = (TextView) mView.findViewById(R.id.family_manager_leave);
			auditExtra.setVisibility(View.GONE);
			View auditLine = mView.findViewById(R.id.family_audit_line); 
			auditLine.setVisibility(View.GONE);
			TextView tvCancel = (TextView) mView.findViewById(R.id.txt_standard_dialog_cancel);
			tvCancel.setTextColor(context.getResources().getColor(R.color.family_item_font_color));
			TextView tvConfirm = (TextView) mView.findViewById(R.id.txt_standard_dialog_confirm);
			tvConfirm.setTextColor(context.getResources().getColor(R.color.family_item_font_color));
			tvConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// With no row tapped, confirm submits position 5, the row shown as selected
					// when the dialog opened.
					if(selectedGradeIndex == 9){
						selectedGradeIndex = 5;  
					}
					// The type sent is gradeValues at the chosen position, which is the 1-based
					// index of that title in grade_select.
					submitAudit(setGradeType, gradeValues.get(selectedGradeIndex), data);
				}
			});
			
			ListView listView = (ListView) mView.findViewById(R.id.family_manager_listView);
			// Rows run from the last name in grade_select to the first. At family levels 4, 5 and
			// 6, rows whose i exceeds 3, 4 or 5 get status 1 (no-choice dot, grey text); all other
			// rows get status 2 (default dot and colour).
			for (int i = gradeNames.length; i > 0; i--) {
				FamilyAuditDialogBean item = new FamilyAuditDialogBean();
		
				if(familyLevel == 4 && i > 3){
					item.setDotStatus(1);
					item.setFontStatus(1);
					// isClick 1 makes the row layout clickable, so the row takes the tap itself
					// and the ListView item-click listener does not fire for it.
					item.setIsClick(1);
				}else if(familyLevel == 5 && i > 4){
					item.setDotStatus(1);
					item.setFontStatus(1);
					item.setIsClick(1);
				}else if(familyLevel == 6 && i > 5){
					item.setDotStatus(1);
					item.setFontStatus(1);
					item.setIsClick(1);
				}else{
					item.setDotStatus(2);
					item.setFontStatus(2);
					item.setIsClick(2);
				}
				item.setSetGrade(gradeNames[i -1]);
	            dialogItems.add(item);             //选择等级头衔对话框全部
			}
			// Pre-marks position 5 as chosen; grade_select needs at least six names, or this get
			// throws.
			dialogItems.get(5).setDotStatus(3);
			final AuditDialogAdapter dialogAdapter = new AuditDialogAdapter(context, dialogItems);
			listView.setAdapter(dialogAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						    // A tap at position p stores p and resets the dots from index 3, 2 or
						    // 1 onward for family levels 4, 5 and 6. It then marks row p with dot
						    // 3; rows before that start index keep their status.
						    selectedGradeIndex =  position;
						    final FamilyAuditDialogBean dialogItem =  dialogItems.get(position);  
	                        if(familyLevel == 4){
	                        	for (int i = 3; i < dialogItems.size(); i++) {
	                        		dialogItems.get(i).setDotStatus(2);
	                        	}
	                        }else if(familyLevel == 5){
	                        	for (int i = 2; i < dialogItems.size(); i++) {
	                        		dialogItems.get(i).setDotStatus(2);
								}
	                        }else if(familyLevel == 6){
	                        	for (int i = 1; i < dialogItems.size(); i++) {
	                        		dialogItems.get(i).setDotStatus(2);
	                        	}
	                        }
	                        dialogItem.setDotStatus(3);
						    // These notifications make the ListView redraw its rows from the
						    // changed items.
						    dialogAdapter.notifyDataSetInvalidated();
						    dialogAdapter.notifyDataSetChanged();
				}

			});

			tvCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}
	
	// 提交审核结果
	private void submitAudit(final int type, final int index, final FamilyManagerAuditData data){
		// Acceptance and title setting post to the same endpoint and differ only in the type
		// value, while a refusal sends just fid and uid. The token travels in the URL query.
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		String url = "";
		if(type == refuseType){
			url = "https://api.host.example/family/familyManage/applyRefuse?token="
					+ ZalvoTiaApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("uid", data.getUid());
			
		}else if(type == acceptType){
			url = "https://api.host.example/family/familyManage/appysucces?token="
					+ ZalvoTiaApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("uid", data.getUid());
		    params.put("type",  "" + index);
		}else if(type == setGradeType){
			url = "https://api.host.example/family/familyManage/appysucces?token="
					+ ZalvoTiaApplication.mUserBase.getToken();
			params.put("fid", familyId);
			params.put("type",  "" + index);
			params.put("uid", data.getUid());
		}
	
		client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
            	super.onStart();
            	loadingDialog = CommonUtils.createLoadingDialog(context,"加载中...", true);
        		loadingDialog.show();
            }
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				// The progress dialog closes first, so it goes away whatever the reply contains.
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				if (responseString != null) {
					try {
						JSONObject submitJson = new JSONObject(responseString);
						int errCode = submitJson.optInt("code");
						// getString throws when message is absent, which lands in the catch below:
						// a failure toast is shown and the request row stays in the list.
						String message = submitJson.getString("message");
						Log.e("FMAA", errCode+"codemessage" +message+"++++"+index);
						// Codes 200 and 5003 show their own toasts, and any other code is passed
						// to LoginErrorCode. In all three cases the request row is removed and the
						// list refreshed.
						if(errCode == 200){
							if(type == refuseType){
								CommonUtils.showToast("已拒绝");
							}else if(type == acceptType){
								CommonUtils.showToast("已同意");
							}else if(type == setGradeType){
								CommonUtils.showToast("级别设置成功");
							}
							auditList.remove(data);
							notifyDataSetChanged();
						}else if(errCode == 5003){
							auditList.remove(data);
							notifyDataSetChanged();
							CommonUtils.showToast("长老数量已达3人上限,默认给您设置为会员！");
						}else{
							auditList.remove(data);
							notifyDataSetChanged();
							LoginErrorCode.showErrorMessage(context, errCode, message,null);
						}
					} catch (Exception e) {
						CommonUtils.showToast("审核失败");
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// After a network failure the row is kept, so its buttons can be tapped again.
				CommonUtils.showToast("网络连接超时，请重试");
				loadingDialog.dismiss();
			}
		});
		
	}
	
	/**
	 * Draws the title-picker rows from their status fields. dotStatus 1, 2 and 3 pick the
	 * no-choice, default and chosen dot images; fontStatus 1 and 2 pick the grey and normal text
	 * colour; isClick sets whether the row is clickable.
	 */
	class AuditDialogAdapter extends BaseAdapter{
		Context context;
		List<FamilyAuditDialogBean> items;
		public AuditDialogAdapter(Context context, List<FamilyAuditDialogBean> items){
			this.context =context;
			this.items =items;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			DialogViewHolder holder;
			if(convertView == null){
				holder = new DialogViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.family_manager_audit_dialog_item, null);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.family_dialog_item);
				holder.dot = (ImageView)convertView.findViewById(R.id.dot);
				holder.setGrade = (TextView)convertView.findViewById(R.id.setGrade);
				convertView.setTag(holder);
			}else{
				holder = (DialogViewHolder)convertView.getTag();
			}
		
			holder.setGrade.setText(items.get(position).getSetGrade());   //逆序显示
			FamilyAuditDialogBean item = items.get(position);
			// Rows are recycled, so each status field is applied again on every call.
			if(item.getDotStatus() == 1){
				holder.dot.setImageResource(R.drawable.choice_no);
			}else if(item.getDotStatus() == 2){
				holder.dot.setImageResource(R.drawable.choice_default);
			}else if(item.getDotStatus() == 3){
				holder.dot.setImageResource(R.drawable.choice);
			}
			if(item.getFontStatus() == 1){
				holder.setGrade.setTextColor(FamilyManagerAuditAdapter.this.context.getResources().getColor(R.color.family_dialog_item_grey));
			}else if(item.getFontStatus() == 2){
				holder.setGrade.setTextColor(FamilyManagerAuditAdapter.this.context.getResources().getColor(R.color.family_tv_color));
			}
			// Any isClick value other than 1 makes the row non-clickable, which leaves its taps to
			// the ListView's item-click listener.
			if(item.getIsClick() == 1){
				holder.itemLayout.setClickable(true);
			    holder.itemLayout.setFocusable(true);
			}else{
				holder.itemLayout.setClickable(false);
				holder.itemLayout.setFocusable(false);
			}
			return convertView;
		}
		class DialogViewHolder{
			LinearLayout itemLayout;
			ImageView dot;
			TextView setGrade;
			
		}
	}
	
	static class AuditViewHolder{
		public ImageView ivHead;  //头像
		public ImageView ivLeaderGrade;  //等级图标
		public TextView tvTime;    //申请时间
		public TextView tvNickname;   //成员昵称
		public TextView tvFamilyName;  //家族名称
		public TextView tvDenied;  //拒绝
		public TextView tvAccept;  //同意
		
	}
}
