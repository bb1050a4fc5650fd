package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.MyToggleButton;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The followed anchors on the notification settings page, each with a switch for its "went live"
 * push. Flipping a switch asks the server (user/setPushSubscribe); the anchor's setting changes
 * only when the server accepts, otherwise the switch goes back and a toast says why.
 */
public class AnchorAdapter extends BaseAdapter {

	static final String URL_SET_PUSH = "http://api.liveshow.example/user/setPushSubscribe";

	private final Activity context;
	private final List<AnchorInfo> anchors;

	public AnchorAdapter(Activity context, List<AnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
	}

	@Override
	public int getCount() {
		return anchors != null ? anchors.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return anchors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_anchor_item, parent, false);
			holder = new ViewHolder();
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.iv_anchor_avatar);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_anchor_nickname);
			holder.pushToggle = (MyToggleButton) convertView.findViewById(R.id.tb_anchor_push);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AnchorInfo anchor = anchors.get(position);
		String avatar = anchor.getHeadimage120();
		ZalvoTiaApplication.displayImage(holder.avatarView, TextUtils.isEmpty(avatar) ? anchor.getHeadimage() : avatar);
		holder.nicknameView.setText(anchor.getNickname());
		final MyToggleButton toggle = holder.pushToggle;
		toggle.setStatus(anchor.getIspush() == 1);
		toggle.setOnToggleStateChangeListener(new MyToggleButton.OnToggleStateChangeListener() {
			@Override
			public void onToggleStateChange(boolean open) {
				setPush(anchor, open, toggle);
			}
		});
		return convertView;
	}

	/** Sends the anchor's new push setting; the switch shows the stored setting again on failure. */
	private void setPush(final AnchorInfo anchor, final boolean open, final MyToggleButton toggle) {
		if (ZalvoTiaApplication.mUserBase == null) {
			toggle.setStatus(!open);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("followuid", anchor.getUid());
		params.put("ispush", open ? "1" : "0");
		params.put("token", ZalvoTiaApplication.mUserBase.getToken() + "");
		NSHttpClient.getInstance().get(URL_SET_PUSH, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String message = null;
				try {
					JSONObject json = new JSONObject(responseString);
					if (json.optInt("code") == 200) {
						anchor.setIspush(open ? 1 : 0);
						notifyDataSetChanged();
						return;
					}
					message = json.optString("msg", json.optString("message"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				fail(TextUtils.isEmpty(message) ? "设置失败，请重试" : message);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				fail("网络异常，请重试");
			}

			private void fail(String message) {
				// Rebinding shows the stored setting again (the row may be showing another anchor by now).
				notifyDataSetChanged();
				ToastUtils.showToast(context, message);
			}
		});
	}

	static class ViewHolder {
		CircularImageView avatarView;
		TextView nicknameView;
		MyToggleButton pushToggle;
	}
}
