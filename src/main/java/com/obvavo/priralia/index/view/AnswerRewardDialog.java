/*
 * Shows a reward amount with a rotating light image, then closes itself after three seconds.
 * showDialog starts an endlessly repeating rotation and schedules the dismiss. The dismiss
 * listener set in initViews cancels the animator and clears the field, so the next showDialog
 * builds a new one.
 */
package com.obvavo.priralia.index.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.stillness.BaseDialog;

public class AnswerRewardDialog extends BaseDialog {

    public static AnswerRewardDialog getInstance(Activity context){
        return new AnswerRewardDialog(context);
    }

    private ValueAnimator lightAni;
    private ImageView lightIv;

    public AnswerRewardDialog(Activity context) {
        super(context, R.style.CenterDialogAnimationStyle);
        setContentView(R.layout.dialog_answer_reward);
        AppUtils.setDialogWidth(this);
    }

    @Override
    public void initViews() {
        setDialogCancelable(false);
        setCanceledOnTouchOutside(false);

        lightIv = findViewById(R.id.dialog_light);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(lightAni!=null){
                    lightAni.cancel();
                    lightAni = null;
                }
            }
        });

    }

    /**
     * Prefixes the amount with a plus sign, e.g. "0.3" becomes "+0.3", and returns this so
     * showDialog can be chained after it.
     */
    public AnswerRewardDialog setData(String money){
        TextView moneyTv2 = findViewById(R.id.reward_money2);
        moneyTv2.setText(String.format("+%s", money));
        return this;
    }

    public void showDialog(){
        show();

        // The null check avoids starting a second animator while one is still running. One full
        // turn per 3000 ms with a linear interpolator gives a constant spin speed.
        if(lightAni==null){
            lightAni = ObjectAnimator.ofFloat(lightIv,"rotation",0f,360f);
            lightAni.setDuration(3000);
            lightAni.setInterpolator(new LinearInterpolator());
            lightAni.setRepeatCount(ValueAnimator.INFINITE);
            lightAni.start();
        }

        lightIv.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
    }

}
