/*
 * Reads every response body that has a content type, parses it as a BaseBean and reacts to two
 * server codes: RESULT_APP_SHOULD_UPDATE starts a version check and RESULT_TOKEN_INVALID opens
 * LoginActivity through JumpController. Because the body stream can be read only once, the text is
 * always wrapped in a new ResponseBody with the same media type and set on a copy of the response,
 * so callers still get the full content.
 */
package com.obvavo.keystore.interceptor;

import static com.obvavo.keystore.Constant.RESULT_APP_SHOULD_UPDATE;
import static com.obvavo.keystore.Constant.RESULT_TOKEN_INVALID;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obvavo.priralia.App;
import com.obvavo.priralia.index.bean.UpdataApkInfo;
import com.obvavo.priralia.index.model.VersionCheckData;
import com.obvavo.priralia.manager.JumpController;
import com.obvavo.priralia.user.manager.VersionCheckManager;
import com.obvavo.priralia.user.ui.LoginActivity;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.listener.OnNetCallBackListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ErrorStatuInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // Without a body or content type the response passes through unread.
        if (response.body() == null || response.body().contentType() == null) {
            return response;
        } else {
            return response.newBuilder().body(errorResponse(response, request)).build();
        }
    }

    public ResponseBody errorResponse(Response response, Request request) throws IOException {
        MediaType mediaType = response.body().contentType();
        String content = null;
        try {
            // Consumes the original body; from here on only content holds the data, and a read
            // failure is rethrown to the caller.
            content = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        BaseBean bean = null;
        try{
            bean = new Gson().fromJson(content, BaseBean.class);
        }catch (JsonSyntaxException exception){

        }
        // Any code other than 1 is checked; codes other than the two handled ones pass through
        // with no side effect.
        if (bean != null &&1!=bean.getCode()) {
            //版本需要更新
            if(RESULT_APP_SHOULD_UPDATE==bean.getCode()){
                handleUpdateResult(bean);
            }else if(RESULT_TOKEN_INVALID==bean.getCode()){
                JumpController.startActivity(LoginActivity.class.getName());
            }
            return ResponseBody.create(mediaType, content);
        }
        return ResponseBody.create(mediaType, content);
    }

    private void handleUpdateResult(BaseBean baseBean) {
        // Uses the data in the reply when it is already an UpdataApkInfo; otherwise asks again
        // through VersionCheckData and runs the same check on success, doing nothing on failure.
        if(baseBean.getData()!=null&&baseBean.getData() instanceof UpdataApkInfo) {
            VersionCheckManager.getInstance().checkVersion((UpdataApkInfo)baseBean.getData(), false);
        }else {
            VersionCheckData.checkedVerstion(App.getInstance().getApplicationContext(), 0, new OnNetCallBackListener() {
                @Override
                public void onSuccess(Object info) {
                    if (info != null && info instanceof UpdataApkInfo) {
                        UpdataApkInfo updataApkInfo = (UpdataApkInfo) info;
                        VersionCheckManager.getInstance().checkVersion(updataApkInfo, false);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }
}
