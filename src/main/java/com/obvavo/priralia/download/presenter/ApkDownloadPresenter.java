/*
 * The one operation callers get on the download service handle.
 */
package com.obvavo.priralia.download.presenter;

public interface ApkDownloadPresenter {

    void destroy();
}
