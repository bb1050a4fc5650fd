/*
 * Lets the user choose which title scheme a family's members use: seven fixed rows plus one custom
 * row, with a dialog for writing six custom titles. The current honor data comes from the host
 * activity's intent. onCreateView reads it, binds views, highlights the current choice and fills
 * the custom titles, and only then attaches click listeners. Tapping a row highlights it at once,
 * asks for confirmation and then posts honor type 1–7, or 8 for the custom row. Saving the dialog
 * requires six non-empty titles, sends them as one comma-joined string, and on success shows the
 * custom row in place of the add row.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyHonor;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginErrorCode;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置成员头衔
 * 
 */
public class MemberTitleFragment extends BaseFragment implements OnClickListener {

	private View rootView;
	// 普通头衔
	private RelativeLayout titleLayout1;
	private RelativeLayout titleLayout2;
	private RelativeLayout titleLayout3;
	private RelativeLayout titleLayout4;
	private RelativeLayout titleLayout5;
	private RelativeLayout titleLayout6;
	private RelativeLayout titleLayout7;
	// 自定义头衔
	private RelativeLayout addTitleLayout;
	/**
	 * The custom row and addTitleLayout are swapped: the custom row becomes visible and the add
	 * row is hidden when modifyEnabled is true or after a custom title is added.
	 */
	private RelativeLayout customTitleLayout;
	private ImageButton editButton;
	private ImageView customIcon;
	// 自定义标题文字
	private TextView customTitle6;
	private TextView customTitle5;
	private TextView customTitle4;
	private TextView customTitle3;
	private TextView customTitle2;
	private TextView customTitle1;

	private TextView titleText;

	/**
	 * Taken from the honor data. It stays null when the intent has no honor bundle, and every
	 * request then sends that null.
	 */
	private String familyId;
	private FamilyHonor honor;
	/**
	 * The server's "now" value, kept as a string. "1" to "7" name the fixed rows, and anything
	 * else means the custom row.
	 */
	private String currentTitleType;
	/**
	 * Copied from honor.isModify(). When true, the custom titles are filled in and the custom row
	 * replaces the add row.
	 */
	private boolean modifyEnabled;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		// Reading the honor does not need views, but refreshHonorState touches them, so it must
		// run after bindViews.
		readHonorArgument();
		bindViews(rootView);
		refreshHonorState();
		setClickListeners();
		return rootView;
	}

	/**
	 * With no honor data nothing is highlighted, and the rows keep the visibility set in the
	 * layout.
	 */
	private void refreshHonorState() {
		if(honor != null) {
			selectCurrentTitle();
			modifyEnabled = honor.isModify();
			familyId = honor.getFamily_id();
			if(modifyEnabled) {
				fillCustomTitles();
				customTitleLayout.setVisibility(View.VISIBLE);
				addTitleLayout.setVisibility(View.GONE);
			}
		}
	}

	private void fillCustomTitles() {
		// Each level's text goes into the matching view, L6 to customTitle6 down to L1 to
		// customTitle1.
		customTitle6.setText(honor.getL6());
		customTitle5.setText(honor.getL5());
		customTitle4.setText(honor.getL4());
		customTitle3.setText(honor.getL3());
		customTitle2.setText(honor.getL2());
		customTitle1.setText(honor.getL1());
	}

	private void readHonorArgument() {
		// Reads from the host activity's intent, not from fragment arguments. The activity is
		// attached during onCreateView, so getActivity is usable here.
		Intent intent = getActivity().getIntent();
		Bundle honorBundle = intent.getBundleExtra("familyHonorBundle");
		if(honorBundle != null) {
			honor  = (FamilyHonor) honorBundle.getSerializable("familyHonor");
		}
	}
	
	private void selectCurrentTitle(){
		// Compared as strings. For example, "3" highlights titleLayout3, while "8" or any other
		// unlisted value highlights the custom row.
		currentTitleType = honor.getNow();
		RelativeLayout selectedTitle; 
		if(currentTitleType.equals("1")) {
			selectedTitle = titleLayout1;
		} else if(currentTitleType.equals("2")) {
			selectedTitle = titleLayout2;
		} else if(currentTitleType.equals("3")) {
			selectedTitle = titleLayout3;
		} else if(currentTitleType.equals("4")) {
			selectedTitle = titleLayout4;
		} else if(currentTitleType.equals("5")) {
			selectedTitle = titleLayout5;
		} else if(currentTitleType.equals("6")) {
			selectedTitle = titleLayout6;
		} else if(currentTitleType.equals("7")) {
			selectedTitle = titleLayout7;
		} else {
			selectedTitle = customTitleLayout;
		}
		highlightTitle(selectedTitle);
	}
	

	private void bindViews(View view) {
		titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText("设置成员头衔");
		// 普通头衔
		titleLayout1 = (RelativeLayout) view.findViewById(R.id.rl_settile);
		titleLayout2 = (RelativeLayout) view.findViewById(R.id.rl_settile2);
		titleLayout3 = (RelativeLayout) view.findViewById(R.id.rl_settile3);
		titleLayout4 = (RelativeLayout) view.findViewById(R.id.rl_settile4);
		titleLayout5 = (RelativeLayout) view.findViewById(R.id.rl_settile5);
		titleLayout6 = (RelativeLayout) view.findViewById(R.id.rl_settile6);
		titleLayout7 = (RelativeLayout)view.findViewById(R.id.rl_settile7);
		// 自定义头衔
		addTitleLayout = (RelativeLayout)view.findViewById(R.id.rl_add_title);
		customTitleLayout = (RelativeLayout) view
				.findViewById(R.id.rl_customtitle);
		editButton = (ImageButton) view.findViewById(R.id.iv_editbutton);
		customIcon = (ImageView) view.findViewById(R.id.iv_zidingyi);
		customTitle6 = (TextView) view.findViewById(R.id.tv_custom6);
		customTitle5 = (TextView) view.findViewById(R.id.tv_custom5);
		customTitle4 = (TextView) view.findViewById(R.id.tv_custom4);
		customTitle3 = (TextView) view.findViewById(R.id.tv_custom3);
		customTitle2 = (TextView) view.findViewById(R.id.tv_custom2);
		customTitle1 = (TextView) view.findViewById(R.id.tv_custom1);
	}

	public void setClickListeners() {
		titleLayout1.setOnClickListener(this);
		titleLayout2.setOnClickListener(this);
		titleLayout3.setOnClickListener(this);
		titleLayout4.setOnClickListener(this);
		titleLayout5.setOnClickListener(this);
		titleLayout6.setOnClickListener(this);
		titleLayout7.setOnClickListener(this);
		editButton.setOnClickListener(this);
		customTitleLayout.setOnClickListener(this);
		customIcon.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.member_title_layout, null);
	}

	@Override
	public void onClick(View v) {
		// Each row is highlighted before the confirmation dialog, so the highlight stays even if
		// the user cancels.
		String fid;
		int honorType;
		switch (v.getId()) {
		case R.id.rl_settile:
			highlightTitle(titleLayout1);
			honorType = 1;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_settile2:
			highlightTitle(titleLayout2);
			honorType = 2;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_settile3:
			highlightTitle(titleLayout3);
			honorType = 3;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_settile4:
			highlightTitle(titleLayout4);
			honorType = 4;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_settile5:
			highlightTitle(titleLayout5);
			honorType = 5;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_settile6:
			highlightTitle(titleLayout6);
			honorType = 6;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_settile7:
			highlightTitle(titleLayout7);
			honorType = 7;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
		case R.id.rl_customtitle:
			highlightTitle(customTitleLayout);
			// Type 8 stands for the custom row, matching the fallback branch in
			// selectCurrentTitle.
			honorType = 8;
			fid = familyId;
			confirmSetHonor(honorType,fid);
			break;
			/*自定义头衔*/
		case R.id.iv_editbutton:
			fid = familyId;
			showCustomTitleDialog(fid);
			break;
		case R.id.iv_zidingyi:
			fid = familyId;
			showCustomTitleDialog(fid);
			break;
		default:
			break;
		}
	}

	protected void setFamilyHonor(int honorType,final String fid) {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// The token goes in the URL query, while fid and honor go in the POST body.
		// ZalvoTiaApplication.mUserBase must be non-null here.
		String url = "https://api.liveroom.example/family/familyManage/setFamilyHonor?token="
				+ ZalvoTiaApplication.mUserBase.getToken();
		params.put("fid", fid);
		params.put("honor", honorType);
		client.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					int code = json.optInt("code");
					// Success is signalled by "code" 200 in the JSON body, separate from the HTTP
					// status. Any other code gets a generic toast, and unparsable JSON is only
					// printed.
					if (code == 200) {
						ToastUtils.showToast(getActivity(), "设置头衔成功!");
					} else {
						ToastUtils.showToast(getActivity(), "操作异常!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	private void addCustomHonor(String content,String fid) {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		String url = "https://api.liveroom.example/family/familyManage/addFamilyHonor?token="
				+ ZalvoTiaApplication.mUserBase.getToken();
		params.put("fid", fid);
		params.put("content", content);
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					int code = json.optInt("code");
					String message  = json.getString("message");
					if (code == 200) {
						// Mirrors the modifyEnabled layout from refreshHonorState. The custom text
						// views were already updated by the dialog before this request.
						customTitleLayout.setVisibility(View.VISIBLE);
						addTitleLayout.setVisibility(View.GONE);
						ToastUtils.showToast(getActivity(), "自定义头衔成功!");
					} else {
						// Any code other than 200 is passed on with the server's message so
						// LoginErrorCode can show it.
						LoginErrorCode.showErrorMessage(getActivity(), code, message,null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	/**
	 * Resets all eight rows to opaque white before drawing the selected one, so only one row looks
	 * highlighted at a time.
	 */
	protected void highlightTitle(RelativeLayout selectedLayout) {
		titleLayout1.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout2.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout3.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout4.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout5.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout6.setBackgroundColor(Color.parseColor("#ffffffff"));
		titleLayout7.setBackgroundColor(Color.parseColor("#ffffffff"));
		customTitleLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
		selectedLayout.setBackgroundResource(R.drawable.family_honor_item_shape);
	}
	
	/**
	 * The honor request is sent only when the user confirms. Cancelling sends nothing.
	 */
	private void confirmSetHonor(final int honorType, final String fid) {
		CommonUtils.showConfirmDialog(getActivity(), "是否设置头衔?",
				DialogConstants.DIALOG_OPTIONS, new CommonUtils.ConfirmCallback() {

			@Override
			public void confirm(String result) {
				setFamilyHonor(honorType,fid);
			}

			@Override
			public void cancle() {
			}

		});
	}

	/*
	 * 设置自定义头衔
	 */
	private void showCustomTitleDialog(final String fid) {
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.dialog_member_title, null);
		// The dialog is shown before its content is set. Clearing the two flags lets the EditTexts
		// take focus, and the soft-input mode opens the keyboard.
		final AlertDialog ad = new AlertDialog.Builder(getActivity(),R.style.CustomBgTransparentDialog).create();
		ad.show();
		ad.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		ad.getWindow().setContentView(layout);
		// The fields are looked up through the dialog window because the layout was set as that
		// window's content.
		final EditText titleEditText1 = (EditText) ad.getWindow().findViewById(R.id.et_lv1);
		final EditText titleEditText2 = (EditText) ad.getWindow().findViewById(R.id.et_lv2);
		final EditText titleEditText3 = (EditText) ad.getWindow().findViewById(R.id.et_lv3);
		final EditText titleEditText4 = (EditText) ad.getWindow().findViewById(R.id.et_lv4);
		final EditText titleEditText5 = (EditText) ad.getWindow().findViewById(R.id.et_lv5);
		final EditText titleEditText6 = (EditText) ad.getWindow().findViewById(R.id.et_lv6);
		final LinearLayout blankLayout = (LinearLayout)ad.getWindow().findViewById(R.id.ll_blank);
		// Only the first field reacts to Enter: it hides the blank area and the keyboard.
		// Returning false leaves the key to its normal handling.
		titleEditText1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER) {
					blankLayout.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(titleEditText1.getWindowToken(), 0);
				}
				return false;
			}
		});
		ad.getWindow().findViewById(R.id.bt_confirm)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// All six levels are required. If any is empty, only a toast is shown and
						// the dialog stays open.
						if(TextUtils.isEmpty(titleEditText1.getText().toString()) || TextUtils.isEmpty(titleEditText2.getText().toString()) || 
								TextUtils.isEmpty(titleEditText3.getText().toString()) || TextUtils.isEmpty(titleEditText4.getText().toString()) ||
								TextUtils.isEmpty(titleEditText5.getText().toString()) || TextUtils.isEmpty(titleEditText6.getText().toString())) {
							ToastUtils.showToast(getActivity(), "头衔不能为空！");
						} else {
							// The on-screen titles change before the request, so they show the new
							// text even if the request fails.
							customTitle1.setText(titleEditText1.getText().toString());
							customTitle2.setText(titleEditText2.getText().toString());
							customTitle3.setText(titleEditText3.getText().toString());
							customTitle4.setText(titleEditText4.getText().toString());
							customTitle5.setText(titleEditText5.getText().toString());
							customTitle6.setText(titleEditText6.getText().toString());
							ad.dismiss();
							// Joined from level 6 down to level 1. For example, fields 1–6 holding
							// "a" to "f" give "f,e,d,c,b,a", the same order fillCustomTitles reads
							// back as L6 to L1.
							String content = titleEditText6.getText().toString()+","+titleEditText5.getText().toString()+","
									+titleEditText4.getText().toString()+","+titleEditText3.getText().toString()+","
									+titleEditText2.getText().toString()+","+titleEditText1.getText().toString();
							addCustomHonor(content,fid);
						}
					}
				});
		ad.getWindow().findViewById(R.id.bt_cancel)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closing here sends nothing and leaves the custom titles unchanged.
						if (ad != null && ad.isShowing()) {
							ad.dismiss();
						}
					}
				});
	}

}
