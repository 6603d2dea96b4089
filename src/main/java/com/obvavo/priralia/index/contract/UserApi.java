/*
 * Declares the account, binding, reporting and reward endpoints as one Retrofit interface. Most
 * calls return an RxJava Observable of BaseBean, while the WeChat token, WeChat user-info and
 * log-upload calls return a plain Call to be run on their own. Every argument is a string, and
 * Retrofit skips a @Field or @Query whose value is null, so a null argument drops that key from
 * the request.
 */
package com.obvavo.priralia.index.contract;

import com.obvavo.priralia.gold.data.GoldReceive;
import com.obvavo.priralia.index.bean.AppConfigBean;
import com.obvavo.priralia.index.bean.UpdataApkInfo;
import com.obvavo.priralia.index.bean.UserInfo;
import com.obvavo.priralia.user.bean.VerificationInfo;
import com.obvavo.priralia.user.bean.VerifyResultBean;
import com.obvavo.priralia.user.bean.WXAccessBean;
import com.obvavo.priralia.user.bean.WXUserInfo;
import com.obvavo.keystore.bean.BaseBean;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserApi {

    /**
     * Shares the return type of AdApi.getAppConfig but posts to a different path, user/get_config.
     */
    @POST("user/get_config")
    Observable<BaseBean<AppConfigBean>> getAppConfig();

    /**
     * The single form field is the only body value; any other login data must come from outside
     * this method.
     */
    @FormUrlEncoded
    @POST("user/login")
    Observable<BaseBean<UserInfo>> login(
            @Field("install_zhi_fu_bao") String installZhiFuBao);

    /**
     * grant_type is fixed in the path's query string, and Retrofit appends appid, secret and code
     * after it.
     */
    @GET("access_token?grant_type=authorization_code")
    Call<WXAccessBean> getWXAccessToken(
            @Query("appid") String appid,
            @Query("secret") String secret,
            @Query("code") String code);


    /**
     * Takes the access token and openid, both of which come from the getWXAccessToken response.
     */
    @GET("userinfo")
    Call<WXUserInfo> getWXUserInfo(
            @Query("access_token") String access_token,
            @Query("openid") String openid
    );


    /**
     * The whole authorization result travels as one string in the auth_info field.
     */
    @FormUrlEncoded
    @POST("user/bind_weixinpay_nonephone")
    Observable<BaseBean<JSONObject>> bindWX(
            @Field("auth_info") String authInfo
    );

    /**
     * bindAliByCode sends a single auth code, while bindAliById below sends a name and an account
     * instead.
     */
    @FormUrlEncoded
    @POST("user/bind_alipay2")
    Observable<BaseBean<JSONObject>> bindAliByCode(
            @Field("auth_code") String code
    );

    @FormUrlEncoded
    @POST("user/bind_alipay")
    Observable<BaseBean<JSONObject>> bindAliById(@Field("alipay_name") String name,
                                                 @Field("alipay_account") String id);

    /**
     * The field keys are id_no and name; the parameter names id and idCardName are not sent.
     */
    @FormUrlEncoded
    @POST("user_web/iden_authentication")
    Observable<BaseBean<VerifyResultBean>> verifyId(@Field("id_no") String id,
                                                    @Field("name") String idCardName);

    /**
     * A GET with no parameters, so any identifying data must be added outside this interface.
     */
    @GET("user/bind_device")
    Observable<BaseBean<JSONObject>> reportDeviceId();

    @FormUrlEncoded
    @POST("user/report_package")
    Observable<BaseBean<JSONObject>> reportPackages(
            @Field("game_version") String gameVersion,
            @Field("packages") String packages);

    /**
     * The Java parameter packages is sent under the key describe, because Retrofit uses the
     * annotation value as the key, not the parameter name.
     */
    @FormUrlEncoded
    @POST("user/report_risk_permissions")
    Observable<BaseBean<JSONObject>> reportRiskDevice(
            @Field("game_version") String gameVersion,
            @Field("title") String title,
            @Field("describe") String packages);

    /**
     * Call<Void> ignores the response body, and all three values travel in the query string.
     */
    @GET("llzlogs.json")
    Call<Void> logUpload(
            @Query("actionType") String type,
            @Query("url") String url,
            @Query("params") String params
    );

    /**
     * Retrofit sends each of the seven values under its annotated key, so the order of the Java
     * parameters does not affect the request.
     */
    @FormUrlEncoded
    @POST("coin_video/receive_coin")
    Observable<BaseBean<GoldReceive>> receiveCoin(
            @Field("video_code") String videoCode,
            @Field("cpm") String cpm,
            @Field("cpm_extra") String cpmExtra,
            @Field("ad_source") String adSource,
            @Field("preview_time") String previewTime,
            @Field("click_time") String clickTime,
            @Field("suspension") String suspension
    );

    @FormUrlEncoded
    @POST("user/send_code")
    Observable<BaseBean<VerificationInfo>> getVerificationCode(
            @Field("phone") String phone,
            @Field("scene") String scene);

    /**
     * userid and login_token name the account when no one is logged in yet; once logged in,
     * CommonInterceptor's values take their place.
     */
    @FormUrlEncoded
    @POST("user/bind_phone")
    Observable<BaseBean<JSONObject>> bindPhone(
            @Field("phone") String phone,
            @Field("code") String code,
            @Field("type") String type,
            @Field("m_token") String mToken,
            @Field("userid") String userid,
            @Field("login_token") String loginToken);

    /**
     * type picks which version record the server checks; the reply is parsed into UpdataApkInfo.
     */
    @FormUrlEncoded
    @POST("user/check_version")
    Observable<BaseBean<UpdataApkInfo>> checkVersion(@Field("type") String type);

    /**
     * step and id go as separate fields and are not checked against each other here.
     */
    @FormUrlEncoded
    @POST("user/version_statistics")
    Observable<BaseBean<JSONObject>> versionStatistics(
            @Field("step") String step,
            @Field("id") String id);

    /**
     * The whole log is sent as one form field, so its format and size depend on the caller.
     */
    @FormUrlEncoded
    @POST("user/update_log")
    Observable<BaseBean<JSONObject>> reportUpdateLog(@Field("log") String log);
}
