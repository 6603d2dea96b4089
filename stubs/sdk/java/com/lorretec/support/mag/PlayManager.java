// Stand-in for the ad SDK's PlayManager (com.lorretec, not served by any registry here): a reward
// "video" is a plain screen (AdActivity) that closes with a Result; no real ad plays.
package com.lorretec.support.mag;


import com.lorretec.support.listener.OnPlayListener;
import com.lorretec.support.widget.AdActivity;


public class PlayManager {
    private static final PlayManager INSTANCE = new PlayManager();

    public static PlayManager getInstance() {
        return INSTANCE;
    }

    public boolean startVideo(String adCode, boolean preload, OnPlayListener listener) {
        return AdActivity.show(adCode, true, listener);
    }
}
