package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The "个人中心" tab of the legacy personal page: entries to edit the profile, the newbie tasks,
 * my props, the shop, my guards and the rooms I manage, plus the stealth (隐身) state. Entries that
 * need an account open the login page when nobody is logged in. needRefresh is raised by a login;
 * the next resume redraws the user-dependent parts.
 */
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {

	/** Set after a login so the page redraws on its next resume. */
	public static boolean needRefresh;

	private PersonalFragment listener;
	private View rootView;
	private TextView stealthStateView;

	public void setListener(PersonalFragment listener) {
		this.listener = listener;
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.personal_center_layout, null);
	}

	@Override
	protected boolean containTitleBar() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			rootView.findViewById(R.id.rl_edit_info).setOnClickListener(this);
			rootView.findViewById(R.id.rl_newer_task).setOnClickListener(this);
			rootView.findViewById(R.id.rl_my_props).setOnClickListener(this);
			rootView.findViewById(R.id.rl_shop).setOnClickListener(this);
			rootView.findViewById(R.id.rl_my_guard).setOnClickListener(this);
			rootView.findViewById(R.id.rl_manage_rooms).setOnClickListener(this);
			rootView.findViewById(R.id.rl_stealth).setOnClickListener(this);
			stealthStateView = (TextView) rootView.findViewById(R.id.tv_stealth_state);
		}
		refreshStealthState();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
		}
		refreshStealthState();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ViewGroup parent = rootView == null ? null : (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	/**
	 * Shows the stealth state of the logged-in user: "隐身中" with its end date when on, "未开启" when
	 * off, and "未登录" without a user.
	 */
	public void refreshStealthState() {
		if (stealthStateView == null) {
			return;
		}
		UserBase user = ZalvoTiaApplication.mUserBase;
		if (user == null) {
			stealthStateView.setText("未登录");
		} else if (user.getStealthState() == 1) {
			long due = user.getStealthDueTime();
			if (due > 0) {
				// The server sends seconds; a value already in milliseconds is taken as it is.
				long millis = due < 100000000000L ? due * 1000 : due;
				stealthStateView.setText("隐身中 " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis)) + "到期");
			} else {
				stealthStateView.setText("隐身中");
			}
		} else {
			stealthStateView.setText("未开启");
		}
	}

	@Override
	public void onClick(View v) {
		if (CommonUtils.isFastDoubleClick() || getActivity() == null) {
			return;
		}
		if (ZalvoTiaApplication.mUserBase == null) {
			if (listener != null) {
				listener.openLogin();
			}
			return;
		}
		switch (v.getId()) {
		case R.id.rl_edit_info:
			if (listener != null) {
				listener.openEditUserInfo();
			}
			break;
		case R.id.rl_newer_task:
			if (listener != null) {
				listener.openNewerTask();
			}
			break;
		case R.id.rl_my_props:
			openSubPage(MyPropsFragment.class, null);
			break;
		case R.id.rl_shop:
			openSubPage(ShopFragment.class, null);
			break;
		case R.id.rl_my_guard:
			openSubPage(GuardFragment.class, null);
			break;
		case R.id.rl_manage_rooms:
			openSubPage(GuardManageFragment.class, null);
			break;
		case R.id.rl_stealth: {
			// The stealth card is sold on the shop's props page (index 3).
			Bundle bundle = new Bundle();
			bundle.putInt("toPage", 3);
			openSubPage(ShopFragment.class, bundle);
			break;
		}
		default:
			break;
		}
	}

	private void openSubPage(Class<?> page, Bundle extras) {
		Intent intent = new Intent(getActivity(), SubPageActivity.class);
		intent.putExtra("CLASSFRAMENT", page);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}
}
