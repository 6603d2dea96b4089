/*
 * Keeps the view and context between attachView and detachView. After detachView both are null, so
 * subclasses must check mView before reporting to it.
 */
package com.obvavo.stillness;

import android.content.Context;

/**
 * Holds the view and context a presenter reports to, and whether a request is running.
 */
public class RxBasePresenter<V> implements BaseContract.BasePresenter<V> {
    protected V mView;
    protected Context mContext;
    /**
     * This class never sets it; subclasses raise and clear it.
     */
    protected boolean isLoading;

    @Override
    public void attachView(V view, Context context) {
        mView = view;
        mContext = context;
    }

    @Override
    public void detachView() {
        mView = null;
        mContext = null;
    }

    public boolean isLoading() {
        return isLoading;
    }
}
