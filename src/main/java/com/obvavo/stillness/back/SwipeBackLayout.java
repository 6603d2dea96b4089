/*
 * Wraps an activity's content in a frame driven by a ViewDragHelper. An edge touch arms tracking,
 * an edge drag captures the content, moves are clamped to 0 through the width and kept in
 * mContentLeft, and a release settles the content back to 0 or out to the width. Reaching the
 * width finishes the activity with no exit animation. attachToActivity must run before any
 * gesture; until then, touches fall through.
 */
package com.obvavo.stillness.back;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content and lets it be dragged to the right from the tracked edge; released
 * past the threshold (a fraction of the width), the content slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    private float mScrollThreshold = 0.3f;
    private boolean mEnable = true;
    private int mContentLeft;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        // By default only the left edge starts a drag; setEdgeTrackingEnabled can change that.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setScrollThresHold(float threshold) {
        mScrollThreshold = threshold;
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    public void attachToActivity(Activity activity) {
        mActivity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the window content; it moves into this layout, and this
        // layout takes its place in the decor.
        View content = decor.getChildAt(0);
        decor.removeView(content);
        // White, because the window behind is transparent and the content must hide the screen
        // below until it is dragged aside.
        content.setBackgroundColor(Color.WHITE);
        addView(content);
        mContentView = content;
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        if (mContentView == null) {
            mActivity.finish();
            return;
        }
        mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mEnable && mContentView != null && mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable || mContentView == null) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mContentView != null) {
            // A relayout puts the child back at 0, so the dragged offset is applied again; with
            // left 0 and mContentLeft 300, the content shifts 300 px right.
            mContentView.offsetLeftAndRight(mContentLeft - mContentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Asks for another frame for as long as a settle is under way.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean mTracking;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content view, and only after an edge touch, so a drag that starts
            // mid-screen never moves it.
            return child == mContentView && mTracking;
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            mTracking = true;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            mDragHelper.captureChildView(mContentView, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // ViewDragHelper needs a non-zero range to treat horizontal moves as drags of this
            // child.
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mContentLeft = left;
            if (left >= getWidth() && mActivity != null && !mActivity.isFinishing()) {
                mActivity.finish();
                // Zero animations, since the content is already off screen.
                mActivity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            mTracking = false;
            // With a width of 1080 and a threshold of 0.3 the line is at 324 px: released at 400
            // the content slides out, released at 300 it slides back.
            boolean out = releasedChild.getLeft() > getWidth() * mScrollThreshold;
            mDragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            invalidate();
        }
    }
}
