/*
 * Shows a dialog that nudges the user toward recharging, with a close control and a button that
 * opens ZhifuActivity with the isChargeGuide extra set. The dismiss listener calls the caller's
 * DismissCallback after the close control, the purchase button or an outside tap closes the
 * dialog.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

/**
 * <p>
 * 引导消费的dialog
 */

public class RechargeGuideDialog {

    private AlertDialog guideDialog;
    private Activity activity;

    public RechargeGuideDialog(Activity activity) {
        this.activity = activity;
    }


    /**
     * Returns at once when the activity is null or finishing, so no dialog window is attached to
     * an activity that is going away.
     */
    public void showGuide(final DismissCallback callback) {
        if (activity != null) {
            if (activity != null && activity.isFinishing()) {
                return;
            }
            guideDialog = new AlertDialog.Builder(activity, R.style.CustomBgTransparentDialog).create();
            // The dialog is shown before its window content is replaced, so the custom layout set
            // just below takes the place of the default AlertDialog content.
            guideDialog.show();
            guideDialog.setCanceledOnTouchOutside(true);

            Window window = guideDialog.getWindow();
            View view = LayoutInflater.from(activity).inflate(R.layout.ns_recharge_guide_dialog, null);
            window.setContentView(view);
            view.findViewById(R.id.charge_guide_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (guideDialog != null && guideDialog.isShowing()) {
                        guideDialog.dismiss();
                    }

                }
            });

            // Records a stats event and opens the payment screen with the charge-guide flag, then
            // closes the dialog, which in turn runs the dismiss callback.
            view.findViewById(R.id.charge_guide_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatsTracker.recordEventAndSend("95110");
                    Intent intent = new Intent(activity, ZhifuActivity.class);
                    intent.putExtra("isChargeGuide", true);
                    activity.startActivity(intent);
                    if (guideDialog != null && guideDialog.isShowing()) {
                        guideDialog.dismiss();
                    }
                }
            });

            // The listener is registered last, so it covers the close control, the purchase button
            // and outside taps alike.
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    callback.onDismissed();
                }
            });
        }
    }


    /**
     * Receives one call each time the guide dialog is dismissed.
     */
    public interface DismissCallback {

        void onDismissed();
    }

}
