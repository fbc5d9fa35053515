/*
 * Supplies the app start time and shared report fields.
 */
package com.mm.rifle;

public interface AppInfoProvider {

    /** The app's start, in ms. */
    long getStartTime();

    /** The app and device fields of every report. */
    CrashReportInfo getBaseInfo();
}
