/*
 * Opens screens through the application context, so a caller needs no activity of its own. start
 * sends web links to WebviewActivity and resolves short names through JumpConstant.
 */
package com.obvavo.priralia.manager;

import android.content.Context;
import android.content.Intent;

import com.obvavo.priralia.App;
import com.obvavo.priralia.webview.WebviewActivity;

/**
 * Opens app screens by class name, from any thread, and follows jump links.
 */
public class JumpController {

    public static void startActivity(String className) {
        Context context = App.getInstance().getApplicationContext();
        Intent intent = new Intent();
        intent.setClassName(context, className);
        // The context here is the application, not an activity, and starting an activity from such
        // a context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A web link opens in the in-app browser; a screen's short name opens that screen. */
    public static void start(String url, Context context) {
        // url must not be null, because startsWith on null throws. A link that is neither a web
        // link nor a known short name is ignored silently.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebviewActivity.loadUrl(context != null ? context : App.getInstance(), url, "");
            return;
        }
        String target = JumpConstant.getTarget(url);
        if (target != null) {
            startActivity(target);
        }
    }
}
