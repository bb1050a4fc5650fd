/*
 * Lists the user's newcomer tasks from the server and lets them claim a task's reward behind an
 * image captcha. loadTask fetches the list in onStart, and setData binds it to a TaskAdapter. A
 * claim runs from the row button through showDialog, then getAuthentic (which fetches the captcha
 * image URL), then showAuthenticDialog, whose confirm button calls drawCoin; a successful claim
 * updates the user's balances and reloads the list. Tapping some rows opens profile editing or
 * payment, and the list stays disabled until onResume enables it again. The captcha dialog, its
 * refresh button and its edit box are created once and reused by later claims.
 */
package com.ixvavel.sixninexiu.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.TaskInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新手任务
 */
@SuppressLint("NewApi")
public class NewerTaskActivity extends FragmentActivity {

	/** 列表 */
	private ListView listView;
	/**
	 * Created on the first captcha and reused afterwards; drawCoin dismisses it after a successful
	 * claim.
	 */
	Dialog authticDialog = null;
	/** 刷新验证码 */
	private ImageView refresh = null;
	/** 验证码 */
	private EditText editText = null;
	/**
	 * Set in onCreate to 60% of the screen width and used as the captcha dialog's width.
	 */
	private int dialogWidth;
	/**
	 * Loading indicator shown while the captcha and claim requests run; showDialog creates it
	 * lazily.
	 */
	private Dialog dialog;
	/** 任务列表 */
	ArrayList<TaskInfo> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(false);
		}
		setContentView(R.layout.ns_newertask);
		// e.g. a 1080-pixel-wide display gives 1080 / 10 * 6 = 648.
		int width = (int) (getWindowManager().getDefaultDisplay().getWidth() / 10f * 6);
		dialogWidth = width;
		initTitleBar();
		listView = (ListView) findViewById(R.id.tasklist);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the list each time the activity comes
		// back into view, e.g. after the profile or payment screen it opens.
		loadTask();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onObjectPause(this);
		StatsTracker.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onObjectResume(this);
		StatsTracker.onActivityResume(this);
		// Undoes the disabling done in onItemClick when another screen was opened, so the rows
		// respond again only after returning.
		listView.setEnabled(true);
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新手任务");

		ImageView leftBtn = (ImageView) findViewById(R.id.left_btn);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		View shadow = findViewById(R.id.line_shadow);
		shadow.setVisibility(View.VISIBLE);
	}

	/**
	 * Gson fills this from the task reply: "code" and "data", where "data" is the task list.
	 */
	class TaskResultInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String code;
		private ArrayList<TaskInfo> data;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public ArrayList<TaskInfo> getData() {
			return data;
		}

		public void setData(ArrayList<TaskInfo> data) {
			this.data = data;
		}

	}

	/**
	 * 加载任务
	 */
	protected void loadTask() {
		NSHttpClient xhc = NSHttpClient.getInstance();
		xhc.setURLEncodingEnabled(false);
		RequestParams rp = new RequestParams();
		rp.put("token", ZalvoTiaApplication.mUserBase.getToken());
		rp.put("tasktype", "1");
		xhc.get("https://api.liveapp.example/user/getusertask", rp, new BaseJsonHttpResponseHandler<TaskResultInfo>() {
					@Override
					protected TaskResultInfo parseResponse(String rawData,boolean isFailure) throws Throwable {
						Gson gson = new GsonBuilder().create();
						TaskResultInfo taskResultInfo = null;
						try {
							taskResultInfo = gson.fromJson(rawData,TaskResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							taskResultInfo = null;
						}
						return taskResultInfo;
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,String rawData, TaskResultInfo taskResultInfo) {
						TaskResultInfo info = taskResultInfo;
						setData(info!=null?info.getData():null);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawData,TaskResultInfo errorResponse) {
						throwable.printStackTrace();

					}
				});
	}

	/**
	 * 领取财富值
	 */
	protected void drawCoin(String taskId, final int position,String authcode, String t) {
		// Sends the typed captcha and the captcha URL's t value along with the task id; position
		// is used only to choose the reward text for that row after success.
		NSHttpClient xhc = NSHttpClient.getInstance();
		xhc.setURLEncodingEnabled(false);
		RequestParams rp = new RequestParams();
		rp.put("token", ZalvoTiaApplication.mUserBase.getToken());
		rp.put("taskid", taskId);
		rp.put("authcode", authcode);
		rp.put("t", t);
		xhc.get("https://api.liveapp.example/user/new_finishtask",rp, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawData) {
						// The claim reply: code 200 closes the captcha dialog, tells the reward of
						// the row at position and reloads the list; any other code shows its msg.
						cancleDialog();
						if (rawData == null) {
							CommonUtils.showToast("领取失败，请重试！");
							return;
						}
						try {
							JSONObject object = new JSONObject(rawData);
							int code = object.optInt("code");
							if (200 == code) {
								if (authticDialog != null && authticDialog.isShowing()) {
									authticDialog.dismiss();
								}
								JSONObject data = object.optJSONObject("data");
								if (data != null && ZalvoTiaApplication.mUserBase != null) {
									if (data.has("money")) {
										ZalvoTiaApplication.mUserBase.setMoney(data.optLong("money"));
									}
									if (data.has("tokencoin")) {
										ZalvoTiaApplication.mUserBase.setTokencoin(data.optLong("tokencoin"));
									}
								}
								TaskInfo taskInfo = taskAdapter != null ? taskAdapter.getTaskInfo(position) : null;
								if (taskInfo != null) {
									// Uses the same unit rule as getView: the last two rows pay 九币
									// and every earlier row pays 财富值.
									CommonUtils.showToast("领取成功，获得" + taskInfo.getGive_num()
											+ (taskAdapter != null && position < taskAdapter.getCount() - 2 ? "财富值" : "九币"));
								} else {
									CommonUtils.showToast("领取成功");
								}
								// The current rows are refreshed on the UI thread; loadTask then
								// fetches the list again, and setData swaps in a new adapter.
								runOnUiThread(new Runnable() {
									@Override
									public void run()
									{
										if (taskAdapter != null) {
											taskAdapter.notifyDataSetChanged();
										}
									}
								});
								loadTask();
							} else {
								String msg = object.optString("msg");
								CommonUtils.showToast(msg == null || msg.length() == 0 ? "领取失败，请重试！" : msg);
								// A rejected claim clears the captcha input so that a fresh code
								// can be typed.
								if (editText != null) {
									editText.setText("");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showToast("领取失败，请重试！");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String rawData, Throwable throwable) {
						cancleDialog();
						CommonUtils.showToast("网络连接超时");
					}
				});
	}

	TaskAdapter taskAdapter;

	/**
	 * A null list returns early and keeps any earlier list and adapter; otherwise a fresh adapter
	 * and click listener are installed.
	 */
	private void setData(ArrayList<TaskInfo> data) {

		list = data;
		if (list == null) {

			return;
		}
		taskAdapter = new TaskAdapter(list);
		listView.setAdapter(taskAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				TaskInfo taskInfo = taskAdapter.getTaskInfo(position);
				// Only rows whose finish flag is "1" react to taps; all other rows return here.
				if (!taskInfo.getFinish().equals("1")) {
					return;
				}
				switch (position) {
				case 0:
					break;
				case 1:
					// Position 1 needs a logged-in user: without one, the login screen opens; with
					// one, profile editing opens and the list stays disabled until onResume.
					if (ZalvoTiaApplication.mUserBase == null) {
						startActivity(new Intent(NewerTaskActivity.this,
								LoginActivity.class));
					} else {
						Intent intent = new Intent(NewerTaskActivity.this,
								EditUserInfoActivity.class);
						startActivity(intent);
						listView.setEnabled(false);
					}
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
				// Positions 5 and 6 both lead to the payment screen.
				case 6:
					startActivity(new Intent(NewerTaskActivity.this,
							ZhifuActivity.class));
					listView.setEnabled(false);
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * Keeps the text before the first comma, e.g. "abc,def" gives "abc"; for a title with no
	 * comma, indexOf returns -1 and substring throws.
	 */
	private String dealTaskName(String v) {
		return v.substring(0, v.indexOf(","));
	}

	/**
	 * The captcha request sends no parameters; taskid and position are only passed through to
	 * showAuthenticDialog.
	 */
	private void getAuthentic(String taskid, int position) {
		NSHttpClient xhc = NSHttpClient.getInstance();
		xhc.setURLEncodingEnabled(false);
		RequestParams rp = new RequestParams();
		xhc.get("https://api.liveapp.example/api/getverifyimg/getImg", rp,
				new TextHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// refresh is null until the captcha dialog is first built, hence the
						// checks. It stays disabled during the request and is enabled again on
						// every failure path, or by the image listener after success.
						if (refresh != null) {
							refresh.setEnabled(false);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,String rawData) {
						// Hides the loading indicator from the row button before the dialog or an
						// error toast appears.
						cancleDialog();
						if (rawData != null) {
							try {
								JSONObject object = new JSONObject(rawData);
								int code = object.optInt("code");
								if (200 == code) {
									String url = object.optString("data");
									showAuthenticDialog(url, taskid,position);
								} else {
									CommonUtils.showToast("获取验证码失败，请重试！");
									if (refresh != null) {
										refresh.setEnabled(true);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								CommonUtils.showToast("获取验证码失败，请重试！");
								if (refresh != null) {
									refresh.setEnabled(true);
								}
							}
						} else {
							CommonUtils.showToast("获取验证码失败，请重试！");
							if (refresh != null) {
								refresh.setEnabled(true);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,String rawData, Throwable throwable) {
						cancleDialog();
						CommonUtils.showToast("网络连接超时");
						if (refresh != null) {
							refresh.setEnabled(true);
						}
					}
				});
	}

	private void showAuthenticDialog(final String url, final String taskid,final int position) {
		ImageView authenticImageView;
		TextView confirm;
		// The first call builds the dialog and keeps refresh and editText in fields; later calls
		// reshow it, look up the image and confirm views again, and clear the old input.
		if (authticDialog == null) {
			authticDialog = new Dialog(this);
			authticDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			authticDialog.show();
			Window window = authticDialog.getWindow();
			View dialogLayout = LayoutInflater.from(this).inflate(
					R.layout.ns_authenticcode_layout, null);
			authenticImageView = (ImageView) dialogLayout
					.findViewById(R.id.authenticcode);
			refresh = (ImageView) dialogLayout.findViewById(R.id.refresh);
			confirm = (TextView) dialogLayout.findViewById(R.id.confirm);
			editText = (EditText) dialogLayout.findViewById(R.id.edittext);
			/** 刷新 */
			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getAuthentic(taskid,position);
				}
			});
			window.setContentView(dialogLayout, new ViewGroup.LayoutParams(
					dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			authticDialog.show();
			authenticImageView = (ImageView) authticDialog.getWindow()
					.findViewById(R.id.authenticcode);
			confirm = (TextView) authticDialog.getWindow().findViewById(
					R.id.confirm);
			editText.setText("");
		}
		// Rebound on every call, so a claim uses the latest url, taskid and position.
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The t value is the text after the first "t=" in the captcha URL, e.g. "…?t=42"
				// gives "42"; for a URL without "t=" there is no index 1, and the split throws.
				drawCoin(taskid,position,editText.getText().toString(),url.split("t=")[1]);
			}
		});

		// refresh stays disabled while the image loads and is enabled again however the loading
		// ends.
		ZalvoTiaApplication.displayImage(authenticImageView, url,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (refresh != null) {
							refresh.setEnabled(false);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						if (refresh != null) {
							refresh.setEnabled(true);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (refresh != null) {
							refresh.setEnabled(true);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (refresh != null) {
							refresh.setEnabled(true);
						}
					}
				});
	}

	class TaskAdapter extends BaseAdapter {

		private ArrayList<TaskInfo> tempList = new ArrayList<TaskInfo>();
		private LinearLayout.LayoutParams lParams;

		public TaskAdapter(ArrayList<TaskInfo> tempList) {
			// Holds the list given to setData itself; getCount and getItem read that list.
			this.tempList = tempList;
			lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		public TaskInfo getTaskInfo(int pos) {
			// Unlike getItem, returns null for a position at or past the end instead of throwing.
			if (tempList != null && pos < tempList.size()) {
				return tempList.get(pos);
			} else {
				return null;
			}
		}

		@Override
		public int getCount() {
			return tempList.size();
		}

		@Override
		public TaskInfo getItem(int position) {
			return tempList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public class TaskHolder {
			public TextView taskName;
			public ImageView taskIcon;
			public TextView taskState;
			public TextView taskPrice;
			public TextView taskBtn;
			public View bottomGap;
			public View topGap;
			public View taskArrow;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			final TaskInfo taskInfo = getItem(position);
			TaskHolder holder;
			View v;
			// A recycled row reuses the holder from its tag, so only new rows inflate the layout
			// and look up their views.
			if (convertView == null) {
				holder = new TaskHolder();
				v = getLayoutInflater().inflate(R.layout.ns_newertask_item,null);

				holder.taskName = (TextView) v.findViewById(R.id.taskname);
				holder.taskIcon = (ImageView) v
						.findViewById(R.id.iv_task_icon);
				holder.taskState = (TextView) v
						.findViewById(R.id.taskstate);
				holder.taskPrice = (TextView) v
						.findViewById(R.id.taskprice);
				holder.taskBtn = (TextView) v.findViewById(R.id.taskbtn);
				holder.bottomGap = v.findViewById(R.id.ns_newertask_bottom_gap_layout);
				holder.topGap = v.findViewById(R.id.ns_newertask_top_gap_layout);
				holder.taskArrow = v.findViewById(R.id.icon_newertask_arrow);
				v.setTag(holder);
			} else {
				holder = (TaskHolder) convertView.getTag();
				v = convertView;
			}

			setTaskIcon(holder.taskIcon, position);
			// The first row gets the top gap and no arrow, the last row gets the bottom gap; with
			// a single row only the first case applies.
			if (position == 0) {
				holder.bottomGap.setVisibility(View.GONE);
				holder.topGap.setVisibility(View.VISIBLE);
				holder.taskArrow.setVisibility(View.INVISIBLE);
			} else if (position == getCount() - 1) {
				holder.bottomGap.setVisibility(View.VISIBLE);
				holder.topGap.setVisibility(View.GONE);
				holder.taskArrow.setVisibility(View.VISIBLE);
			} else {
				holder.bottomGap.setVisibility(View.GONE);
				holder.topGap.setVisibility(View.GONE);
				holder.taskArrow.setVisibility(View.VISIBLE);
			}

			holder.taskName.setText(dealTaskName(taskInfo.getTask_title()));
			// finish "1" shows 未完成 with no button; otherwise draw "1" shows 已完成 with the claim
			// button, and any other value shows 已领取 with no button.
			if ("1".equals(taskInfo.getFinish())) {
				holder.taskState.setText("未完成");
				holder.taskBtn.setVisibility(View.GONE);
			} else {
				holder.taskBtn.setVisibility(View.VISIBLE);
				if ("1".equals(taskInfo.getDraw())) {
					holder.taskBtn.setVisibility(View.VISIBLE);
					holder.taskState.setText("已完成");
				} else {
					holder.taskBtn.setVisibility(View.GONE);
					holder.taskState.setText("已领取");
				}
			}
			
			// Set on every bind, so a recycled row always claims for the task it now shows.
			holder.taskBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						showDialog();
						getAuthentic(taskInfo.getTaskid(), position);
				}
			});
			// e.g. with 7 rows, positions 0–4 show 财富值 and positions 5–6 show 九币.
			if (position < getCount() - 2) {
				holder.taskPrice.setText("" + taskInfo.getGive_num()
						+ "财富值");
			} else {
				holder.taskPrice.setText("" + taskInfo.getGive_num()
						+ "九币");
			}

			return v;
		}

		public void setTaskIcon(ImageView imageView, int pos) {
			// Only positions 0 to 6 have an icon; later positions set none.
			switch (pos) {
			case 0:
				imageView.setImageResource(R.drawable.icon_newer_task_01);
				break;
			case 1:
				imageView.setImageResource(R.drawable.icon_newer_task_02);
				break;
			case 2:
				imageView.setImageResource(R.drawable.icon_newer_task_03);
				break;
			case 3:
				imageView.setImageResource(R.drawable.icon_newer_task_04);
				break;
			case 4:
				imageView.setImageResource(R.drawable.icon_newer_task_05);
				break;
			case 5:
				imageView.setImageResource(R.drawable.icon_newer_task_06);
				break;
			case 6:
				imageView.setImageResource(R.drawable.icon_newer_task_07);
				break;

			default:
				break;
			}
		}
	}

	// 设置状态栏是否透明：true 为透明
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean tranbool) {
		Window window = getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Passing false clears only the translucent-status bit and leaves the other window flags
		// as they were.
		if (tranbool) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		window.setAttributes(winParams);
	}

	private void showDialog() {
		// Built once and reused on later calls.
		if (dialog == null) {
			dialog = CommonUtils.createLoadingDialog(NewerTaskActivity.this, "", false);
		}
		dialog.show();
	}

	private void cancleDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
