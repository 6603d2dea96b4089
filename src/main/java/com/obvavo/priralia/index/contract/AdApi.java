/*
 * Declares Retrofit endpoints resolved against the base URL of whatever Retrofit instance builds
 * the interface.
 */
package com.obvavo.priralia.index.contract;

import com.obvavo.priralia.index.bean.AppConfigBean;
import com.obvavo.keystore.bean.BaseBean;

import io.reactivex.Observable;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AdApi {
    /**
     * Call<Void> drops any response body, and both values go in the query string, with the
     * timestamp passed as a string.
     */
    @GET("qhbupadlogs.json")
    Call<Void> reportAdLog(@Query("data") String data, @Query("timestamp") String timeStamp);

    @GET("llzupadlogs.json")
    Call<Void> updateAdLog(@Query("data") String data);

    /**
     * RxJava Observable that emits the config wrapped in BaseBean.
     */
    @POST("user/app_config")
    Observable<BaseBean<AppConfigBean>> getAppConfig();
}
