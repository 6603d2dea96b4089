// Stand-in for the ad SDK's OnInitListener (com.lorretec, not served by any registry here).
package com.lorretec.support.listener;

import com.anythink.core.api.ATInitConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class OnInitListener {

    /** The ad networks' settings; none by default. */
    public List<ATInitConfig> getSdkConfig() {
        return new ArrayList<>();
    }

    public abstract void onSuccess(String adSource);

    public abstract void onError(int adType, String message);
}
