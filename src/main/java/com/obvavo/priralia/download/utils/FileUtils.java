/*
 * A singleton with two file helpers. deleteAllFiles recurses depth-first, so each folder is
 * emptied before it is deleted.
 */
package com.obvavo.priralia.download.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {
    private static final FileUtils INSTANCE = new FileUtils();

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /** The app's own files folder. */
    public String getFileDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** Deletes a file, or a folder with all it holds. */
    public boolean deleteAllFiles(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so those go straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        // The result covers only this top entry. A child that could not be deleted shows up only
        // as this delete failing on a non-empty folder.
        return file.delete();
    }
}
