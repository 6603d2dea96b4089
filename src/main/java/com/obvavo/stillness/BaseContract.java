/*
 * Declares the presenter and view contracts: presenters attach to and detach from a view, and
 * views report errors and completion.
 */
package com.obvavo.stillness;

import android.content.Context;

public interface BaseContract{

    interface BasePresenter<V> {
        void attachView(V view, Context context);

        void detachView();
    }

    interface BaseView{
        void showErrorView();

        void complete();
    }
}
