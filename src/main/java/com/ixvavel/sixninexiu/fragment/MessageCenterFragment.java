/*
 * Shows go-live notices for followed anchors, which arrive as system IM messages, in a list whose
 * rows can be swiped to delete. Each onCreateView and onResume calls loadMessages. It fetches the
 * latest 20 messages of the system conversation, parses each AnchorNoticMessage extra JSON into an
 * AnchorNotification and installs a fresh NotificationAdapter; if the fetch fails it falls back to
 * a copy of the application-wide notification list. Rows open a live room on tap and delete the
 * stored IM message from a swipe button or a confirmed long press. A shared openSwipeViews list,
 * fed by swipeListener, makes taps and scrolls close any open row first.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SystemMsgActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.im.message.AnchorNoticMessage;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.SwipeView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	消息中心
 */
public class MessageCenterFragment extends BaseLazyFragment implements OnScrollListener{

	public static final int DEFAULT_INDEX = 0;

	private View rootView;
	private ListView listView;
	private ImageView leftButton;
	public NotificationAdapter adapter;
	/**
	 * When true, getCount adds one leading row built from the first entry of
	 * ZalvoTiaApplication.activityNotifications, so that list must be non-empty while this is set.
	 * loadMessages resets it to false before each fetch, and the system row's delete button clears
	 * it.
	 */
	public boolean hasSystemEntry = false;

	/**
	 * Filled by orderDataSource and passed to the adapter as its items list itself, so the
	 * adapter's reverse and removals act on this same list.
	 */
	private List<AnchorNotification> notifications = new ArrayList<AnchorNotification>();

	private int position;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}
	@Override
	public String getFragmentTag() {
		return "消息列表";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is cached on the fragment, so lookups and listeners are set once per
		// instance; later calls only reload data into the same ListView.
		if (rootView == null) {

			rootView = inflater.inflate(R.layout.ns_messagelist, container, false);
			listView = (ListView) rootView.findViewById(R.id.msglist);
			View empty = rootView.findViewById(R.id.ns_emptyview);
			RelativeLayout title =  (RelativeLayout)rootView.findViewById(R.id.message_title);
			title.setVisibility(View.VISIBLE);
			// ListView shows this view whenever the adapter is null or reports zero rows, which
			// includes the time before the first fetch returns.
			listView.setEmptyView(empty);
			listView.setOnScrollListener(this);

			leftButton = (ImageView) rootView.findViewById(R.id.left_btn);
			// getActivity() is null once the fragment is detached, hence the check before
			// finishing the host activity.
			leftButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			});
			((TextView)rootView.findViewById(R.id.title)).setText("开播提醒");
		}
		// Runs on every onCreateView, including when the cached rootView is reused.
		loadMessages();
		return rootView;
	}

	private void loadMessages(){

		//拉取远程的通知消息
		hasSystemEntry = false; //加载数据前重置一下
		// Asynchronously reads up to 20 stored messages of the system conversation "400000". Each
		// callback builds a new adapter, so the list is replaced, not merged.
		RongIM.getInstance().getHistoryMessages(Conversation.ConversationType.SYSTEM, "400000", -1, 20, new ResultCallback() {

			@Override
			public void onSuccess(Object t) {
				// orderDataSource accepts a null or empty result and then shows an empty list.
				orderDataSource((List<Message>)t);
			}

			@Override
			public void onError(ErrorCode e) {
				// Fallback when history cannot be read. The adapter gets a new ArrayList copy of
				// the application-wide notifications, so its in-place reverse and removals leave
				// the shared list untouched.
				adapter = new NotificationAdapter(getActivity(),	new ArrayList<AnchorNotification>(ZalvoTiaApplication.anchorNotifications));
				listView.setAdapter(adapter);

			}
			
			// Keeps only messages whose content is an AnchorNoticMessage that parseNotification
			// accepts; other message types and rejects are skipped silently. Each kept
			// notification carries its IM message id so the delete handlers can remove the stored
			// message later.
			private void orderDataSource(List<Message> t) {
				notifications.clear();
				if (t != null && t.size() > 0) {
					for (int s = 0; s < t.size(); s++) {
						Message nines = t.get(s);
						MessageContent content = nines.getContent();
						if (content instanceof AnchorNoticMessage) {
							AnchorNoticMessage anchorNoticMessage = (AnchorNoticMessage) content;
							//解析AnchorNoticMessage 为 AnchorNotification
							AnchorNotification an = parseNotification(anchorNoticMessage);
							if (an != null) {
								an.setMessageId(t.get(s).getMessageId());
								notifications.add(an);
							}

						}
					}
				}				
				// Reverses notifications in place, and the adapter constructor then reverses the
				// same list object again, so row order is the net result of both. Example: history
				// [m1, m2, m3] becomes [m3, m2, m1] here and [m1, m2, m3] after the constructor.
				Collections.reverse(notifications);				
				adapter = new NotificationAdapter(getActivity(),notifications);
				listView.setAdapter(adapter);
			}
		});

		// Marks the whole system conversation read on every load. Both callbacks are empty, so a
		// failure here is ignored and does not affect the list.
		RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "400000", new ResultCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean aBoolean) {
			}

			@Override
			public void onError(ErrorCode errorCode) {
			}
		});
					
	}

	@Override
	public void onResume() {
		// Reloads before super.onResume, so the list is refetched each time the fragment returns
		// to the foreground.
		loadMessages();
		super.onResume();
	}

	/**
	 * Maps the JSON in the message's extra field onto an AnchorNotification. It returns null for
	 * an empty extra or a JSON parse error, and missing string keys become "" through optString
	 * rather than failing. Title and body come from the message itself, not from the JSON.
	 */
	private AnchorNotification parseNotification(AnchorNoticMessage anchorNoticMessage) {
		String extra = anchorNoticMessage.getExtra();
		if (!TextUtils.isEmpty(extra)) {
			AnchorNotification notification = new AnchorNotification();
			try {
				JSONObject json = new JSONObject(extra);
				notification.setName(json.optString("nickname"));
				notification.setRoomid(json.optString("rid"));
				notification.setStatus(json.optString("status"));
				notification.setAudice(json.optString("usercount"));
				notification.setHostimage(json.optString("phonehallposter"));
				notification.setRoomtag(json.optString("video_line"));
				notification.setUid(json.optString("uid"));
				notification.setTime(json.optString("time"));
				notification.setTitle(anchorNoticMessage.getTitle());
				notification.setBody(anchorNoticMessage.getContent());
				// room_type must be present and numeric. optString gives "" for a missing key, and
				// Integer.valueOf then throws NumberFormatException, so the notification is dropped.
				notification.setRoom_type(Integer.valueOf(json.optString("room_type")));
				return notification;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Renders notifications as swipeable rows. When hasSystemEntry is true, row 0 is a
	 * system-messages entry and the notification rows shift down by one. getItem and getItemId
	 * return null and 0, so code reads items directly.
	 */
	class NotificationAdapter extends BaseAdapter {
		private List<AnchorNotification> items;
		private Context context;
		/**
		 * Reassigned on every getView call to the holder of the row being bound.
		 */
		private ViewHolder holder;

		public NotificationAdapter(Context context, List<AnchorNotification> items) {
			this.context = context;
			// Stored by reference, not copied, so the reverse below and every items.remove reorder
			// or shrink the caller's list.
			this.items = items;
			// Both callers hand over oldest first (the success path reversed the history, the
			// error path copies the shared list, kept in arrival order); rows show newest first.
			Collections.reverse(this.items);
		}

		/**
		 * Appends at the end without notifying the ListView; the caller must call
		 * notifyDataSetChanged for the row to appear.
		 */
		public void addNotification(AnchorNotification an){
			if (items != null) {
				items.add(an);
			}
		}

		@Override
		public int getCount() {
			// Example: 5 notifications plus the system entry give 6 rows, positions 0 to 5.
			return hasSystemEntry ? items.size() + 1 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {		
			// Recycled rows keep their holder in the view tag. Every text and listener is reset
			// below because a recycled row may have shown another notification.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.ns_anchormessage_item, null);
			}

			holder = getViewHolder(convertView);
			if (hasSystemEntry) {

				if (position == 0) {
					// closeImmediately clears any swipe state carried over from a recycled row.
					holder.swipeView.closeImmediately();
					holder.titleView.setText("系统消息" );
					// Reads index 0 without a bounds check, so activityNotifications must hold at
					// least one entry whenever hasSystemEntry is true.
					holder.timeView.setText(formatDate(ZalvoTiaApplication.activityNotifications.get(0)
							.getTime()));
					holder.avatarImage.setImageResource(R.drawable.system_icon);
					// Falls back to the title when the latest system notice has no body.
					if (ZalvoTiaApplication.activityNotifications.get(0).getBody() == null) {
						holder.contentView.setText(ZalvoTiaApplication.activityNotifications.get(0)
								.getTitle());
					} else {
						holder.contentView.setText(ZalvoTiaApplication.activityNotifications
								.get(0).getBody());
					}
					holder.deleteButton.setText("删除");
					holder.swipeView.setOnSwipeStatusChangeListener(swipeListener);
					holder.deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {						
							holder.swipeView.closeImmediately();
							// Clears the shared system notices and the unread count, refreshes,
							// and posts the refresh action. hasSystemEntry is cleared last, after
							// refreshAdapter has already run.
							ZalvoTiaApplication.activityNotifications.clear();
							ZalvoTiaApplication.unreadAnchors = 0;	
							refreshAdapter();
							EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
							hasSystemEntry = false;
						}
					});
					holder.contentLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A tap while any row is swiped open only closes the open rows; a
							// later tap opens the system message screen.
							if(openSwipeViews.size() > 0){
								closeOpenSwipes();
							}else{
								startActivity(new Intent(getActivity(), SystemMsgActivity.class));
							}
						}
					});
				} else {
					// Always position - 1 in this branch, because hasSystemEntry is true here.
					// Example: row 3 maps to items index 2.
					int itemPosition = hasSystemEntry ? position - 1 : position;
					// Captured as a final local so the delete listener closes this row's own
					// SwipeView even after the adapter's holder field is reassigned.
					final SwipeView rowSwipeView = holder.swipeView;
					final AnchorNotification a = items.get(itemPosition);				
					holder.swipeView.closeImmediately();
					holder.titleView.setText(a.getName());
					holder.timeView.setText(formatDate(a.getTime()));
					ZalvoTiaApplication.displayImage(holder.avatarImage, a.getHostimage());
					if (a.getBody() == null) {
						// A notice without a body gets a generated line built from the anchor
						// name.
						holder.contentView.setText("您关注的主播" + a.getName() + "开播了,快来围观吧!");
					} else {
						holder.contentView.setText(a.getBody());
					}
					holder.deleteButton.setText("删除");
					holder.swipeView.setOnSwipeStatusChangeListener(swipeListener);
					holder.deleteButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {						
							rowSwipeView.closeImmediately();
							int [] msgIds = new int[]{a.getMessageId()};
							// The row leaves items only after the IM store confirms deletion. On
							// failure a toast shows the error code and the row stays. The refresh
							// action below is posted without waiting for the result.
							RongIM.getInstance().deleteMessages(msgIds, new ResultCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean aBoolean) {
									items.remove(a);
									notifyDataSetChanged();
								}

								@Override
								public void onError(ErrorCode errorCode) {
									ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "失败了! " +errorCode);
								}
							});
							EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
						}
					});
					holder.contentLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(openSwipeViews.size() > 0){
								closeOpenSwipes();
							}else{
								// Builds the AnchorInfo used to enter the room. The host image
								// serves as both poster and head image, and status becomes 1 only
								// for the string "1", otherwise 0. For notifications built by
								// parseNotification, getStatus is "" rather than null when the key
								// is missing.
								AnchorInfo anchor = new AnchorInfo();
								anchor.setRid(a.getRoomid());
								anchor.setPhonehallposter(a.getHostimage());
								anchor.setHeadimage120(a.getHostimage());
								anchor.setStatus(a.getStatus().equals("1") ? 1 : 0);
								anchor.setRoomType(a.getRoom_type());

								Bundle b = new Bundle();
								b.putSerializable("mb_anchor", anchor);
								b.putInt("notificationtype", 0);
								b.putSerializable("notification", a);
								CommonUtils.startLiveRoom(context, b);

								// After the room is opened the stored message is deleted, but
								// items is left unchanged here, so the row remains until the next
								// loadMessages rebuilds the list.
								int [] msgIds = new int[]{a.getMessageId()};
								RongIM.getInstance().deleteMessages(msgIds, new ResultCallback<Boolean>() {
									@Override
									public void onSuccess(Boolean aBoolean) {
										notifyDataSetChanged();
									}

									@Override
									public void onError(ErrorCode errorCode) {
										ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "失败了! " +errorCode);
									}
								});
							}
						}
					});
					holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Long press asks for confirmation first. Returning true consumes the
							// press, so the click listener does not also open the room.
							CommonUtils.showConfirmDialog(context, "您确定删除该条信息吗？", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
								@Override
								public void confirm(String content) {
									int [] msgIds = new int[]{a.getMessageId()};
									RongIM.getInstance().deleteMessages(msgIds, new ResultCallback<Boolean>() {
										@Override
										public void onSuccess(Boolean aBoolean) {
											// In this branch a confirmed delete only refreshes the
											// view; items keeps the notification until the next
											// reload.
											notifyDataSetChanged();
										}

										@Override
										public void onError(ErrorCode errorCode) {
											ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "失败了! " +errorCode);
										}
									});
									EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
								}

								@Override
								public void cancle() {

								}
							});

							return true;
						}
					});
				}
			} else {
				// Without the system entry, adapter positions map straight onto items indices.
				final AnchorNotification a = items.get(position);
				final SwipeView rowSwipeView = holder.swipeView;
				holder.swipeView.closeImmediately();
				holder.titleView.setText(a.getName());
				holder.timeView.setText(formatDate(a.getTime()));
				ZalvoTiaApplication.displayImage(holder.avatarImage, a.getHostimage());
				if (a.getBody() == null) {
					holder.contentView.setText("您关注的主播" + a.getName() + "开播了,快来围观吧!");
				} else {
					holder.contentView.setText(a.getBody());
				}
				holder.deleteButton.setText("删除");
				holder.swipeView.setOnSwipeStatusChangeListener(swipeListener);
				holder.deleteButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {						
						rowSwipeView.closeImmediately();
						int [] msgIds = new int[]{a.getMessageId()};
						// Same rule as the system-entry branch: the row is removed from items only
						// on confirmed deletion, and a failure shows a toast.
						RongIM.getInstance().deleteMessages(msgIds, new ResultCallback<Boolean>() {
							@Override
							public void onSuccess(Boolean aBoolean) {
								items.remove(a);
								notifyDataSetChanged();
							}

							@Override
							public void onError(ErrorCode errorCode) {
								ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "失败了! " +errorCode);
							}
						});
						EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
					}
				});
				holder.contentLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//如果有滑开去的消息要显示的先关起来
						if(openSwipeViews.size() > 0){
							closeOpenSwipes();
						}else{
							AnchorInfo anchor = new AnchorInfo();
							anchor.setRid(a.getRoomid());
							anchor.setPhonehallposter(a.getHostimage());
							anchor.setHeadimage120(a.getHostimage());
							anchor.setStatus(a.getStatus().equals("1") ? 1 : 0);
							anchor.setRoomType(a.getRoom_type());

							Bundle b = new Bundle();
							b.putSerializable("mb_anchor", anchor);
							b.putInt("notificationtype", 0);
							b.putSerializable("notification", a);
							CommonUtils.startLiveRoom(context, b);

							int [] msgIds = new int[]{a.getMessageId()};
							// The stored message is deleted but the row stays in items until the
							// next reload.
							RongIM.getInstance().deleteMessages(msgIds, new ResultCallback<Boolean>() {
								@Override
								public void onSuccess(Boolean aBoolean) {
									notifyDataSetChanged();
								}

								@Override
								public void onError(ErrorCode errorCode) {
									ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "失败了! " +errorCode);
								}
							});
						}
					}
				});
				holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						CommonUtils.showConfirmDialog(context, "您确定删除该条信息吗？", DialogConstants.TYPE_CONFIRM, new CommonUtils.ConfirmCallback() {
							@Override
							public void confirm(String content) {
								int[] msgIds = new int[]{a.getMessageId()};
								// Unlike the branch with the system entry, a confirmed delete here
								// also removes the row from items once the IM store reports
								// success.
								RongIM.getInstance().deleteMessages(msgIds, new ResultCallback<Boolean>() {
									@Override
									public void onSuccess(Boolean aBoolean) {
										items.remove(a);
										notifyDataSetChanged();
									}

									@Override
									public void onError(ErrorCode errorCode) {
										ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "失败了! " + errorCode);
									}
								});
								EventBus.getInstance().post("action_refersh_message_center", EventBus.DEFAULT_CODE, null);
							}

							@Override
							public void cancle() {

							}
						});
						return true;
					}
				});
			}
			return convertView;
		}

		/**
		 * Creates the holder once per row view and caches it in the view tag, so findViewById runs
		 * only for newly inflated rows.
		 */
		private ViewHolder getViewHolder(View convertView) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			return holder;
		}

		/**
		 * References to one row's child views, found once by id in the item layout.
		 */
		class ViewHolder {
			TextView titleView;
			TextView timeView;
			TextView contentView;
			CircularImageView avatarImage;
			SwipeView swipeView;
			LinearLayout contentLayout;
			TextView deleteButton;
			public ViewHolder(View root) {
				swipeView = (SwipeView) root.findViewById(R.id.swipeView);
				contentLayout = (LinearLayout) root.findViewById(R.id.content);
				deleteButton = (TextView) root.findViewById(R.id.delete);
				titleView = (TextView) root.findViewById(R.id.anchor_title);
				timeView = (TextView) root.findViewById(R.id.anchor_time);
				avatarImage = (CircularImageView) root.findViewById(R.id.anchor_image);
				contentView = (TextView) root.findViewById(R.id.anchor_content);
			}
		}
	}

	/**
	 * Swipe rows that are open or opening. Taps, scrolls and other rows' swipes consult it so that
	 * opening one row closes the others.
	 */
	private ArrayList<SwipeView> openSwipeViews = new ArrayList<SwipeView>();
	SwipeView.SwipeStatusListener swipeListener = new SwipeView.SwipeStatusListener() {
		@Override
		public void onClose(SwipeView swipeView) {
			openSwipeViews.remove(swipeView);
		}

		@Override
		public void onOpen(SwipeView swipeView) {
			// Asks every other tracked row to close, then records this one. The contains check
			// keeps repeated onOpen calls from adding duplicates.
			for(int i =0 ; i< openSwipeViews.size(); i++){
				if(openSwipeViews.get(i) != swipeView){
					openSwipeViews.get(i).close();
				}
			}
			if(!openSwipeViews.contains(swipeView)){
				openSwipeViews.add(swipeView);
			}
		}

		@Override
		public void onStartOpen(SwipeView swipeView) {
			// A row that begins to open closes all tracked rows first, then records itself once.
			closeOpenSwipes();
			if(!openSwipeViews.contains(swipeView)){
				openSwipeViews.add(swipeView);
			}
		}
	};

	/**
	 * Only requests close() on each tracked row; entries are removed only in
	 * swipeListener.onClose, not here.
	 */
	private void closeOpenSwipes() {
		for(int i =0 ; i< openSwipeViews.size(); i++){
			openSwipeViews.get(i).close();
		}
	}

	/**
	 * Treats dateString as seconds since the epoch and formats month and day in the default time
	 * zone; null or empty gives "". Example: "86400" becomes 86,400,000 ms, which is 01月02日 in
	 * UTC. A non-numeric string makes Long.parseLong throw NumberFormatException back into
	 * getView.
	 */
	public String formatDate(String dateString){
		if(!TextUtils.isEmpty(dateString)) {
			long time = Long.parseLong(dateString);
			Date date = new Date(time * 1000); // *1000 是精确到秒，要精确到毫秒则不乘
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			return sdf.format(date);
		}
		return "";
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change, including the start of a drag, closes the open rows.
		if(openSwipeViews.size() > 0){
			closeOpenSwipes();
		}
	}

	public void refreshAdapter() {
		// No-op before the first fetch completes and after onDestroy, when adapter is null.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onReceive(String action, int code, Bundle data) {
		super.onReceive(action, code, data);
		// The refresh action, which the delete handlers also post, redraws the current adapter
		// without refetching.
		if (action.equals("action_refersh_message_center")) {
			refreshAdapter();
		}
	}
	@Override
	public void setBroadcastFilter(IntentFilter intentFilter) {
		super.setBroadcastFilter(intentFilter);
		// Registers the same action string that onReceive matches and the delete handlers post.
		intentFilter.addAction("action_refersh_message_center");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adapter != null){
			// Dropping the adapter makes any later refreshAdapter call, such as one triggered by a
			// late refresh action, do nothing.
			adapter = null;
		}
	}
}
