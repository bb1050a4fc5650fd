/*
 * Shows a list of support QQ contacts loaded from the server, followed by one phone row and one
 * help row, and acts on taps on those rows. onCreate runs findViewById, setListener and initData
 * in that order, and initData starts the network request. The request callback fills
 * serviceQQArray and then messages the handler, which builds a ServiceAdapter over that same list
 * and shows the ListView. The adapter and the click listener share one position scheme: indexes
 * below the list size are QQ entries, the index equal to the size is the phone row, and the next
 * index is the help row.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.QInfo;
import com.ixvavel.sixninexiu.bean.ServiceqqResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ServiceCenterActivity extends BaseActivity {

	@Override
	protected String getActStatisticsTag() {
		return getClass().getSimpleName();
	}

	private TextView title;
	private TextView help;

	/**
	 * Filled by the request callback and read both by the adapter (the same list instance) and by
	 * the click listener; it stays empty when the request fails.
	 */
	private List<QInfo> serviceQQArray = new ArrayList<>();
	private ListView serviceLv;
	class ServiceAdapter extends BaseAdapter {

		private String phone;
		private List<QInfo> serviceQQArray;
		private Context context;

		public ServiceAdapter(Context context,List<QInfo> serviceQQArray,String phone1) {
			this.context=context;
			this.serviceQQArray=serviceQQArray;
			this.phone=phone1;
		}

		// QQ rows plus the phone row and the help row
		@Override
		public int getCount() {
			return serviceQQArray.size()+2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// View-holder reuse: a recycled row keeps its Holder in the tag, so the child views
			// are looked up only when a row is first inflated.
			Holder holder=null;
			if(convertView==null){
				holder=new Holder();
				convertView= LayoutInflater.from(context).inflate(R.layout.service_item,null);
				holder.iv_icon=(ImageView)convertView.findViewById(R.id.iv_icon);
				holder.tv_qq=(TextView)convertView.findViewById(R.id.tv_qq);
				holder.tv_comment=(TextView)convertView.findViewById(R.id.tv_comment);
				convertView.setTag(holder);
			}else{
				holder= (Holder) convertView.getTag();
			}
			// With 3 QQ entries, positions 0 to 2 are QQ rows, 3 is the phone row and 4 is the
			// help row, which matches the count of 3+2=5.
			if(position<serviceQQArray.size()){
				holder.iv_icon.setImageResource(R.drawable.qq_online);
				holder.tv_qq.setText(serviceQQArray.get(position).getTitle());
				holder.tv_comment.setText(serviceQQArray.get(position).getComment());
			}else if(position==serviceQQArray.size()){
				holder.iv_icon.setImageResource(R.drawable.service_phone);
				holder.tv_qq.setText(phone);
				// The comment text is cleared because a recycled view may still hold the comment
				// of an earlier QQ row.
				holder.tv_comment.setText("");
			}else{
				holder.iv_icon.setImageResource(R.drawable.service_help);
				holder.tv_qq.setText("帮助");
				holder.tv_comment.setText("");
			}
			return convertView;
		}
		class Holder{
			ImageView iv_icon;
			TextView tv_qq;
			TextView tv_comment;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById has to run before setListener, because setListener attaches to serviceLv,
		// which is assigned there.
		findViewById();
		setListener();
		initData();

	}
	protected void findViewById() {

		title = (TextView) findViewById(R.id.title);
		title.setText("客服中心");

		help= (TextView) findViewById(R.id.right_tv);
		help.setText("帮助");
		help.setTextColor(getResources().getColor(R.color.service_help_color));
		help.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"加载中...");
				FeedbackAPI.init(getApplication(), "YOUR_FEEDBACK_APP_KEY");
				FeedbackAPI.openFeedbackActivity();
			}
		});
		// The help label is set up and then hidden; the list's last row opens the same feedback
		// screen.
		help.setVisibility(View.GONE);
		findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);

		serviceLv = (ListView) findViewById(R.id.lv_service);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.service_layout);
	}

	protected void setListener() {

		serviceLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same position scheme as ServiceAdapter.getView, so any change to the
				// row order must be made in both places.
				if(position < serviceQQArray.size()){

					int limit_level = serviceQQArray.get(position).getLimit_level();

					// restricted QQ groups need a logged-in user with enough wealth level
					if (limit_level > 0){
						// The tap is blocked when nobody is logged in or the wealth level is below
						// the limit; for example, limit 5 with level 3 shows the notice filled
						// with "5" and opens no chat.
						if ((ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getWealthlevel() < limit_level) || ZalvoTiaApplication.mUserBase == null){
							CommonUtils.showToast(getString(R.string.service_qq_notice,serviceQQArray.get(position).getLimit_level()+""));
							return;
						}
					}

					CommonUtils.openQQChat(ServiceCenterActivity.this,serviceQQArray.get(position).getQq());
				}else if(position == serviceQQArray.size()){
					CommonUtils.callPhone(PHONE_NUMBER,ServiceCenterActivity.this);
				}else {
					ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"加载中...");
					FeedbackAPI.init(getApplication(), "YOUR_FEEDBACK_APP_KEY");
					FeedbackAPI.openFeedbackActivity();
				}
			}
		});

	}

	protected void initData() {
		getRecruitQQ();
	}


	private static final String URL_RECRUIT_QQ = "http://api.showapp.example/common/getRecruitQQ";
	private static final String PHONE_NUMBER = "01055501234";
	/**
	 * Built while the activity is constructed, so the handler is tied to the main thread's looper
	 * and the ListView updates happen there, not on the HTTP callback.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A new adapter is created on each message; with an empty list it still shows the
			// phone and help rows.
			serviceLv.setAdapter(new ServiceAdapter(ServiceCenterActivity.this,serviceQQArray,"010-55501234"));
			serviceLv.setVisibility(View.VISIBLE);
		}
	};
	public void getRecruitQQ() {
		NSHttpClient.getInstance().post(URL_RECRUIT_QQ,
				new BaseJsonHttpResponseHandler<ServiceqqResult>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, ServiceqqResult response) {
						// Entries are added only when the code is 200 and data is present;
						// otherwise the list stays as it was but is still displayed.
						if(response != null && response.getCode() == 200){
							if(response.getData() != null){
								serviceQQArray.addAll(response.getData());
							}
						}
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  ServiceqqResult response) {
						// On failure the list is still shown, so the phone and help rows stay
						// reachable.
						handler.sendEmptyMessage(0);
					}

					@Override
					protected ServiceqqResult parseResponse(String rawJsonData,
															boolean isFailure) throws Throwable {
						// A JsonSyntaxException is only printed, and parseResponse then returns
						// null, which the null check in onSuccess handles.
						Gson gson = new GsonBuilder().create();

						Object object = null;
						try {
							object = gson.fromJson(rawJsonData,
									ServiceqqResult.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}

						return (ServiceqqResult) object;
					}
				});
	}


}
