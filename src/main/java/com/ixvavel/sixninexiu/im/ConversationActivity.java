package com.ixvavel.sixninexiu.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.activity.MessageCenterActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.im.view.MorePopWindow;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.UserInfo;

/**
 * The chat screen RongIM opens (rong://<pkg>/conversation/<type>?targetId=..&title=..): RongIM's
 * ConversationFragment in rong_content under the title bar of im_activity_rong, like
 * SubConversationListActivity; in a private chat the right text opens the friend's chat details
 * (PrivateChatDetailFragment). The friend-request ("200000") and notice ("400000") conversations
 * open their own screens instead. The conversation list (/conversationlist) is NSConversationListFragment
 * here, with a "+" for MorePopWindow.
 */
public class ConversationActivity extends BaseActivity {

	@Override
	protected void setContentView() {
		setContentView(R.layout.im_activity_rong);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri data = getIntent().getData();
		final String targetId = data == null ? null : data.getQueryParameter("targetId");
		String title = data == null ? null : data.getQueryParameter("title");
		// the two service conversations have their own screens: friend requests and the message centre
		if (IMUserInfoManager.FRIEND_REQUEST_ID.equals(targetId) || IMUserInfoManager.SYSTEM_NOTICE_ID.equals(targetId)) {
			startActivity(IMUserInfoManager.FRIEND_REQUEST_ID.equals(targetId)
					? new Intent(this, SubPageActivity.class).putExtra("CLASSFRAMENT", NewFriendsMessageFragment.class)
					: new Intent(this, MessageCenterActivity.class));
			finish();
			return;
		}
		// the conversation list (rong://<pkg>/conversationlist): its "+" offers adding a friend and the IM settings
		if (data != null && "conversationlist".equals(data.getLastPathSegment())) {
			((TextView) findViewById(R.id.title)).setText("消息");
			final TextView more = (TextView) findViewById(R.id.rl_right_tv);
			final MorePopWindow popup = new MorePopWindow(this);
			more.setVisibility(View.VISIBLE);
			more.setText("+");
			more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.showPopupWindow(more);
				}
			});
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().add(R.id.rong_content, new NSConversationListFragment()).commitAllowingStateLoss();
			}
			return;
		}
		UserInfo info = RongIM.getInstance().getUserInfo(targetId);
		((TextView) findViewById(R.id.title)).setText(info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : title);
		if (data != null && "private".equals(data.getLastPathSegment())) {
			TextView detail = (TextView) findViewById(R.id.rl_right_tv);
			detail.setVisibility(View.VISIBLE);
			detail.setText("聊天详情");
			detail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ConversationActivity.this, SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PrivateChatDetailFragment.class);
					intent.putExtra("uid", targetId);
					startActivity(intent);
				}
			});
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.rong_content, new ConversationFragment()).commitAllowingStateLoss();
		}
	}
}
