/*
 * Sends version-check and update-report requests through UserData.request. Only the version check
 * passes a context and listener, so only it gets an answer; the step and log reports pass null for
 * both and return nothing to the caller.
 */
package com.obvavo.priralia.index.model;

import android.content.Context;

import com.obvavo.keystore.listener.OnNetCallBackListener;

/**
 * The version check and the reports of an update's steps.
 */
public class VersionCheckData {

    /** Asks for a newer version; onSuccess gets an UpdataApkInfo, or null when there is none. */
    public static void checkedVerstion(Context context, int type, OnNetCallBackListener listener) {
        // The type goes out as text, so 1 is sent as "1".
        UserData.request(UserData.api().checkVersion(String.valueOf(type)), context, listener);
    }

    /** step: "2" download started, "3" downloaded, "5" failed. */
    public static void versionStatistics(String step, String id) {
        UserData.request(UserData.api().versionStatistics(step, id), null, null);
    }

    public static void reportUpdateLog(String log) {
        UserData.request(UserData.api().reportUpdateLog(log), null, null);
    }
}
