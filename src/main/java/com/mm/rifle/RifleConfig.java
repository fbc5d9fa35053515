/*
 * Global static settings that FileUtil and CrashUploader read directly, so they must be set before
 * any report.
 */
package com.mm.rifle;

import android.content.Context;

/**
 * Set by the app before it reports.
 */
public class RifleConfig {

    public static Context context;
    public static AppInfoProvider appInfoProvider;
    public static LogWriter logWriter;
    /** The crash collection server's address. */
    public static String uploadUrl;
}
