/*
 * A static front over UserApi. request subscribes an Observable on the IO scheduler, delivers on
 * the main thread through BaseObserver, and unwraps BaseBean into the listener's onSuccess or
 * onFailure. login and getConfig store their results in UserManager or AppManager before passing
 * them on, while reportLog uses a plain Retrofit Callback without the envelope. The remaining
 * calls pass straight through to request.
 */
package com.obvavo.priralia.index.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.obvavo.keystore.Constant;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.listener.OnNetCallBackListener;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;
import com.obvavo.keystore.utils.Base64;
import com.obvavo.priralia.App;
import com.obvavo.priralia.index.bean.AppConfigBean;
import com.obvavo.priralia.index.bean.UserInfo;
import com.obvavo.priralia.index.contract.UserApi;
import com.obvavo.priralia.manager.AppManager;
import com.obvavo.priralia.user.manager.UserManager;
import com.obvavo.priralia.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The account's server calls. Each reports to its listener on the main thread: onSuccess with the
 * answer's data, onFailure with the server's code and message.
 */
public class UserData {

    /**
     * Creates a new service proxy on every call, from the instance RetrofitHelper returns.
     */
    static UserApi api() {
        return RetrofitHelper.getRetrofitInstance().create(UserApi.class);
    }

    /** Runs a call; an Activity context shows the loading dialog meanwhile. */
    static <T> void request(Observable<BaseBean<T>> call, Context context, final OnNetCallBackListener listener) {
        // subscribeOn moves the network work off the caller's thread, and observeOn brings the
        // callbacks back to the main thread so listeners may touch views.
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<T>(context) {
                    @Override
                    public void onSuccess(BaseBean<T> bean) {
                        // A null listener is allowed, as reportPackages passes one. The call still
                        // runs, and failures still go through BaseObserver's own handling.
                        if (listener != null) {
                            listener.onSuccess(bean.getData());
                        }
                    }

                    @Override
                    public void onFailed(BaseBean<T> bean) {
                        // BaseObserver's handling runs first, before the listener hears the code
                        // and message.
                        super.onFailed(bean);
                        if (listener != null) {
                            listener.onFailure(bean.getCode(), bean.getMessage());
                        }
                    }
                });
    }

    /** Logs in this device (user/login) and keeps the account it gets. */
    public static void login(String userId, Context context, final OnNetCallBackListener listener) {
        // "1" if Alipay is installed, else "0". The false argument is passed to AppUtils
        // unchanged.
        String alipay = AppUtils.isPackageInstalled(context, Constant.PACKAGE_ALIPAY, false) ? "1" : "0";
        request(api().login(alipay), context, new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                // The account is stored before the caller is told, so the caller's onSuccess can
                // read it from UserManager. Unlike request, this path needs a non-null listener.
                UserManager.getInstance().setLoginUserInfo((UserInfo) data);
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }
        });
    }

    /** Fetches the app's settings (user/get_config) and hands them to AppManager. */
    public static void getConfig(final OnNetCallBackListener listener) {
        // A null context means no loading dialog for this call.
        request(api().getAppConfig(), null, new OnNetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                // Same order as login: the settings are stored before the caller's onSuccess runs.
                AppManager.getInstance().setConfigData((AppConfigBean) data);
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(int code, String error) {
                listener.onFailure(code, error);
            }
        });
    }

    /** Sends an event to the server's log (llzlogs.json), such as the first start's activation. */
    public static void reportLog(int actionType, String url, String params, final OnNetCallBackListener listener) {
        api().logUpload(String.valueOf(actionType), url, params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // With a Void body, success is judged by HTTP status alone, and onSuccess gets
                // null.
                if (response.isSuccessful()) {
                    listener.onSuccess(null);
                } else {
                    listener.onFailure(response.code(), response.message());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Transport errors use code -1, and String.valueOf turns a null message into
                // "null".
                listener.onFailure(-1, String.valueOf(t.getMessage()));
            }
        });
    }

    /** Reports the apps the user installed (user/report_package). */
    public static void reportPackages() {
        List<String> packages = new ArrayList<>();
        // FLAG_SYSTEM excludes apps in the system image. Updated system apps keep that flag, so
        // they are excluded too.
        for (PackageInfo info : App.getInstance().getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        // Names are joined by commas, for example "a.b,c.d". With no such apps an empty string is
        // sent.
        request(api().reportPackages("v2", TextUtils.join(",", packages)), null, null);
    }

    /** Binds WeChat (its user info JSON) for payouts, or logs in with it. */
    public static void authWX(String authInfo, Context context, OnNetCallBackListener listener) {
        // getBytes uses the platform charset, which is UTF-8 on Android. The result is then sent
        // as one unbroken Base64 line.
        request(api().bindWX(Base64.encode(authInfo.getBytes())), context, listener);
    }

    /** Binds Alipay by an authorisation code, or logs in with it. */
    public static void authAli(String authCode, Context context, OnNetCallBackListener listener) {
        request(api().bindAliByCode(authCode), context, listener);
    }

    /** The real-name check; onSuccess gets a VerifyResultBean. */
    public static void verifyId(Context context, String name, String idNo, OnNetCallBackListener listener) {
        // The API takes idNo before name, the reverse of this method's parameter order.
        request(api().verifyId(idNo, name), context, listener);
    }

    /** Sends an SMS code to the phone; onSuccess gets a VerificationInfo. */
    public static void getVerificationCode(Context context, String phone, String scene, OnNetCallBackListener listener) {
        request(api().getVerificationCode(phone, scene), context, listener);
    }

    public static void bindPhone(Context context, String phone, String code, String type, String mToken,
                                 String userid, String loginToken, OnNetCallBackListener listener) {
        // All arguments pass through unchanged. Nothing is stored here, so the caller handles the
        // result.
        request(api().bindPhone(phone, code, type, mToken, userid, loginToken), context, listener);
    }
}
