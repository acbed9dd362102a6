/*
 * Immutable holder for one share target, filled once in the constructor and read through three
 * getters; the package name is stored as app_package.
 */
package com.braletra.smacx.app.model;

import android.graphics.drawable.Drawable;

/**
 * An app that can take a share: its label, its icon and its package name.
 */
public class ShareAppInfo {

    private String name;
    private Drawable icon;
    private String app_package;

    public ShareAppInfo(String name, Drawable icon, String appPackage) {
        this.name = name;
        this.icon = icon;
        this.app_package = appPackage;
    }

    public String getName() {
        return name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getApp_package() {
        return app_package;
    }
}
