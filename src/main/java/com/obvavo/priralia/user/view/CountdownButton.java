/*
 * Acts as a text view that serves as a resend button. A tap reaches the listener only while no
 * countdown runs. startCountdown disables the button and shows the seconds left; when the timer
 * ends, the button is re-enabled and the text it was inflated with comes back.
 */
package com.obvavo.priralia.user.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * The "get code" button: a tap asks for a code, and the button then counts down before it can be
 * tapped again.
 */
public class CountdownButton extends AppCompatTextView {
    private final CharSequence mIdleText;
    private CountDownTimer mTimer;
    private OnCountdownClickListener mListener;

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The idle text is captured once, at inflation, so text set later in code is not what
        // returns after a countdown.
        mIdleText = getText();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTimer == null && mListener != null) {
                    mListener.onCountDown();
                }
            }
        });
    }

    public void setOnCountdownClickListener(OnCountdownClickListener listener) {
        mListener = listener;
    }

    public void startCountdown(int seconds) {
        // Cancels any timer still running, so two countdowns never update the text at once.
        onDestroy();
        setEnabled(false);
        mTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: with 59,990 ms left, (59,990 + 999) / 1000 = 60, so the first tick
                // shows the full count rather than one less.
                setText(String.format(Locale.CHINESE, "%ds后重发", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // Clearing mTimer here lets taps reach the listener again.
                mTimer = null;
                setEnabled(true);
                setText(mIdleText);
            }
        }.start();
    }

    /**
     * A cancelled timer never calls onFinish, so after this the button stays disabled with its
     * last countdown text.
     */
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface OnCountdownClickListener {
        void onCountDown();
    }
}
