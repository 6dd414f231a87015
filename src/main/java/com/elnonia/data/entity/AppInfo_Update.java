package com.elnonia.data.entity;

/**
 * 新版本信息: a release the app can update to, filled from the version check.
 */
public class AppInfo_Update {
    public int versionCode;
    public String versionName;
    public String desc;
    /**
     * How the update is offered (see UpdateUtil, e.g. IMPORTANT).
     */
    public int type;
    /**
     * Release time in milliseconds.
     */
    public long date;
    /**
     * Download address of the package.
     */
    public String url_path;
}
