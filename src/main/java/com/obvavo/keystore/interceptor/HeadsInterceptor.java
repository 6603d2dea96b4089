/*
 * Copies the headers of a preset Request.Builder onto every request passing through and then
 * forwards it. The builder is built anew on each call only to read its headers, so the real
 * request keeps its URL, method and body.
 */
package com.obvavo.keystore.interceptor;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadsInterceptor implements Interceptor {


    private Request.Builder request;

    public HeadsInterceptor(Request.Builder request) {
        this.request = request;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        if (request != null) {
            // The builder's headers go onto the real request, which keeps its URL, method and body.
            Request.Builder newRequest = chain.request().newBuilder();
            Headers heads = request.build().headers();
            for (String name : heads.names()) {
                // header() replaces any existing value, and heads.get returns only the last value
                // of a name, so a name set more than once on the builder is sent with a single
                // value.
                newRequest.header(name, heads.get(name));
            }
            response = chain.proceed(newRequest.build());
        }
        return response;
    }

}
