/*
 * Builds two modal, non-back-cancellable dialogs from inflated layouts: a turn prompt that either
 * invites the player to start or reports maintenance, and a game-result panel with replay, share
 * and next actions. Each method creates an AlertDialog, shows it, then swaps the window content
 * for its own view. Each runs a ten-second countdown that starts when the dialog appears. If no
 * button stops it first, the countdown closes the dialog and reports a default choice. Button and
 * timeout outcomes go back to the caller through the two listener interfaces.
 */
package com.ixvavel.sixninexiu.thridfunc.wwjsupport;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.util.BoardState;

public class WwjSupportDialogs {

    /**
     * Values for the mode argument of showConfirmDialog; onConfirm passes the same value back, so
     * the caller can tell starting a game from leaving a room under maintenance.
     */
    public static final int MODE_PLAY = 0;
    public static final int MODE_MAINTAIN = 1;
    /**
     * Ticks every 500 ms so the whole-second label stays current; for example, 9600 ms left shows
     * as 9600 / 1000 = 9.
     */
    private static final long COUNTDOWN_MILLIS = 10 * 1000L;
    private static final long TICK_INTERVAL_MILLIS = 500L;

    /**
     * Only MODE_PLAY registers the show listener that starts the timer, so a maintenance dialog
     * never times out. Any other mode value keeps the layout's own texts and icon and also has no
     * timer.
     */
    public static void showConfirmDialog(Context context, int mode, boolean isCanCancel, PlayDialogListener listener) {
        if (context == null) return;
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        View view = LayoutInflater.from(context).inflate(R.layout.wwj_suport_confirm_board, null);
        ImageView ivTipsType = (ImageView) view.findViewById(R.id.iv_tips_type);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_tips);
        final TextView tvBtnPlay = (TextView) view.findViewById(R.id.tv_dialog_play_gm);
        final TextView tvBtnNoPlay = (TextView) view.findViewById(R.id.tv_dialog_no_play);
        final CountDownTimer ctr = new CountDownTimer(COUNTDOWN_MILLIS, TICK_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil2.d("finish  time  = " + millisUntilFinished);
                // The remaining-seconds label on the decline button is refreshed only while the
                // board manager reports WaitingBoard; otherwise the countdown still runs to
                // onFinish.
                if (GameBoardManager.getInstance().getBoardState() == BoardState.WaitingBoard) {
                    tvBtnNoPlay.setText(context.getString(R.string.wwj_dialog_no_play, millisUntilFinished / 1000 + ""));
                }
            }

            @Override
            public void onFinish() {
                LogUtil2.d("finish  time --------  ");
                // Timing out counts as declining: the dialog closes and onGiveUp fires.
                dialog.dismiss();
                if (listener != null)
                    listener.onGiveUp();
            }
        };
        switch (mode) {
            case MODE_PLAY:
                ivTipsType.setImageResource(R.drawable.ic_wwj_play_gm);
                tvBtnPlay.setText("开始游戏");
                tvMessage.setText("到你游戏了，快开始吧。");
                tvBtnNoPlay.setVisibility(View.VISIBLE);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ctr.start();
                    }
                });
                break;
            case MODE_MAINTAIN:
                ivTipsType.setImageResource(R.drawable.ic_wwj_maintain);
                tvBtnPlay.setText("去其他房间看看");
                tvMessage.setText("机器正在维护中");
                tvBtnNoPlay.setVisibility(View.GONE);
                break;
        }

        dialog.setCancelable(false);
        // setCancelable(false) blocks the back key, while touches outside may still dismiss when
        // isCanCancel is true.
        dialog.setCanceledOnTouchOutside(isCanCancel);
        // show() comes before setContentView because AlertDialog installs its own content while
        // showing; replacing the window's content afterwards puts the inflated layout on screen.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        // Clearing this flag lets the dialog window interact with the input method instead of
        // staying behind it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The timer is cancelled so that a later onFinish cannot report a give-up after the player
        // has already confirmed.
        tvBtnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                if (ctr != null)
                    ctr.cancel();
                if (listener != null)
                    listener.onConfirm(mode);
            }
        });
        tvBtnNoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctr != null)
                    ctr.cancel();
                // cancel() rather than dismiss(); no cancel listener is set, so both just close
                // the dialog. onGiveUp is sent only in MODE_PLAY, the only mode in which this
                // button is visible.
                dialog.cancel();
                if (mode == MODE_PLAY && listener != null)
                    listener.onGiveUp();
            }
        });
    }

    /**
     * The countdown always runs here. The again and share handlers call the listener without a
     * null check, so those buttons need a listener.
     */
    public static void showGameResultDialog(Context context, int mode, SpannableString msg, ResultDialogListener listener) {
        if (context == null) return;
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.CustomBgTransparentDialog).create();
        View view = LayoutInflater.from(context).inflate(R.layout.wwj_suport_game_result, null);
        final ImageView ivTipsType = (ImageView) view.findViewById(R.id.iv_tips_type);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_describe);
        final TextView tvBtnAgain = (TextView) view.findViewById(R.id.tv_dialog_again);
        final TextView tvBtnNext = (TextView) view.findViewById(R.id.tv_dialog_next);
        final TextView tvBtnNoPlay = (TextView) view.findViewById(R.id.tv_dialog_no_play);
        final View llShareLayout = view.findViewById(R.id.ll_share);
        final View llFunButton = view.findViewById(R.id.ll_fun_btn);

        // Share handlers are bound now, although their row becomes visible only after the decline
        // button is pressed.
        bindShareButtons(view, listener);

        final CountDownTimer ctr = new CountDownTimer(COUNTDOWN_MILLIS, TICK_INTERVAL_MILLIS) {
            @Override
            public void onTick(long millisUntilFinished) {
                LogUtil2.d("tk--------" + millisUntilFinished);
                tvBtnAgain.setText(context.getString(R.string.wwj_dialog_again, millisUntilFinished / 1000 + ""));
            }

            @Override
            public void onFinish() {
                // A timeout closes the dialog, reports onNext and then quits the game through
                // GameBoardManager. The next-button path does not make that last call.
                dialog.dismiss();
                if (listener != null)
                    listener.onNext();
                GameBoardManager.getInstance().quitGame();
            }
        };

        // 0 means the game failed, any other mode counts as success
        int icon = R.drawable.wwj_gm_result_fail;
        switch (mode) {
            case 0:
                break;
            default:
                icon = R.drawable.wwj_gm_result_success;
                break;
        }

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ctr.start();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(view);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // The message and icon are set after the content swap, on views from the inflated layout.
        tvMessage.setText(msg);
        ivTipsType.setImageResource(icon);

        tvBtnAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                    dialog.dismiss();
                if (ctr != null)
                    ctr.cancel();
                listener.onPlayAgain();
            }
        });
        // Declining stops the countdown and keeps the dialog open. It swaps the function buttons
        // for the share row and shows the next button, which is then the only way out.
        tvBtnNoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ctr != null)
                    ctr.cancel();
                llShareLayout.setVisibility(View.VISIBLE);
                llFunButton.setVisibility(View.GONE);
                tvBtnNext.setVisibility(View.VISIBLE);
            }
        });
        tvBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (listener != null)
                    listener.onNext();
            }
        });
    }

    /**
     * Each share view sends a fixed code: iv_share_qq 1, iv_share_wx 2, iv_share_wx_f 3,
     * iv_share_qq_z 4, iv_share_wb 5.
     */
    private static void bindShareButtons(View view, final ResultDialogListener listener) {
        final View ivShareWx = view.findViewById(R.id.iv_share_wx);
        ivShareWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(2);
            }
        });
        final View ivShareWxF = view.findViewById(R.id.iv_share_wx_f);
        ivShareWxF.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(3);
            }
        });
        final View ivShareQQ = view.findViewById(R.id.iv_share_qq);
        ivShareQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(1);
            }
        });
        final View ivShareQQZone = view.findViewById(R.id.iv_share_qq_z);
        ivShareQQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(4);
            }
        });
        final View ivShareWeibo = view.findViewById(R.id.iv_share_wb);
        ivShareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShare(5);
            }
        });
    }


    /**
     * onGiveUp comes from a play-mode timeout or the decline button. onConfirm comes from the main
     * button with the dialog's mode.
     */
    public interface PlayDialogListener {
        void onGiveUp();

        void onConfirm(int mode);
    }

    /**
     * onNext comes from the result timeout or the next button. onShare receives one of the codes 1
     * to 5 set in bindShareButtons.
     */
    public interface ResultDialogListener {
        void onPlayAgain();

        void onNext();

        void onShare(int type);
    }
}
