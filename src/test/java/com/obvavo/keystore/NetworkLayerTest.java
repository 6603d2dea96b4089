/*
 * Tests the network layer against a MockWebServer. It checks that HeadsInterceptor adds its
 * template's headers without changing the outgoing request, that ErrorStatuInterceptor lets a body
 * cut off midway fail the call, and that BaseObserver turns a connection error into a toast and an
 * onFailed call. It extends AppTest, so the app's own setup and request settling wrap each case.
 */
package com.obvavo.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.interceptor.ErrorStatuInterceptor;
import com.obvavo.keystore.interceptor.HeadsInterceptor;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.priralia.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The interceptors and the observer that every request passes. */
public class NetworkLayerTest extends AppTest {
    private final MockWebServer mHost = new MockWebServer();

    @After
    public void stopHost() throws IOException {
        // Each test instance gets a fresh server, and shutting it down frees its port.
        mHost.shutdown();
    }

    @Test
    public void theHeadsInterceptorAddsItsHeadersToTheRealRequest() throws Exception {
        mHost.enqueue(new MockResponse());
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeadsInterceptor(new Request.Builder().url(mHost.url("/")).header("X-Channel", "style3")))
                .build();
        client.newCall(new Request.Builder().url(mHost.url("/api/user/login?a=1"))
                .post(RequestBody.create(MediaType.parse("text/plain"), "body")).build()).execute().close();
        RecordedRequest sent = mHost.takeRequest();
        // The method, the path with its query and the body must reach the server unchanged while
        // the template's header is added.
        assertEquals("POST /api/user/login?a=1", sent.getMethod() + " " + sent.getPath());
        assertEquals("body", sent.getBody().readUtf8());
        assertEquals("style3", sent.getHeader("X-Channel"));
    }

    @Test
    public void anAnswerCutOffMidwayFailsWithItsIoError() {
        // About 1000 characters of body give the server room to drop the connection partway
        // through.
        mHost.enqueue(new MockResponse().setHeader("Content-Type", "application/json")
                .setBody("{\"code\":1,\"message\":\"ok\",\"data\":\"" + "0123456789".repeat(100) + "\"}")
                .setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ErrorStatuInterceptor()).build();
        try {
            // execute can only throw here if the body is read inside the interceptor chain, so
            // this holds ErrorStatuInterceptor to reading it and passing the IOException on.
            client.newCall(new Request.Builder().url(mHost.url("/api/answer/index")).build()).execute();
            fail("a cut-off answer went through");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aNetworkErrorWithoutAContextIsToastedAndHandedOn() {
        List<BaseBean<Object>> failed = new ArrayList<>();
        // Built with no context, so the failure can only come back through the toast and the
        // callback.
        BaseObserver<Object> observer = new BaseObserver<Object>(null, false) {
            @Override
            public void onSuccess(BaseBean<Object> bean) {
            }

            @Override
            public void onFailed(BaseBean<Object> bean) {
                failed.add(bean);
            }
        };
        observer.onError(new ConnectException());
        assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
        // A network error reaches onFailed as a bean with code -1.
        assertEquals(-1, failed.get(0).getCode());
    }
}
