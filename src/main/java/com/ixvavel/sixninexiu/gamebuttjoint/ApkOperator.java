/*
 * Wraps the plugin manager singleton to install, reinstall and remove plugin packages, reporting
 * each outcome as a small integer code, and decides what opening a game does. openApk looks up the
 * game's package: if it is installed, it either forces an update or fetches a token and launches
 * the game's activity. If it is not installed, it installs an already downloaded APK through
 * InstallApkTask or hands the version to GameCenterHelper.
 */
package com.ixvavel.sixninexiu.gamebuttjoint;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.RemoteException;

import com.morgoo.droidplugin.pm.PluginManager;
import com.morgoo.helper.Log;
import com.morgoo.helper.compat.PackageManagerCompat;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.game.GameCenterHelper;
import com.ixvavel.sixninexiu.game.GameFileUtil;
import com.ixvavel.sixninexiu.game.UpdateService;
import com.ixvavel.sixninexiu.game.Version;

import java.io.File;

public class ApkOperator {

    private Context mContext;
    /**
     * Mode values read by InstallApkTask: TYPE_START selects installApk, and any other value,
     * TYPE_STORE included, selects updataInstallApk.
     */
    public static final int TYPE_STORE = 0;
    public static final int TYPE_START = 1;
    public ApkOperator(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Returns -1 when the plugin manager is not connected, 1 when packName is already installed, 0
     * on success, -2 when installPackage returns any other code, and -3 when the call throws
     * RemoteException.
     */
    public int installApk(String packName, String apkPath) {
        if (!PluginManager.getInstance().isConnected()) {
            return -1;
        }
        PackageInfo info = isApkInstall(packName);
        if (info != null) {
            return 1;
        } else {
            try {
                int ret = PluginManager.getInstance().installPackage(apkPath, 0);
                // any code other than INSTALL_SUCCEEDED is a plugin manager failure
                boolean r = ret != PackageManagerCompat.INSTALL_SUCCEEDED;
                if (r) {
                    return -2;
                } else {
                    return 0;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return -3;
            }
        }
    }


    /**
     * Passes flag 2 instead of 0 and skips the installed check, so the codes match installApk
     * except that 1 is never returned.
     */
    public int updataInstallApk(String packName, String apkPath) {
        if (!PluginManager.getInstance().isConnected()) {
            return -1;
        }
        try {
            int ret = PluginManager.getInstance().installPackage(apkPath, 2);
            // any code other than INSTALL_SUCCEEDED is a plugin manager failure
            boolean r = ret != PackageManagerCompat.INSTALL_SUCCEEDED;
            if (r) {
                return -2;
            } else {
                return 0;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }
    }


    /**
     * Returns -1 when not connected, -3 on RemoteException, and otherwise 0 once deletePackage
     * returns without throwing.
     */
    public int uninstallApk(String packName) {
        if (!PluginManager.getInstance().isConnected()) {
            return -1;
        }
        try {
            PluginManager.getInstance().deletePackage(packName, 0);
            return 0;
        } catch (RemoteException e) {
            e.printStackTrace();
            return -3;
        }

    }

    /**
     * Returns whatever getPackageInfo gives, or null on RemoteException; openApk treats null as
     * not installed.
     */
    private PackageInfo isApkInstall(String pckName) {
        PackageInfo mInfo = null;
        try {
            mInfo = PluginManager.getInstance().getPackageInfo(pckName, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return mInfo;
    }

    /**
     * 打开apk
     * @param version
     * @param rid 房间id
     */
    public void openApk(final Context context, Version version, final String rid){
        // A null version shows only the offline toast.
        if(version == null){
            ToastUtils.showToast(ZalvoTiaApplication.applicationContext,"很抱歉，游戏已下线；如有问题，请联系客服");
        }else{
            final PackageInfo info = isApkInstall(version.getPackage_name());
            // A forced update needs is_force_update equal to 1 and a server version_code strictly
            // greater than the installed versionCode; an equal or lower code launches the game
            // instead.
            if (info != null) {
                //强制更新
                if(version.getIs_force_update() == 1 && version.getVersion_code() > info.versionCode) {
                    LogUtil2.d("ApkOperator","强制更新");

                    //匹配出apk文件，删除
                    String url = version.getApp_download_url();
                    // A URL ending in /abcdefg.apk gives abcdefg.apk and the prefix abcde;
                    // substring(0, 5) throws StringIndexOutOfBoundsException if that name is
                    // shorter than five characters.
                    url = url.substring(url.lastIndexOf("/") + 1);
                    String prefix = url.substring(0, 5);
                    // Every file in the ZalvoTiaGame folder on external storage whose name starts
                    // with that prefix is deleted before GameCenterHelper.installApk is called.
                    for (String s : FileUtils.listFilesWithPrefix(Environment.getExternalStorageDirectory()+"/ZalvoTiaGame", prefix)) {
                        LogUtil2.d("ApkOperator","删除文件的名称" + s);
                        File file1 = new File(Environment.getExternalStorageDirectory()+"/ZalvoTiaGame/" + s);
                        if(file1 != null && file1.exists()){
                            file1.delete();
                        }

                    }


                    // The final argument is 2 here and 1 in the not-installed branch below.
                    GameCenterHelper.installApk(context, version, context.getString(R.string.dialog_title_update),false,2);
                }
                else {
                    // The game starts only inside the token callback, so no activity is launched
                    // unless a token is obtained.
                    GameCenterHelper.thirdGameAuthorize(context, version.getGameId(), "https://api.gameportal.example/game/common/genToken", new GameCenterHelper.GetTokenCallBack() {
                        @Override
                        public void getTokenSuccess(String token) {
                            StatsTracker.recordEvent(context, "90114");

                            Log.i("Tag", "开始启动游戏");
                            ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "正在启动游戏，请稍等...");
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName(version.getPackage_name(), version.getLaunch_activity_name()));
                            intent.setAction("android.intent.action.MAIN");
                            // The login extra is a single-quoted JSON-like string carrying the
                            // user's uid as openid, the token as session, the game id and the room
                            // id given to openApk.
                            intent.putExtra("login", "{'openid':'" + ZalvoTiaApplication.mUserBase.getUid() + "','session':'" + token + "','gameid':'" + version.getGameId() + "','rid':'" + rid + "'}");
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // This uses mContext from the constructor, not the context argument;
                            // FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity
                            // context.
                            mContext.startActivity(intent);
                        }
                    });
                }

            } else {
                Log.i("ApkOperator", "未安装成功");
                // While UpdateService reports a download in progress, only a toast is shown.
                if (UpdateService.isDownloading == false) {
                    String apkFile = GameFileUtil.getApkLocalPath(version.getApp_download_url());
                    File file = new File(apkFile);
                    // An APK already at the local path for this URL is installed in the
                    // background; the three-argument InstallApkTask uses TYPE_START, so installApk
                    // runs.
                    if (file != null && file.exists()) {
                        ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "正在安装，请稍后再试...");
                        new InstallApkTask(ZalvoTiaApplication.getApkOperator(), version.getPackage_name(), apkFile).execute();
                    } else {
                        GameCenterHelper.installApk(context, version, context.getString(R.string.dialog_title_install, version.getGame_name()),false,1);
                    }
                }else{
                    Log.i("ApkOperator", "正在下载，请稍后再试...");
                    ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "正在下载，请稍后再试...");
                }
            }
        }
    }
}
