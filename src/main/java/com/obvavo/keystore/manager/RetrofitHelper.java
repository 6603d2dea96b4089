/*
 * Builds Retrofit instances that decode JSON with Gson and return RxJava2 types that BaseObserver
 * can subscribe to. A new Retrofit is made on every call. The default and host variants share
 * OkClient's singleton client, while the NoParams variants use a fresh client without
 * CommonInterceptor.
 */
package com.obvavo.keystore.manager;

import com.obvavo.keystore.Constant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {
    /**
     * The base URL comes from Constant.host; Retrofit rejects a base URL whose path does not end
     * in "/".
     */
    public static Retrofit getRetrofitInstance() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.host)
                .client(OkClient.getOkClientInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * Same as the no-argument version, but with a base URL chosen by the caller.
     */
    public static Retrofit getRetrofitInstance(String host) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(OkClient.getOkClientInstance().getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    public static Retrofit getRetrofitNoParams(String host) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(OkClient.getOkClientInstance().getNoCommonClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }

    /**
     * time goes to getNoCommonClient, so it sets all three timeouts in seconds.
     */
    public static Retrofit getRetrofitNoParams(String host, int time) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(host)
                .client(OkClient.getOkClientInstance().getNoCommonClient(time))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit;
    }
}
