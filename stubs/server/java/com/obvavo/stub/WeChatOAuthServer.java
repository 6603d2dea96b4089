// Stand-in for WeChat's OAuth endpoints (https://api.weixin.qq.com/sns/), for the tests and the
// start: the JVM's hosts file (jdk.net.hosts.file in the pom) sends that host to this machine,
// where this server answers on port 443 with a certificate that the JVM's trust store is pointed
// at. It swaps a code that the WeChat SDK stand-in granted, once, for an access token and openid,
// then gives the user's profile for that token; anything else gets WeChat's error form.
package com.obvavo.stub;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Runs one lazily started HTTPS server whose dispatch keeps a map from each issued token to the
 * code it came from: a token request must carry the fixed app id, secret and grant type plus an
 * SDK-issued code not already in that map, and a profile request must bring a stored token with
 * the openid built from that code's hash.
 */
public class WeChatOAuthServer extends Dispatcher {
    public static final String APP_ID = "wx_stub_app";
    public static final String APP_SECRET = "wx_stub_secret";
    private static WeChatOAuthServer sInstance;
    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, String> mCodeByToken = new ConcurrentHashMap<>();

    /** The one server, started on first use, with the JVM trusting its certificate. */
    public static synchronized WeChatOAuthServer get() {
        if (sInstance == null) {
            try {
                HeldCertificate certificate = new HeldCertificate.Builder()
                        .addSubjectAlternativeName("api.weixin.qq.com").build();
                KeyStore trust = KeyStore.getInstance("PKCS12");
                trust.load(null, null);
                trust.setCertificateEntry("api.weixin.qq.com", certificate.certificate());
                File file = File.createTempFile("wechat-trust", ".p12");
                file.deleteOnExit();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    trust.store(out, "changeit".toCharArray());
                }
                System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
                System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
                sInstance = new WeChatOAuthServer();
                sInstance.mServer.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build()
                        .sslSocketFactory(), false);
                sInstance.mServer.setDispatcher(sInstance);
                sInstance.mServer.start(443);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sInstance;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        JsonObject body = new JsonObject();
        if ("/sns/oauth2/access_token".equals(url.encodedPath())) {
            String code = url.queryParameter("code");
            if (APP_ID.equals(url.queryParameter("appid")) && APP_SECRET.equals(url.queryParameter("secret"))
                    && "authorization_code".equals(url.queryParameter("grant_type"))
                    && code != null && WXAPIFactory.isIssued(code) && mCodeByToken.values().stream().noneMatch(code::equals)) {
                // Unlike WeChat, the reply has no refresh_token, and the openid changes with the
                // code instead of staying fixed for one user.
                String token = UUID.randomUUID().toString().replace("-", "");
                mCodeByToken.put(token, code);
                body.addProperty("access_token", token);
                body.addProperty("expires_in", 7200);
                body.addProperty("openid", "o" + Integer.toHexString(code.hashCode()));
                body.addProperty("scope", "snsapi_userinfo");
            } else {
                body.addProperty("errcode", 40029);
                body.addProperty("errmsg", "invalid code");
            }
        } else if ("/sns/userinfo".equals(url.encodedPath()) && url.queryParameter("access_token") != null
                && mCodeByToken.containsKey(url.queryParameter("access_token"))
                && ("o" + Integer.toHexString(mCodeByToken.get(url.queryParameter("access_token")).hashCode())).equals(url.queryParameter("openid"))) {
            String openid = url.queryParameter("openid");
            body.addProperty("openid", openid);
            body.addProperty("nickname", "微信用户" + openid.substring(1, 5));
            body.addProperty("sex", 1);
            body.addProperty("headimgurl", "https://api.weixin.qq.com/avatar/" + openid + ".png");
        } else {
            body.addProperty("errcode", 40001);
            body.addProperty("errmsg", "invalid credential");
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
