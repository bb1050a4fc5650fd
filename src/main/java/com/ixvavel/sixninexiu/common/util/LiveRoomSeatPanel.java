/*
 * Drives the live-room panel where viewers take one of four seats or browse the cars parked in the
 * room, inflated lazily from a ViewStub. The first showSeatPanel call inflates the layout, binds
 * views and fires two GET requests: seat holders go into the four seat slots and the per-seat
 * counts, and cars go into carList behind a CarListAdapter. After that, the host pushes live
 * changes through updateSeat and onCarMessage. A click on a seat opens a quantity dialog that
 * mutes the mic through the host and ends in a buySeat request. The per-seat counts are shared by
 * the loader, updateSeat and the dialog.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.adapter.CarListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.LiveCar;
import com.ixvavel.sixninexiu.bean.LiveCarResultInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.view.widget.HorizontalListView;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A single onClick switch handles every view this class registers itself on, keyed by view id.
 */
public class LiveRoomSeatPanel implements OnClickListener {

    private Context context;
    /**
     * Host that supplies the activity for resources and handles refresh and mic toggling; onClick
     * and showOccupySeatDialog dereference it without a null check.
     */
    private LiveRoomHost callback;
    private ViewStub seatStub;
    private RoomInfo roomInfo;
    private int roomId;
    /**
     * When 0, bindViews shows and fills the anchor info block; any other value hides it.
     */
    private int seatMode;

    private Drawable seatNormalIcon, seatSelectorIcon, carSpaceNormalIcon, carSpaceSelectorIcon;
    /**
     * Seat holder avatars use these options, so a loading, failed or empty-URI avatar falls back
     * to the same default drawable.
     */
    private DisplayImageOptions seatImageOptions;

    private View seatPanelView;
    private ImageView seat1Image, seat2Image, seat3Image, seat4Image;
    private TextView seat1Name, seat2Name, seat3Name, seat4Name;
    private TextView seat1Occupy, seat2Occupy, seat3Occupy, seat4Occupy;
    private ImageView seat1Head, seat2Head, seat3Head, seat4Head;
    private FrameLayout seat1Layout,seat2Layout,seat3Layout,seat4Layout;
    private FrameLayout interceptionTouch;
    private TextView occupySeatButton, carSpaceButton;
    private LinearLayout seatLayout;
    private HorizontalListView carListView;
    private CarListAdapter carAdapter;
    /**
     * Shared by loadRoomCars, onCarMessage, the car item click and the adapter, which all read or
     * mutate this same list instance.
     */
    private List<LiveCar> carList = new ArrayList<LiveCar>();
    private LinearLayout anchorInfoLayout;
    private ImageView anchorAvatar, anchorLevel, anchorLevelNext;
    private TextView anchorName, progressTips, anchorPlayTime;
    private MyRoundCornerProgressBar anchorUpgradeProgress;
    private LinearLayout anchorInfoClickLayout;

    private PopupWindow seatPopup;

    /**
     * Each count is the current holder's giftcount plus one; for example, a holder with giftcount
     * 5 makes the dialog open at 6.
     */
    private int seat1Count = 1, seat2Count = 1, seat3Count = 1, seat4Count = 1; //要购买的沙发数量

    /**
     * roomInfo must be non-null because its room id is read immediately; context is later cast to
     * Activity, so it must be one.
     */
    public LiveRoomSeatPanel(Context context, ViewStub seatStub, RoomInfo roomInfo,
                             LiveRoomHost callback, int seatMode) {

        this.context = context;
        this.seatStub = seatStub;
        this.roomId = roomInfo.getRid();
        this.roomInfo = roomInfo;
        this.callback = callback;
        this.seatMode = seatMode;
        // RGB_565 halves per-pixel memory compared with ARGB_8888, and IN_SAMPLE_INT downsamples
        // by whole powers of two when decoding.
        this.seatImageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.family_audit_default)
                .showImageForEmptyUri(R.drawable.family_audit_default)
                .showImageOnFail(R.drawable.family_audit_default)
                .showStubImage(R.drawable.family_audit_default)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
    }

    /**
     * The first call inflates and binds, which starts both network loads; later calls only replay
     * the slide-in animation and make the view visible again, so data is not reloaded.
     */
    public void showSeatPanel() {

        // Hiding the keyboard first keeps the panel from opening under the soft input.
        CommonUtils.hideSoftInput(context);

        // A ViewStub can be inflated only once, so the inflated view is kept in seatPanelView and
        // reused by every later show and hide.
        if (seatPanelView == null) {
            seatStub.setLayoutResource(R.layout.ns_live_room_occupy_seat);
            seatPanelView = seatStub.inflate();
            bindViews(seatPanelView);
        } else {
            // The animation runs only on re-show; the first inflation appears without it.
            Animation pushAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
            seatPanelView.startAnimation(pushAnim);

            seatPanelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when it actually hid a visible panel, so a caller can tell whether the
     * call had any effect.
     */
    public boolean hideSeatPanel() {

        if (seatPanelView != null && seatPanelView.getVisibility() == View.VISIBLE) {
            Animation pushDownAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_out);
            seatPanelView.startAnimation(pushDownAnim);
            seatPanelView.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Looks up every child view, wires click handling, chooses whether to show the anchor block,
     * then starts the seat and car requests; the requests come last so their callbacks find the
     * views already bound.
     */
    private void bindViews(View seatPanelView) {
        anchorInfoLayout = (LinearLayout) seatPanelView.findViewById(R.id.ns_live_anchorinfo_layout);
        seatLayout = (LinearLayout) seatPanelView.findViewById(R.id.ll_seat);
        carListView = (HorizontalListView) seatPanelView.findViewById(R.id.car_listview);
        interceptionTouch = (FrameLayout) seatPanelView.findViewById(R.id.interception_touch);
        seat1Image = (ImageView) seatPanelView.findViewById(R.id.image1);
        seat2Image = (ImageView) seatPanelView.findViewById(R.id.image2);
        seat3Image = (ImageView) seatPanelView.findViewById(R.id.image3);
        seat4Image = (ImageView) seatPanelView.findViewById(R.id.image4);
        seat1Name = (TextView) seatPanelView.findViewById(R.id.name1);
        seat2Name = (TextView) seatPanelView.findViewById(R.id.name2);
        seat3Name = (TextView) seatPanelView.findViewById(R.id.name3);
        seat4Name = (TextView) seatPanelView.findViewById(R.id.name4);
        seat1Occupy = (TextView) seatPanelView.findViewById(R.id.occupy1);
        seat2Occupy = (TextView) seatPanelView.findViewById(R.id.occupy2);
        seat3Occupy = (TextView) seatPanelView.findViewById(R.id.occupy3);
        seat4Occupy = (TextView) seatPanelView.findViewById(R.id.occupy4);
        seat1Head = (ImageView) seatPanelView.findViewById(R.id.head1);
        seat2Head = (ImageView) seatPanelView.findViewById(R.id.head2);
        seat3Head = (ImageView) seatPanelView.findViewById(R.id.head3);
        seat4Head = (ImageView) seatPanelView.findViewById(R.id.head4);
        seat1Layout=(FrameLayout)seatPanelView.findViewById(R.id.layout1);
        seat2Layout=(FrameLayout)seatPanelView.findViewById(R.id.layout2);
        seat3Layout=(FrameLayout)seatPanelView.findViewById(R.id.layout3);
        seat4Layout=(FrameLayout)seatPanelView.findViewById(R.id.layout4);
        // Uses the same id as anchorInfoLayout, so both fields point to the same view.
        anchorInfoClickLayout = (LinearLayout) seatPanelView.findViewById(R.id.ns_live_anchorinfo_layout);

        // Seat labels and whole seat frames both route to onClick, where each pair shares one
        // case.
        interceptionTouch.setOnClickListener(this);
        seat1Occupy.setOnClickListener(this);
        seat2Occupy.setOnClickListener(this);
        seat3Occupy.setOnClickListener(this);
        seat4Occupy.setOnClickListener(this);

        seat1Layout.setOnClickListener(this);
        seat2Layout.setOnClickListener(this);
        seat3Layout.setOnClickListener(this);
        seat4Layout.setOnClickListener(this);
        anchorInfoClickLayout.setOnClickListener(this);

        anchorAvatar = (ImageView) seatPanelView.findViewById(R.id.iv_anchor_avatar);
        anchorLevel = (ImageView) seatPanelView.findViewById(R.id.iv_anchor_level);
        anchorLevelNext = (ImageView) seatPanelView.findViewById(R.id.iv_anchor_level_next);
        anchorName = (TextView) seatPanelView.findViewById(R.id.tv_anchor_name);
        progressTips = (TextView) seatPanelView.findViewById(R.id.tv_progress_tips);
        anchorPlayTime = (TextView) seatPanelView.findViewById(R.id.tv_anchor_play_time);
        anchorUpgradeProgress = (MyRoundCornerProgressBar) seatPanelView.findViewById(R.id.pb_anchor_uplevel_progress);

        occupySeatButton = (TextView) seatPanelView.findViewById(R.id.occupy_seat_button);
        carSpaceButton = (TextView) seatPanelView.findViewById(R.id.car_space_button);
        occupySeatButton.setOnClickListener(this);
        carSpaceButton.setOnClickListener(this);

        // Car items do nothing on click except the trailing position, which opens the shop.
        carListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent;
                // Logged-out users go to the login screen for any item, including the shop entry.
                if (!ZalvoTiaApplication.mAccountManager.isLoggedIn()) {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                    return;
                }
                // A position equal to carList.size(), one past the last car, opens ShopFragment
                // with toPage set to 2.
                if (i == carList.size()) {
                    intent = new Intent(context, SubPageActivity.class);
                    intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("toPage", 2);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        });

        // Only the anchor block depends on seatMode; seats and cars load in both modes.
        if (seatMode == 0) {
            anchorInfoLayout.setVisibility(View.VISIBLE);
            showAnchorInfo();
        } else {
            anchorInfoLayout.setVisibility(View.GONE);
        }

        // Both requests run in parallel, and their callbacks fill the views whenever they arrive.
        loadSeatUsers();
        loadRoomCars();
    }

    /**
     * Loaded lazily by updateTabs the first time a tab switch happens.
     */
    private void loadSeatDrawables() {
        //加载图标
        seatNormalIcon = context.getResources().getDrawable(R.drawable.seat_normal);
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
        // have zero size and not draw.
        seatNormalIcon.setBounds(0, 0, seatNormalIcon.getMinimumWidth(), seatNormalIcon.getMinimumHeight());
        seatNormalIcon.getMinimumHeight();
        seatSelectorIcon = context.getResources().getDrawable(R.drawable.seat_selector);
        seatSelectorIcon.setBounds(0, 0, seatSelectorIcon.getMinimumWidth(), seatSelectorIcon.getMinimumHeight());
        seatSelectorIcon.getMinimumHeight();
        carSpaceNormalIcon = context.getResources().getDrawable(R.drawable.car_space_normal);
        carSpaceNormalIcon.setBounds(0, 0, carSpaceNormalIcon.getMinimumWidth(), carSpaceNormalIcon.getMinimumHeight());
        carSpaceNormalIcon.getMinimumHeight();
        carSpaceSelectorIcon = context.getResources().getDrawable(R.drawable.car_space_selector);
        carSpaceSelectorIcon.setBounds(0, 0, carSpaceSelectorIcon.getMinimumWidth(), carSpaceSelectorIcon.getMinimumHeight());
        carSpaceSelectorIcon.getMinimumHeight();
    }

    /**
     * Index 0 selects the seat tab and index 1 the car tab; it is called only from tab button
     * clicks, so the initial tab state comes from the layout.
     */
    private void updateTabs(int index) {

        // Resources come from context, so there is nothing to style without it.
        if (context == null) {
            return;
        }

        occupySeatButton.setTextColor((index == 0) ? context.getResources().getColor(R.color.live_chat_username) : context.getResources().getColor(R.color.ns_live_guard_border_color));
        carSpaceButton.setTextColor((index == 1) ? context.getResources().getColor(R.color.live_chat_username) : context.getResources().getColor(R.color.ns_live_guard_border_color));

        // The drawables are loaded once and reused for every later switch.
        if (seatNormalIcon == null || seatSelectorIcon == null || carSpaceNormalIcon == null || carSpaceSelectorIcon == null) {
            loadSeatDrawables();
        }

        occupySeatButton.setCompoundDrawables(null, (index == 0) ? seatSelectorIcon : seatNormalIcon, null, null);
        carSpaceButton.setCompoundDrawables(null, (index == 1) ? carSpaceSelectorIcon : carSpaceNormalIcon, null, null);

        // INVISIBLE rather than GONE keeps both areas sized the same, so the panel does not jump
        // when the tab changes.
        seatLayout.setVisibility((index == 0) ? View.VISIBLE : View.INVISIBLE);
        carListView.setVisibility((index == 1) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Fills the avatar, level icons, upgrade progress, play time and name from roomInfo; it needs
     * a host because the time string is built from the host activity's resources.
     */
    private void showAnchorInfo() {
        if (callback == null || roomInfo == null) {
            return;
        }
        ZalvoTiaApplication.displayImage(anchorAvatar, roomInfo.getHeadimage());
        //设置等级图标
        setAnchorLevel(roomInfo.getCreditlevel());
        //设置等级进度
        setUpgradeProgress(roomInfo.getCredit());
        //设置直播时长
        LogUtil2.d("time = " + roomInfo.getOpentime());
        // An empty open time is shown as "--:--" inside the formatted string.
        String time = callback.getActivity2().getResources().getString(R.string.anchor_play_time,
                (roomInfo.getOpentime().equals("")) ? "--:--" : roomInfo.getOpentime());
        anchorPlayTime.setText(time);
        anchorName.setText(roomInfo.getNickname());
    }

    /**
     * 设置主播等级
     *
     * @param level
     */
    public void setAnchorLevel(int level) {

        // No-op until bindViews has run, so an early call from the host is ignored; the second
        // icon shows level + 1, for example level 5 gives "6".
        if (anchorLevel != null && anchorLevelNext != null) {
            CommonUtils.setAnchorLevelIcon("" + level, anchorLevel);
            CommonUtils.setAnchorLevelIcon("" + (level + 1), anchorLevelNext);
        }
    }

    /**
     * 设置直播间主播升级进度
     *
     * @param credit
     */
    public void setUpgradeProgress(String credit) {

        // Both values come from CommonUtils using the same credit string: the coins still needed
        // for the next level and the coins already earned within the current level.
        long downLevelCoin = CommonUtils.getCreditToNextLevel(credit);
        long level_coin = CommonUtils.getCoinsInLevel(credit);
        if (progressTips != null) {
            progressTips.setText("升级还差" + downLevelCoin + "九币");
        }
        // The percentage is earned divided by the total span; for example, 300 earned and 700
        // remaining gives 300 * 100 / 1000 = 30. A zero total skips the update, which avoids
        // dividing by zero.
        if (anchorUpgradeProgress != null && downLevelCoin + level_coin > 0) {
            anchorUpgradeProgress.setProgress((int) (level_coin * 100 / (downLevelCoin + level_coin)));
        }
    }

    /**
     * Fetches the current holder of each of the four seats for this room and fills the name,
     * avatar and next purchase count of each one.
     */
    private void loadSeatUsers() {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);

        client.get("http://api.liveroom.example/room/getSeatUser", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A null body is ignored silently, with no toast.
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        // code is read as a string, so a numeric 200 and a string "200" both
                        // match.
                        if ("200".equals(code)) {

                            // Re-registers the same listeners that bindViews already set; setting
                            // a listener again just replaces it with this one.
                            seat1Occupy.setOnClickListener(LiveRoomSeatPanel.this);
                            seat2Occupy.setOnClickListener(LiveRoomSeatPanel.this);
                            seat3Occupy.setOnClickListener(LiveRoomSeatPanel.this);
                            seat4Occupy.setOnClickListener(LiveRoomSeatPanel.this);

                            seat1Layout.setOnClickListener(LiveRoomSeatPanel.this);
                            seat2Layout.setOnClickListener(LiveRoomSeatPanel.this);
                            seat3Layout.setOnClickListener(LiveRoomSeatPanel.this);
                            seat4Layout.setOnClickListener(LiveRoomSeatPanel.this);
                            JSONObject jObject = jsonObject.optJSONObject("data");
                            // The JSON key is the same id that onClick later passes as gid for
                            // seat 1 and that updateSeat matches for it.
                            if (jObject != null && jObject.has("2000018")) {

                                JSONObject object1 = jObject.optJSONObject("2000018");
                                // getString throws when srcnickname is missing; the catch below
                                // then stops processing, and the seats after this one keep their
                                // previous state.
                                seat1Name.setText(object1.getString("srcnickname"));
                                // When srcUidStatus is 1, the response's avatar URL is not used,
                                // and the empty-URI placeholder from seatImageOptions shows
                                // instead.
                                if (object1.optInt("srcUidStatus") == 1) {
                                    ZalvoTiaApplication.mImageLoader.displayImage("", seat1Head, seatImageOptions);
                                } else {
                                    ZalvoTiaApplication.mImageLoader.displayImage(object1.getString("srcheadimage120"), seat1Head, seatImageOptions);
                                }

                                // A missing giftcount reads as 0, so the next purchase starts at
                                // 1.
                                seat1Count = object1.optInt("giftcount") + 1;

                            } else {

                                // An empty seat hides its name label and resets its count to the
                                // minimum of 1.
                                seat1Name.setVisibility(View.INVISIBLE);
                                seat1Count = 1;
                            }

                            if (jObject != null && jObject.has("2000019")) {
                                JSONObject object2 = jObject.optJSONObject("2000019");
                                seat2Name.setText(object2.getString("srcnickname"));
                                if (object2.optInt("srcUidStatus") == 1) {
                                    ZalvoTiaApplication.mImageLoader.displayImage("", seat2Head, seatImageOptions);
                                } else {
                                    ZalvoTiaApplication.mImageLoader.displayImage(object2.getString("srcheadimage120"), seat2Head, seatImageOptions);
                                }

                                seat2Count = object2.optInt("giftcount") + 1;
                            } else {
                                seat2Name.setVisibility(View.INVISIBLE);
                                seat2Count = 1;
                            }

                            if (jObject != null && jObject.has("2000020")) {
                                JSONObject object3 = jObject.optJSONObject("2000020");
                                seat3Name.setText(object3.getString("srcnickname"));
                                if (object3.optInt("srcUidStatus") == 1) {
                                    ZalvoTiaApplication.mImageLoader.displayImage("", seat3Head, seatImageOptions);
                                } else {
                                    ZalvoTiaApplication.mImageLoader.displayImage(object3.getString("srcheadimage120"), seat3Head, seatImageOptions);
                                }

                                seat3Count = object3.optInt("giftcount") + 1;
                            } else {
                                seat3Name.setVisibility(View.INVISIBLE);
                                seat3Count = 1;
                            }

                            if (jObject != null && jObject.has("2000021")) {
                                JSONObject object4 = jObject.optJSONObject("2000021");
                                seat4Name.setText(object4.getString("srcnickname"));
                                if (object4.optInt("srcUidStatus") == 1) {
                                    ZalvoTiaApplication.mImageLoader.displayImage("", seat4Head, seatImageOptions);
                                } else {
                                    ZalvoTiaApplication.mImageLoader.displayImage(object4.getString("srcheadimage120"), seat4Head, seatImageOptions);
                                }

                                seat4Count = object4.optInt("giftcount") + 1;
                            } else {
                                seat4Name.setVisibility(View.INVISIBLE);
                                seat4Count = 1;
                            }

                        } else {
                            // A response whose code is not "200" leaves every seat unchanged and
                            // only shows a toast.
                            ToastUtils.showToast(context, "初始化沙发信息失败，请重试");
                        }

                    } catch (Exception e) {
                        // Parse errors are logged only; the user sees no message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                // Transport failures leave the seats as they were before.
                ToastUtils.showToast(context, "网络连接超时,请重试");
            }
        });
    }

    /**
     * Fetches the cars in this room through a Gson-parsing handler and replaces carList and the
     * adapter with the filtered result.
     */
    private void loadRoomCars(){

        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);

        client.get("http://api.liveroom.example/room/getRoomCar", params, new BaseJsonHttpResponseHandler() {
            @Override
            public void onFailure(int arg0, Header[] arg1, Throwable arg2,
                                  String arg3, Object arg4) {
                // The handler passes the parsed object as Object, so it is cast back to the type
                // that parseResult produced.
                handleFailure(arg0, arg1, arg2, arg3, (LiveCarResultInfo)arg4);
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2, Object arg3) {
                handleSuccess(arg0, arg1, arg2, (LiveCarResultInfo)arg3);
            }

            @Override
            protected Object parseResponse(String arg0, boolean arg1) throws Throwable {
                // The handler's parse hook delegates to parseResult, so the object reaching
                // onSuccess is a LiveCarResultInfo or null.
                return parseResult(arg0, arg1);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // Malformed JSON is turned into null instead of an exception, which handleSuccess then
            // ignores.
            protected LiveCarResultInfo parseResult(String arg0, boolean arg1) throws Throwable {
                Gson gson = new GsonBuilder().create();
                LiveCarResultInfo info;
                try {
                    info = gson.fromJson(arg0, LiveCarResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    info = null;
                    ToastUtils.showToast(context, "数据解析异常，请重试");
                }
                return info;
            }

            public void handleSuccess(int arg0, Header[] arg1, String arg2, LiveCarResultInfo arg3) {
                LiveCarResultInfo resultInfo = arg3;
                // A null result or a missing data list leaves the previous carList and adapter
                // untouched.
                if (resultInfo != null && resultInfo.getData() != null) {
                    // The list is cleared before refilling, so cars added earlier by onCarMessage
                    // are replaced by the server's list.
                    carList.clear();
                    for (LiveCar car : resultInfo.getData()) {
                        // Cars with a stealth card value of 1 are kept only when they belong to
                        // the room's artist; every other car is kept.
                        if (car.getStealthCard() != 1) {
                            carList.add(car);
                        } else {
                            if (car.getUid() == roomInfo.getArtistuid()) {
                                carList.add(car);
                            }
                        }

                    }
                    // A new adapter is built over the same carList instance, so later onCarMessage
                    // edits show up through notifyDataSetChanged.
                    carAdapter = new CarListAdapter(context, carList, R.color.ns_live_big_car_color);
                    carListView.setAdapter(carAdapter);
                }
            }

            public void handleFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, LiveCarResultInfo arg4) {
                ToastUtils.showToast(context, "网络连接超时，请重试");
            }
        });
    }

    /**
     * Tab switches and seat purchases require a logged-in user base and show a login dialog
     * otherwise; the refresh and anchor profile actions need no login.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.occupy_seat_button:
                // context is cast to Activity for the login dialog, so the panel must be built
                // with an Activity context.
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_seat));
                    return;
                }
                updateTabs(0);
                break;
            case R.id.car_space_button:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_car));
                    return;
                }
                updateTabs(1);
                break;
            case R.id.interception_touch:
                // A click on the interception layer is forwarded to the host's onRefresh.
                callback.onRefresh();
                break;
            // The label and the frame of a seat open the same dialog, prefilled with that seat's
            // stored count and tagged with its id.
            case R.id.occupy1:
            case R.id.layout1:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_seat));
                    return;
                }
                // This id matches the JSON key read for seat 1 in loadSeatUsers and the case
                // handled for it in updateSeat.
                showOccupySeatDialog(seat1Count, 2000018);
                break;
            case R.id.occupy2:
            case R.id.layout2:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_seat));
                    return;
                }
                showOccupySeatDialog(seat2Count, 2000019);
                break;
            case R.id.occupy3:
            case R.id.layout3:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_seat));
                    return;
                }
                showOccupySeatDialog(seat3Count, 2000020);
                break;
            case R.id.occupy4:
            case R.id.layout4:
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog((Activity) context, ZalvoTiaApplication.applicationContext.getResources().getString(R.string.live_login_seat));
                    return;
                }
                showOccupySeatDialog(seat4Count, 2000021);
                break;
            // Opens the artist's personal home page, passing the uid as a string in the extras.
            case R.id.ns_live_anchorinfo_layout:
                Intent intent = new Intent(context, TranslucentSubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
                Bundle bundle = new Bundle();
                bundle.putString("uid", roomInfo.getArtistuid() + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Sends the purchase as a GET request with the room id, quantity, seat id and user token; the
     * result is reported by toast or a pay guide dialog, and the seat display itself is not
     * changed here.
     */
    private void buySeat(long seatCount, int gid) {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("rid", roomId);
        params.put("count", seatCount + "");
        params.put("gid", gid + "");
        // mUserBase is non-null here because only the dialog reached through onClick's login
        // checks calls this method.
        params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        client.get("https://api.liveroom.example/send/buySeat", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (responseString != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        String code = jsonObject.optString("code");
                        // "200" reports success, "4601" shows its own toast, "4202" opens the pay
                        // guide dialog, and any other code shows a generic failure toast.
                        if ("200".equals(code)) {
                            ToastUtils.showToast(context, "抢座成功");
                        } else if ("4601".equals(code)) {
                            ToastUtils.showToast(context, "沙发数量不足");
                        } else if ("4202".equals(code)) {
                            PayGuideDialog.show(context);
                        } else {
                            ToastUtils.showToast(context, "抢座失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2,
                                  Throwable arg3) {
                ToastUtils.showToast(context, "网络连接超时,请重试");

            }
        });
    }

    /**
     * Applies a live seat change pushed by the host; an id outside the four seat ids is ignored.
     */
    public void updateSeat(int giftId, String userName, String userHeadImageUrl, int seatCount) {
        switch (giftId) {
            case 2000018:
                // Views exist only after the first showSeatPanel; before that, only the count is
                // recorded.
                if (seat1Name != null && seat1Head != null) {
                    seat1Name.setVisibility(View.VISIBLE);
                    seat1Name.setText(userName);
                    ZalvoTiaApplication.mImageLoader.displayImage(userHeadImageUrl,seat1Head, seatImageOptions);
                    seat1Image.setImageResource(R.drawable.ns_live_seat);
                }
                // The stored count stays one above the holder's count, for example 3 becomes 4,
                // matching what loadSeatUsers derives from giftcount.
                seat1Count = seatCount + 1;
                break;
            case 2000019:
                if (seat2Name != null && seat2Head != null) {
                    seat2Name.setVisibility(View.VISIBLE);
                    seat2Name.setText(userName);
                    ZalvoTiaApplication.mImageLoader.displayImage(userHeadImageUrl,seat2Head, seatImageOptions);
                    seat2Image.setImageResource(R.drawable.ns_live_seat);
                }
                seat2Count = seatCount + 1;
                break;
            case 2000020:
                if (seat3Name != null && seat3Head != null) {
                    seat3Name.setVisibility(View.VISIBLE);
                    seat3Name.setText(userName);
                    ZalvoTiaApplication.mImageLoader.displayImage(userHeadImageUrl,seat3Head, seatImageOptions);
                    seat3Image.setImageResource(R.drawable.ns_live_seat);
                }
                seat3Count = seatCount + 1;
                break;
            case 2000021:
                if (seat4Name != null && seat4Head != null) {
                    seat4Name.setVisibility(View.VISIBLE);
                    seat4Name.setText(userName);
                    ZalvoTiaApplication.mImageLoader.displayImage(userHeadImageUrl,seat4Head, seatImageOptions);
                    seat4Image.setImageResource(R.drawable.ns_live_seat);
                }
                seat4Count = seatCount + 1;
                break;
        }
    }

    /**
     * Type 0 adds the sender's car when the sender has none listed yet; type 1 removes the first
     * car owned by the sender; any other type does nothing.
     */
    public void onCarMessage(int type, ChatMessage message){

        if(type == 0){
            // A message with car id 0 carries no car, so nothing is added.
            if(message == null || message.getCarId()==0){
                return;
            }
            boolean find = false;
            // Cars are matched by owner uid, so each user keeps at most one entry from these
            // messages.
            for(int i=0; i<carList.size(); i++){
                if(message.getUid() == carList.get(i).getUid()){
                    find = true;
                    break;
                }
            }

            if(!find){
                LiveCar car = new LiveCar();
                car.setCarId(message.getCarId());
                car.setUid(message.getUid());
                car.setCarName(message.getCarName());
                car.setNickname(message.getNickname());
                carList.add(car);
                // Before loadRoomCars has succeeded there is no adapter, so the car is only added
                // to the list; a later successful load clears and rebuilds that list.
                if(carAdapter == null){
                    return;
                }
                // The list is invalidated first and then marked as changed, so the horizontal list
                // redraws the added item.
                carAdapter.notifyDataSetInvalidated();
                carAdapter.notifyDataSetChanged();
            }


        } else if(type == 1){
            // Only the first match is removed; the loop stops right after it, which keeps the
            // index valid.
            for(int i=0; i<carList.size(); i++){
                if(message.getUid() == carList.get(i).getUid()){
                    carList.remove(i);
                    break;
                }
            }
            // As with adding, the list change stands even when no adapter exists yet to notify.
            if(carAdapter == null){
                return;
            }
            carAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows a quantity dialog for seat gid, prefilled with seatCount; confirming parses the number
     * and calls buySeat. The host's mic stays disabled while the dialog is open.
     */
    private void showOccupySeatDialog(int seatCount, int gid) {

        // The mic is disabled before the dialog appears; cancel, confirm and the dismiss listener
        // each turn it back on.
        callback.setMicEnabled(false);
        final android.app.AlertDialog occupySeatDialog = new android.app.AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        final View occupySeatView = ((Activity) context).getLayoutInflater().inflate(R.layout.ns_live_occupy_seat_dialog, null);
        occupySeatDialog.setView(occupySeatView);
        // Window attributes and content are changed after show(), so dlgView replaces the content
        // that show() installed from setView, and the fields below are looked up in dlgView.
        occupySeatDialog.show();
        Window window = occupySeatDialog.getWindow();

        LayoutInflater inflater = LayoutInflater.from(context);
        View dlgView = inflater.inflate(R.layout.ns_live_occupy_seat_dialog, null);

        WindowManager.LayoutParams lp = occupySeatDialog.getWindow().getAttributes();

        WindowManager wm = (WindowManager) dlgView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();//获取屏幕的宽
        // The dialog width is 80% of the screen width; for example, a 1080 px wide screen gives
        // 1080 / 10.0 * 8 = 864 px.
        lp.width = (int) (width / 10.0f * 8);//宽度为屏幕的代销的80%

        occupySeatDialog.getWindow().setAttributes(lp);

        window.setContentView(dlgView);

        // The field starts at the seat's stored count, which the user can edit before confirming.
        final EditText eidt = (EditText) dlgView.findViewById(R.id.eidt);
        eidt.setText("" + seatCount);
        eidt.setFocusableInTouchMode(true);
        final TextView title = (TextView) dlgView.findViewById(R.id.title);
        TextView cancel = (TextView) dlgView.findViewById(R.id.cancel);
        TextView confirm = (TextView) dlgView.findViewById(R.id.confirm);
        // The title repeats the prefilled count through the occupy_seat_tips format string.
        title.setText(context.getResources().getString(R.string.occupy_seat_tips, seatCount + ""));
        // Cancel closes the dialog without buying and turns the mic back on.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (occupySeatDialog != null) {
                    occupySeatDialog.dismiss();
                    callback.setMicEnabled(true);
                }
            }
        });
        // Confirm validates the text in two steps and keeps the dialog open on any bad input.
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that CommonUtils does not consider numeric is rejected before parsing.
                if (!CommonUtils.isNumeric(eidt.getText().toString())) {
                    CommonUtils.showToast("请输入数字");
                    return;
                }
                // A number beyond Long.MAX_VALUE also keeps the dialog open and shows a toast.
                long count;
                try {
                    count = Long.valueOf(eidt.getText().toString());
                } catch (NumberFormatException e) {
                    CommonUtils.showToast("请输入数字");
                    return;
                }
                // The dialog closes only after the number has parsed successfully.
                if (occupySeatDialog != null) {
                    callback.setMicEnabled(true);
                    occupySeatDialog.dismiss();
                }
                // The purchase is sent with the typed count, not the prefilled one; gid is read
                // from the enclosing method's parameter.
                buySeat(count, gid);
            }
        });
        // Also covers dismissal by the back key or by a touch outside the dialog, so the mic is
        // turned on again however the dialog closes.
        occupySeatDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.setMicEnabled(true);
                }
            }
        });
    }

}
