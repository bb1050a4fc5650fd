package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.MBUserInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Panel listing recent private-chat partners, newest first and capped at 15. It is inflated from a
 * ViewStub on first show.
 */
public class LatelyUserPanel implements View.OnClickListener {

	private List<UserBase> userList = new ArrayList<UserBase>();
	private Context context;
	private ChatPanelController callback;
	private ViewStub viewStub;
	private View panelView;
	private FrameLayout interceptView;
	private View backView;
	private ImageView deleteButton;
	private SwipeMenuListView listView;
	private com.ixvavel.sixninexiu.adapter.LatelyUserAdapter adapter;
	private boolean shown = false;
	private String roomId;

	public LatelyUserPanel(Context context, String roomId, ViewStub viewStub, ChatPanelController callback) {
		this.context = context;
		this.callback = callback;
		this.viewStub = viewStub;
		this.roomId = roomId;
	}

	/**
	 * The first call inflates the layout and shows it without the slide-in animation. Later calls
	 * reuse the view and animate it in.
	 */
	public void show() {
		EventBus.getInstance().post("action_hide_mblive_close_btn", EventBus.DEFAULT_CODE, null);
		CommonUtils.hideSoftInput(context);
		
		if (panelView == null) {
			viewStub.setLayoutResource(R.layout.ns_mblive_room_lately_user);
			panelView = viewStub.inflate();
			initViews(panelView);
		} else {
			panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
			panelView.setVisibility(View.VISIBLE);
		}
		
		shown = true;
	}

	/**
	 * Returns true only when a visible panel was hidden by this call.
	 */
	public boolean hide() {
		if (panelView != null && panelView.getVisibility() == View.VISIBLE) {
			EventBus.getInstance().post("action_show_mblive_close_btn", EventBus.DEFAULT_CODE, null);
			panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
			panelView.setVisibility(View.GONE);
			listView.smoothCloseMenu();
			
			return true;
		} else {
			shown = false;
			
			return false;
		}
	}
	
	public boolean isShown() {
		return shown;
	}

	private void initViews(View panelView) {
		interceptView = (FrameLayout) panelView.findViewById(R.id.interception_touch);
		backView = panelView.findViewById(R.id.latelyuser_back);
		deleteButton = (ImageView) panelView.findViewById(R.id.latelyuser_del);
        listView = (SwipeMenuListView) panelView.findViewById(R.id.latelyuser_list);
		adapter = new com.ixvavel.sixninexiu.adapter.LatelyUserAdapter(context, userList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening a chat clears that user's unread count and refreshes the list. It then
				// loads the history before opening the chat.
				UserBase userInfo = userList.get(position);

				if (userInfo != null && callback != null && callback.getMessageManager() != null) {
					userInfo.setUnRead(0);

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

					callback.getMessageManager().loadMessages(userInfo);
					callback.openPrivateChat(userInfo);
				}
			}
		});
		
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// "删除" swipe item
				SwipeMenuItem deleteItem = new SwipeMenuItem(ZalvoTiaApplication.applicationContext);
				deleteItem.setBackground(new ColorDrawable(Color.parseColor("#ffff2f58")));
				deleteItem.setWidth(CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 90f));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(16);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {		
				UserBase userInfo = userList.get(position);
				
				switch (index) {
				// The creator adds a single item, so index 0 is the delete action.
				case 0:
					userList.remove(userInfo);
					adapter.notifyDataSetChanged();
					break;
				}
				
				return false;
			}
		});
		
		interceptView.setOnClickListener(this);
		backView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}
	
	/**
	 * A message from a listed user only bumps their unread count. An unknown sender is fetched
	 * from the server and added with one unread message.
	 */
	public void onNewMessage(ChatMessage message) {
		for (UserBase user : userList) {
			if (message.getUid() == user.getUid()) {
				user.setUnRead(user.getUnRead() + 1);
				
				return;
			}
		}
		
		fetchUserInfo("" + message.getUid(), roomId);
	}
	
	/**
	 * Users are unique by uid, so a repeat is ignored. With 15 entries, the last one is dropped
	 * before the new user is inserted at the top.
	 */
	public void addRecentUser(UserBase userInfo) {
		for (UserBase user: userList) {
			if (userInfo.getUid() == user.getUid()){
				//过滤
				return;
			}
		}
		
		if (userList.size() >= 15) {
			userList.remove(userList.size() - 1);
		}
		
		userList.add(0, userInfo);
		
		// The adapter is null until the first show. The list is still updated, and the adapter
		// shares it once created.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.interception_touch:
		case R.id.latelyuser_back:
		case R.id.latelyuser_del:
			callback.isFullScreen();
			break;
		}
	}
	
	private void fetchUserInfo(String uid, String rid) {
		NSHttpClient mAsyncHttpClient = NSHttpClient.getInstance();
		mAsyncHttpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("rid", rid);
		// The token is sent only when a user is logged in.
		if (ZalvoTiaApplication.mUserBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		String url = "https://api.liveshow.example/live/userlist/getUserBaseInfo";
		mAsyncHttpClient.get(url, params, new BaseJsonHttpResponseHandler<MBUserInfo>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			protected MBUserInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				LogUtil2.d("MBOperationManager", "rawJsonData" + rawJsonData);
				Gson gson = new GsonBuilder().create();
				// Malformed JSON yields null, which onSuccess ignores.
				try {
					return gson.fromJson(rawJsonData, MBUserInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MBUserInfo response) {
				// A user is added only when the code is 200 and data is present. Failed requests
				// leave the list unchanged.
				if ( response != null && response.getCode() == 200 && response.getData() != null) {
					UserBase userInfo = response.getData();
					userInfo.setUnRead(1);
					addRecentUser(userInfo);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					MBUserInfo errorResponse) {
			}
		});
	}
	
}
