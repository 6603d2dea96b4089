/*
 * A plain holder filled through setters. File name and path can be set but have no getters here,
 * so only id, package name and progress can be read back.
 */
package com.obvavo.priralia.download.bean;

/**
 * A download's notification: its id, the package and file it is for, and its progress.
 */
public class FileNoticeAttribute {
    private int id;
    private String package_name;
    private String file_name;
    private String file_path;
    /**
     * Stored exactly as the caller sets it; this class does not bound it to any range.
     */
    private int progress;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
