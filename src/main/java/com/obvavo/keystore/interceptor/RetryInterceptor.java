/*
 * Repeats a request in a loop of up to maxRetry + 1 tries. It returns the first successful
 * response, or on the last try whatever response arrives.
 */
package com.obvavo.keystore.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tries a request again, up to maxRetry more times, while it fails to connect or gets no
 * successful HTTP answer.
 */
public class RetryInterceptor implements Interceptor {
    private final int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        IOException failure = null;
        // With maxRetry 2 the loop runs retry 0, 1 and 2, which is three tries. A failing HTTP
        // answer on the last try is returned as is rather than closed.
        for (int retry = 0; retry <= maxRetry; retry++) {
            try {
                Response response = chain.proceed(request);
                if (response.isSuccessful() || retry == maxRetry) {
                    return response;
                }
                // The unsuccessful response is closed before the next try so its connection is
                // released.
                response.close();
            } catch (IOException e) {
                failure = e;
            }
        }
        // The loop only falls through when the last try threw, so this rethrows that last
        // IOException.
        throw failure;
    }
}
