/*
 * Receives the result of a WeChat authorization request and turns the returned code into user
 * profile data for WeiXinUserAuthorize. onCreate passes the launching intent to the SDK, which
 * calls onResp. A successful auth response starts getAccessToken, whose token and openid feed
 * getUserInfo, and the profile is passed on as JSON. Each failure path closes the activity and
 * reports an error code and message to WeiXinUserAuthorize.
 */
package com.priralia.stillness.obvavo.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.obvavo.priralia.index.contract.UserApi;
import com.obvavo.priralia.user.bean.WXAccessBean;
import com.obvavo.priralia.user.bean.WXUserInfo;
import com.obvavo.priralia.user.manager.WeiXinUserAuthorize;
import com.obvavo.keystore.Constant;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微信授权回调类
 */

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Created with the app key from WeiXinUserAuthorize. handleIntent reads the intent extras
        // and calls onReq or onResp on this activity.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WeiXinUserAuthorize.getInstance().getAppKey(), false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces the stored intent. It is not passed to the SDK again.
        setIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d(TAG, "onReq:" + baseReq.toString());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "baseResp:" + baseResp.toString() + ",baseResp.errCode:" + baseResp.errCode);
        // Cancel, denial and any other error code each map to their own failure constant. Only
        // ERR_OK continues the login chain.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.i(TAG, "BaseResp.ErrCode.ERR_OK");
                // 类型 1 为授权登录
                if (baseResp.getType() == 1) {
                    // The cast relies on type 1 meaning an authorization response. Its code is a
                    // one-time value that is exchanged for a token.
                    String code = ((SendAuth.Resp) baseResp).code;
                    if (baseResp.getType() == 1) {
                        getAccessToken(code);
                    }
                } else {
                    // Successful responses of any other type just close the screen without
                    // notifying WeiXinUserAuthorize.
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://用户取消授权
                // finish only schedules the close, so the failure callback below still runs.
                finish();
                WeiXinUserAuthorize.getInstance().failure(Constant.WX_RESULT_CANCEL, baseResp.errStr);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://用户拒绝授权
                finish();
                WeiXinUserAuthorize.getInstance().failure(Constant.WX_RESULT_REJECT, baseResp.errStr);
                break;
            default:
                finish();
                WeiXinUserAuthorize.getInstance().failure(Constant.WX_RESULT_UNKNOWN, baseResp.errStr);
                break;
        }
    }

    private void getAccessToken(String code) {
        // Sends the app key, the app secret and the code to the OAuth token endpoint. The base URL
        // ends with a slash so Retrofit can resolve the relative path against it.
        RetrofitHelper.getRetrofitNoParams("https://api.weixin.qq.com/sns/oauth2/").create(UserApi.class)
                .getWXAccessToken(WeiXinUserAuthorize.getInstance().getAppKey(),
                        WeiXinUserAuthorize.getInstance().getAppSecret(), code)
                .enqueue(new Callback<WXAccessBean>() {

                    @Override
                    public void onResponse(Call<WXAccessBean> call, Response<WXAccessBean> response) {
                        WXAccessBean accessBean = response.body();
                        Log.i(TAG, "accessBean : " + accessBean);
                        // WeChat answers an expired or forged code with an error body and no token.
                        if (accessBean != null && !TextUtils.isEmpty(accessBean.getAccess_token())) {
                            // The profile request needs both the token and the openid.
                            getUserInfo(accessBean.getAccess_token(), accessBean.getOpenid());
                        } else {
                            finish();
                            WeiXinUserAuthorize.getInstance().failure(-1, "授权失败,微信返回数据为空" + response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<WXAccessBean> call, Throwable t) {
                        // Network errors and unreadable bodies arrive here instead of in
                        // onResponse.
                        Log.i(TAG, "onFailure t : " + t.getMessage());
                        finish();
                        WeiXinUserAuthorize.getInstance().failure(-1, "授权失败,获取access_token失败" + t.getMessage());
                    }
                });
    }

    private void getUserInfo(String token, String openId) {
        try {
            RetrofitHelper.getRetrofitNoParams("https://api.weixin.qq.com/sns/").create(UserApi.class)
                    .getWXUserInfo(token, openId)
                    .enqueue(new Callback<WXUserInfo>() {
                        @Override
                        public void onResponse(Call<WXUserInfo> call, Response<WXUserInfo> response) {
                            WXUserInfo userInfo = response.body();
                            // A missing or empty openid means no profile was returned, so this
                            // counts as a failure.
                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getOpenid())) {
                                // The whole profile is serialized again with Gson, so
                                // WeiXinUserAuthorize receives the fields of WXUserInfo as a JSON
                                // string.
                                String json = new Gson().toJson(userInfo);
                                WeiXinUserAuthorize.getInstance().success(json);
                                finish();
                            } else {
                                finish();
                                WeiXinUserAuthorize.getInstance().failure(-1, "解析用户信息失败," + response.message());
                            }
                        }

                        @Override
                        public void onFailure(Call<WXUserInfo> call, Throwable t) {
                            Log.i(TAG, "onFailure t : " + t.getMessage());
                            finish();
                            WeiXinUserAuthorize.getInstance().failure(-1, "解析用户信息失败," + t.getMessage());
                        }
                    });
        } catch (RuntimeException e) {
            // Catches only errors thrown while building or queuing the request. Failures of the
            // call itself arrive in onFailure.
            e.printStackTrace();
            finish();
            WeiXinUserAuthorize.getInstance().failure(-1, "获取access_token失败," + e.getMessage());
        }
    }
}
