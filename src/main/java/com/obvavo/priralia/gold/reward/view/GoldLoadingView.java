/*
 * A non-cancellable loading dialog that reports a stored result when it closes. finish records a
 * code and message without closing. dismiss is called either by the caller or by the two-second
 * timer that show schedules; it stops the progress bar, closes the dialog and passes the recorded
 * result to the OnProgressListener. The code starts at -1, which finish() also sets.
 */
package com.obvavo.priralia.gold.reward.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.stillness.BaseDialog;

public class GoldLoadingView extends BaseDialog {
    private final ProgressBar mLoadingIcon;
    private Handler mHandler;
    private boolean isBack = false;
    private OnProgressListener mOnProgressListener;
    private int mCode = -1;
    private String mMessage;
    private TextView mTvContent;

    public interface OnProgressListener {

        void onFinish(int code, String msg);
    }

    public GoldLoadingView(Context context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_reward_loading);
        setCanceledOnTouchOutside(false);
        onSetCanceledOnTouchOutside(false);
        mLoadingIcon = findViewById(R.id.loading_progress);
        mTvContent = findViewById(R.id.tv_msg_content);
    }

    @Override
    public void show() {
        super.show();
        // 显示2秒后自动关闭
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 2000);
    }

    public void showMessage(String msg) {
        // Unlike show, this skips the timer, so the dialog stays up until dismiss is called.
        super.show();
        if (mTvContent != null) {
            mTvContent.setText(msg);
        }
    }

    @Override
    public void dismiss() {
        if (mLoadingIcon != null) {
            mLoadingIcon.setIndeterminate(false);
        }

        if (mHandler != null) {
            // Removing pending callbacks stops the timer from dismissing again after an earlier
            // dismiss. The listener still runs on every call to dismiss.
            mHandler.removeCallbacksAndMessages(null);
        }

        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (mOnProgressListener != null) {
            mOnProgressListener.onFinish(mCode, mMessage);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While isBack is false the back key is left unhandled, so the dialog's default back
            // handling never starts and it stays open.
            if (!isBack) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setMessage(String msg) {
        if (mTvContent != null) {
            mTvContent.setText(msg);
        }
    }

    public void onSetCancelable(boolean flag) {
        this.setCancelable(flag);
    }

    public void onSetCanceledOnTouchOutside(boolean isBack) {
        this.isBack = isBack;
        this.setCanceledOnTouchOutside(isBack);
    }

    public void finish() {
        finish(-1, null);
    }

    public void finish(int code, String msg) {
        mCode = code;
        mMessage = msg;
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.mOnProgressListener = onProgressListener;
    }

    @Override
    public void initViews() {

    }
}
