package com.obvavo.keystore.interceptor;

import java.io.IOException;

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
            Request newRequest = request.build();
            response = chain.proceed(newRequest);
        }
        return response;
    }

}
