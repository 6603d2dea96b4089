/*
 * Asks the system media scanner to index the given paths, passing no callback and so never waiting
 * for the result.
 */
package com.obvavo.priralia.download.model;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Adds saved files to the gallery.
 */
public class MediaScanner {
    private final Context mContext;

    public MediaScanner(Context context) {
        // Keeping only the application context means a passed Activity is not held after it
        // closes.
        mContext = context.getApplicationContext();
    }

    public void scanFiles(String[] paths, String[] mimeTypes) {
        MediaScannerConnection.scanFile(mContext, paths, mimeTypes, null);
    }
}
