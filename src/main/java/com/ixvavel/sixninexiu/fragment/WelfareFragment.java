/*
 * Shows the welfare entries and keeps the sign-in entry's text in step with the sign-in calendar.
 * onResume reads the calendar quietly through SignInfoLoader. A tap on the sign-in entry either
 * opens SignNewActivity with the calendar already held in signData, or first reads it behind a
 * loading dialog and opens the screen when it arrives. Each entry sends a visitor with no
 * logged-in user to LoginActivity instead.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.activity.NewYearActivity;
import com.ixvavel.sixninexiu.activity.NewerTaskActivity;
import com.ixvavel.sixninexiu.activity.SignNewActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.SignDataNew;
import com.ixvavel.sixninexiu.bean.SignInfoNew;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.SignInfoLoader;
import com.ixvavel.sixninexiu.common.util.ToastUtils;

/**
 * 福利 (welfare) page opened from the discovery hub: the places where a signed-in user collects
 * rewards. Daily sign-in (its calendar state shown on the entry, sign/getSignInfo), the newcomer
 * tasks, the activity centre, and the New Year 集福 event.
 */
public class WelfareFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Status line of the sign-in entry, rewritten by every successful calendar read.
	 */
	private TextView signStateText;
	/**
	 * Shown only for reads started by a tap; both callbacks close it before doing anything else.
	 */
	private Dialog loadingDialog;
	/**
	 * Last calendar read here; it stays null until the first successful read, so a tap before that
	 * reads the calendar first.
	 */
	private SignDataNew signData;

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_welfare, null);
	}

	@Override
	public String getFragmentTag() {
		return "福利";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		((TextView) root.findViewById(R.id.title)).setText("福利");
		signStateText = (TextView) root.findViewById(R.id.tv_welfare_sign_state);
		root.findViewById(R.id.rl_welfare_sign).setOnClickListener(this);
		root.findViewById(R.id.rl_welfare_task).setOnClickListener(this);
		root.findViewById(R.id.rl_welfare_activity).setOnClickListener(this);
		root.findViewById(R.id.rl_welfare_fu).setOnClickListener(this);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The calendar may have changed on the sign-in screen, so it is read again each time.
		loadSignState(false);
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastDoubleClick() || getActivity() == null) {
			return;
		}
		if (ZalvoTiaApplication.mUserBase == null) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		switch (v.getId()) {
			case R.id.rl_welfare_sign:
				// A held calendar without a date counts as not loaded, so it is read again and
				// then opened.
				if (signData != null && signData.date != null) {
					openSignPage(signData);
				} else {
					loadSignState(true);
				}
				break;
			case R.id.rl_welfare_task:
				startActivity(new Intent(getActivity(), NewerTaskActivity.class));
				break;
			case R.id.rl_welfare_activity:
				CommonUtils.openSubPage(getActivity(), ActivityListFragment.class);
				break;
			case R.id.rl_welfare_fu:
				startActivity(new Intent(getActivity(), NewYearActivity.class));
				break;
			default:
				break;
		}
	}

	/** Reads the sign-in calendar; with open set, goes on to the sign-in screen once it is in. */
	private void loadSignState(final boolean open) {
		// onResume also reaches this with nobody logged in, which puts the prompt to log in on the
		// entry.
		if (ZalvoTiaApplication.mUserBase == null || getActivity() == null) {
			signStateText.setText("登录后签到领奖励");
			return;
		}
		if (open) {
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "获取签到信息中..", true);
			loadingDialog.show();
		}
		SignInfoLoader.getInstance().getSignInfo(new SignInfoLoader.SignInfoCallback() {
			@Override
			public void onSuccess(SignInfoNew result) {
				// The dialog is dismissed before the activity check, so it closes even when the
				// page has gone.
				dismissLoading();
				if (getActivity() == null) {
					return;
				}
				// Only a code of 200 with data counts as success; a quiet read started by onResume
				// fails without a toast.
				if (result == null || result.getCode() != 200 || result.data == null) {
					if (open) {
						ToastUtils.showToast(getActivity(), "获取签到信息失败!" + (result == null ? "" : result.getMessage()));
					}
					return;
				}
				// The calendar is also stored on the logged-in user, and the application flag is
				// cleared here and set on failure, so it tells whether the last read failed.
				signData = result.data;
				if (ZalvoTiaApplication.mUserBase != null) {
					ZalvoTiaApplication.mUserBase.mSignDataNew = result.data;
				}
				ZalvoTiaApplication.sign_getSignInfo_flag = false;
				// For example, a status of 1 with a continue day of 5 reads 今日已签到，已连续5天; any other
				// status gives the 未签到 text.
				signStateText.setText(signData.getSignStatus() == 1
						? "今日已签到，已连续" + signData.getContinueDay() + "天"
						: "今日未签到，已连续" + signData.getContinueDay() + "天");
				if (open) {
					openSignPage(signData);
				}
			}

			@Override
			public void onFailure() {
				dismissLoading();
				ZalvoTiaApplication.sign_getSignInfo_flag = true;
				if (open && getActivity() != null) {
					ToastUtils.showToast(getActivity(), "获取签到信息失败!");
				}
			}
		});
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void openSignPage(SignDataNew data) {
		// The calendar goes to SignNewActivity as a Serializable extra under "SignInfo".
		Intent intent = new Intent(getActivity(), SignNewActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("SignInfo", data);
		intent.putExtras(b);
		startActivity(intent);
	}
}
