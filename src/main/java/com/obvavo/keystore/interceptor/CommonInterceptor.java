/*
 * Rewrites every outgoing GET or POST so it carries a shared set of device, channel, app and user
 * parameters plus a timestamp, a random once_code and a signature. intercept wraps each request in
 * a fresh ParamsContext, whose getInRequest picks a GET or POST strategy by method. Both
 * strategies call getCommonParams, store the result in the context's defaultParams, then call
 * setHttpDefaultParams, which merges it, adds timestamp and once_code, and signs. The signature
 * comes from getApiSign over the sorted, URL-encoded, non-empty parameters, Base64 then Md5, cut
 * to 16 characters.
 */
package com.obvavo.keystore.interceptor;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obvavo.priralia.App;
import com.obvavo.priralia.download.manager.ApkManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.AppUtils;
import com.obvavo.priralia.utils.ChannelUtls;
import com.obvavo.priralia.utils.DeviceUtils;
import com.obvavo.priralia.utils.SharedPreferencesUtil;
import com.obvavo.keystore.utils.Base64;
import com.obvavo.keystore.utils.Md5;
import com.obvavo.stillness.bean.ApkConfigInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 创建请求参数封装对象
        ParamsContext paramsContext = new ParamsContext(request);
        // 得到新的请求
        Request newRequest = paramsContext.getInRequest();

        // The rewritten request replaces the original for the rest of the chain, so later
        // interceptors and the server see the added parameters.
        return chain.proceed(newRequest);

    }

    // 请求参数封装上下文
    public static class ParamsContext {

        private Request request;
        /**
         * Set by getCommonParams inside each strategy before setHttpDefaultParams runs;
         * setHttpDefaultParams copies it only when it is non-null.
         */
        private Map<String, String> defaultParams = new HashMap<>();
        // 请求参数接口对象
        private IRequestParam iRequestParam;

        // 构造函数
        public ParamsContext(Request request) {
            this.request = request;
        }

        // 得到新的请求对象
        public Request getInRequest() {
            // 根据请求类型,实现不同的获取方式
            switch (request.method()) {
                case "GET":
                    // The strategies are inner, non-static classes, so they can assign the
                    // enclosing context's defaultParams and call its private helpers.
                    iRequestParam = new GetRequestParams();
                    break;
                case "POST":
                    iRequestParam = new PostRequestParams();
                    break;
            }
            // 返回新的请求
            return iRequestParam.getRequest(request);
        }

        // 定义公共参数接口类
        public interface IRequestParam {
            Request getRequest(Request request);
        }

        // 处理POST请求方式
        public class PostRequestParams implements IRequestParam {

            @Override
            public Request getRequest(Request request) {
                Request newBuilderRequest = null;
                // Only a form body's fields are carried over; a missing or non-form body is
                // replaced by a form body holding just the common parameters and signature.
                if (request.body() instanceof FormBody) {
                    // 构建新请求的Body体实例
                    FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
                    // 获得旧请求的Body体实例
                    FormBody oldFormBody = (FormBody) request.body();
                    // 获得旧请求中的有效参数
                    // 2.追加 参数
                    defaultParams = getCommonParams();
                    Map<String, String> httpParamsStr = new HashMap<>();
                    for (int i = 0; i < oldFormBody.size(); i++) {
                        // Names are read still encoded but values decoded; a repeated name keeps
                        // only its last value because the fields go into a HashMap.
                        httpParamsStr.put(oldFormBody.encodedName(i), oldFormBody.value(i));
                    }
                    // Null extra params means the merged map itself is signed, so old fields,
                    // common params, timestamp and once_code are all covered; a common param
                    // overwrites an old field of the same name.
                    setHttpDefaultParams(httpParamsStr, null);
                    if (httpParamsStr.size() > 0) {
                        // 调用添加全部方法，使原来参数生效
                        for (Map.Entry<String, String> entry : httpParamsStr.entrySet()) {
                            try {
                                // The value is URL-encoded here and added with addEncoded, so the
                                // builder does not encode it again; if encoding throws, only that
                                // entry is dropped and the rest still go out.
                                newFormBodyBuilder.addEncoded(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 构建新的请求体
                    FormBody newFormBody = newFormBodyBuilder.build();
                    // 生成新的请求体实例
                    newBuilderRequest = request.newBuilder().post(newFormBody).build();
                } else {

                    // 构建新请求的Body体实例
                    FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
                    // 获得正确的公共参数
                    // 2.追加 参数
                    defaultParams = getCommonParams();

                    Map<String, String> httpParamsStr = new HashMap<>();
                    // The result is always a POST, even when the old body was null.
                    setHttpDefaultParams(httpParamsStr, null);
                    if (httpParamsStr.size() > 0) {
                        // 调用添加全部方法，使原来参数生效
                        for (Map.Entry<String, String> entry : httpParamsStr.entrySet()) {
                            try {
                                newFormBodyBuilder.addEncoded(entry.getKey(), URLEncoder.encode(entry.getValue(), "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 构建生成新的请求对象
                    newBuilderRequest = request.newBuilder().post(newFormBodyBuilder.build()).build();
                }

                return newBuilderRequest;
            }
        }

        // 处理GET请求方式
        public class GetRequestParams implements IRequestParam {
            @Override
            public Request getRequest(Request request) {
                // 获得旧请求中的有效参数（已经编码）
                String params = request.url().encodedQuery();
                // 重构HttpUrl，且追加新的参数
                HttpUrl.Builder httpUrlBuilder = request.url().newBuilder();

                // 2.追加 默认参数
                defaultParams = getCommonParams();
                // 2.获得原有的请求参数
                Map<String, String> httpParamsStr = new HashMap<>();
                // With a query, the signature covers the old query pairs plus the added ones, yet
                // only the added ones, signature included, are appended to the URL; with no query,
                // getParamsExtra returns null and only the added ones are signed.
                setHttpDefaultParams(httpParamsStr, getParamsExtra(params));
                if (httpParamsStr.size() > 0) {
                    // 追加表单信息
                    for (Map.Entry<String, String> entry : httpParamsStr.entrySet()) {
                        // addQueryParameter encodes each value itself, so the values are passed
                        // here unencoded.
                        httpUrlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                return request.newBuilder().url(httpUrlBuilder.build()).build();
            }
        }

        /**
         * 追加默认参数和签名
         *
         * @param httpParamsStr 请求体或者url里面的参数
         * @param paramsExtra   额外参数
         */
        private void setHttpDefaultParams(Map<String, String> httpParamsStr, Map<String, String> paramsExtra) {
            String apiSign = "";
            if (defaultParams != null) {
                httpParamsStr.putAll(defaultParams);
            }

            // Whole seconds since the epoch, e.g. 5999 ms becomes "5".
            httpParamsStr.put("timestamp", String.valueOf((System.currentTimeMillis() / 1000)));
            // A new random UUID per request, so two otherwise equal requests still get different
            // signatures.
            httpParamsStr.put("once_code", String.valueOf(UUID.randomUUID()));


            if (null != paramsExtra) {
                // 将解析的参数，追加到新的集合当中
                paramsExtra.putAll(httpParamsStr);
                apiSign = getApiSign(paramsExtra);
            } else {
                apiSign = getApiSign(httpParamsStr);
            }
            // Keeps the 16 characters from index 5 up to, not including, 21; signature is put
            // after signing, so it is never part of its own input.
            httpParamsStr.put("signature", apiSign.substring(5, 21));
            // 日志中不输出登录令牌
            Map<String, String> loggedParams = new HashMap<>(httpParamsStr);
            // Only the copy is trimmed, so the token is still sent.
            loggedParams.remove("login_token");
            Log.i("http", "Params: " + loggedParams.toString());
        }

        /**
         * 将传入参数转换为Map集合存储
         *
         * @param params 提交参数
         */
        private Map<String, String> getParamsExtra(String params) {
            if (TextUtils.isEmpty(params)) {
                // Null tells setHttpDefaultParams to sign its own map instead.
                return null;
            }
            Map<String, String> paramsMap = new HashMap<>();
            String[] params_array = params.split("&");
            if (params_array != null && params_array.length != 0) {
                for (int i = 0; i < params_array.length; i++) {
                    if (params_array[i] != null && params_array[i].trim().contains("=")) {
                        // split drops trailing empty strings, so "a=" gives one element and maps a
                        // to an empty value; "a=b=c" gives three elements and "=b" has a blank
                        // name, so both are skipped. Values stay URL-encoded as they were in the
                        // query.
                        String[] occur_array = params_array[i].split("=");
                        if (occur_array.length == 1)
                            paramsMap.put(occur_array[0], "");
                        else if (occur_array.length == 2 && !"".equals(occur_array[0].trim())) {
                            paramsMap.put(occur_array[0], occur_array[1]);
                        }
                    }
                }
            }
            return paramsMap;
        }

    }


    /**
     * 获取接口公用数据
     */
    public static Map<String, String> getCommonParams() {
        // Built fresh on every call, so changes to the stored period, grade, token or user id show
        // up on the next request.
        Map<String, String> commonParams = new HashMap<>();
        commonParams.put("agent_id", ChannelUtls.getInstance().getChannelID());       //【公共】代理ID
        commonParams.put("ptype", "2");
        commonParams.put("device_id", UserManager.getInstance().getImei());                    //【公共】设备号
        commonParams.put("um_channel", ChannelUtls.getInstance().getChannel());    //【公共】渠道
        // period and default_grade are sent only when stored; an empty period or a grade of 0
        // leaves the key out.
        if(!SharedPreferencesUtil.getInstance().getString("period","").isEmpty()){
            commonParams.put("period", SharedPreferencesUtil.getInstance().getString("period","")); //【公共】 期数
        }
        if(SharedPreferencesUtil.getInstance().getInt("grade",0)!=0){
            commonParams.put("default_grade",SharedPreferencesUtil.getInstance().getInt("grade",0)+"");
        }
        // imeil and equipment carry the same value from DeviceUtils.
        commonParams.put("imeil",DeviceUtils.getImeil(App.getInstance().getApplicationContext()));       //设备IMEI
        commonParams.put("equipment", DeviceUtils.getImeil(App.getInstance().getApplicationContext()));       //设备标识
        // The brand is prefixed only when the model does not already contain it, e.g. brand
        // "Acme", model "Z1", release "12" gives "Acme Z1 12", and model "Acme Z1" gives the same.
        commonParams.put("sys_version", (Build.MODEL.contains(Build.BRAND)? "" : Build.BRAND + " ") + Build.MODEL +
                " " + Build.VERSION.RELEASE);  //手机品牌、型号及系统版本
        commonParams.put("app_version", String.valueOf(AppUtils.getVersionCode()));               //版本号
        commonParams.put("api_version", "20190428");                //接口版本
        commonParams.put("package_name", AppUtils.getPackageName());          //包名
        ApkConfigInfo configInfo=ChannelUtls.getInstance().getConfigInfo(App.getInstance());
        // Without an ApkConfigInfo, the channel and channel ID are used for site_id and soft_id,
        // share_userid is left out, and the node fields are empty strings, which mapToUrlParams
        // leaves out of the signature.
        if(configInfo!=null) {
            commonParams.put("site_id", configInfo.getSite_id());
            commonParams.put("soft_id", configInfo.getSoft_id()); //软件标识id
            commonParams.put("node_id", configInfo.getNode_id()); //节点id
            commonParams.put("node_url", configInfo.getNode_url()); //节点url
            commonParams.put("share_userid",configInfo.getUser_id());
        }else{
            commonParams.put("site_id", ChannelUtls.getInstance().getChannel());       //渠道标识字段
            commonParams.put("soft_id", ChannelUtls.getInstance().getChannelID()); //软件标识id
            commonParams.put("node_id", ""); //节点id
            commonParams.put("node_url", ""); //节点url
        }
        commonParams.put("app_name", ApkManager.getInstance().getAppName());
        commonParams.put("androidosv", Build.VERSION.SDK_INT + "");  //系统版本号
        commonParams.put("msaoaid", UserManager.getInstance().getOaid());            //设备OAID


        // login_token and userid are added only when non-empty, so requests without a logged-in
        // user carry neither.
        if (!TextUtils.isEmpty(UserManager.getInstance().getLoginToken())) {
            commonParams.put("login_token", UserManager.getInstance().getLoginToken());       //登录令牌
        }
        if (!TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
            commonParams.put("userid", UserManager.getInstance().getUserId());       //用户ID
        }

        return commonParams;
    }

    // 请求参数签名
    public static String getApiSign(Map<String, String> params) {
        // For {b=2, a=1, c=} the joined string is "a=1&b=2"; its bytes are Base64-encoded and then
        // hashed by Md5, and setHttpDefaultParams keeps a 16-character slice of that.
        return Md5.md5(Base64.encode(mapToUrlParams(params, true, true).getBytes()));
    }

    /**
     * 方法描述：Map转 参数和值的拼串
     */
    public static String mapToUrlParams(Map<String, String> map, boolean isSort, boolean isURLEncode) {
        // If every value is empty, the builder below stays empty, substring throws, and the catch
        // also yields an empty string.
        if (map == null || map.isEmpty()) {
            return "";
        }
        // Empty values are left out of the signature only, not out of the caller's map.
        map = new HashMap<>(map);
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            if (null != next && TextUtils.isEmpty(next.getValue())) {
                iterator.remove();
            }
        }
        try {
            ArrayList<String> al = new ArrayList(map.keySet());
            if (isSort) {
                // Natural String order compares by char code, so "Z" sorts before "a".
                Collections.sort(al);
            }
            StringBuilder sb = new StringBuilder();
            if (isURLEncode) {
                for (String aL : al) {
                    // Both key and value pass through URLEncoder, where a space becomes "+".
                    sb.append("&").append(URLEncoder.encode(aL, "UTF-8")).append("=").append(URLEncoder.encode(getStringDef(map.get(aL)), "UTF-8"));
                }
            } else {
                for (String aL : al) {
                    sb.append("&").append(aL).append("=").append(getStringDef(map.get(aL)));
                }
            }
            // Drops the leading "&" that the loop puts before every pair.
            return sb.substring(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getStringDef(String s) {
        return s == null ? "" : s;
    }
}
