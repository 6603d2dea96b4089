/*
 * Groups three public, mutable fields that the constructor fills. Callers read them directly,
 * since there are no getters.
 */
package com.obvavo.priralia.download.bean;

/**
 * A permission the app asks for, with why it asks and the request code of its answer.
 */
public class PermissionModel {
    public String permission;
    public String explain;
    public int requestCode;

    public PermissionModel(String permission, String explain, int requestCode) {
        this.permission = permission;
        this.explain = explain;
        this.requestCode = requestCode;
    }
}
