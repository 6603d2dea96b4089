// Stand-in for the ad SDK's OnPlayListener (com.lorretec, not served by any registry here).
package com.lorretec.support.listener;

import android.app.Activity;

import com.lorretec.support.mode.Result;

public abstract class OnPlayListener {

    public void onShow() {
    }

    public void onClick() {
    }

    public void onAdvertActivityCreated(Activity activity) {
    }

    public void onError(int code, String msg, String id) {
    }

    /** The ad closed; result is null when it did not play through. */
    public void onClose(Result result) {
    }
}
