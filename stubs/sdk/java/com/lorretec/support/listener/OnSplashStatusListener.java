// Stand-in for the ad SDK's OnSplashStatusListener (com.lorretec, not served by any registry here).
package com.lorretec.support.listener;

public interface OnSplashStatusListener {

    void onClose();

    void onError(int status, String code, String message);

    void onClick();

    void onShow();
}
