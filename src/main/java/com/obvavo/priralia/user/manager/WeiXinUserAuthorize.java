package com.obvavo.priralia.user.manager;

import android.content.Context;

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
        api.registerApp(appKey);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = isLogin ? "login" : "bind";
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

    public void success(String json) {
        OnNetCallBackListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onSuccess(json);
        }
    }

    public void failure(int code, String msg) {
        OnNetCallBackListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }
}
