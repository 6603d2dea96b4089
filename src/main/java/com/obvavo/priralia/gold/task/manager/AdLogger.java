/*
 * Sends ad-related events: reportUV only writes a debug log, while reportEvent also posts the
 * event to the server through a Retrofit API and ignores the reward in the reply. getInstance
 * creates one shared instance lazily and hands it out.
 */
package com.obvavo.priralia.gold.task.manager;

import android.util.Log;

import com.obvavo.priralia.App;
import com.obvavo.priralia.gold.data.Reward;
import com.obvavo.priralia.gold.task.contract.TaskContract;
import com.obvavo.keystore.bean.BaseBean;
import com.obvavo.keystore.manager.BaseObserver;
import com.obvavo.keystore.manager.RetrofitHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AdLogger {
    private final static String TAG = "AdLog";

    /**
     * volatile so that the double-checked locking in getInstance never sees a partly built
     * instance.
     */
    private static volatile AdLogger mInstance;

    public static AdLogger getInstance() {
        if (mInstance == null) {
            synchronized (AdLogger.class) {
                if (mInstance == null) {
                    mInstance = new AdLogger();
                }
            }
        }
        return mInstance;
    }

    public void reportUV(String uvType) {
        Log.d(TAG, "reportUV-->uvType:" + uvType);
    }

    public void reportEvent(String event) {
        Log.d(TAG, "reportEvent-->event:" + event);
        // A new API proxy is created on each call; the request runs on the io scheduler and its
        // callbacks run on the main thread.
        RetrofitHelper.getRetrofitInstance().create(TaskContract.Api.class).reportEvent("v2", event)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Reward>(App.getInstance().getApplicationContext(), "") {
                    // A successful reply is dropped, and failures go to BaseObserver's default
                    // handling.
                    @Override
                    public void onSuccess(BaseBean<Reward> bean) {

                    }

                    @Override
                    public void onFailed(BaseBean bean) {
                        super.onFailed(bean);
                    }
                });
    }
}
