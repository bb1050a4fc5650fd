/*
 * Builds and shows two PK dialogs for a live room: a punishment popup filled from the room's
 * black-house data, and an end-of-PK board with up to four anchor slots. showEndResultDialog
 * copies the result list into anchorResults, inflates the layout, caches every slot's views in
 * fields, wires the close and per-slot save buttons, then fills each slot from the list by index.
 * Both dialogs' save buttons go through saveAnchor, which sends a rid and a type (1 from the
 * punishment popup, 2 from a slot) and reports the outcome with a toast. onAnchorSaved edits the
 * cached entry for a rid and redraws only that slot, so it relies on the views bound by the last
 * showEndResultDialog.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.PKAnchorResult;
import com.ixvavel.sixninexiu.bean.PKResult;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PkResultDialog {

	/**
	 * Host activity, used for every dialog, inflater, resource lookup and toast; when it is null
	 * both show methods return without doing anything.
	 */
	private Activity activity;
	/**
	 * Room whose black-house data fills the punishment text and whose rid is sent from that
	 * popup's save button; a successful type 1 save resets its black-house flag.
	 */
	private RoomInfo roomInfo;
	// PK惩罚弹窗
	private AlertDialog punishmentDialog;
	// 关闭
	private ImageView punishmentDelButton;
	// 惩罚内容
	private TextView punishmentContent;
	// 解救
	private ImageView punishmentSaveButton;

	/**
	 * Close button and slot views are kept as fields so refreshAnchorSlot can redraw one slot
	 * later without inflating again; only bindViews assigns them, so they are null until the first
	 * end-result dialog is shown.
	 */
	private ImageView closeButton;
	private View firstContainer;
	private CircularImageView firstAnchorIcon;
	private ImageView firstEndResult;
	private ImageView firstBlackhouse;
	private TextView firstAnchorName;
	private TextView firstContribution;
	private TextView firstRecordLabel;
	private TextView firstRecordContent;
	private ImageView firstSaveButton;

	// 第二主播
	private View secondContainer;
	private CircularImageView secondAnchorIcon;
	private ImageView secondEndResult;
	private ImageView secondBlackhouse;
	private TextView secondAnchorName;
	private TextView secondContribution;
	private TextView secondRecordLabel;
	private TextView secondRecordContent;
	private ImageView secondSaveButton;

	// 第三主播
	private View thirdContainer;
	private CircularImageView thirdAnchorIcon;
	private ImageView thirdEndResult;
	private ImageView thirdBlackhouse;
	private TextView thirdAnchorName;
	private TextView thirdContribution;
	private TextView thirdRecordLabel;
	private TextView thirdRecordContent;
	private ImageView thirdSaveButton;

	// 第四主播
	private View fourthContainer;
	private CircularImageView fourthAnchorIcon;
	private ImageView fourthEndResult;
	private ImageView fourthBlackhouse;
	private TextView fourthAnchorName;
	private TextView fourthContribution;
	private TextView fourthRecordLabel;
	private TextView fourthRecordContent;
	private ImageView fourthSaveButton;

	/**
	 * Current end-result dialog; replaced on each showEndResultDialog and compared against in its
	 * dismiss listener.
	 */
	private AlertDialog endResultDialog;
	/**
	 * Latest PK result list; entry i feeds slot i, and the save buttons and onAnchorSaved read
	 * from it, so it is cleared when the current dialog is dismissed.
	 */
	private List<PKAnchorResult> anchorResults = new ArrayList<PKAnchorResult>();

	public PkResultDialog(Activity activity, LiveRoomHost liveRoomHost, RoomInfo roomInfo) {
		this.activity = activity;
		this.roomInfo = roomInfo;
	}

	/**
	 * 
	 * @description 显示PK惩罚弹窗
	 */
	public void showPunishmentDialog() {
		// The text below needs the room's black-house data, so without it no popup is built.
		if (activity == null || roomInfo.getBhouse() == null) {
			return;
		}
		// A new dialog is created on each call; show() runs before setContentView so the custom
		// layout replaces the content the dialog sets up when first shown.
		punishmentDialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
		punishmentDialog.show();
		Window window = punishmentDialog.getWindow();
		punishmentDialog.setCancelable(false);
		punishmentDialog.setCanceledOnTouchOutside(true);
		View view = LayoutInflater.from(activity).inflate(R.layout.mblive_pk_punishment_pop, null);
		window.setContentView(view);
		// Clearing this flag lets the dialog window work with the soft input method.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		punishmentDelButton = (ImageView) view.findViewById(R.id.iv_punishment_del);
		punishmentContent = (TextView) view.findViewById(R.id.pk_punishment_content);
		punishmentSaveButton = (ImageView) view.findViewById(R.id.punishment_save);
		// The format receives the day count twice and then the pay-coin amount.
		punishmentContent.setText(activity.getResources().getString(R.string.pk_punishment_content,
				roomInfo.getBhouse().getDay(), roomInfo.getBhouse().getDay(), roomInfo.getBhouse().getPaycoin()));
		punishmentDelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (activity != null && !activity.isFinishing() && punishmentDialog != null) {
					punishmentDialog.dismiss();
				}
			}
		});
		punishmentSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rapid repeat taps are dropped so one tap sends one request.
				if (CommonUtils.isFastClick()) {
					return;
				}
				// Type 1 marks a save from the punishment popup; on success handleSuccess also
				// resets the room's black-house flag.
				saveAnchor(roomInfo.getRid(), 1);
			}
		});

	}

	/**
	 * 
	 * @description pk 结束后四个主播数据
	 */
	public void showEndResultDialog(PKResult result) {
		// An empty or missing result list leaves any dialog already on screen untouched.
		if (activity == null || result.getPkresult() == null || result.getPkresult().size() <= 0) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		// The list is refilled before the slots are bound and redrawn below, so every slot reads
		// the new results.
		anchorResults.clear();
		anchorResults.addAll(result.getPkresult());
		// Only one end-result dialog is kept; an open one is closed before its replacement is
		// built.
		if (endResultDialog != null && endResultDialog.isShowing()) {
			endResultDialog.dismiss();
		}
		endResultDialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
		endResultDialog.show();
		Window window = endResultDialog.getWindow();
		endResultDialog.setCancelable(false);
		endResultDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(activity).inflate(R.layout.mblive_pk_endresult_pop, null);
		window.setContentView(view);
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		endResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only the dialog still held in endResultDialog clears the list, so the dismissal
				// of a replaced dialog leaves the newer results alone.
				if (dialog == endResultDialog) {
					anchorResults.clear();
				}
			}
		});
		// Views must be bound before listeners are set on them and before the slots are filled, so
		// this order is required.
		bindViews(view);
		bindSaveClickListeners();
		refreshAllSlots();
		// Closes the dialog after 60000 ms (60 s); cancel() also runs the dismiss listener. The
		// timer acts only on the dialog it was started for.
		final AlertDialog timedDialog = endResultDialog;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (timedDialog != null && timedDialog.isShowing()) {
					timedDialog.cancel();
				}
			}
		}, 60000);

	}

	/**
	 * 
	 * @description 解救成功后，更新pk四个主播视图
	 * 
	 * @param rid
	 */
	public void onAnchorSaved(String rid) {
		// Nothing to update when no rid is given or the board is not on screen.
		if (TextUtils.isEmpty(rid)) {
			return;
		}
		if (endResultDialog == null || !endResultDialog.isShowing()) {
			return;
		}
		int index = -1;
		for (int i = 0; i < anchorResults.size(); i++) {
			// The rid arrives as a string while entries hold it as a number, so each entry's rid
			// is turned into a string to compare; the first match wins.
			if (rid.equals(anchorResults.get(i).getRid() + "")) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			return;
		}
		PKAnchorResult anchor = anchorResults.get(index);
		// Zeroing both makes the slot redraw as freed: black-house icon and save button hidden,
		// record content invisible, and for a lost PK the plain loss label, since a failnum of 0
		// is at most 1.
		anchor.setFailnum(0);
		anchor.setIs_bhouse(0);
		refreshAnchorSlot(index);
	}

	/**
	 * 
	 * @description 各主播 保存按钮点击处理
	 */
	private void bindSaveClickListeners() {
		// Close only dismisses; the dismiss listener then clears anchorResults.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (activity != null && !activity.isFinishing() && endResultDialog != null) {
					endResultDialog.dismiss();
				}
			}
		});
		firstSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each slot button checks that the list reaches its index (here at least one
				// entry), because a dismissal may already have cleared the list.
				if (anchorResults.size() <= 0) {
					return;
				}
				if (CommonUtils.isFastClick()) {
					return;
				}
				// Type 2 marks a save from the end-result board; success does not change roomInfo.
				saveAnchor(anchorResults.get(0).getRid(), 2);
			}
		});
		secondSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (anchorResults.size() <= 1) {
					return;
				}
				if (CommonUtils.isFastClick()) {
					return;
				}
				saveAnchor(anchorResults.get(1).getRid(), 2);
			}
		});
		thirdSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (anchorResults.size() <= 2) {
					return;
				}
				if (CommonUtils.isFastClick()) {
					return;
				}
				saveAnchor(anchorResults.get(2).getRid(), 2);
			}
		});
		fourthSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (anchorResults.size() <= 3) {
					return;
				}
				if (CommonUtils.isFastClick()) {
					return;
				}
				saveAnchor(anchorResults.get(3).getRid(), 2);
			}
		});
	}

	/**
	 * 
	 * @description findViewById
	 * 
	 * @param view
	 */
	private void bindViews(View view) {
		// Every slot container holds the same child ids, so each child is looked up inside its own
		// container rather than in the whole view.
		closeButton = (ImageView) view.findViewById(R.id.iv_pk_del);
		firstContainer = view.findViewById(R.id.ll_frist);
		secondContainer = view.findViewById(R.id.ll_second);
		thirdContainer = view.findViewById(R.id.ll_third);
		fourthContainer = view.findViewById(R.id.ll_fourth);

		firstAnchorIcon = (CircularImageView) firstContainer.findViewById(R.id.pk_anchor_icon);
		firstEndResult = (ImageView) firstContainer.findViewById(R.id.pk_end_result);
		firstBlackhouse = (ImageView) firstContainer.findViewById(R.id.pk_blackhouse);
		firstAnchorName = (TextView) firstContainer.findViewById(R.id.pk_anchor_name);
		firstContribution = (TextView) firstContainer.findViewById(R.id.pk_anchor_contributionvalue);
		firstRecordLabel = (TextView) firstContainer.findViewById(R.id.pk_anchor_record);
		firstRecordContent = (TextView) firstContainer.findViewById(R.id.pk_anchor_record_content);
		firstSaveButton = (ImageView) firstContainer.findViewById(R.id.pk_save);

		secondAnchorIcon = (CircularImageView) secondContainer.findViewById(R.id.pk_anchor_icon);
		secondEndResult = (ImageView) secondContainer.findViewById(R.id.pk_end_result);
		secondBlackhouse = (ImageView) secondContainer.findViewById(R.id.pk_blackhouse);
		secondAnchorName = (TextView) secondContainer.findViewById(R.id.pk_anchor_name);
		secondContribution = (TextView) secondContainer.findViewById(R.id.pk_anchor_contributionvalue);
		secondRecordLabel = (TextView) secondContainer.findViewById(R.id.pk_anchor_record);
		secondRecordContent = (TextView) secondContainer.findViewById(R.id.pk_anchor_record_content);
		secondSaveButton = (ImageView) secondContainer.findViewById(R.id.pk_save);

		thirdAnchorIcon = (CircularImageView) thirdContainer.findViewById(R.id.pk_anchor_icon);
		thirdEndResult = (ImageView) thirdContainer.findViewById(R.id.pk_end_result);
		thirdBlackhouse = (ImageView) thirdContainer.findViewById(R.id.pk_blackhouse);
		thirdAnchorName = (TextView) thirdContainer.findViewById(R.id.pk_anchor_name);
		thirdContribution = (TextView) thirdContainer.findViewById(R.id.pk_anchor_contributionvalue);
		thirdRecordLabel = (TextView) thirdContainer.findViewById(R.id.pk_anchor_record);
		thirdRecordContent = (TextView) thirdContainer.findViewById(R.id.pk_anchor_record_content);
		thirdSaveButton = (ImageView) thirdContainer.findViewById(R.id.pk_save);

		fourthAnchorIcon = (CircularImageView) fourthContainer.findViewById(R.id.pk_anchor_icon);
		fourthEndResult = (ImageView) fourthContainer.findViewById(R.id.pk_end_result);
		fourthBlackhouse = (ImageView) fourthContainer.findViewById(R.id.pk_blackhouse);
		fourthAnchorName = (TextView) fourthContainer.findViewById(R.id.pk_anchor_name);
		fourthContribution = (TextView) fourthContainer.findViewById(R.id.pk_anchor_contributionvalue);
		fourthRecordLabel = (TextView) fourthContainer.findViewById(R.id.pk_anchor_record);
		fourthRecordContent = (TextView) fourthContainer.findViewById(R.id.pk_anchor_record_content);
		fourthSaveButton = (ImageView) fourthContainer.findViewById(R.id.pk_save);

	}

	/**
	 * Slots are fixed at four; results beyond index 3 are never shown.
	 */
	private void refreshAllSlots() {
		refreshAnchorSlot(0);
		refreshAnchorSlot(1);
		refreshAnchorSlot(2);
		refreshAnchorSlot(3);
	}

	/**
	 * 
	 * @description refresh主播数据
	 * 
	 * @param slot
	 */
	private void refreshAnchorSlot(int slot) {
		View container;
		CircularImageView iconView;
		ImageView endResultView;
		ImageView blackhouseView;
		TextView anchorNameView;
		TextView anchorContribution;
		TextView anchorRecordLabel;
		TextView anchorRecordContent;
		ImageView saveButton;
		// Picks the view set for the slot; any value outside 0 to 3 falls back to the first slot's
		// views.
		switch (slot) {
		case 0:
			container = firstContainer;
			iconView = firstAnchorIcon;
			endResultView = firstEndResult;
			blackhouseView = firstBlackhouse;
			anchorNameView = firstAnchorName;
			anchorContribution = firstContribution;
			anchorRecordLabel = firstRecordLabel;
			anchorRecordContent = firstRecordContent;
			saveButton = firstSaveButton;
			break;
		case 1:
			container = secondContainer;
			iconView = secondAnchorIcon;
			endResultView = secondEndResult;
			blackhouseView = secondBlackhouse;
			anchorNameView = secondAnchorName;
			anchorContribution = secondContribution;
			anchorRecordLabel = secondRecordLabel;
			anchorRecordContent = secondRecordContent;
			saveButton = secondSaveButton;
			break;
		case 2:
			container = thirdContainer;
			iconView = thirdAnchorIcon;
			endResultView = thirdEndResult;
			blackhouseView = thirdBlackhouse;
			anchorNameView = thirdAnchorName;
			anchorContribution = thirdContribution;
			anchorRecordLabel = thirdRecordLabel;
			anchorRecordContent = thirdRecordContent;
			saveButton = thirdSaveButton;
			break;
		case 3:
			container = fourthContainer;
			iconView = fourthAnchorIcon;
			endResultView = fourthEndResult;
			blackhouseView = fourthBlackhouse;
			anchorNameView = fourthAnchorName;
			anchorContribution = fourthContribution;
			anchorRecordLabel = fourthRecordLabel;
			anchorRecordContent = fourthRecordContent;
			saveButton = fourthSaveButton;
			break;
		default:
			container = firstContainer;
			iconView = firstAnchorIcon;
			endResultView = firstEndResult;
			blackhouseView = firstBlackhouse;
			anchorNameView = firstAnchorName;
			anchorContribution = firstContribution;
			anchorRecordLabel = firstRecordLabel;
			anchorRecordContent = firstRecordContent;
			saveButton = firstSaveButton;
			break;
		}
		// Slots past the end of the list are hidden, e.g. with two results slots 2 and 3 are set
		// GONE.
		if (slot < anchorResults.size()) {
			container.setVisibility(View.VISIBLE);
			PKAnchorResult anchor = anchorResults.get(slot);
			// Result 1 is drawn as a win (border colour, win image, win label), 0 as a draw, and
			// any other value as a loss.
			if (anchor.getResult() == 1) {
				iconView.setBorderColor(activity.getResources().getColor(R.color.text_borderbolor_01));
			} else {
				iconView.setBorderColor(activity.getResources().getColor(R.color.text_borderbolor_02));
			}
			ZalvoTiaApplication.displayImage(iconView, anchor.getHeadimage());
			// A non-zero is_bhouse shows the black-house icon, the record content and the save
			// button together.
			if (anchor.getIs_bhouse() == 0) {
				blackhouseView.setVisibility(View.GONE);
			} else {
				blackhouseView.setVisibility(View.VISIBLE);
			}
			if (anchor.getIs_bhouse() != 0) {
				anchorRecordContent.setVisibility(View.VISIBLE);
			} else {
				anchorRecordContent.setVisibility(View.INVISIBLE);
			}
			anchorNameView.setText(anchor.getNickname());
			anchorContribution.setText(anchor.getTotalprice());
			if (anchor.getIs_bhouse() == 0) {
				saveButton.setVisibility(View.GONE);
			} else {
				saveButton.setVisibility(View.VISIBLE);
			}
			if (anchor.getResult() == 0) {
				endResultView.setImageResource(R.drawable.pk_end_dogfall);
			} else if (anchor.getResult() == 1) {
				endResultView.setImageResource(R.drawable.pk_end_win);
			} else {
				endResultView.setImageResource(R.drawable.pk_end_fail);
			}
			if (anchor.getResult() == 1) {
				anchorRecordLabel.setTextColor(activity.getResources().getColor(R.color.text_borderbolor_01));
				// A succnum of 1 or less shows the plain win label; e.g. succnum 3 shows 3
				// followed by the streak suffix.
				anchorRecordLabel.setText(
						anchor.getSuccnum() <= 1 ? "胜利" : (anchor.getSuccnum() + "连胜"));
			} else if (anchor.getResult() == 0) {
				anchorRecordLabel.setTextColor(activity.getResources().getColor(R.color.text_borderbolor_02));
				anchorRecordLabel.setText("平");
			} else {
				anchorRecordLabel.setTextColor(activity.getResources().getColor(R.color.text_borderbolor_02));
				// Same rule for losses: failnum 1 or less gives the plain loss label, failnum 4
				// gives 4 with the losing-streak suffix.
				anchorRecordLabel.setText(anchor.getFailnum() <= 1 ? "失败" : (anchor.getFailnum() + "连败"));
			}
		} else {
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @description 解救主播网络请求
	 */
	private void saveAnchor(long rid, final int type) {
		// Sends a GET with the anchor's rid and the save type; the callbacks turn the reply into a
		// toast.
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("rid", rid);
		params.put("type", type);
		client.get("http://api.live.example/anchorpk/saveAnchor", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseBody(rawJsonData, isFailure);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
								  BaseResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
								  BaseResultInfo errorResponse) {
				handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
			}

			protected BaseResultInfo parseBody(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				try {
					// A malformed body yields null after a toast, which handleSuccess then treats
					// as a failed save.
					return gson.fromJson(rawJsonData, BaseResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(activity, "数据解析异常，请重试");
					return null;
				}
			}

			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse,
									  BaseResultInfo response) {
				String toast;
				// Only code 200 counts as success; otherwise the toast adds the server's message
				// when a body was parsed.
				if (response != null && response.getCode() == 200) {
					if (type == 1) {
						// Only a type 1 save resets the room's black-house flag; for type 2 the
						// slot views stay as they are until onAnchorSaved is called.
						roomInfo.setBlackHouse(0);
					}
					toast = "解救成功";
				} else {
					toast = "解救失败 " + (response != null ? response.getMessage() : "");
				}
				ToastUtils.showToast(activity, toast);
			}

			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
									  BaseResultInfo errorResponse) {
				// Request failures show a generic network error toast and nothing is retried.
				ToastUtils.showToast(activity, "网络异常，请重试");
			}
		});
	}

}
