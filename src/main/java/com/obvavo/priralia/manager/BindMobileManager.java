/*
 * Opens the phone-binding screen and gives callers an Observable of whatever is published to the
 * current PublishSubject. The other side reaches that subject through getBindSubject.
 */
package com.obvavo.priralia.manager;

import android.content.Context;
import android.content.Intent;

import com.obvavo.priralia.App;
import com.obvavo.priralia.user.ui.BindPhoneActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

public class BindMobileManager {
    private static BindMobileManager mSingleton;
    private PublishSubject<String> mBindSubject;

    public static BindMobileManager getInstance() {
        if (mSingleton == null) {
            mSingleton = new BindMobileManager();
        }
        return mSingleton;
    }

    /**
     * Nothing happens until subscription. Each subscription creates a new subject and starts
     * BindPhoneActivity with NEW_TASK, which is needed because the application context starts it.
     * It also passes afterBind as "1" or "0". The subject delivers only values sent after
     * concatMap subscribes to it, and a newer subscription replaces it, so values sent through
     * getBindSubject reach only the latest subscriber.
     */
    public Observable<String> goBindMobile(boolean isLoginOuter) {
        return Observable.just("").concatMap(new Function<String, ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> apply(String s) throws Exception {
                mBindSubject = PublishSubject.create();
                Context applicationContext = App.getInstance().getApplicationContext();
                Intent intent = new Intent(applicationContext, BindPhoneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("afterBind", isLoginOuter ? "1" : "0");
                applicationContext.startActivity(intent);
                return mBindSubject;
            }
        });
    }

    /**
     * Creates a subject when none exists, so callers can emit or subscribe before goBindMobile has
     * run.
     */
    public PublishSubject<String> getBindSubject() {
        if (mBindSubject == null) {
            mBindSubject = PublishSubject.create();
        }
        return mBindSubject;
    }
}
