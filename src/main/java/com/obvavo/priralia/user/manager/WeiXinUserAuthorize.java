/*
 * Starts a WeChat OAuth request for the snsapi_userinfo scope and keeps the listener, app key and
 * secret for the reply handling that follows. The outcome arrives through success or failure. Each
 * hands it to the listener on the main thread and then drops the listener, so each startAuthorize
 * reports at most once. A second startAuthorize before the reply replaces the listener, and the
 * earlier caller then hears nothing.
 */
package com.obvavo.priralia.user.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks WeChat to authorise this app; WXEntryActivity turns WeChat's answer into the user's
 * profile JSON (success) or a failure code.
 */
public class WeiXinUserAuthorize {
    private static final WeiXinUserAuthorize INSTANCE = new WeiXinUserAuthorize();
    /**
     * A single handler on the main looper delivers callbacks to the listener on the UI thread,
     * whichever thread calls success or failure.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private String mAppKey;
    private String mAppSecret;
    private OnNetCallBackListener mListener;

    public static WeiXinUserAuthorize getInstance() {
        return INSTANCE;
    }

    /** isLogin: for a login rather than a payout binding (it travels as the request's state). */
    public void startAuthorize(Context context, String appKey, String appSecret, boolean isLogin, OnNetCallBackListener listener) {
        mAppKey = appKey;
        mAppSecret = appSecret;
        mListener = listener;
        IWXAPI api = WXAPIFactory.createWXAPI(context, appKey, false);
        // Registers the app key with WeChat before the request is sent.
        api.registerApp(appKey);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state comes back with WeChat's reply, so the reply handling can tell a login from a
        // binding.
        req.state = isLogin ? "login" : "bind";
        // sendReq returns false when the request cannot be handed to WeChat; the caller then gets
        // failure at once, and no reply will follow.
        if (!api.sendReq(req)) {
            failure(com.obvavo.keystore.Constant.WX_RESULT_FAILURE, "微信授权失败");
        }
    }

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    /** Hands the profile JSON to the listener, on the main thread. */
    public void success(final String json) {
        // Taking and clearing the listener before posting turns any later success or failure into
        // a no-op.
        final OnNetCallBackListener listener = mListener;
        mListener = null;
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(json);
                }
            });
        }
    }

    /** Hands the failure to the listener, on the main thread. */
    public void failure(final int code, final String msg) {
        final OnNetCallBackListener listener = mListener;
        mListener = null;
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(code, msg);
                }
            });
        }
    }
}
