/*
 * Shows a two-digit countdown as image digits and hides its container when the count reaches zero.
 * bind must run first: it looks up the time text and title image and creates the tick handler.
 * startCountDown sets the shared remainingSeconds and starts a chain of one-second messages. Each
 * tick shows the current value and then decrements it. At zero the container is hidden and the
 * listener is told the countdown finished.
 */
package com.ixvavel.sixninexiu.view.game;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ViewImageHelper;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

public class CountdownHelper {
    private CountdownListener listener;
    private Context context;
    private TextView timeText;
    /**
     * Next value to show. It is written by startCountDown and read and decremented by the tick
     * handler.
     */
    private int remainingSeconds = 0;
    private View container;
    private ImageView titleImage;

    public interface CountdownListener {
        void onCountdownFinished();
    }

    Handler tickHandler;

    /**
     * Must be called before startCountDown or formatTime. Until then the views and context are
     * null, and formatTime builds image spans with the context.
     */
    public void bind(Context context, View container) {
        this.context = context;
        this.container = container;
        timeText = this.container.findViewById(R.id.tv_gm_countdown_time);
        titleImage = this.container.findViewById(R.id.iv_gm_countdown_title);
        timeText.setText(formatTime(remainingSeconds));
        // Created without a Looper, so it uses the looper of the thread that calls bind. Ticks run
        // there. The last tick shows "00", hides the container and calls onCountdownFinished.
        tickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                timeText.setText(formatTime(remainingSeconds));
                if (remainingSeconds > 0) {
                    remainingSeconds--;
                    tickHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    CountdownHelper.this.container.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onCountdownFinished();
                    }
                }
            }
        };
    }

    /**
     * Trace for a 3-second countdown: the text shows 03 at once, then 02, 01 and 00 one second
     * apart. About 3 seconds after the start, the container is hidden. Any status other than
     * STATUS_PREPARE picks the account title image.
     */
    public void startCountDown(int countdownSeconds, int status) {
        LogUtil2.d("startCountDown-------");
        remainingSeconds = countdownSeconds;
        if (status == CupidView.STATUS_PREPARE) {
            titleImage.setImageResource(R.drawable.gm_countdown_prepare_title);
        } else {
            titleImage.setImageResource(R.drawable.gm_countdown_account_title);
        }
        if (tickHandler != null) {
            // Clearing pending ticks first keeps a restart from running two one-second chains at
            // once.
            tickHandler.removeCallbacksAndMessages(null);
            tickHandler.sendEmptyMessage(0);
        }
        timeText.setText(formatTime(remainingSeconds));
        container.setVisibility(View.VISIBLE);
    }

    public void stopCountDown() {
        if (tickHandler != null) {
            tickHandler.removeCallbacksAndMessages(null);
            // Once the handler is null, a later startCountDown still sets the text and shows the
            // container, but no ticks are sent.
            tickHandler = null;
        }
    }

    /**
     * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12". Each character is
     * then covered by an image span. Its drawable is chosen by the digit value, the character
     * minus '0'.
     */
    public SpannableStringBuilder formatTime(int seconds) {
        StringBuffer buffer = new StringBuffer();
        if (seconds < 10) {
            buffer.append(0);
            buffer.append(seconds);
        } else {
            buffer.append(seconds);
        }
        String time = buffer.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(time);
        for (int i = 0; i < time.length(); i++) {
            int resource = ViewImageHelper.getCountdownDrawable(time.charAt(i) - '0');
            builder.setSpan(new TextSizeImageSpan(context, resource), i, i + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }
}
