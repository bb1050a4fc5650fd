/*
 * Shows a bottom popup where the user writes a short message, adds standard or VIP face tokens,
 * and sends it for the current room as either a broadcast or a fly-screen message. show builds the
 * popup, its two face pagers and their click handlers once; every show then applies the mode
 * texts, the 50-character limit and closed face panels. The face grid handlers and the text
 * watcher both edit the same EditText. A submit click sends through sendBroadcast or sendBarrage2
 * depending on the stored mode: a 200 reply dismisses the popup and a 4202 reply opens the pay
 * guide. The static sendBarrageWithCallback sends a fly-screen message without the popup and
 * reports back through SendCallback.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FaceAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceInputDialog implements OnClickListener {
    private LiveRoomHost host;
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    private TextView titleView;
    private EditText contentInput;
    private TextView countView;
    private ImageView faceButton;
    private ImageView vipIconButton;
    private LinearLayout facePanel;
    private LinearLayout vipFacePanel;
    private Button submitButton;
    private TextWatcher textWatcher;
    /**
     * Selection start read by the text watcher at each change; characters are deleted just before
     * this position while the text is over the limit.
     */
    private int cursorPos;
    private String roomId;
    /**
     * Set on each show; BROADCAST_MODE selects the broadcast texts and endpoint, and any other
     * value selects the fly-screen ones.
     */
    private int mode;
    private RelativeLayout closeBtnLayout;

    /**
     * 发布广播模式
     */
    public static final int BROADCAST_MODE = 4;

    /**
     * The context is read from the host once here, so the popup's views and toasts belong to that
     * activity.
     */
    public FaceInputDialog(LiveRoomHost host, String roomId) {
        this.host = host;
        this.roomId = roomId;
        this.context = host.getActivity2();
    }

    public void show(int mode) {
        this.mode = mode;
        CommonUtils.hideSoftInput(context);
        // The popup and its views are built only on the first show; later shows reuse them,
        // together with any text still in the input.
        if (popupWindow == null) {
            View localView = LayoutInflater.from(host.getActivity2()).inflate(R.layout.edit_broadcast, null);
            popupWindow = new PopupWindow(localView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A transparent background drawable is set so that, together with outside touch, taps
            // outside the popup can dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setAnimationStyle(R.style.bottomAnimation);
            // ADJUST_RESIZE lets the keyboard push the bottom-anchored popup up instead of
            // covering the input.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    CommonUtils.hideSoftInput(context);
                }
            });

            popupWindow.update();

            contentView = popupWindow.getContentView();
            initViews();
        }

        popupWindow.showAtLocation(host.getRootView(), Gravity.BOTTOM, 0, 0);
        // Runs after every show, so a mode change between shows updates the texts and reinstalls
        // the length watcher.
        updateModeUi();
    }

    private void initViews() {
        this.titleView = (TextView) contentView.findViewById(R.id.title);
        this.contentInput = (EditText) contentView.findViewById(R.id.editcontent);
        this.faceButton = (ImageView) contentView.findViewById(R.id.face);
        this.vipIconButton = (ImageView) contentView.findViewById(R.id.live_vip_icon);
        this.countView = (TextView) contentView.findViewById(R.id.maxcount);
        this.facePanel = (LinearLayout) contentView.findViewById(R.id.face_panel);
        this.vipFacePanel = (LinearLayout) contentView.findViewById(R.id.vip_face_panel);
        ViewPager mViewPager = (ViewPager) contentView.findViewById(R.id.face_viewpager);
        CirclePageIndicator mIndicator = (CirclePageIndicator) contentView
                .findViewById(R.id.face_viewpager_indicator);
        ViewPager vipViewPager = (ViewPager) contentView.findViewById(R.id.vip_face_viewpager);
        CirclePageIndicator vipIndicator = (CirclePageIndicator) contentView
                .findViewById(R.id.vip_face_viewpager_indicator);

        this.submitButton = (Button) contentView.findViewById(R.id.submit);
        this.faceButton.setOnClickListener(this);
        this.vipIconButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);

        List<View> views = new ArrayList<View>();
        // Ceiling division over 20 icons per page; for example, 45 icons give 2 full pages plus 1
        // partial page, 3 in all, and each page's FaceAdapter gets its page index i.
        int pageNum = (ApiConstants.liveFaceIconsFirst.length / 20) + ((ApiConstants.liveFaceIconsFirst.length % 20) > 0 ? 1 : 0);
        for (int i = 0; i < pageNum; i++) {
            GridView gridView = (GridView) View.inflate(context, R.layout.live_room_face_gridview, null);
            gridView.setAdapter(new FaceAdapter(context, i, false));
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The face name is looked up by the adapter's item id, not by the page-local
                    // position, so page 2's first cell maps to its own face.
                    id = parent.getAdapter().getItemId(position);
                    TextFormatter formatter = TextFormatter.getInstance();
                    String[] faceNames = formatter.getFaceNames();
                    Editable editable = contentInput.getText();
                    int cursorPos = contentInput.getSelectionStart();
                    // The last cell of each page acts as a delete key. Face cells are refused once
                    // fewer than 14 of the 50 characters remain; for example, 37 characters leave
                    // 13 and show the limit toast.
                    if ((50 - editable.toString().length() < 14) && position < parent.getAdapter().getCount() - 1) {
                        ToastUtils.showToast(context, "表情输入已达上限");
                    } else if (position == parent.getAdapter().getCount() - 1) {
                        // A cursor at position 0 has nothing before it to delete, so the delete
                        // key does nothing.
                        if (cursorPos > 0) {
                            String string = contentInput.getText().toString();
                            if (TextUtils.isEmpty(string)) {
                                return;
                            }

                            String starStr = string.substring(0, cursorPos);
                            int index = starStr.lastIndexOf("[");
                            // endIndex is one past the space of the last "] " before the cursor,
                            // so it is 1 exactly when no "] " exists.
                            int endIndex = starStr.lastIndexOf("] ") + 2;

                            // If the last token ends before the cursor, only one character is
                            // removed; otherwise the span from the last "[" to the cursor goes.
                            // For example, "hi[smile] " with the cursor at 10 gives index 2 and
                            // endIndex 10, so delete(2,10) leaves "hi".
                            if (index != -1 && endIndex != 1) {
                                if (endIndex < cursorPos) {
                                    contentInput.getEditableText().delete(cursorPos - 1, cursorPos);
                                } else {
                                    contentInput.getEditableText().delete(index, cursorPos);
                                }
                            } else {
                                // Without a bracket pair, this removes the single character just
                                // before the cursor, since starStr.length() equals cursorPos.
                                contentInput.getEditableText().delete(starStr.length() - 1, cursorPos);
                            }
                        }
                    } else {
                        // The face name plus a trailing space is passed through TextFormatter and
                        // inserted at the cursor. The trailing "] " pattern the delete key
                        // searches for relies on this space.
                        editable.insert(cursorPos, formatter.formatFace(faceNames[(int) id]+ " "));
                    }
                }
            });
            views.add(gridView);
        }
        mViewPager.setAdapter(new FacePagerAdapter(views));
        mIndicator.setViewPager(mViewPager);

        List<View> vipViews = new ArrayList<View>();
        // The VIP pages hold 21 icons each; for example, 42 icons give exactly 2 pages and 43 give
        // 3.
        int vipNum = (ApiConstants.liveFaceIconsTail.length / 21) + ((ApiConstants.liveFaceIconsTail.length % 21) > 0 ? 1 : 0);
        for (int i = 0; i < vipNum; i++) {
            GridView gridView = (GridView) View.inflate(context, R.layout.live_room_face_gridview, null);
            gridView.setAdapter(new FaceAdapter(context, i, true));
            // Works like the standard grid handler: the same limit check, the same delete key and
            // the same insert, using the selection start kept in cursorStart.
            gridView.setOnItemClickListener(new OnItemClickListener() {
                private TextFormatter mTextFormatter;
                private int cursorStart;
                private int cursorEnd;

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    id = parent.getAdapter().getItemId(position);
                    mTextFormatter = TextFormatter.getInstance();
                    String[] faceNames = mTextFormatter.getFaceNames();
                    Editable editable = contentInput.getText();
                    cursorStart = contentInput.getSelectionStart();
                    cursorEnd = contentInput.getSelectionEnd();
                    if ((50 - editable.toString().length() < 14) && position < parent.getAdapter().getCount() - 1) {
                        ToastUtils.showToast(context, "表情输入已达上限");
                    } else if (position == parent.getAdapter().getCount() - 1) {
                        if (cursorStart > 0) {
                            String string = contentInput.getText().toString();
                            if (TextUtils.isEmpty(string)) {
                                return;
                            }

                            String starStr = string.substring(0, cursorStart);
                            int index = starStr.lastIndexOf("[");
                            int endIndex = starStr.lastIndexOf("] ") + 2;

                            if (index != -1 && endIndex != 1) {
                                if (endIndex < cursorStart) {
                                    contentInput.getEditableText().delete(cursorStart - 1, cursorStart);
                                } else {
                                    contentInput.getEditableText().delete(index, cursorStart);
                                }
                            } else {
                                contentInput.getEditableText().delete(starStr.length() - 1, cursorStart);
                            }
                        }
                    } else {
                        editable.insert(cursorStart, mTextFormatter.formatFace(faceNames[(int) id]+ " "));
                    }
                }
            });
            vipViews.add(gridView);
        }
        vipViewPager.setAdapter(new FacePagerAdapter(vipViews));
        vipIndicator.setViewPager(vipViewPager);

        closeBtnLayout = (RelativeLayout)contentView.findViewById(R.id.view_close_btn);
        closeBtnLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Both branches set the 50-character limit and hide both face panels, so every show opens with
     * the panels closed; only the title and button texts differ.
     */
    private void updateModeUi() {
        if (mode == BROADCAST_MODE) {
            titleView.setText("发布广播(价格1000九币)");
            limitInputLength(50);
            updateCountHint(50);
            submitButton.setText("发布广播");
            faceButton.setVisibility(View.VISIBLE);
            facePanel.setVisibility(View.GONE);
            vipIconButton.setVisibility(View.VISIBLE);
            vipFacePanel.setVisibility(View.GONE);
        } else {
            titleView.setText("发布飞屏(价格1000九币)");
            limitInputLength(50);
            updateCountHint(50);
            submitButton.setText("发布飞屏");
            faceButton.setVisibility(View.VISIBLE);
            facePanel.setVisibility(View.GONE);
            vipIconButton.setVisibility(View.VISIBLE);
            vipFacePanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the previous watcher first, so repeated shows keep exactly one limit watcher on the
     * input.
     */
    private void limitInputLength(final int textDefaultSize) {
        contentInput.removeTextChangedListener(textWatcher);
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the text is longer than the limit, the character just before the cursor is
                // removed, so typed or pasted characters at the cursor are dropped first.
                cursorPos = contentInput.getSelectionStart();
                while (true) {
                    if (s.toString().length() > textDefaultSize) {
                        s.delete(cursorPos - 1, cursorPos);
                    } else {
                        break;
                    }
                }

                // The hint is refreshed after every edit, including the deletes above.
                updateCountHint(textDefaultSize);
            }
        };
        contentInput.addTextChangedListener(textWatcher);
    }

    private int getInputLength() {
        return contentInput.getText().toString().length();
    }

    /**
     * remainSize is the limit minus the current length; for example, 50 - 12 shows 38. A negative
     * value truncates the text to the limit, since length + remainSize equals the limit: 53
     * characters give -3 and keep substring(0,50).
     */
    private void updateCountHint(int defaultTextSize) {
        int remainSize = defaultTextSize - getInputLength();
        if (remainSize >= 0) {
            countView.setText("最多能输入" + remainSize + "字");
        } else {
            countView.setText("最多能输入0字");
            contentInput.setText(contentInput.getText().toString().substring(0, getInputLength() + remainSize));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face:
                // Opening either face panel hides the other, so at most one panel is visible;
                // clicking an open panel's button closes it.
                if (facePanel.getVisibility() == View.GONE) {
                    vipFacePanel.setVisibility(View.GONE);
                    facePanel.setVisibility(View.VISIBLE);
                } else {
                    facePanel.setVisibility(View.GONE);
                }
                break;
            case R.id.live_vip_icon:
                // Users with a VIP level below 1 get a confirm dialog instead of the VIP panel.
                // Confirming clears isStopPlay on the live room activity and opens SubPageActivity
                // with ShopFragment.
                if (ZalvoTiaApplication.mUserBase.getViplevel() < 1) {
                    //  普通冲VIP

                    CommonUtils.showConfirmDialog(context, "VIP表情,是否购买VIP?", DialogConstants.VIP_PROMPT, new CommonUtils.ConfirmCallback() {


                        @Override
                        public void confirm(String tag) {
                            if (context instanceof LiveRoomActivity) {
                                ((LiveRoomActivity) context).isStopPlay = false;
                            } else if (context instanceof MBLiveRoomActivity) {
                                ((MBLiveRoomActivity) context).isStopPlay = false;
                            }
                            Intent intent = new Intent(context, SubPageActivity.class);
                            intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                            context.startActivity(intent);
                        }

                        @Override
                        public void cancle() {

                        }
                    });
                    return;
                }

                if (vipFacePanel.getVisibility() == View.GONE) {
                    facePanel.setVisibility(View.GONE);
                    vipFacePanel.setVisibility(View.VISIBLE);
                } else {
                    vipFacePanel.setVisibility(View.GONE);
                }
                break;
            case R.id.submit:
                // The keyboard is hidden before sending, so the reply's toast or the pay guide is
                // not covered.
                if (context != null) {
                    InputMethodManager mInputMethodManager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (mInputMethodManager != null) {
                        mInputMethodManager.hideSoftInputFromWindow(contentInput.getWindowToken(), 0);
                    }
                }

                String mContent = contentInput.getText().toString().trim();
                // Whitespace-only input counts as empty after trim and sends no request.
                if (TextUtils.isEmpty(mContent)) {
                    CommonUtils.showToast("请输入内容");
                } else {
                    if (mode == BROADCAST_MODE) {
                        LogUtil2.d("LiveBroadCastManager","sendBroadCast(mContent)");
                        sendBroadcast(mContent);
                    } else {
                        LogUtil2.d("LiveBroadCastManager","sendBarrage(mContent)");
                        sendBarrage2(mContent);
                    }
                }

                // The input is cleared on every submit click, whether a request was sent or not,
                // and before any reply arrives.
                contentInput.setText("");
                break;
            default:
                break;
        }
    }


    /**
     * Does nothing before the first show, when no popup exists yet.
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sends rid and msg as a GET to the loudspeaker URL. A 200 reply closes the popup, 4202 shows
     * the pay guide, and any other code shows the server message or a default toast. A null body
     * or unparsable JSON is only logged.
     */
    private void sendBroadcast(String mContent) {
        NSHttpClient nsHttpClientLiveRoom = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", this.roomId);
        params.put("msg", mContent);
        nsHttpClientLiveRoom.get(ApiConstants.sendLoudspeakerUrl, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        // optInt yields 0 for a missing code, so such replies fall into the
                        // failure-toast branch.
                        int code = json.optInt("code");
                        String msg = json.optString("message");

                        if (code == 200) {
                            dismiss();
                        } else if (code == 4202) {
                            PayGuideDialog.show(context);
                        } else {
                            CommonUtils.showToast(TextUtils.isEmpty(msg) ? "发送广播失败" : msg);
                        }
                    } catch (JSONException e) {
                        LogUtil2.d("LiveBroadCastManager","sendBroadCast_error");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommonUtils.showToast("连接超时");
                LogUtil2.d("LiveBroadCastManager","sendBroadCast_failure");
            }
        });
    }


    /**
     * Follows the same reply handling as sendBroadcast against the fly-word URL, without the log
     * lines.
     */
    private void sendBarrage2(String mContent) {
        NSHttpClient nsHttpClientLiveRoom = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", this.roomId);
        params.put("msg", mContent);
        nsHttpClientLiveRoom.get(ApiConstants.sendFlywordUrl, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int code = json.optInt("code");
                        String msg = json.optString("message");
                        if (code == 200) {
                            dismiss();
                        } else if (code == 4202) {
                            PayGuideDialog.show(context);
                        } else {
                            CommonUtils.showToast(TextUtils.isEmpty(msg) ? "发送飞屏失败" : msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommonUtils.showToast("连接超时");
            }

        });
    }

    /**
     * Static and independent of any popup; it also sends the user's wealth level as srclevel.
     * callback.onFinish runs for every parsed reply whatever its code, then one toast is shown; it
     * does not run on network failure, a null body or a JSON error.
     */
    public static void sendBarrageWithCallback(final Context context, String rid, String mContent,
                                               final SendCallback callback) {
        NSHttpClient nsHttpClientLiveRoom = NSHttpClient.getInstance();
        NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", rid);
        params.put("msg", mContent);
        params.put("srclevel", ZalvoTiaApplication.mUserBase.getWealthlevel());
        nsHttpClientLiveRoom.get(ApiConstants.sendFlywordUrl, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        int code = json.optInt("code");
                        String msg = json.optString("message");

                        if (code == 200) {
                            callback.onFinish();
                            msg = "发送飞屏成功";
                        } else if (code == 4202) {
                            callback.onFinish();
                            PayGuideDialog.show(context);
                            msg = "余额不足！";
                        } else {
                            callback.onFinish();
                            if (TextUtils.isEmpty(msg)) msg = "发送飞屏失败";
                        }
                        CommonUtils.showToast(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                CommonUtils.showToast("连接超时");
            }

        });
    }

    /**
     * Lets callers of sendBarrageWithCallback react once a reply has been parsed.
     */
    public interface SendCallback {
        public void onFinish();
    }

}
