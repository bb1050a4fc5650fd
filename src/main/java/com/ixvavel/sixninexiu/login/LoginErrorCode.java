/*
 * Maps numeric login error codes to user-facing text and shows that text as toasts.
 * getErrorMessage looks up a string resource named ERROR_CODE_ followed by the code and falls back
 * to ERRORCODE_error. The three show methods build on it and post their toast to the UI thread of
 * the given context, which therefore must be an Activity. The instance form only wraps a code.
 */
package com.ixvavel.sixninexiu.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class LoginErrorCode {

    // 错误码
    public static final int ERROR_4100 = 4100;
    public static final int ERROR_4101 = 4101;
    public static final int ERROR_400 = 400;
    /** 参数不能为空 */
    public static final int ERROR_4110 = 4110;
    public static final int ERROR_4111 = 4111;
    public static final int ERROR_4112 = 4112;
    public static final int ERROR_4113 = 4113;
    public static final int ERROR_4114 = 4114;
    public static final int ERROR_4115 = 4115;
    public static final int ERROR_4116 = 4116;
    public static final int ERROR_4120 = 4120;
    public static final int ERROR_4121 = 4121;
    public static final int ERROR_4122 = 4122;
    public static final int ERROR_4123 = 4123;
    public static final int ERROR_4124 = 4124;
    public static final int ERROR_4125 = 4125;
    /** 用户名不符合要求 */
    public static final int ERROR_4126 = 4126;
    /** 密码应为4-16字符 */
    public static final int ERROR_4127 = 4127;
    public static final int ERROR_4130 = 4130;
    public static final int ERROR_4200 = 4200;
    public static final int ERROR_4201 = 4201;
    public static final int ERROR_4400 = 4400;
    public static final int ERROR_401 = 401;
    public static final int ERROR_413 = 413;

    private static final long DEFAULT_VALUE = 1;

    private int code;

    public LoginErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static String getErrorMessage(int errorCode) {
        String key = "ERROR_CODE_";
        // Uses the application-wide context, so the lookup does not depend on the caller's
        // context; that static must be set before the first call.
        Resources resources = ZalvoTiaApplication.applicationContext
                .getResources();
        // The resource is resolved by name, so a new code needs only a string resource; for
        // example, 4126 looks up ERROR_CODE_4126.
        int id = resources.getIdentifier(key + errorCode, "string",
                ZalvoTiaApplication.applicationContext.getPackageName());
        // getIdentifier returns 0 when no such resource exists, and the generic ERRORCODE_error
        // text is used; if that resource is missing too, getString throws
        // Resources.NotFoundException.
        if (id == 0) {
            return resources.getString(resources.getIdentifier("ERRORCODE_error", "string",
                    ZalvoTiaApplication.applicationContext.getPackageName()));
        }
        return resources.getString(id);
    }

    /**
     * 长时间的错误提示
     * 
     * @param errorCode 错误码
     */
    public static void showErrorToast(final Context context,
            final int errorCode) {
        final String text = getErrorMessage(errorCode);
        // A null context shows nothing; a context that is not an Activity fails the cast with
        // ClassCastException.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * 长时间的错误提示
     * 
     * @param errorCode 错误码
     */
    public static void showErrorToastWithMessage(final Context context,
            final int errorCode, String message) {
        final String text = getErrorMessage(errorCode);
        // A non-empty server message replaces the resource text; for example, code 4110 with an
        // empty message shows the ERROR_CODE_4110 text after the code prefix.
        final String messageLocal = TextUtils.isEmpty(message) ? text : message;
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            "错误码 ：" + errorCode + "   错误信息 = " + messageLocal,
                            Toast.LENGTH_LONG).show();
                }
            });

        }
    }

    /**
     * 类似于短暂弹提醒
     * 
     * @param errorCode 错误码
     */
    public static void showErrorMessage(Context context, int errorCode,
            String message, String anchorName) {
        String text = getErrorMessage(errorCode);
        // The message is chosen the same way as above but shown without the code, through
        // CommonUtils.showToast, which does not receive the context.
        final String messageLocal = TextUtils.isEmpty(message) ? text : message;
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast(messageLocal);
                }
            });
        }
    }
}
