/*
 * Provides a dialog base that runs initViews right after its layout is set, offers helpers that
 * size or fill its window, and reports an event code to an optional listener on every dismiss.
 * Subclasses set mEvent before dismissing to tell the listener which action closed the dialog;
 * reset detaches the listener.
 */
package com.obvavo.stillness;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.obvavo.priralia.R;

public abstract class BaseDialog extends Dialog {
    protected OnEventListener mOnEventListener;
    /**
     * Event code passed to the listener on dismiss; it stays 0 unless a subclass changes it.
     */
    protected int mEvent = 0;

    public BaseDialog(Context context) {
        super(context, R.style.CenterDialogAnimationStyle);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initViews follows inflation so subclasses can bind their views there.
        initViews();
    }

    protected void setDialogWidth(int x) {
        setDialogWidth(Gravity.CENTER, x);
    }
    protected void setDialogWidth(int gravity, int x) {
        //调整dialog背景大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Width is the display width minus x pixels, e.g. 1080 − 120 = 960, and height wraps
        // content.
        lp.width = windowManager.getDefaultDisplay().getWidth() - x;
        lp.gravity = gravity;
    }

    protected void initLayoutMarginParams(int gravity) {
        //调整dialog背景大小
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Same sizing as setDialogWidth, with a fixed 120-pixel margin.
        lp.width = windowManager.getDefaultDisplay().getWidth() - 120;
        lp.gravity = gravity;
    }

    protected void setDialogMatcParentWidth() {
        setDialogMatcParentWidth(0.75f);
    }

    protected int setDialogMatcParentWidth(float alpha) {
        Window window = getWindow();
        //调整dialog背景大小
        WindowManager.LayoutParams lp = window.getAttributes();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
        // The window background becomes black at alpha × 255 opacity; the default 0.75 gives an
        // alpha of 191.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb((int) (alpha * 255), 0, 0, 0)));
        lp.gravity = Gravity.CENTER;
        //适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the dialog may extend into short-edge display cutouts.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        //适配导航栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Returns the MATCH_PARENT constant (-1), not a width in pixels.
        return lp.width;
    }

    /**
     * 设置是否可取消
     *
     * @param cancleable true：可取消；false：不可取消
     */
    public BaseDialog setDialogCancelable(boolean cancleable) {
        setCancelable(cancleable);
        // Returns this so calls can be chained.
        return this;
    }

    /**
     * 点击外部时是否消失
     *
     * @param isCanceledOnTouchOutside true:点击外部消失;false:点击外部不消失
     */
    public BaseDialog setDialogCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return this;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.mOnEventListener = onEventListener;
    }

    /**
     * 释放该dialog相关的引用
     */
    public void reset() {
        // After this, dismiss no longer notifies anyone.
        mOnEventListener = null;
    }


    @Override
    public void dismiss() {
        // The listener is called only after the dialog has been dismissed, and it receives the
        // current mEvent.
        super.dismiss();
        if (mOnEventListener != null) {
            mOnEventListener.onEvent(mEvent);
        }
    }

    public interface OnEventListener {
        void onEvent(int what);
    }

    public abstract void initViews();
}
