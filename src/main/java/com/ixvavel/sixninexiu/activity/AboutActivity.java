package com.ixvavel.sixninexiu.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

/**
 * 关于我们: the app's logo, name and installed version (read from the package manager).
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.title)).setText("关于我们");
		((ImageView) findViewById(R.id.iv_about_logo)).setImageResource(R.drawable.logo);
		((TextView) findViewById(R.id.tv_about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
		((TextView) findViewById(R.id.tv_about_version)).setText("版本号：V" + getVersionName());
	}

	/** The versionName of the installed package, or "" when it can't be read. */
	private String getVersionName() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// SettingActivity opened this page with the slide-up transition.
		CommonUtils.overrideTransition(this, true);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.about_layout);
	}

	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}
}
