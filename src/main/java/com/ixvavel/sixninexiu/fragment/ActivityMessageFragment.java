/*
 * Lists the app-wide activity notifications in a list view, newest first, and reacts to taps and
 * long presses on them. The root view is built once and kept, while a new adapter is installed on
 * every resume; each adapter wraps the same shared ZalvoTiaApplication.activityNotifications list,
 * so refreshAdapter only has to notify it. A tap opens the notification through an intent action
 * and removes it from the shared list. A confirmed long press removes it, adjusts the unread count
 * and system notification for unread items, deletes it from the store when a user is logged in,
 * and posts a message-center refresh event.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.db.NotificationStore;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils.ConfirmCallback;
import com.ixvavel.sixninexiu.constants.DialogConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：活动消息页面
 */

public class ActivityMessageFragment extends BaseFragment {

	/**
	 * Sent as the "notificationtype" extra when a notification is opened.
	 */
	public static final int NOTIFICATION_TYPE = 0x01;
	private View rootView;
	private ListView listView;
	private ActivityMessageAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The view is built only on the first call, so a later onCreateView returns the same
		// hierarchy with its listeners and adapter already set.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			listView = (ListView) rootView.findViewById(R.id.msglist);
			View emptyView = rootView.findViewById(R.id.ns_emptyview);
			// The empty view is shown whenever the adapter reports zero rows.
			listView.setEmptyView(emptyView);
			rootView.findViewById(R.id.noti_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(getActivity()!= null){
						getActivity().finish();
					}
				}
			});
			initAdapter();
		}

		return rootView;
	}

	/**
	 * The adapter keeps a reference to the shared list rather than a copy, so removals made
	 * elsewhere show up after a notify.
	 */
	private void initAdapter() {
		adapter = new ActivityMessageAdapter(getActivity(),ZalvoTiaApplication.activityNotifications);
		listView.setAdapter(adapter);
	}


	@Override
	public void onResume() {
		// The adapter is rebuilt here so the list picks up changes made to the shared list while
		// this fragment was paused.
		initAdapter();
		super.onResume();
	}

	public void refreshAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Dropping the adapter turns any later refreshAdapter call into a no-op.
		super.onDestroy();
		if (adapter != null)
			adapter = null;
	}

	@Override
	protected View inflate(LayoutInflater mInflater) {
		return mInflater.inflate(R.layout.system_msg_layout, (ViewGroup)null,false);

	}

	public class ActivityMessageAdapter extends BaseAdapter {
		private java.util.List<ActivityNotification> notifications;
		private Context context;

		public ActivityMessageAdapter(Context context,
									  java.util.List<ActivityNotification> notifications) {
			this.context = context;
			this.notifications = notifications;
			
		}

		/**
		 * Appends to the same shared list without notifying; because getView reads the list in
		 * reverse, an appended item appears at the top of the list.
		 */
		public void addNotification(ActivityNotification notification) {
			if (this.notifications != null)
				this.notifications.add(notification);
		}

		public int getCount() {
			return notifications.size();
		}

		/**
		 * Rows are bound straight from the list in getView, so no item or stable id is exposed
		 * here.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Positions are reversed against list indices: with 3 items, position 0 reads index 2
			// (the last appended) and position 2 reads index 0.
			final ActivityNotification notification = notifications.get(getCount() - 1 - position);
			ViewHolder viewHolder = null;
			// Recycled rows reuse the ViewHolder stored in the tag, so the views are looked up
			// only once per inflated row.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.ns_activitymessage_item, null);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.noti_title_info);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.noti_time);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.noti_activity_img);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.noti_content);
				viewHolder.itemLayout = (LinearLayout)convertView.findViewById(R.id.messageitemlayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.titleView.setText(notification.getTitle());
			viewHolder.timeView.setText(formatTime(notification.getTime()));
			// Only a null body falls back to the default text; an empty string is shown as is.
			if(notification.getBody() == null){
				viewHolder.contentView.setText("有新活动了，快来围观吧！");	
			}else{
				viewHolder.contentView.setText(notification.getBody());
			}
			
			ZalvoTiaApplication.displayImage(viewHolder.imageView, notification.getImageUrl());
			// Listeners are set again on every bind, so a recycled row always acts on the
			// notification it currently shows.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					notification.setClicked("false");
					Intent intent = new Intent(
							"com.ixvavel.sixninexiu.advertiseactivity");
					intent.putExtra("url", notification.getUrl());
					intent.putExtra("title", notification.getTitle());
					intent.putExtra("notificationtype", NOTIFICATION_TYPE);
					intent.putExtra("notification", notification);
					context.startActivity(intent);
					// Removed from the shared list after opening. The list view is told at once.
					ZalvoTiaApplication.activityNotifications.remove(notification);
					refreshAdapter();

				}
			});
			viewHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					CommonUtils.showConfirmDialog(context, "您确定删除该条信息吗？",
							DialogConstants.CONFIRM_DIALOG_TYPE, new ConfirmCallback() {
								@Override
								public void confirm(String rtdMsg) {

									if(ZalvoTiaApplication.activityNotifications != null){
										ZalvoTiaApplication.activityNotifications.remove(notification);

										// Items whose clicked flag is "false" count as unread;
										// deleting one lowers the unread counter and cancels
										// system notification id 2. A null flag would throw here.
										if(notification.getClicked().equals("false")){
											ZalvoTiaApplication.unreadActivities--;
											NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
											mNotificationManager.cancel(2);
										}

									}
									// The persistent copy is deleted only while a user is logged
									// in; otherwise only the in-memory list changes.
									if(ZalvoTiaApplication.mUserBase != null){
										NotificationStore.getInstance(context).deleteNotification(notification);
									}

									// Other screens listening on this event name refresh their
									// message counts after the deletion.
									EventBus.getInstance().post("action_refersh_message_center",EventBus.DEFAULT_CODE,null);
									refreshAdapter();
								}

								@Override
								public void cancle() {
								}
							});
					// Returning true consumes the long press, so the click listener does not also
					// open the item.
					return true;
				}
			});
			return convertView;
		}

		/**
		 * The value is epoch seconds held as a string. For example, "86400" becomes 86,400,000 ms
		 * and is shown as month and day in the default time zone. Null or empty input returns "",
		 * and non-numeric text throws NumberFormatException.
		 */
		public String formatTime(String jsonTime) {
			if (!TextUtils.isEmpty(jsonTime)) {
				long time_long = Long.valueOf(jsonTime);
				// 秒转毫秒
				Date data = new Date(time_long * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
				return sdf.format(data);
			}
			return "";
		}

		class ViewHolder {
			TextView titleView;
			TextView timeView;
			ImageView imageView;
			TextView contentView;
			LinearLayout itemLayout;
		}
	}

	@Override
	public String getFragmentTag() {
		return "活动消息";
	}
}
