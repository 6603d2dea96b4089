/*
 * Shows the first reward amount, its payout platform icon and a button offering to claim it again.
 * Each show starts a two-second countdown in place of the close icon. When the countdown finishes,
 * its text hides and the close icon appears. Tapping the button reports to an
 * OnDialogDoubleListener, and tapping the close icon dismisses the dialog. Dismissing cancels any
 * running timer, so no tick writes to the view after close.
 */
package com.obvavo.priralia.index.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.stillness.BaseDialog;

import java.util.Locale;

public class FirstRewardDialog extends BaseDialog {

    public static FirstRewardDialog getInstance(Activity context){
        return new FirstRewardDialog(context);
    }

    private OnDialogDoubleListener mOnListener;
    private CountDownTimer countDownTimer;
    private ImageView closeIv;
    private TextView countTv;

    public FirstRewardDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_first_answer);
    }

    @Override
    public void initViews() {

        closeIv = findViewById(R.id.icon_close);
        countTv = findViewById(R.id.close_countdown);

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.btn_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnListener!=null){
                    mOnListener.onDouble();
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
            }
        });
    }

    /**
     * Fills the amount and the repeat-claim label, e.g. "0.3" gives "再领0.3元". Type "1" and type
     * "2" each pick a platform icon; any other value leaves the image as the layout set it.
     */
    public FirstRewardDialog setData(String reward, String type){
        TextView rewardTv = findViewById(R.id.reward_money);
        TextView doubleTv = findViewById(R.id.btn_double);

        rewardTv.setText(reward);
        doubleTv.setText(String.format("再领%s元", reward));

        ImageView typeIv = findViewById(R.id.reward_platform);
        if("1".equals(type)){
            typeIv.setImageResource(R.mipmap.ic_husve_ali_vmuflb_small);
        }else if("2".equals(type)){
            typeIv.setImageResource(R.mipmap.ic_iitkc_wx_guxv_small);
        }
        return this;
    }

    @Override
    public void show() {
        super.show();
        // The countdown text is made visible on every show because the previous countdown's
        // onFinish hid it.
        countTv.setVisibility(View.VISIBLE);
        startCountDown(2);
    }

    /**
     * Cancels any earlier timer first so two countdowns never write to countTv at once. Zero or
     * negative seconds start nothing, and the close icon keeps its current visibility.
     */
    private void startCountDown(long t) {
        if(countDownTimer!=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (t <= 0) return;
        // The extra 500 ms makes whole-second readings come out right: for t = 2 the timer runs
        // 2500 ms, the first tick reads 2500 / 1000 = 2s, the next about 1500 / 1000 = 1s, and
        // then onFinish swaps in the close icon.
        countDownTimer = new CountDownTimer(t * 1000 + 500, 1000) {
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                countTv.setText(String.format(Locale.CHINA, "%ds", sec));
            }

            public void onFinish() {
                countTv.setVisibility(View.GONE);
                closeIv.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    public FirstRewardDialog setDialogCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public FirstRewardDialog setDialogCanceledOnTouchOutside(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * onDouble has an empty default, so a caller overrides only what it needs. With no listener
     * set, the button does nothing.
     */
    public abstract static class OnDialogDoubleListener {
        public void onDouble() {
        }
    }

    public FirstRewardDialog setOnDialogDoubleListener(OnDialogDoubleListener listener) {
        mOnListener = listener;
        return this;
    }

}
