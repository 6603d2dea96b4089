// Stand-in for the ad SDK's TableScreenManager (com.lorretec, not served by any registry here): an
// insert ad is a plain screen (AdActivity) that the user closes; no real ad shows.
package com.lorretec.support.mag;

import com.lorretec.support.widget.AdActivity;

public class TableScreenManager {
    private static final TableScreenManager INSTANCE = new TableScreenManager();

    public static TableScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean showInsert(String adCode, boolean autoClose, Object listener) {
        return AdActivity.show(adCode, false, null);
    }
}
