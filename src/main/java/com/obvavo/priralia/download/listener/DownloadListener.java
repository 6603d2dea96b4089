/*
 * Callbacks for a download's outcome: success, failure, progress with total, pause, missing
 * permission and cancel.
 */
package com.obvavo.priralia.download.listener;

/**
 * 作用：下载监听器
 **/
public interface DownloadListener {

    void onSuccess();

    void onFiled();

    void onProgress(int progress, long total);

    void onPaused();

    void onNoPermission();

    void inCanceled();
}
