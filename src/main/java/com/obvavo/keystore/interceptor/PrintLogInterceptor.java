/*
 * Times each OkHttp call and writes one info line under the "http" tag once the response returns.
 */
package com.obvavo.keystore.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method, URL, status and time taken.
 */
public class PrintLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The time covers the rest of the chain and the network up to the response head. The body
        // has not been read yet, so its download time is left out.
        long start = System.currentTimeMillis();
        Response response = chain.proceed(request);
        // If proceed throws, nothing is logged and the exception passes up unchanged.
        Log.i("http", request.method() + " " + request.url() + " -> " + response.code()
                + " (" + (System.currentTimeMillis() - start) + " ms)");
        return response;
    }
}
