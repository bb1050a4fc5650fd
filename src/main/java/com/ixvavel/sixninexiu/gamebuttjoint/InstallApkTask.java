/*
 * Runs an ApkOperator install or update off the main thread and turns its integer result into a
 * toast message. The mode set at construction picks installApk for TYPE_START, the default, and
 * updataInstallApk for any other value. doInBackground hands the code back as a decimal string,
 * and onPostExecute parses it to choose the text.
 */
package com.ixvavel.sixninexiu.gamebuttjoint;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.umeng.socialize.utils.Log;

public class InstallApkTask extends AsyncTask<Void, Void, String> {// 安装apk
    private ApkOperator mApkOperator;
    private String mPackName;
    private String mApkPath;
    private Dialog mDialog;
    private int installOrUn = ApkOperator.TYPE_START;
    public InstallApkTask(ApkOperator pms, String packName, String apkPath) {
        this.mApkOperator = pms;
        this.mPackName = packName;
        this.mApkPath = apkPath;
    }

    public InstallApkTask(ApkOperator pms, String packName, String apkPath,int installOrUn) {
        this.mApkOperator = pms;
        this.mPackName = packName;
        this.mApkPath = apkPath;
        this.installOrUn = installOrUn;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(Void... params) {
        // The int result becomes its decimal text, so -2 becomes "-2", which onPostExecute parses
        // back with Integer.parseInt.
        return new StringBuilder().append((installOrUn == ApkOperator.TYPE_START) ? mApkOperator.installApk(mPackName, mApkPath)
                : mApkOperator.updataInstallApk(mPackName, mApkPath)).append("").toString();
    }

    @Override
    protected void onPostExecute(String code) {
        if (TextUtils.isEmpty(code))
            return;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        String text;
        // Text depends on the mode: in update mode, code 1 and any unlisted code give an empty
        // string, which is still logged and passed to the toast.
        switch (Integer.parseInt(code)) {
            case 0:
                text = (installOrUn == ApkOperator.TYPE_START)
                        ? "安装成功" : "更新成功";
                break;
            case 1:
                text = (installOrUn == ApkOperator.TYPE_START)
                        ? "应用已安装" : "";
                break;
            case -1:
                text = "连接失败";
                break;
            case -2:
                text = "权限不足";
                break;
            case -3:
                text = (installOrUn == ApkOperator.TYPE_START)
                        ? "安装失败" : "更新失败";
                break;
            default:
                text = "";
                break;
        }
        Log.d("InstallApkTask",text);
        ToastUtils.showToast(ZalvoTiaApplication.applicationContext,text);


    }
}
