/*
 * Builds and handles the grid of extra actions shown inside a live room. initViews picks a list of
 * icon drawables and a matching list of labels from isAnchor and mode, and may insert game entries
 * into them. setupAdapter then hands both lists to LiveMoreAdapter, with this fragment as the
 * click listener. Each tap comes back through onLayoutClick, which reads the drawable id stored on
 * the tapped view and then starts an activity, opens a lazily created panel or dialog, or asks the
 * user to log in. setAnchor and setMode must be called before the view is created, and setLiveRoom
 * before any tap that uses the room.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.GridView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FeedbackActivity;
import com.ixvavel.sixninexiu.adapter.LiveMoreAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EggImageUtils;
import com.ixvavel.sixninexiu.common.util.FaceInputDialog;
import com.ixvavel.sixninexiu.common.util.FansManager;
import com.ixvavel.sixninexiu.common.util.LiveLuckDrawManager;
import com.ixvavel.sixninexiu.common.util.LiveRoomHost;
import com.ixvavel.sixninexiu.common.util.MbOperationDialog;
import com.ixvavel.sixninexiu.common.util.NicknameEditDialog;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.LiveRoomGamesActivity;
import com.ixvavel.sixninexiu.game.Version;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveMoreFragment extends Fragment implements View.OnClickListener, ScaleLinearLayout.OnLayoutClickListener {

    private GridView gridView;

    /**
     * Placeholder in the inflated layout that FansManager.init receives the first time the fans or
     * deluxe entry is tapped.
     */
    private ViewStub fansStub;

    /**
     * Host of the current room, used for the room id, room info, root view and empty stub. Only
     * setLiveRoom assigns it, so it stays null until the owner calls that.
     */
    private LiveRoomHost liveRoom;
    /**
     * These panels and dialogs are created on first use in onLayoutClick and then reused.
     * releasePanels hides them, and onDestroyView drops the fans and luck-draw panels so the next
     * tap builds them again.
     */
    private LiveLuckDrawManager eggPanel;
    private FansManager fansPanel;
    private MbOperationDialog blackManager;
    private NicknameEditDialog nicknamePanel;

    /**
     * Shared by the broadcast and subtitle entries, which open the same dialog instance in
     * different modes.
     */
    private FaceInputDialog broadcastSender;

    /**
     * Parallel lists: position i of iconIds and position i of labels describe the same grid cell.
     * Any insertion must therefore be made at the same index in both lists.
     */
    private List<Integer> iconIds;
    private List<String> labels;

    /**
     * Read only by initViews, so changing it after the view exists has no effect on the grid
     * contents.
     */
    private boolean isAnchor = false;
    // 0: normal room, 1: deluxe room
    private int mode = 0;

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The lists are built here, but the adapter is attached later in onActivityCreated, once
        // getActivity() can supply a context.
        View v = inflater.inflate(R.layout.ns_live_more_layout, container, false);
        initViews(v);
        return v;
    }

    public void setLiveRoom(LiveRoomHost liveRoom) {
        this.liveRoom = liveRoom;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupAdapter();
        setupListeners();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables the grid that the shop, service and feedback entries disable after starting
        // their activity, once the user is back in this fragment.
        gridView.setEnabled(true);
    }

    /**
     * 释放子Panel
     */
    public void releasePanels() {
        // Only hides or dismisses the panels and keeps the objects, so a later tap shows the same
        // instances again.
        if (fansPanel != null) {
            fansPanel.hide();
        }
        if (nicknamePanel != null) {
            nicknamePanel.dismiss();
        }
        if (eggPanel != null) {
            eggPanel.hide();
        }
        if (broadcastSender != null) {
            broadcastSender.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlike releasePanels, this drops the fans and luck-draw panel objects. Their fields are
        // set to null so the next tap runs their init again against the freshly inflated views.
        if (fansPanel != null) {
            fansPanel.release();
            fansPanel = null;
        }
        if (eggPanel != null) {
            eggPanel.clearInstance();
            eggPanel = null;
        }
    }

    private void initViews(View v) {

        // Anchors get a 10-entry list with no fans, feedback or zodiac entries. Viewers get 13
        // entries in a normal room (mode 0) or 8 entries in a deluxe room, where a deluxe-list
        // entry replaces the fans entry and no game entries are inserted.
        if (isAnchor) {
            iconIds = new ArrayList<>(Arrays.asList(
                    R.drawable.ns_live_more_charge,
                    R.drawable.ns_live_more_shop,
                    R.drawable.ns_live_more_edit,
                    R.drawable.ns_live_more_broadcast,
                    R.drawable.ns_live_more_subtitle,
                    R.drawable.ns_live_more_service,
                    R.drawable.ns_live_more_luck,
                    R.drawable.ns_live_more_football,
                    R.drawable.ns_live_more_egg,
                    R.drawable.ns_live_more_black)
            );

            labels = new ArrayList<>(Arrays.asList(
                    "充值",
                    "商城",
                    "修改昵称",
                    "广播",
                    "弹幕",
                    "客服中心",
                    "幸运转盘",
                    "动感足球",
                    "砸蛋",
                    "举报拉黑")
            );

            Version bullVersion = GameCenterHelper.getVersion("疯狂斗牛");
            // The size check keeps index 9 in range. With 10 entries, the game goes in just before
            // the last entry, the black-list one. If the next game is also available, it is
            // inserted at 9 too and pushes this one to 10. The tail then reads egg, hdzdy, brnn,
            // black.
            if (bullVersion != null && iconIds.size() > 9) {
                iconIds.add(9, R.drawable.ns_live_more_brnn);
                labels.add(9, "疯狂斗牛");
            }

            Version seaVersion = GameCenterHelper.getVersion("海底总动员");
            if (seaVersion != null && iconIds.size() > 9) {
                iconIds.add(9, R.drawable.ns_live_more_hdzdy);
                labels.add(9, "海底总动员");
            }

        } else if (mode == 0) {
            iconIds = new ArrayList<>(Arrays.asList(
                    R.drawable.ns_live_more_charge,
                    R.drawable.ns_live_more_shop,
                    R.drawable.ns_live_more_edit,
                    R.drawable.ns_live_more_fans,
                    R.drawable.ns_live_more_broadcast,
                    R.drawable.ns_live_more_subtitle,
                    R.drawable.ns_live_more_service,
                    R.drawable.ns_live_more_feedback,
                    R.drawable.ns_live_more_luck,
                    R.drawable.ns_live_more_zodiac,
                    R.drawable.ns_live_more_football,
                    R.drawable.ns_live_more_egg,
                    R.drawable.ns_live_more_black)
            );

            labels = new ArrayList<>(Arrays.asList(
                    "充值",
                    "商城",
                    "修改昵称",
                    "粉丝榜",
                    "广播",
                    "弹幕",
                    "客服中心",
                    "网络诊断",
                    "幸运转盘",
                    "十二生肖",
                    "动感足球",
                    "砸蛋",
                    "举报拉黑")
            );

            Version bullVersion = GameCenterHelper.getVersion("疯狂斗牛");
            // Same insertion as the anchor branch, at index 12 of the 13-entry viewer list. If
            // both games are present, the tail becomes egg at 11, hdzdy at 12, brnn at 13 and
            // black at 14.
            if (bullVersion != null && iconIds.size() > 12) {
                iconIds.add(12, R.drawable.ns_live_more_brnn);
                labels.add(12, "疯狂斗牛");
            }

            Version seaVersion = GameCenterHelper.getVersion("海底总动员");
            if (seaVersion != null && iconIds.size() > 12) {
                iconIds.add(12, R.drawable.ns_live_more_hdzdy);
                labels.add(12, "海底总动员");
            }

        } else {
            iconIds = new ArrayList<>(Arrays.asList(
                    R.drawable.ns_live_more_charge,
                    R.drawable.ns_live_more_shop,
                    R.drawable.ns_live_more_edit,
                    R.drawable.ns_live_more_deluxe,
                    R.drawable.ns_live_more_broadcast,
                    R.drawable.ns_live_more_subtitle,
                    R.drawable.ns_live_more_service,
                    R.drawable.ns_live_more_black)
            );

            labels = new ArrayList<>(Arrays.asList(
                    "充值",
                    "商城",
                    "修改昵称",
                    "豪华榜",
                    "广播",
                    "弹幕",
                    "客服中心",
                    "举报拉黑")
            );
        }

        gridView = (GridView) v.findViewById(R.id.live_more_grid);
        fansStub = (ViewStub) v.findViewById(R.id.live_fans_stub);

        // Created up front, although the black-list case still checks for null before using it.
        blackManager = new MbOperationDialog();
    }

    private void setupAdapter() {
        // The adapter receives both lists and this fragment as its click listener. onLayoutClick
        // relies on the adapter tagging each cell with its icon's drawable id.
        LiveMoreAdapter sAdapter = new LiveMoreAdapter(getActivity(), iconIds, labels);
        sAdapter.setClickListener(this);
        gridView.setAdapter(sAdapter);
    }

    private void setupListeners() {

    }

    public void setAnchor(boolean anchor) {
        this.isAnchor = anchor;
    }

    @Override
    public void onLayoutClick(View view) {
        // The tag under R.id.tag_live_more is unboxed to int and compared against drawable ids. A
        // cell whose tag is missing or not an Integer would fail here before the switch.
        int tType = (int) view.getTag(R.id.tag_live_more);

        switch (tType) {


            //粉丝
            case R.drawable.ns_live_more_deluxe://豪华榜
            // The fans and deluxe entries share one branch. The fans panel is built on first tap
            // in either mode, but it is shown only when mode is 0. Mode 1 instead asks the room
            // host, cast to DeluxeRoomLiveFragment, to show its lucky draw.
            case R.drawable.ns_live_more_fans: {
                StatsTracker.countEvent("90103");
                if (fansPanel == null) {
                    fansPanel = FansManager.getInstance();
                    fansPanel.init(getActivity(), fansStub, liveRoom.getRoomId());
                }
                if (mode == 0) {
                    fansPanel.show();
                } else if (mode == 1) {
                    if (liveRoom != null) {
                        ((DeluxeRoomLiveFragment) liveRoom).showLuckyDraw();
                    }
                }

                break;
            }
            //商城
            case R.drawable.ns_live_more_shop: {
                // A null mUserBase is treated as not logged in. The login prompt is shown and the
                // method returns instead of breaking, so nothing after the switch would run
                // either.
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }

                Intent i = new Intent(getActivity(), com.ixvavel.sixninexiu.activity.SubPageActivity.class);
                i.putExtra("CLASSFRAMENT", com.ixvavel.sixninexiu.fragment.ShopFragment.class);

                startActivity(i);
                // Disabled after starting the activity; onResume turns the grid back on.
                gridView.setEnabled(false);
                break;
            }
            //修改昵称
            case R.drawable.ns_live_more_edit: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }

                if (nicknamePanel == null) {
                    nicknamePanel = new NicknameEditDialog(liveRoom);
                }
                // The dialog is created once with the room host and reused on later taps, so its
                // state carries across openings.
                nicknamePanel.show(1);

                break;
            }

            //广播
            case R.drawable.ns_live_more_broadcast: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_broadcast));
                    return;
                }

                // Created here or in the subtitle case, whichever is tapped first, with the room
                // id taken at that moment.
                if (broadcastSender == null) {
                    broadcastSender = new FaceInputDialog(liveRoom, liveRoom.getRoomId());
                }
                broadcastSender.show(FaceInputDialog.BROADCAST_MODE);

                break;
            }

            //充值
            case R.drawable.ns_live_more_charge: {
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_more));
                    return;
                }
                startActivity(new Intent(getActivity(), ZhifuActivity.class));

                break;
            }

            case R.drawable.ns_live_more_subtitle: {

                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_broadcast));
                    return;
                }

                if (broadcastSender == null) {
                    broadcastSender = new FaceInputDialog(liveRoom, liveRoom.getRoomId());
                }
                // Reuses the same dialog as the broadcast entry but opens it with mode value 5
                // instead of BROADCAST_MODE.
                broadcastSender.show(5);
                break;
            }

            case R.drawable.ns_live_more_service: {
                startActivity(new Intent(getActivity(), com.ixvavel.sixninexiu.activity.ServiceCenterActivity.class));
                gridView.setEnabled(false);
                break;
            }
            case R.drawable.ns_live_more_zodiac: {
                //十二生肖
                StatsTracker.countEvent("90108");
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                    return;
                }
                // The live room's activity is finished only when openZodiacGame reports true.
                // Otherwise the user stays in the room.
                if (CommonUtils.openZodiacGame(getActivity())) {
                    getActivity().finish();
                }

                break;
            }
            case R.drawable.ns_live_more_brnn: {
                //疯狂斗牛
                if (CommonUtils.isGameEntryBlocked()) {
                    return;
                }
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                    return;
                }
                Version version = GameCenterHelper.getVersion("疯狂斗牛");
                if (version == null) {
                    return;
                }
                // Entry is refused when the user's wealth level is below the version's limit. For
                // example, level 3 against a limit of 5 shows the toast with 5 in it and returns.
                // Level 5 or higher passes.
                if (ZalvoTiaApplication.mUserBase.getWealthlevel() < version.getLimitlevel()) {
                    ToastUtils.show(getActivity(), "等级不足，" + version.getLimitlevel() + "富以下不允许进入该房间！");
                    return;
                }
                // Opens the game through the application's APK operator, passing the current room
                // id.
                ZalvoTiaApplication.getApkOperator().openApk(getActivity(), version, liveRoom.getRoomId());
                break;
            }
            case R.drawable.ns_live_more_luck:
                //幸运转盘
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                    return;
                }
                // If eggImageData is present but needsEggImageDownload reports that images are
                // needed, the user sees a busy toast and LuckDrawDownLoadService is started by
                // explicit component. If eggImageData is null, the data is fetched instead. In
                // both cases the panel is not shown on this tap.
                if (ZalvoTiaApplication.eggImageData != null) {
                    if (EggImageUtils.needsEggImageDownload(ZalvoTiaApplication.eggImageData, getActivity())) {
                        CommonUtils.showToast("系统繁忙，请稍候再试");
                        ComponentName cn = new ComponentName(getActivity(), LuckDrawDownLoadService.class);
                        Intent service = new Intent();
                        service.setComponent(cn);
                        getActivity().startService(service);
                        return;
                    }
                    // The coin count is set only when the singleton panel is first initialised
                    // here. Later taps show the panel without refreshing it from mUserBase.
                    if (eggPanel == null) {
                        eggPanel = LiveLuckDrawManager.getInstance();
                        eggPanel.init(getActivity(), liveRoom.getEmptyStub(), liveRoom.getRoomId());
                        eggPanel.setCoinCount(ZalvoTiaApplication.mUserBase.getMoney());
                    }
                    eggPanel.show();
                } else {
                    CommonUtils.showToast("系统繁忙，请稍候再试");
                    EggImageUtils.fetchEggImage(getActivity());
                }

                break;

            // Mirrors the brnn branch step for step, using the other game's version record.
            case R.drawable.ns_live_more_hdzdy: {
                //海底总动员
                if (CommonUtils.isGameEntryBlocked()) {
                    return;
                }
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                    return;
                }
                Version version = GameCenterHelper.getVersion("海底总动员");
                if (version == null) {
                    return;
                }
                if (ZalvoTiaApplication.mUserBase.getWealthlevel() < version.getLimitlevel()) {
                    ToastUtils.show(getActivity(), "等级不足，" + version.getLimitlevel() + "富以下不允许进入该房间！");
                    return;
                }
                ZalvoTiaApplication.getApkOperator().openApk(getActivity(), version, liveRoom.getRoomId());
                break;
            }

            case R.drawable.ns_live_more_feedback: {
                Intent it = new Intent(getActivity(), FeedbackActivity.class);
                it.putExtra("intoType", 1);
                // The room id is passed as a String built from getRid(). The football and egg
                // entries pass getRid() without converting it.
                it.putExtra("roomId", "" + liveRoom.getRoomInfo().getRid());
                it.putExtra("chatIp", liveRoom.getRoomInfo().getG_ip());
                String videoDomain = liveRoom.getRoomInfo().getVideo_domain();
                // Uri.parse yields a host only when the value carries a scheme and authority. A
                // bare host name with no scheme gives null from getHost, so the raw value is sent
                // as videoIp instead.
                String videoHost = Uri.parse(videoDomain).getHost();
                it.putExtra("videoIp", videoHost == null ? videoDomain : videoHost);
                startActivity(it);
                gridView.setEnabled(false);
                break;
            }

            case R.drawable.ns_live_more_black: {
                // The report target is assembled from the room's artist uid, converted to a
                // String, together with its nickname and black flag.
                RoomInfo data = liveRoom.getRoomInfo();
                AnchorInfo info = new AnchorInfo();
                info.setUid(data.getArtistuid() + "");
                info.setNickname(data.getNickname());
                info.setIs_black(data.getIsBlack());
                if (blackManager == null) {
                    blackManager = new MbOperationDialog();
                }
                // The popup is anchored to the room host's root view rather than to this
                // fragment's view.
                blackManager.showReportPopup(liveRoom.getRootView(), getActivity(),
                        4, info);
                break;
            }

            case R.drawable.ns_live_more_football: {//动感足球
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                    return;
                }
                // Football and egg open the same LiveRoomGamesActivity and differ in the extras
                // they set: gameType 2 here, 1 for egg, plus their own url values. Both pass the
                // same appName.
                StatsTracker.trackEvent(getContext(), "90110");
                Intent intent = new Intent(getActivity(), LiveRoomGamesActivity.class);
                intent.putExtra("gameType", 2);

                intent.putExtra("roomId", liveRoom.getRoomInfo().getRid());
                intent.putExtra("url", "http://www.9xiu.com/mobilegame/football");
                intent.putExtra("appName", "football");

                startActivity(intent);
                // Replaces the default activity transition with the games slide-in animations. It
                // must follow startActivity to take effect.
                getActivity().overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);
                break;
            }

            case R.drawable.ns_live_more_egg: {//砸蛋
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.showLoginDialog(getActivity(), getResources().getString(R.string.live_login_game));
                    return;
                }
                // The event is tracked only after the login check passes, so taps from logged-out
                // users are not counted.
                StatsTracker.trackEvent(getContext(), "90111");
                Intent intent = new Intent(getActivity(), LiveRoomGamesActivity.class);
                intent.putExtra("gameType", 1);

                intent.putExtra("roomId", liveRoom.getRoomInfo().getRid());
                intent.putExtra("url", "http://www.9xiu.com/mobilegame/egg");
                intent.putExtra("appName", "football");

                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);

                break;
            }
        }
    }
}
