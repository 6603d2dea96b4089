/*
 * Builds the app's OkHttp clients. A lazily created process-wide instance holds one client with
 * the full interceptor chain. getNoCommonClient builds a new client on each call without
 * CommonInterceptor, optionally with a custom timeout. Every client retries connection failures
 * and uses the retry, logging and error-status interceptors; outside debug builds every client
 * bypasses any system proxy.
 */
package com.obvavo.keystore.manager;

import com.obvavo.priralia.App;
import com.obvavo.keystore.Constant;
import com.obvavo.keystore.interceptor.CommonInterceptor;
import com.obvavo.keystore.interceptor.ErrorStatuInterceptor;
import com.obvavo.keystore.interceptor.PrintLogInterceptor;
import com.obvavo.keystore.interceptor.RetryInterceptor;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkClient {
	/**
	 * volatile lets the double-checked locking in getOkClientInstance publish a fully built
	 * instance.
	 */
	private static volatile OkClient okClient;
	private OkHttpClient httpClient;

	private OkClient() {
		// OkHttp runs application interceptors in the order they are added, so RetryInterceptor
		// wraps logging, error checks and CommonInterceptor; all timeouts are in seconds.
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.addInterceptor(new RetryInterceptor(2))
				.writeTimeout(Constant.NET_TIME_OUT, TimeUnit.SECONDS)
				.readTimeout(Constant.NET_TIME_OUT, TimeUnit.SECONDS)
				.connectTimeout(Constant.NET_TIME_OUT, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.addInterceptor(new PrintLogInterceptor())
				.addInterceptor(new ErrorStatuInterceptor())
				.addInterceptor(new CommonInterceptor());
		// NO_PROXY ignores the device's proxy settings; debug builds keep them.
		if (!App.getInstance().isDebug()){
			builder.proxy(Proxy.NO_PROXY);
		}
		httpClient = builder.build();
	}

	public static OkClient getOkClientInstance() {
		if (okClient == null) {
			synchronized (OkClient.class) {
				if (okClient == null) {
					okClient = new OkClient();
				}
			}
		}
		return okClient;
	}

	public OkHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Not cached: each call returns a separate client with its own connection pool.
	 */
	public OkHttpClient getNoCommonClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.addInterceptor(new RetryInterceptor(2))
				.writeTimeout(Constant.NET_TIME_OUT, TimeUnit.SECONDS)
				.readTimeout(Constant.NET_TIME_OUT, TimeUnit.SECONDS)
				.connectTimeout(Constant.NET_TIME_OUT, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.addInterceptor(new PrintLogInterceptor())
				.addInterceptor(new ErrorStatuInterceptor());
		if (!App.getInstance().isDebug()){
			builder.proxy(Proxy.NO_PROXY);
		}
		return builder.build();
	}

	/**
	 * time is in seconds and sets the connect, read and write timeouts alike.
	 */
	public OkHttpClient getNoCommonClient(int time) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.addInterceptor(new RetryInterceptor(2))
				.writeTimeout(time, TimeUnit.SECONDS)
				.readTimeout(time, TimeUnit.SECONDS)
				.connectTimeout(time, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.addInterceptor(new PrintLogInterceptor())
				.addInterceptor(new ErrorStatuInterceptor());
		if (!App.getInstance().isDebug()){
			builder.proxy(Proxy.NO_PROXY);
		}
		return builder.build();
	}

}
