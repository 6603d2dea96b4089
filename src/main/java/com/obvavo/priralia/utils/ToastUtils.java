/*
 * Shows toasts by posting them to a Handler on the main thread, so callers on any thread share the
 * same three entry points, which differ only in length and placement.
 */
package com.obvavo.priralia.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.obvavo.priralia.App;

/**
 * Toasts from any thread.
 */
public class ToastUtils {
    /**
     * Bound to the main Looper, so every toast is built and shown there; even a caller already on
     * the main thread sees its toast only after its current work ends.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT, false);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG, false);
    }

    public static void showCenterLong(String text) {
        show(text, Toast.LENGTH_LONG, true);
    }

    private static void show(final String text, final int duration, final boolean center) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(App.getInstance(), text, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }
}
