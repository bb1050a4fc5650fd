package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.MyToggleButton;
import com.ixvavel.sixninexiu.view.photowings.BaseListAdapter;
import com.ixvavel.sixninexiu.view.photowings.ViewHolder;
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
public class AnchorAdapter extends BaseListAdapter<AnchorInfo> {

	static final String URL_SET_PUSH = "http://api.liveshow.example/user/setPushSubscribe";

	public AnchorAdapter(Activity context, List<AnchorInfo> anchors) {
		super(context, anchors, R.layout.notify_anchor_item);
	}

	@Override
	public void bindView(ViewHolder holder, int position, final AnchorInfo anchor) {
		String avatar = anchor.getHeadimage120();
		ZalvoTiaApplication.displayImage((CircularImageView) holder.getView(R.id.iv_anchor_avatar), TextUtils.isEmpty(avatar) ? anchor.getHeadimage() : avatar);
		holder.setText2(R.id.tv_anchor_nickname, anchor.getNickname());
		final MyToggleButton toggle = holder.getView(R.id.tb_anchor_push);
		toggle.setStatus(anchor.getIspush() == 1);
		toggle.setOnToggleStateChangeListener(new MyToggleButton.OnToggleStateChangeListener() {
			@Override
			public void onToggleStateChange(boolean open) {
				setPush(anchor, open, toggle);
			}
		});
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
				ToastUtils.showToast(mContext, message);
			}
		});
	}
}
