// Stand-in for the ad SDK's OnEventListener (com.lorretec, not served by any registry here): the
// app's say in showing ads, and where the SDK reports its events.
package com.lorretec.support.listener;

import java.util.Map;

public interface OnEventListener {

    boolean isAvailable();

    void onEvent(String adType, String source, String contentId, String adId, int errorCode, String msg);

    String getText(int type);

    Map<String, Object> localExtra();
}
