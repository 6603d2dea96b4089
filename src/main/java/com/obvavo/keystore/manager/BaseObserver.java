/*
 * Handles RxJava responses wrapped in BaseBean for a subclass that supplies onSuccess. onSubscribe
 * stores the Disposable and may open a loading dialog. onNext closes the dialog, disposes the
 * subscription and routes the bean by isSuccess to onSuccess or onFailed. onError maps the
 * throwable's type to an ExceptionReason, shows a toast and passes a synthetic bean with code -1
 * to onFailed, so server failures and transport errors reach the same handler.
 */
package com.obvavo.keystore.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.obvavo.priralia.App;
import com.obvavo.priralia.view.LoadingProgressDialog;
import com.obvavo.keystore.bean.BaseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseBean<T>> {
    private static final String BAD_NETWORK = "服务器异常";
    private static final String CONNECT_ERROR = "网络连接失败,请检查网络";
    private static final String CONNECT_TIMEOUT = "连接超时,请稍后再试";
    private static final String PARSE_ERROR = "解析服务器响应数据失败";
    private static final String RESPONSE_RETURN_ERROR = "服务器返回数据失败";
    private static final String UNKNOWN_ERROR = "未知错误";
    /**
     * May be null; the toasts then use the application context, and showProgress shows nothing.
     */
    private Context context;
    /**
     * Set in onSubscribe and null until then, which cancelRequest checks.
     */
    private Disposable dis;
    /**
     * Non-null only after showProgress ran with an Activity context; each later call replaces it
     * with a new dialog.
     */
    private LoadingProgressDialog load;
    private boolean isShowProgress = true;
    private String loadingStr;

    /**
     * 显示 异常提示和progressbar
     */
    public BaseObserver(Context context) {
        this.context = context;
        loadingStr = "请求中…";
    }

    /**
     * A null or empty message turns the dialog off, so new BaseObserver(ctx, "") shows no
     * progress.
     */
    public BaseObserver(Context context, String showLoadMsg) {
        this.context = context;
        loadingStr = showLoadMsg;
        isShowProgress = !TextUtils.isEmpty(showLoadMsg);
    }

    public BaseObserver(Context context, boolean showProgress) {
        this.context = context;
        isShowProgress = showProgress;
        loadingStr = "请求中…";
    }


    @Override
    public void onSubscribe(Disposable d) {
        dis = d;
        if (isShowProgress) {
            showProgress();
        }
    }

    @Override
    public void onNext(BaseBean<T> bean) {
        hideProgress();
        onDestory();
        if (bean.isSuccess()) {
            onSuccess(bean);
        } else {
            onFailed(bean);
        }
    }

    @Override
    public void onComplete() {
        hideProgress();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        Log.i("http", "onError : " + e.getMessage());
        hideProgress();
        if (e instanceof HttpException) {
            //   HTTP错误
            onException(ExceptionReason.BAD_NETWORK);
        } else if (e instanceof ConnectException
                || e instanceof UnknownHostException) {
            //   连接错误
            onException(ExceptionReason.CONNECT_ERROR);
        } else if (e instanceof InterruptedIOException) {
            //  连接超时
            onException(ExceptionReason.CONNECT_TIMEOUT);
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            //  解析错误
            onException(ExceptionReason.PARSE_ERROR);
        } else {
            onException(ExceptionReason.UNKNOWN_ERROR);
        }
    }

    public abstract void onSuccess(BaseBean<T> t);

    public Context getContext() {
        return context;
    }

    /**
     * Default handler both for beans from onNext whose isSuccess is false and for the synthetic
     * beans from onException; overriding it covers both kinds of failure.
     */
    public void onFailed(BaseBean<T> bean) {
        if (context != null) {
            Toast.makeText(context, bean.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(App.getInstance()
                    .getApplicationContext(), bean.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void showProgress() {
        // Only an Activity can host the dialog; for a finishing Activity the dialog is built but
        // not shown, and hideProgress still dismisses it later.
        if (context != null && context instanceof Activity && isShowProgress) {
            load = new LoadingProgressDialog(context);
            load.setMessage(loadingStr);
            if (!((Activity) context).isFinishing()) {
                load.show();
            }
        }
    }

    /**
     * Runs from onNext, onComplete, onError and cancelRequest; load is never cleared, so dismiss
     * can repeat.
     */
    protected void hideProgress() {
        if (load != null) {
            load.dismiss();
        }
    }

    private void onException(ExceptionReason reason) {
        // A null context falls back to the application context, as onFailed does.
        Context context = this.context != null ? this.context : App.getInstance().getApplicationContext();
        // Stays UNKNOWN_ERROR only on the default branch, which UNKNOWN_ERROR reaches because it
        // has no case of its own.
        String msg = UNKNOWN_ERROR;
        switch (reason) {
            case CONNECT_ERROR:
                Toast.makeText(context, CONNECT_ERROR, Toast.LENGTH_SHORT).show();
                msg = CONNECT_ERROR;
                break;
            case CONNECT_TIMEOUT:
                Toast.makeText(context, CONNECT_TIMEOUT, Toast.LENGTH_SHORT).show();
                msg = CONNECT_TIMEOUT;
                break;
            case BAD_NETWORK:
                Toast.makeText(context, BAD_NETWORK, Toast.LENGTH_SHORT).show();
                msg = BAD_NETWORK;
                break;
            case PARSE_ERROR:
                Toast.makeText(context, PARSE_ERROR, Toast.LENGTH_SHORT).show();
                msg = PARSE_ERROR;
                break;
            default:
                Toast.makeText(context, UNKNOWN_ERROR, Toast.LENGTH_SHORT).show();
                break;
        }
        // Code -1 lets onFailed receive transport errors in the same shape as server failures.
        BaseBean<T> bean = new BaseBean<>();
        bean.setCode(-1);
        bean.setMessage(msg);
        onFailed(bean);
    }

    public void cancelRequest() {
        // Repeated calls, or calls before onSubscribe, do nothing. No callback follows a dispose,
        // so the loading dialog is closed here.
        hideProgress();
        if (dis != null && !dis.isDisposed()) {
            dis.dispose();
        }
    }

    /**
     * Called by onNext after every response, and public so owners can stop a request themselves.
     */
    public void onDestory() {
        cancelRequest();
    }
    /**
     * 请求异常枚举
     */
    public enum ExceptionReason {
		/**
		 * 解析数据失败
		 */
        PARSE_ERROR,
		/**
		 * 网络问题
		 */
        BAD_NETWORK,
		/**
		 * 连接错误
		 */
        CONNECT_ERROR,
		/**
		 * 连接超时
		 */
        CONNECT_TIMEOUT,
		/**
		 * 未知错误
		 */
        UNKNOWN_ERROR,
    }
}
