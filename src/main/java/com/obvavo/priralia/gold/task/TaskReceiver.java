/*
 * Filters package-added broadcasts and passes the new package's name to RewardTaskManager.
 */
package com.obvavo.priralia.gold.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvavo.priralia.gold.task.manager.RewardTaskManager;

/**
 * Hears an app being installed and hands its package to the download task.
 */
public class TaskReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data is a "package:" URI, so the scheme-specific part is the bare package name.
        // Other actions and a missing URI are ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
            RewardTaskManager.getInstance().setInstallPackageName(intent.getData().getSchemeSpecificPart());
        }
    }
}
