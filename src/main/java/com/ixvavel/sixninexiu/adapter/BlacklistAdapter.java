/*
 * Shows the user's blacklist in a list and removes entries through the server. getView binds each
 * BlackItem to a recycled row. It picks a wealth-level or an anchor-level layout from getIsanchor
 * and, for anchors, an online or offline layout from getStatus. Tapping a row's subscribe area
 * asks for confirmation and then calls deleteBlackItem. That method posts the target uid and, on
 * code 200, removes the item from the shared list, sends empty message 0 to the given handler and
 * clears the uid in RongIM. updateBlackState sends a uid and a type instead and removes by index.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BlackItem;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.SwipeView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The list passed in is kept by reference, so removals made by the static methods change the same
 * list this adapter reads. Callers refresh the view themselves, for example from the handler.
 */
public class BlacklistAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<BlackItem> items;
	/**
	 * Receives empty message 0 after a successful removal; the adapter itself never reads it.
	 */
	private Handler handler;
	/**
	 * Shared loader from the application, set by initImageLoader in the constructor; getView
	 * assumes it is non-null.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;	
	
	public BlacklistAdapter(Context context,ArrayList<BlackItem> f,Handler handler){
		this.context=context;
		  this.items=f;
		  this.handler=handler;
		 initImageLoader();
	}
	
	/**
	 * The loading, empty-URI, failure and stub states all show the same default drawable. RGB_565
	 * with IN_SAMPLE_INT decoding keeps avatar bitmaps small, and they are cached in memory.
	 */
	private void initImageLoader(){
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		options = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageOnLoading(R.drawable.anthor_moren)
		.showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren)
		.showStubImage(R.drawable.anthor_moren)
		.cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
	}
	@Override
	public int getCount() {
		// A null list reads as empty, so the adapter can be built before data arrives; getView has
		// no such guard.
		if(items==null){
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		if(items==null){
			return null;
		}
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift when an entry is removed.
		return position;
	}

	/**
	 * Row views are cached here and stored in the row's tag, so recycled rows skip findViewById.
	 */
	class BlacklistViewHolder {
		SwipeView swipeView;
		TextView cancelButton;
		LinearLayout contentLayout;
		ImageView levelIcon;
		TextView anchorName;
		LinearLayout onlineLayout;
		LinearLayout subscribeLayout;
		TextView subscribeButton;
		TextView startTimeView;
		TextView accountNumView;
		TextView noticeView;
		CircularImageView avatar;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BlacklistViewHolder mViewHolder=null;
		final BlackItem item = items.get(position);
		// Inflation and lookups happen once per new row. Every field below is reset on each call
		// because a recycled row keeps state from its previous item.
		if (convertView==null) {
			mViewHolder = new BlacklistViewHolder();
			convertView = View.inflate(context, R.layout.blacklist_item, null);
			mViewHolder.swipeView = (SwipeView) convertView.findViewById(R.id.swipeView);
			mViewHolder.cancelButton = (TextView) convertView.findViewById(R.id.cacel_black);
			mViewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.context_layout);
			mViewHolder.levelIcon = (ImageView) convertView.findViewById(R.id.anthor_level);
			mViewHolder.anchorName= (TextView) convertView.findViewById(R.id.anchor_name);
			mViewHolder.onlineLayout= (LinearLayout) convertView.findViewById(R.id.ll_online);
			mViewHolder.subscribeLayout = (LinearLayout) convertView.findViewById(R.id.ll_subscribe_btn);
			mViewHolder.subscribeButton = (TextView)convertView.findViewById(R.id.ns_live_subscribe_btn);
			mViewHolder.startTimeView= (TextView) convertView.findViewById(R.id.anchor_start_time);
			mViewHolder.accountNumView= (TextView) convertView.findViewById(R.id.anchor_account_num);
			mViewHolder.noticeView= (TextView) convertView.findViewById(R.id.tv_anthor_notice);
			mViewHolder.avatar= (CircularImageView)convertView.findViewById(R.id.ns_live_subscribe_avatar);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (BlacklistViewHolder) convertView.getTag();
		}
		// Non-anchors (getIsanchor 0) get a blank notice, the wealth-level icon and no row click.
		// Clearing the listener matters because a recycled row may still hold an anchor's
		// listener.
		if(item.getIsanchor()==0){
			mViewHolder.onlineLayout.setVisibility(View.GONE);
			mViewHolder.noticeView.setVisibility(View.VISIBLE);
			mViewHolder.noticeView.setText("  ");
			mViewHolder.contentLayout.setOnClickListener(null);
			CommonUtils.setWealthLevelIcon(item.getWealthlevel()+"",mViewHolder.levelIcon);
		}else{
			// Status 1 shows the online block with the time since start and the viewer count. Any
			// other status shows the public notice, or the default description when the notice is
			// empty.
			if(item.getStatus()==1){
				mViewHolder.onlineLayout.setVisibility(View.VISIBLE);
				mViewHolder.noticeView.setVisibility(View.GONE);
				mViewHolder.startTimeView.setText("开播"+TimeFormatter.getShortDuration(item.getTimeLength()));
				mViewHolder.accountNumView.setText(item.getUsercount());
			}else{
				mViewHolder.onlineLayout.setVisibility(View.GONE);
				mViewHolder.noticeView.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(item.getPublicnotice())){
					mViewHolder.noticeView.setText(item.getPublicnotice());
				}else{
					mViewHolder.noticeView.setText(context.getResources().getString(R.string.anthor_describe_moren));
				}
			}
			CommonUtils.setAnchorLevelIcon(item.getCreditlevel()+"", mViewHolder.levelIcon);
			mViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Status is read again at tap time. A live anchor opens the live room with an
					// AnchorInfo built from the item, with the plain head image also filling the
					// 120 field. Any other anchor opens PersonalHomePageFragment inside
					// TranslucentSubPageActivity, keyed by uid.
					if(item.getStatus()==1){
						AnchorInfo anchorInfo=new AnchorInfo();
						anchorInfo.setRoomType(item.getRoom_type());
						anchorInfo.setStatus(item.getStatus());
						anchorInfo.setRid(item.getRid());
						anchorInfo.setPhonehallposter(item.getPhonehallposter());
						anchorInfo.setHeadimage(item.getHeadimage());
						anchorInfo.setHeadimage120(item.getHeadimage());
						CommonUtils.startLiveRoom(context, anchorInfo);
					}else{
						Intent intent = new Intent(context,TranslucentSubPageActivity.class);
						intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);//跳转到个人主页
						Bundle bundle = new Bundle();
						bundle.putString("uid", item.getUid());
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			});
		}
		imageLoader.displayImage(item.getHeadimage(),mViewHolder.avatar, options, null);
		mViewHolder.anchorName.setText(item.getNickName());
		
		
		
		// Swiping is off and the subscribe area is always shown, so that area is the only way to
		// remove an entry from this row.
		mViewHolder.swipeView.setCanSwipe(false);
		mViewHolder.subscribeLayout.setVisibility(View.VISIBLE);
		mViewHolder.subscribeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming removes the entry at this row's position from the adapter's current
				// list; cancelling does nothing.
				CommonUtils.showConfirmDialog(context, "确定移出黑名单？", 1,false,new CommonUtils.ConfirmCallback() {
					@Override
					public void confirm(String str) {
						deleteBlackItem(position, items, handler);
					}
					
					@Override
					public void cancle() {
						
					}
				});
			}
		});
		return convertView;
	}

	/**
	 * Replaces the backing list without notifying the view; the caller must call
	 * notifyDataSetChanged.
	 */
	public void setItems(ArrayList<BlackItem> f){
		this.items=f;
	}
	/**
	 * 取消拉黑
	 * @param position
	 */
	public static void deleteBlackItem(final int position,final ArrayList<BlackItem> items,final Handler handler){
		
		// With no logged-in user base, only a toast is shown and no request is sent.
		if(ZalvoTiaApplication.mUserBase == null){
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请先登录！");
			return;
		}
		NSHttpClient nsClient = NSHttpClient.getInstance();
		RequestParams mRequestParams = new RequestParams();
		// The item is captured before the request and later removed by identity rather than by
		// index. If the list shifts while the request is in flight, the right entry is still
		// removed.
		final BlackItem target = items.get(position);
		mRequestParams.put("dstuid", target.getUid());
		nsClient.post("http://api.liveshow.example/im/delBlackStaus", mRequestParams, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String showInfo;
				if(responseString != null){
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						String code =jsonObject.optString("code");
						LogUtil2.d("LiveUtil", "responseString=" + responseString);
						// Only code 200 changes state. The item leaves the list, message 0 goes to
						// the handler, and RongIM drops the uid with callbacks that ignore the
						// outcome. Codes 4403 and 400 map to toasts, and any other code returns
						// without a message.
						if ("200".equals(code)) {
							CommonUtils.showToast("移出成功！");
							BlackItem removedItem = target;
							items.remove(removedItem);
							handler.sendEmptyMessage(0);
							RongIM.getInstance().removeFromBlacklist(removedItem.getUid(), new RongIMClient.OperationCallback() {
								
								@Override
								public void onSuccess() {
									
								}
								
								@Override
								public void onError(RongIMClient.ErrorCode errorCode) {
									
								}
							});
							return;
						}else if ("4403".equals(code)) {
							showInfo="用户不存在！";
						}else if ("400".equals(code)) {
							showInfo="操作失败！";
						}else{
							// other codes show nothing
							return;
						}
					} catch (Exception e) {
						// A malformed body lands here and falls through to the parse-error toast.
						e.printStackTrace();
						showInfo="数据解析出错！";
					}
				}
				else{
					// A null body with a success status gets the server-error toast.
					showInfo="服务端异常！";
				}
				CommonUtils.showToast(showInfo);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Every HTTP failure, whatever its status, shows the same timeout toast.
				CommonUtils.showToast("网络连接超时");
			}
		});
	}
	/**
	 * 更新拉黑状态
	 * @param position
	 */
	public static void updateBlackState(final int type,final int position,final ArrayList<BlackItem> items,final Handler handler){
		if(ZalvoTiaApplication.mUserBase == null){
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "请先登录！");
			return;
		}
		NSHttpClient nsClient = NSHttpClient.getInstance();
		RequestParams mRequestParams = new RequestParams();
		// Unlike deleteBlackItem, this sends the uid and the given type over GET. On code 200 it
		// removes by index, so position must still point at the same item when the response
		// arrives.
		mRequestParams.put("uid", items.get(position).getUid());
		mRequestParams.put("type", type);

		nsClient.get("http://api.liveshow.example/user/setBlack", mRequestParams, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				String showInfo;
				if(responseString != null){
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						String code =jsonObject.optString("code");
						LogUtil2.d("LiveUtil", "responseString=" + responseString);
						if ("200".equals(code)) {
							// Result handling mirrors deleteBlackItem, including the removal
							// toast, but makes no RongIM call.
							CommonUtils.showToast("移出成功！");
							items.remove(position);
							handler.sendEmptyMessage(0);
							return;
						}else if ("4403".equals(code)) {
							showInfo="用户不存在！";
						}else if ("400".equals(code)) {
							showInfo="操作失败！";
						}else{
							// other codes show nothing
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						showInfo="数据解析出错！";
					}
				}
				else{
					showInfo="服务端异常！";
				}
				CommonUtils.showToast(showInfo);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				CommonUtils.showToast("网络连接超时");
			}
		});
	}
	

}
