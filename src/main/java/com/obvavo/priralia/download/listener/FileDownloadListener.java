/*
 * Per-file download callbacks keyed by path, some also by an id, reporting connection, start and
 * progress counts, pause, error reason and the finished File.
 */
package com.obvavo.priralia.download.listener;

import java.io.File;

/**
 * 作用：文件下载监听
 **/
public interface FileDownloadListener {

    void onConnection(String path);

    void onProgress(int id, String path, int soFar, int total);

    void onSuccess(File file, String path);

    void onPause(String path);

    void onStart(int id, String path, int soFar, int total);

    void onError(int id, String path, String reason);

}
