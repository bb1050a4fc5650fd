/*
 * Loads the game catalogue from a backend list endpoint, keeps the raw JSON in shared preferences,
 * and splits the games into a room list and a discovery list ordered by show_sort. onClick is the
 * main entry point: it checks login and wealth level, then chooses by game_type between an in-app
 * web page, a built-in native game, an installed Android app, or a launch that first needs a
 * token. Token flows go through thirdGameAuthorize or DZPKGameAuthorize, which call
 * GetTokenCallBack once a token is known. enterGame or startThirdH5 then build the launch intent
 * or URL. All state is in static fields shared by every caller: the three game lists, the
 * preference handle, and flags for a declined optional update and an empty server result.
 */
package com.ixvavel.sixninexiu.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.VersionResultInfo;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.WwjRoomListFragment;
import com.ixvavel.sixninexiu.lib.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 游戏列表加载，游戏下载，游戏启动辅助类
 */
public class GameCenterHelper {
    /**
     * Created lazily from the application context, under the name GAMEVERSION, by whichever of
     * getVersionListData or setVersionGameSpf runs first.
     */
    public static SharedPreferences versionGameSpf;//存储版本信息
    /**
     * The full catalogue. A successful load replaces it with the server's data list, so it can
     * become null if the response carries no data.
     */
    private static List<Version> versionList = new ArrayList<Version>();
    /**
     * Filled only by initSperateVersionList, together with discoveryVersionList. Games with
     * show_position 2 go only here, 3 only to discovery, and any other value to both.
     */
    private static List<Version> roomVersionList = new ArrayList<Version>();
    private static List<Version> discoveryVersionList = new ArrayList<Version>();

    /**
     * Set to true only when the user cancels an update dialog for a game whose is_force_update is
     * 0. From then on, installApk returns at once for every game. isPluginApkInstalled also
     * reports games that need an update as ready, so the outdated app is launched without asking
     * again for the rest of the process.
     */
    private static boolean isUpdate;//是否已取消非强制更新

    /**
     * True only when the last successful load returned an empty, non-null list. getVersionListData
     * uses it to stop asking the server again when the cache is empty.
     */
    private static boolean mResResultNull;

    /**
     * 比较游戏优先级
     */
    private static Comparator sortComparator = new Comparator<Version>() {

        @Override
        public int compare(Version arg0, Version arg1) {
            // Ascending show_sort: a game with show_sort 1 comes before one with 5. A null on
            // either side counts as equal.
            if (arg0 == null || arg1 == null) return 0;
            if (arg0.getShow_sort() > arg1.getShow_sort()) {
                return 1;
            } else if (arg0.getShow_sort() < arg1.getShow_sort()) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    /**
     * @param context 保证游戏APP已安装，已最新版本
     */
    public static void startDZPKGame(final Context context, final Version version, int installPattern, final RoomInfo mRoomInfo) {
        // Without a version there is nothing to launch, so the call ends after logging.
        if (version == null) {
            Log.i("GameCenterHelper", "version 为空");
            return;
        }

        // Continues only when the app is installed at the required version, or when an optional
        // update was declined. Otherwise the check may already have started an install or shown a
        // dialog, and the launch stops here.
        if (!isPluginApkInstalled(context, version, installPattern)) {
            return;
        }

        // The token requests below need the logged-in user's token, so a missing user is sent to
        // the login screen instead.
        if (ZalvoTiaApplication.mUserBase == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }

        // The game named 德州扑克 gets its token from DZPKGameAuthorize and launches with separate
        // userToken, token and gameId extras. Every other game uses the shared genToken endpoint
        // and the single login extra, which also carries the room id.
        if (TextUtils.equals(version.getGame_name(), "德州扑克")) {
            DZPKGameAuthorize(context, version.getGameId(), new GetTokenCallBack() {

                @Override
                public void getTokenSuccess(String mToken) {
                    //跳转游戏界面
                    enterGame(ZalvoTiaApplication.mUserBase.getToken(), mToken, context, version);
                }
            });
        }//第三方游戏
        else {
            // With no room, the launched game receives rid 0.
            thirdGameAuthorize(context, version.getGameId(), "https://api.gamecenter.example/game/common/genToken", new GetTokenCallBack() {

                @Override
                public void getTokenSuccess(String mToken) {
                    //跳转游戏界面
                    enterGame(ZalvoTiaApplication.mUserBase.getToken(), mToken, context, version, mRoomInfo == null ? 0 : mRoomInfo.getRid());
                }
            });
        }
    }

    /**
     * 启动游戏
     */
    private static void enterGame(String yuerToken, String token, Context context, Version version) {
        // Starts the game's own app directly by its package name and launch activity name taken
        // from the catalogue entry.
        ComponentName name = new ComponentName(version.getPackage_name(), version.getLaunch_activity_name());
        Intent intent = new Intent();
        intent.putExtra("userToken", yuerToken);
        intent.putExtra("token", token);
        intent.putExtra("gameId", version.getGameId());
        intent.setComponent(name);
        // NEW_TASK runs the game in its own task. Android requires this when the context is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动插件apk
     */

    private static void enterGame(String yuerToken, String token, Context context, Version version, int rid) {
        // Records a stats event, shows a waiting toast, then starts the game's launch activity
        // with ACTION_MAIN.
        StatsTracker.recordEvent(context, "90114");
        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "正在启动游戏，请稍等...");
        ComponentName name = new ComponentName(version.getPackage_name(), version.getLaunch_activity_name());
        Intent intent = new Intent();
        intent.setComponent(name);
        intent.setAction(Intent.ACTION_MAIN);
        // The login extra is a single-quoted, JSON-like string built by concatenation. For
        // example, uid 42, token abc, game 7 and rid 0 give
        // {'openid':'42','session':'abc','gameid':'7','rid':'0'}.
        intent.putExtra("login", "{'openid':'" + ZalvoTiaApplication.mUserBase.getUid() + "','session':'" + token + "','gameid':'" + version.getGameId() + "','rid':'" + rid + "'}");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 判断插件是否已安装
     */
    public static boolean isPluginApkInstalled(Context mContext, Version version, int installPattern) {
        // code is the version the catalogue requires. doType compares the installed package
        // against it to report installed, uninstalled or installed-needing-update.
        int code = 0;
        if (version != null) {
            code = version.getVersion_code();
        }
        // The local apk path is derived from the download URL, so a finished download for this
        // game is found at the same place each time.
        String localUrl = GameFileUtil.getApkLocalPath(version.getApp_download_url());
        File file = new File(localUrl);
        PackageManager pkgMgr = mContext.getPackageManager();
        int type = GameFileUtil.doType(pkgMgr, version.getPackage_name(), code);
        // The branches are checked in order. A current install is ready. A finished download is
        // handed to the installer. A missing app gets the install dialog. An outdated app gets the
        // update dialog. Otherwise, if a download is running, a toast is shown.
        if (type == GameFileUtil.INSTALLED) {
            return true;
        } else if (GameFileUtil.isApkDownload && file != null && file.exists() && file.length() > 10000) {
            UpdateService.installApk(mContext, file);
        } else if (type == GameFileUtil.UNINSTALLED && !UpdateService.isDownloading) {
            installApk(mContext, version, mContext.getString(R.string.dialog_title_install, version.getGame_name()), false, installPattern);
        } else if (type == GameFileUtil.INSTALLED_UPDATE && !UpdateService.isDownloading) {
            installApk(mContext, version, mContext.getString(R.string.dialog_title_update), true, installPattern);
            // installApk only shows the dialog and returns before the user answers. The result is
            // therefore isUpdate as it stood before this dialog, which is true only if an optional
            // update was declined earlier.
            if (isUpdate) {
                return true;
            } else {
                return false;
            }
        } else {
            if (UpdateService.isDownloading) {
                Toast.makeText(mContext, "正在下载中，请稍等", Toast.LENGTH_SHORT).show();
            }
        }
        // Every other path, including handing a file to the installer, reports not ready, so the
        // caller does not launch.
        return false;
    }

    /**
     * 插件未安装，或安装版本不是最新，弹框提示
     */
    public static void installApk(final Context context, final Version version, String descriptionS, final boolean isUpdateApk, final int installpattern) {
        // After an optional update has been declined, no install or update dialog is shown for any
        // game.
        if (isUpdate) {
            return;
        }
        StatsTracker.recordEvent(context, "90112");
        // Clearing the flag makes the next isPluginApkInstalled call skip the ready-file branch
        // until the flag is set again.
        GameFileUtil.isApkDownload = false;
        // The context must be an Activity. The dialog is sized to three quarters of the screen
        // width; for example, a 1080 px screen gives 810 px.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        // setContentView is called on the window after show. This makes it replace the content the
        // AlertDialog installs when it is shown.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = width * 3 / 4;
        window.setAttributes(wl);
        LayoutInflater inflater = LayoutInflater.from(context);
        View mView = inflater.inflate(R.layout.ns_checkupdate_util, null);
        window.setContentView(mView);
        String description;
        //游戏版本更新
        if (isUpdateApk && !TextUtils.isEmpty(version.getVersion_info())) {
            description = version.getVersion_info();
        } else {
            description = descriptionS;
        }
        LinearLayout mLayout = (LinearLayout) mView.findViewById(R.id.ll_updata_content);
        // The content area is fixed at 250 by 180 dp, converted to pixels.
        RelativeLayout.LayoutParams height = new RelativeLayout.LayoutParams(CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 250), CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 180));
        mLayout.setLayoutParams(height);
        TextView titleTv = (TextView) mView.findViewById(R.id.title);
        titleTv.setText(version.getGame_name());
        TextView updateTv = (TextView) mView.findViewById(R.id.update_content);
        // The version row and the ignore option are hidden, so the dialog offers only confirm and
        // cancel.
        mView.findViewById(R.id.rl_version).setVisibility(View.GONE);
        //版本忽略设置
        mView.findViewById(R.id.ll_ignore_view).setVisibility(View.GONE);
        updateTv.setText(description);

        final TextView update = (TextView) mView.findViewById(R.id.update);
        update.setText(R.string.dialog_positive);
        final TextView cancel = (TextView) mView.findViewById(R.id.cancel);
        cancel.setText(R.string.dialog_negative);
        //确认下载
        update.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                StatsTracker.recordEvent(context, "90113");
                // Confirming passes the game name, download URL and installpattern to
                // UpdateService as extras. The download runs in the service, not here.
                Intent intentService = new Intent(context, UpdateService.class);
                if (version != null) {
                    intentService.putExtra("KeyGameName", version.getGame_name());
                    intentService.putExtra("KeyDownUrl", version.getApp_download_url());
                    intentService.putExtra("installpattern", installpattern);
                    context.startService(intentService);
                } else {
                    Toast.makeText(context, "请检查当前网络是否畅通，", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        //取消下载
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Only cancelling an optional update sets isUpdate. Cancelling an install or a
                // forced update leaves it unchanged, so the same dialog appears on the next
                // attempt.
                if (isUpdateApk && version.getIs_force_update() == 0) {
                    isUpdate = true;
                }

                dialog.dismiss();

            }
        });
    }

    /**
     * 第三方游戏 授权
     */
    public static void thirdGameAuthorize(final Context context, final String gameID, String url, final GetTokenCallBack callBack) {
        // With no logged-in user it returns quietly, and the callback is never called.
        if (ZalvoTiaApplication.mUserBase == null) return;
        // The loading dialog can be cancelled. The context must be an Activity.
        final Dialog mDialog = CommonUtils.createLoadingDialog((Activity) context, "加载游戏中……", true);
        mDialog.show();

        // Cached tokens are stored per user uid and game id.
        final String gmTokenSave = MySharedPrefs.read(context, ZalvoTiaApplication.mUserBase.getUid() + "", gameID);
        //如果有 之前的 token 先返回  然后再网络请求
        if (!TextUtils.isEmpty(gmTokenSave)) {
            callBack.getTokenSuccess(gmTokenSave);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        AsyncHttpClient mClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("game_id", gameID);
        params.put("os", "android");
        // The user's token goes into the URL query, while game_id and os are sent as request
        // params. The whole URL is passed through NSHttpClient.backendUrl.
        mClient.get(NSHttpClient.backendUrl(url + "?token=" + ZalvoTiaApplication.mUserBase.getToken()), params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
                // The timeout toast is shown even when a cached token has already launched the
                // game.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                CommonUtils.showToast("服务器连接超时");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {
                if (arg2 == null) {
                    return;
                }
                try {
                    JSONObject mJObject = new JSONObject(arg2);
                    int code = mJObject.optInt("code");
                    // The body is expected to look like {"code":200,"data":{"token":"..."}}. A
                    // missing data object or token makes getJSONObject or getString throw, and the
                    // catch below absorbs that.
                    if (code == 200) {
                        //成功
                        String mToken = mJObject.getJSONObject("data").getString("token");
                        // The stored token is rewritten only when the server's token differs from
                        // the cached one.
                        if (!TextUtils.equals(gmTokenSave, mToken)) {
                            MySharedPrefs.write(context, ZalvoTiaApplication.mUserBase.getUid() + "", gameID, mToken);
                            Log.i("GameCenterHelper", "获取游戏数据，保存到本地");
                        }

                        // The callback runs here only when there was no cached token. Together
                        // with the early call above, it runs at most once per call.
                        if (TextUtils.isEmpty(gmTokenSave)) {
                            callBack.getTokenSuccess(mToken);
                        }
                    } else {
                        CommonUtils.showToast("获取游戏token失败");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    // finally closes the dialog whether the result was success, an error code, or
                    // a parse failure.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * 德州扑克授权
     */
    public static void DZPKGameAuthorize(final Context context, final String gameID, final GetTokenCallBack callBack) {
        // With no logged-in user it returns quietly, and the callback is never called.
        if (ZalvoTiaApplication.mUserBase == null) return;
        AsyncHttpClient mClient = new AsyncHttpClient();
        String url = "http://api.gamecenter.example/game/gameEnter/createToken";
        RequestParams params = new RequestParams();
        params.put("game_id", gameID);
        params.put("os", "android");
        // The dialog is created here but shown only when the request starts, in onStart.
        final Dialog mDialog = CommonUtils.createLoadingDialog((Activity) context, "加载游戏中……", true);

        mClient.get(NSHttpClient.backendUrl(url + "?token=" + ZalvoTiaApplication.mUserBase.getToken()), params, new TextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                mDialog.show();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                CommonUtils.showToast("服务器连接超时");
            }

            @Override
            public void onSuccess(int arg0, Header[] arg1, String arg2) {

                // The dialog is closed before parsing, so it disappears even when the body turns
                // out to be unusable.
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                if (arg2 == null) {
                    return;
                }
                try {
                    JSONObject mJObject = new JSONObject(arg2);
                    int code = mJObject.optInt("code");
                    if (code == 200) {
                        //成功
                        String mToken = mJObject.optString("data");
                        // Nothing is cached on this path: every call asks the server for a fresh
                        // token.
                        callBack.getTokenSuccess(mToken);
                    } else {
                        CommonUtils.showToast("获取游戏token失败");
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

            }
        });
    }

    /**
     * Fetches the catalogue. On code 200 it replaces versionList, rebuilds the split lists, stores
     * the raw body, and then notifies the callback. Failures and other codes are ignored, and the
     * callback is not called.
     */
    public static void loadVersionList(final OnLoadVersionCallBack mCallback) {
        NSHttpClient.getInstance().get("http://api.gamecenter.example/game/common/newGameList", new RequestParams(),
                new BaseJsonHttpResponseHandler<VersionResultInfo>() {

                    @Override
                    protected VersionResultInfo parseResponse(String arg0, boolean arg1) throws Throwable {
                        // Malformed JSON yields null, which onSuccess then skips.
                        Gson gson = new GsonBuilder().create();
                        try {
                            return gson.fromJson(arg0, VersionResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, Throwable arg2, String arg3, VersionResultInfo arg4) {
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, String arg2, VersionResultInfo arg3) {
                        if (arg3 != null && arg3.getCode() == 200) {
                            versionList = arg3.getData();
                            // An empty but non-null list marks the server result as empty, which
                            // stops getVersionListData from requesting again.
                            mResResultNull = versionList != null && versionList.size() == 0;
                            // Runs after versionList is replaced, because initSperateVersionList
                            // reads the catalogue through getVersionListData.
                            initSperateVersionList();
                            // The raw body is kept so getVersionListData can rebuild the list
                            // after a restart, before any network reply.
                            setVersionGameSpf(arg2);
                            if (mCallback != null) {
                                mCallback.onLoadSuccess();
                            }
                        }
                    }
                });
    }

    /**
     * Returns the in-memory list when it has entries. Otherwise it parses the stored JSON. If the
     * list is still empty and the server has not reported an empty catalogue, it starts a
     * background load with no callback and returns the empty list now; the data arrives later.
     */
    public static List<Version> getVersionListData() {
        if (versionList != null && versionList.size() > 0) {
            return versionList;
        }
        if (versionGameSpf == null) {
            versionGameSpf = ZalvoTiaApplication.applicationContext.getSharedPreferences("GAMEVERSION", Context.MODE_PRIVATE);
        }
        String version = versionGameSpf.getString("versionGame", "");
        Gson gson = new GsonBuilder().create();
        VersionResultInfo versionInfo = null;
        try {
            versionInfo = gson.fromJson(version, VersionResultInfo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (versionInfo != null && versionInfo.getCode() == 200) {
            versionList = versionInfo.getData();
        }
        // A null list skips the reload, and so does an empty list the server itself returned.
        if (versionList != null && versionList.size() == 0 && !mResResultNull) {
            loadVersionList(null);
        }
        return versionList;
    }

    public static List<Version> getRoomVersionListData() {
        if (roomVersionList != null && roomVersionList.size() > 0) {
            return roomVersionList;
        }
        initSperateVersionList();
        return roomVersionList;
    }

    public static List<Version> getDiscoveryVersionListData() {
        if (discoveryVersionList != null && discoveryVersionList.size() > 0) {
            return discoveryVersionList;
        }
        initSperateVersionList();
        return discoveryVersionList;
    }

    public static void initSperateVersionList() {
        int version = 0;
        // If there is no catalogue, both split lists keep their previous contents.
        if (getVersionListData() == null) return;
        // Both lists are cleared before refilling, so repeated calls never add duplicates.
        roomVersionList.clear();
        discoveryVersionList.clear();
        // The catalogue is fetched again on each pass. While it has entries, this returns the same
        // versionList object.
        for (int i = 0; i < getVersionListData().size(); i ++) {
            Version game = getVersionListData().get(i);
            try {
                // support_version is parsed as an integer. A value that cannot be parsed counts as
                // 0.
                version = Integer.parseInt(game.getsupport_version());
            } catch (Exception e) {
                e.printStackTrace();
                version = 0;
            }
            // Games whose support_version is above 152 are left out of both lists. For example,
            // 160 is skipped, while 152 and 0 are kept.
            if (152 < version) continue;
            if (game.getShow_position() == 2) {
                roomVersionList.add(game);
            } else if (game.getShow_position() == 3) {
                discoveryVersionList.add(game);
            } else {
                roomVersionList.add(game);
                discoveryVersionList.add(game);
            }
        }

        Collections.sort(roomVersionList, new Comparator<Version>() {

            @Override
            public int compare(Version arg0, Version arg1) {
                if (arg0 == null || arg1 == null) return 0;
                if (arg0.getShow_sort() > arg1.getShow_sort()) {
                    return 1;
                } else if (arg0.getShow_sort() < arg1.getShow_sort()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        // Both lists end in ascending show_sort. Collections.sort is stable, so games with equal
        // show_sort keep their catalogue order.
        Collections.sort(discoveryVersionList, sortComparator);
        Collections.sort(roomVersionList, sortComparator);
    }

    /**
     * 获取游戏对象
     *
     * @param name 游戏名称
     */
    public static Version getVersion(String name) {
        // An empty name gives null. Otherwise the first game whose name matches exactly is
        // returned; the lookup may trigger a background load through getVersionListData.
        if (TextUtils.isEmpty(name)) return null;
        List<Version> versionList = getVersionListData();
        if (versionList != null && versionList.size() > 0) {
            for (Version game : versionList) {
                if (TextUtils.equals(game.getGame_name(), name)) {
                    return game;
                }
            }
        }
        return null;
    }

    /**
     * 记录本地版本信息
     */
    public static void setVersionGameSpf(String versionGame) {
        if (versionGameSpf == null) {
            versionGameSpf = ZalvoTiaApplication.applicationContext.getSharedPreferences("GAMEVERSION", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = versionGameSpf.edit();
        editor.putString("versionGame", versionGame);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    public static void onClick(Activity act, Version mversion, RoomInfo roomInfo) {
        // By default the calling activity may be finished after a native game opens.
        onClick(act, mversion, roomInfo, true);
    }

    public static void onClick(final Activity act, final Version mversion, final RoomInfo roomInfo, boolean finish) {
        if (mversion == null) return;
        final boolean shouldFinish = finish;
        // A guest gets a login prompt instead of the game.
        if (ZalvoTiaApplication.mUserBase == null) {
            CommonUtils.showLoginDialog(act, act.getResources().getString(R.string.live_login_game));
            return;
        }

        int wealthlevel = ZalvoTiaApplication.mUserBase.getWealthlevel();
        // The user's wealth level must reach the game's limit level. For example, level 3 against
        // a limit of 5 is refused, while level 5 is allowed.
        if (wealthlevel < mversion.getLimitlevel()) {
            com.ixvavel.sixninexiu.common.util.ToastUtils.showToast(act, "等级不足，" + mversion.getLimitlevel() + "富以下不允许进行该游戏！");
            return;
        }
        // Game types other than 1 to 5 do nothing.
        switch (mversion.getGame_type()) {
            case 1://h5游戏
                // show_type 3 opens a plain web page at the game URL, without the credential
                // parameters added below.
                if (mversion.getShow_type() == 3) {
                    if (CommonUtils.isFastDoubleClick()) {
                        return;
                    }
                    Intent mIntent = new Intent(act, AdvertiseActivity.class);
                    mIntent.putExtra("url", mversion.getGame_url());
                    mIntent.putExtra("title", mversion.getGame_name());
                    mIntent.putExtra("desc", mversion.getVersion_info());
                    mIntent.putExtra("noShare", !mversion.isShare());
                    act.startActivity(mIntent);
                    return;
                }
                StatsTracker.recordEvent(act, "90110");
                // The signature is built over token, IMEI, "1" and reqtime in that order. The URL
                // carries the same token, imei, os=1 and reqtime next to ncode.
                String time = CommonUtils.getReqTime();
                String str = ZalvoTiaApplication.mUserBase.getToken() + ZalvoTiaApplication.IMEIcode + "1" + time;
                String str1 = CommonUtils.sign(str);
                Intent intent = new Intent(act, LiveRoomGamesActivity.class);
                if (roomInfo != null)
                    intent.putExtra("roomId", roomInfo.getRid());
                intent.putExtra("show_type", mversion.getShow_type());
                // Parameters are appended with "&", so game_url is expected to already contain a
                // query string.
                intent.putExtra("url", mversion.getGame_url() + "&token=" + ZalvoTiaApplication.mUserBase.getToken() + "&imei="
                        + ZalvoTiaApplication.IMEIcode + "&os=" + 1 + "&reqtime=" + time + "&ncode=" + str1);
                intent.putExtra("gameName", mversion.getGame_name());
                act.startActivity(intent);
                act.overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);
                break;
            case 2://native游戏
                // Native games are matched by exact name. A name not listed here does nothing.
                if (android.text.TextUtils.equals(mversion.getGame_name(), "十二生肖")) {
                    StatsTracker.recordEventAndSend("90108");
                    boolean goChang = CommonUtils.openZodiacGame(act);
                    // The calling activity is closed only if the game actually opened and the
                    // caller asked for it.
                    if (goChang && shouldFinish) {
                        act.finish();
                    }
                    StatsTracker.recordEventAndSend("90035");
                } else if (android.text.TextUtils.equals(mversion.getGame_name(), "幸运转盘")) {
                    // This game opens nothing itself; it only posts EVENT_LUCK on the event bus
                    // under the action_click_luck key.
                    EventBus.getInstance().post("action_click_luck", EVENT_LUCK, null);
                } else if (android.text.TextUtils.equals(mversion.getGame_name(), "爱神之箭")) {
                    StatsTracker.recordEventAndSend("901081");
                    boolean goChang = CommonUtils.openCupidGame(act);
                    if (goChang && shouldFinish) {
                        act.finish();
                    }
                } else if (android.text.TextUtils.equals(mversion.getGame_name(), "全民抓娃娃")) {
                    Intent pageIntent = new Intent(act, SubPageActivity.class);
                    pageIntent.putExtra("CLASSFRAMENT", WwjRoomListFragment.class);
                    act.startActivity(pageIntent);
                    // This branch finishes the calling activity whatever the finish flag says.
                    act.finish();
                    StatsTracker.recordEventAndSend("93200");
                }
                break;
            case 3://安卓app游戏
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                // The room id is passed as a string, or null when there is no room.
                startGame(act, mversion, roomInfo == null ? null : roomInfo.getRid() + "");
                break;
            case 4://德州扑克
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                startDZPKGame(act, mversion, 0, roomInfo);
                break;
            case 5://第三方h5游戏
                if (CommonUtils.isFastDoubleClick()) {
                    return;
                }
                thirdGameAuthorize(act, mversion.getGameId(), "https://api.gamecenter.example/game/common/genToken", new GetTokenCallBack() {

                    @Override
                    public void getTokenSuccess(String mToken) {
                        //跳转游戏界面
                        startThirdH5(act, mversion, mToken, roomInfo == null ? 1 : roomInfo.getRid());
                    }
                });
                break;
        }
    }

    private static final int EVENT_LUCK = 1048581;// 幸运转盘点击事件

    /**
     * 启动安卓游戏
     */
    public static void startGame(Activity act, final Version mversion, String roomId) {
        // Opening and installing Android games is delegated to the application's apk operator.
        ZalvoTiaApplication.getApkOperator().openApk(act, mversion, roomId);
    }

    /**
     * 启动第三方H5游戏
     */
    public static void startThirdH5(Activity act, final Version video, String mToken, int rid) {
        if (video == null) {
            ToastUtils.showToast(act, "游戏数据异常！请重新打开APP。");
            return;
        }
        // The URL is built before the show_type check, so both launch paths carry the token.
        String url = getThirdH5Url(video.getGame_url(), video.getGameId(), mToken, rid);
        // show_type 3 opens the game as a web page; other types open the bottom-sliding game
        // activity.
        if (video.getShow_type() == 3) {
            if (CommonUtils.isFastDoubleClick()) {
                return;
            }
            Intent mIntent = new Intent(act, AdvertiseActivity.class);
            mIntent.putExtra("url", url);
            mIntent.putExtra("title", video.getGame_name());
            mIntent.putExtra("desc", video.getVersion_info());
            mIntent.putExtra("noShare", !video.isShare());
            act.startActivity(mIntent);
            return;
        }

        Intent intent = new Intent(act, LiveRoomGamesActivity.class);
        intent.putExtra("roomId", rid);
        intent.putExtra("url", url);
        intent.putExtra("gameName", video.getGame_name());
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);
    }

    /**
     * Appends "?" or "&" depending on whether game_url already has a query. For example, game.html
     * with game 7, token t and rid 0 gives
     * game.html?gameId=7&openid=<uid>&accessToken=t&rid=0&imei=<IMEI>&os=1. A logged-in user is
     * required.
     */
    public static String getThirdH5Url(String game_url, String gameId, String token, int rid) {
        StringBuffer sb = new StringBuffer(game_url);
        sb.append(game_url.contains("?") ? "&" : "?");
        sb.append("gameId=");
        sb.append(gameId);
        sb.append("&openid=");
        sb.append(ZalvoTiaApplication.mUserBase.getUid());
        sb.append("&accessToken=");
        sb.append(token);
        sb.append("&rid=");
        sb.append(rid);
        sb.append("&imei=");
        sb.append(ZalvoTiaApplication.IMEIcode);
        sb.append("&os=");
        sb.append(1);
        return sb.toString();
    }

    /**
     * Called only after a successful catalogue load with code 200.
     */
    public interface OnLoadVersionCallBack {

        void onLoadSuccess();

    }

    /**
     * Receives the game token. It is never called when the request fails or returns another code.
     */
    public interface GetTokenCallBack {
        void getTokenSuccess(String mToken);
    }
}
