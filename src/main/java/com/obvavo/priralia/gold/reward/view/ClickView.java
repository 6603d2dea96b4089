/*
 * A RelativeLayout that reports each single tap together with how long the finger was down and
 * whether any touch event arrived with nonzero MotionEvent flags. The touch listener timestamps
 * ACTION_DOWN and computes the interval on ACTION_UP or ACTION_CANCEL. It then hands the event to
 * a GestureDetector, whose single-tap callback forwards both values to the registered
 * ViewClickListener.
 */
package com.obvavo.priralia.gold.reward.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ClickView extends RelativeLayout implements View.OnTouchListener {
    private static final String TAG = "ClickView";
    private long startTime;
    private long intervalTime;
    private boolean isSuspension;
    private final GestureDetector mGestureDetector;

    private ViewClickListener mViewClickListener;

    public ClickView(Context context) {
        this(context, null);
    }

    public ClickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(this);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        Log.d(TAG, "onFilterTouchEventForSecurity--flags:" + event.getFlags());
        // Any nonzero flag bit, such as the window-obscured flags, sets isSuspension. Only this
        // line writes it, so once it is set every later tap reports true.
        if (event.getFlags() != 0) {
            isSuspension = true;
        }
        return super.onFilterTouchEventForSecurity(event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTime = System.currentTimeMillis();
                Log.d(TAG, "onTouch--rawX:" + event.getRawX() + ",rawY:" + event.getRawY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This runs before the event reaches the detector, so onSingleTapUp already sees
                // the new value; a down at 1000 ms and an up at 1150 ms gives 150.
                intervalTime = (System.currentTimeMillis() - startTime);
                break;
        }
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public void setViewClickListener(ViewClickListener listener) {
        this.mViewClickListener = listener;
    }

    public interface ViewClickListener {
        void onClick(View v, long intervalTime, boolean isSuspension);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true for the down makes onTouch consume it, which keeps the following move
            // and up events coming to this view.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.d(TAG, "onTouch--intervalTime:" + intervalTime);
            if (mViewClickListener != null) {
                mViewClickListener.onClick(ClickView.this, intervalTime, isSuspension);
            }
            return super.onSingleTapUp(event);
        }

    }

}
