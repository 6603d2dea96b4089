/*
 * Sets the shade of the status bar icons through the decor view's flags and reads the platform's
 * status bar height.
 */
package com.obvavo.priralia.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The status bar: its height and the colour of its icons.
 */
public class StatusUtils {

    /** Dark icons for a light screen, light icons for a dark one. */
    public static void setStatusTextColor(boolean dark, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first, so only the light-status-bar bit changes and every
        // other system UI flag is kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and the height then falls back to
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
