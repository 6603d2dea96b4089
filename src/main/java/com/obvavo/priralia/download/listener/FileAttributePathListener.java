/*
 * Callback pair that returns either a download path or an error reason.
 */
package com.obvavo.priralia.download.listener;

public interface FileAttributePathListener {

    void onDownloadPath(String path);

    void onError(String reason);
}
