/*
 * Builds a JSON object of seven ad-event fields and sends it as one string through AdApi, with the
 * current Unix time in seconds. The outcome is ignored.
 */
package com.obvavo.priralia.index.model;

import com.google.gson.JsonObject;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.priralia.index.contract.AdApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the ad SDK's events to the ad log.
 */
public class AdData {

    public static void postAdLog(String platform, String adType, String source, String contentId,
                                 String adId, String errorCode, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("platform", platform);
        data.addProperty("ad_type", adType);
        data.addProperty("source", source);
        data.addProperty("content_id", contentId);
        data.addProperty("ad_id", adId);
        data.addProperty("error_code", errorCode);
        data.addProperty("msg", msg);
        // Integer division drops the milliseconds, so 5,999 ms becomes "5".
        RetrofitHelper.getRetrofitInstance().create(AdApi.class)
                .reportAdLog(data.toString(), String.valueOf(System.currentTimeMillis() / 1000))
                .enqueue(new Callback<Void>() {
                    // Both callbacks are empty: a failed report is dropped without a retry or a
                    // log. Because enqueue is asynchronous, the caller never waits.
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                    }
                });
    }
}
