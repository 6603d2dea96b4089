// Stand-in for Alipay's OpenAuthTask (com.alipay.sdk): Alipay sign-in is a sign-in service that
// can't be reached here. execute answers as Alipay would after the user agrees: 9000 with a fresh
// auth_code, unless a test's own call of answerNextWith gives a failure code.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.UUID;

public class OpenAuthTask {
    public static final int OK = 9000;
    private static int sNextCode = OK;
    private final Activity mActivity;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    public OpenAuthTask(Activity activity) {
        mActivity = activity;
    }

    /** For tests: the result code of the next authorisation. */
    public static void answerNextWith(int resultCode) {
        sNextCode = resultCode;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params, final Callback callback, boolean showLoading) {
        // This stub opens no Alipay screen, and answerNextWith is its own addition: a code set
        // there serves one execute only before resetting to OK.
        final int code = sNextCode;
        sNextCode = OK;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                if (code == OK) {
                    bundle.putString("auth_code", UUID.randomUUID().toString().replace("-", ""));
                    callback.onResult(code, "授权成功", bundle);
                } else {
                    callback.onResult(code, "授权失败", bundle);
                }
            }
        });
    }
}
