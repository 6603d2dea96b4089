/*
 * Runs one image download through AsyncTask. onPreExecute tells the listener it starts, and
 * doInBackground streams the URL into a ".temp" file on a worker thread and renames it into place.
 * onPostExecute then reports either the file or the text saved in mError, so the listener is only
 * ever called on the main thread.
 */
package com.obvavo.priralia.download.model;

import android.os.AsyncTask;

import com.obvavo.priralia.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image URL into a folder, under the URL's file name.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, File> {
    private final String mOutDir;
    private final OnDownloadListener mListener;
    /**
     * Written on the worker thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns. It holds a reason only when the result is null.
     */
    private String mError;

    public ImageDownloadTask(String outDir, OnDownloadListener listener) {
        mOutDir = outDir;
        mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        mListener.downloadStart();
    }

    @Override
    protected File doInBackground(String... urls) {
        // Only the first URL is used, and the file name comes from AppUtils.getImageName.
        File file = new File(mOutDir, AppUtils.getImageName(urls[0]));
        // Writing to a side file first means a partial download never carries the final name.
        File temp = new File(mOutDir, file.getName() + ".temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Any status other than 200 ends the task, with the code in the error text.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                mError = "下载失败:" + connection.getResponseCode();
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // A failed rename reports a save error instead of the file.
            if (!temp.renameTo(file)) {
                mError = "保存失败";
                return null;
            }
            return file;
        } catch (Exception e) {
            // Any exception, such as a bad URL or a broken stream, deletes the partial temp file
            // and reports a general failure.
            temp.delete();
            mError = "下载失败";
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            mListener.downloadFinlish(file);
        } else {
            mListener.downloadError(mError);
        }
    }

    public interface OnDownloadListener {
        void downloadStart();

        void downloadFinlish(File file);

        void downloadError(String msg);
    }
}
