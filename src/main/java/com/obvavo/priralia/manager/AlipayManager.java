/*
 * Runs an account authorization through OpenAuthTask and passes the result to an
 * OnNetCallBackListener.
 */
package com.obvavo.priralia.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alipay.sdk.auth.OpenAuthTask;
import com.obvavo.keystore.listener.OnNetCallBackListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AlipayManager {
    private static AlipayManager mInstance;
    private OnNetCallBackListener mListener;

    public static AlipayManager getInstance() {
        if (mInstance == null) {
            mInstance = new AlipayManager();
        }
        return mInstance;
    }

    /**
     * Does nothing, and calls no callback, when pid is empty or the activity is null. The pid
     * becomes the app_id of the auth URL. The activity is held only weakly, so if it has been
     * collected by the time the result arrives, the result is dropped. Otherwise code 9000 passes
     * the bundle's auth_code to onSuccess, and any other code goes to onFailure with the SDK
     * message.
     */
    public void openAuth(final Activity context, String pid, OnNetCallBackListener listener) {
        if (!TextUtils.isEmpty(pid) && context != null) {
            mListener = listener;
            OpenAuthTask authTask = new OpenAuthTask(context);
            Map<String, String> appInfo = new HashMap<>();
            String url =
                    "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK"
                            + "&app_id=" + pid
                            + "&scope=auth_user" + "&state=init";
            appInfo.put("url", url);
            final WeakReference<Context> ctxRef = new WeakReference<>(context);
            authTask.execute("Aanswer"
                    , OpenAuthTask.BizType.AccountAuth, appInfo, new OpenAuthTask.Callback() {
                        @Override
                        public void onResult(int code, String msg, Bundle bundle) {
                            Context mContext = ctxRef.get();
                            if (mContext == null) return;
                            if (code == 9000) {
                                String authCode = bundle.getString("auth_code");
                                listener.onSuccess(authCode);
                            }else {
                                listener.onFailure(code,msg);
                            }
                        }

                    }, false);
        }
    }
}
