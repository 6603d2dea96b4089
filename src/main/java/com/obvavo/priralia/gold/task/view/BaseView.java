/*
 * Abstract FrameLayout base that inflates the subclass's getLayoutId layout into itself at the end
 * of every constructor chain. startDelayedTask runs a countdown that writes the remaining seconds
 * into the window_delayed text and, when it ends, removes the window tips for this view's activity
 * through TipsUtils. The setters are empty hooks for subclasses to override. Detaching from the
 * window calls onDestroy, which cancels the running timer.
 */
package com.obvavo.priralia.gold.task.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.manager.TipsUtils;
import com.obvavo.priralia.utils.AppUtils;

import java.util.Locale;

public abstract class BaseView extends FrameLayout {



    private CountDownTimer mCountDownTimer;
    private TextView mDelayedText;

    public BaseView(Context context) {
        this(context,null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId is called here, inside the superclass constructor chain, so a subclass's own
        // fields are not yet initialised when it runs.
        View.inflate(context,getLayoutId(),this);
    }


    /**
     * 设置延时任务
     */
    public void startDelayedTask(int delayTime){
        // A zero or negative delay, or a layout without window_delayed, starts nothing and leaves
        // any existing timer running.
        if(delayTime <= 0)
            return;
        if (null == findViewById(R.id.window_delayed)){
            return;
        }
        // Cancelling first keeps a restart from leaving two timers writing to the same text and
        // both removing the tips.
        if (null != mCountDownTimer){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        mDelayedText = findViewById(R.id.window_delayed);
        // The extra 500 ms makes each tick land just above a whole second: for delayTime 5 the
        // total is 5500 ms, so the text shows roughly 5, 4, 3, 2, 1 before onFinish instead of
        // starting at 4.
        mCountDownTimer = new CountDownTimer(delayTime * 1000 + 500, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (null != mDelayedText){
                    long second = millisUntilFinished / 1000;
                    mDelayedText.setText(String.format(Locale.CHINESE,"(%d秒)",second));
                }
            }

            @Override
            public void onFinish() {
                TipsUtils.getInstance().removeWindowTips(AppUtils.getActivity(getContext()));
            }
        };
        mCountDownTimer.start();
    }
    /**
     * 设置view的高度
     */
    public void setViewHeight(int height){

    }

    public void setTextSize(float size){

    }

    public void setTextColor(int color){

    }

    public void setText(String tips){

    }

    public void setText(String step,String status){

    }

    public void setBackGroundColor(int color){

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach keeps onFinish from removing tips after this view has left the
        // screen.
        onDestroy();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected abstract int getLayoutId();

    /**
     * Safe to call repeatedly; the timer is nulled so a second call does nothing.
     */
    public void onDestroy(){

        if (null != mCountDownTimer){
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }
}
