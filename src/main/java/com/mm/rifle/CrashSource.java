/*
 * Implemented once per crash. The test overrides getCallback and dumpStack, and a false from
 * dumpStack stops the dump before .auth is written or anything is uploaded.
 */
package com.mm.rifle;

import java.io.File;

/**
 * One crash to dump: CrashReporter asks it for the callback, thread and type, lets it add to the
 * basic info and write its stack dump into the crash directory.
 */
public interface CrashSource {

    CrashCallback getCallback();

    int getCrashType();

    String getCallStackText();

    void logMessage(String message);

    String getThreadName();

    String getThreadId();

    void fillBasicInfo(CrashReportInfo basicInfo);

    boolean dumpStack(File dir);

    boolean shouldUpload();
}
