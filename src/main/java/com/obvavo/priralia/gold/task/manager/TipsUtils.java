/*
 * Shows tip text either as a toast or as a view added over an activity's window. The no-argument
 * showTips takes its text from the video popup entry of the app config. The single-argument
 * showTips repeats its toast every five seconds through a main-thread handler until hideTips
 * removes the pending callback. Window tips carry the id R.id.window_tips, so a later show or
 * remove can find and replace them.
 */
package com.obvavo.priralia.gold.task.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obvavo.priralia.App;
import com.obvavo.priralia.R;
import com.obvavo.priralia.gold.task.view.BaseView;
import com.obvavo.priralia.gold.task.view.TipsTaskView;
import com.obvavo.priralia.index.bean.AppConfigBean;
import com.obvavo.priralia.index.bean.Tips;
import com.obvavo.priralia.manager.AppManager;

public class TipsUtils {
    public static final String TAG = "TipsUtils";
    public static final int STYLE_TASK = 1;

    private static volatile TipsUtils mInstance;


    public static TipsUtils getInstance() {
        if (mInstance == null) {
            synchronized (TipsUtils.class) {
                if (mInstance == null) {
                    mInstance = new TipsUtils();
                }
            }
        }
        return mInstance;
    }


    public String getTipsTxt() {
        AppConfigBean configBean = AppManager.getInstance().getConfigBean();
        // Returns "" unless the config exists, the popup switch is "1" and the text is non-empty.
        if (configBean == null) return "";
        Tips tips = configBean.getVideo_ad_popup();
        if (tips != null && "1".equals(tips.getOffon()) && !TextUtils.isEmpty(tips.getTxt())) {
            return tips.getTxt();
        }
        return "";
    }

    public void showTips() {
        AppConfigBean configBean = AppManager.getInstance().getConfigBean();
        if (configBean == null) return;
        Tips tips = configBean.getVideo_ad_popup();
        if (tips != null && "1".equals(tips.getOffon()) && !TextUtils.isEmpty(tips.getTxt())) {
            showTips(tips.getTxt());
        }
    }

    private String mTips;
    /**
     * Shared by every showTips call; it shows the last stored text again, and that call posts it
     * anew, which keeps the repeat going.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mTips)) {
                showTips(mTips);
            }
        }
    };
    /**
     * Bound to the main looper, so the repeat runs on the UI thread whichever thread started it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void showTips(String tip) {
        mTips = tip;
        showSysToast(App.getInstance().getApplicationContext(), mTips);
        if (mHandler != null) {
            // Each call posts one more pending run, and removeCallbacks in hideTips removes all of
            // them at once; example: a toast at 0 s, again at 5 s, 10 s and so on until hideTips.
            mHandler.postDelayed(mRunnable, 5000);
        }
    }

    public void showTips(String txt, Activity activity, int style, int duration) {
        showTips(txt, activity, style, duration, null);
    }

    public void showTips(String txt, Activity activity, int style, int duration, String params) {
        if (TextUtils.isEmpty(txt)) return;
        // Example: style 1 with an activity gives a window view; style 0 or a null activity gives
        // the repeating toast; style 2 with an activity shows nothing, because showWindowTips
        // builds a view only for STYLE_TASK.
        if (style > 0 && activity != null) {
            showWindowTips(activity, txt, style, duration, params);
        } else {
            showTips(txt);
        }
    }

    public void hideTips() {
        // With a null activity only the repeating toast is stopped, since removeWindowTips returns
        // early.
        hideTips(null);
    }

    public void hideTips(Activity activity) {
        if (mHandler != null && mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        removeWindowTips(activity);
    }

    private void showSystemToast(Context context, CharSequence msg) {
        Toast toast = Toast.makeText(context, null, Toast.LENGTH_LONG);
        toast.setText(msg);
        toast.show();
    }

    public void showSysToast(String txt) {
        showSysToast(App.getInstance().getApplicationContext(), txt);
    }

    public void showSysToast(Context context, String txt) {
        Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
    }

    public void showWindowTips(Activity activity, String text, int style, int duration, String params) {
        if (activity == null || activity.isFinishing()) return;
        // Any existing tip is removed first, so the lookup below normally finds nothing and a
        // fresh view is added.
        removeWindowTips(activity);
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        View oldView = viewGroup.findViewById(R.id.window_tips);
        if (oldView != null) return;
        // Any Throwable from building, adding or configuring the view is printed rather than
        // thrown.
        try {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            BaseView view = null;
            if (STYLE_TASK == style) {
                view = new TipsTaskView(activity);
            }
            if (view != null) {
                // removeWindowTips and later showWindowTips calls use this id to find the view.
                view.setId(R.id.window_tips);
                viewGroup.addView(view, layoutParams);
                view.setText(text, params);
                view.startDelayedTask(duration);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void removeWindowTips(Activity activity) {
        // A null or finishing activity is left alone.
        if (activity == null || activity.isFinishing()) return;
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        View oldView = viewGroup.findViewById(R.id.window_tips);
        if (oldView != null) {
            viewGroup.removeView(oldView);
        }
    }
}
