/*
 * Adapts a reported, non-fatal RifleException to CrashSource so that CrashReporter.dumpCrash can
 * record it like a crash. It reports type 3, supplies no callback and always asks for upload.
 * Thread name and id come from the crash thread, while the stack dump uses the current thread and
 * the throwable.
 */
package com.mm.rifle.exception;

import com.mm.rifle.CrashCallback;
import com.mm.rifle.CrashReportInfo;
import com.mm.rifle.CrashSource;
import com.mm.rifle.Logger;
import com.mm.rifle.StackDumper;

import java.io.File;
import java.util.Arrays;

public class CrashSnapshot implements CrashSource {

    private final Thread crashThread;
    private final Thread currentThread;
    private final RifleException exception;
    private final Throwable throwable;

    public CrashSnapshot(Thread crashThread,
                         Thread currentThread,
                         RifleException exception,
                         Throwable throwable) {
        this.crashThread = crashThread;
        this.exception = exception;
        this.throwable = throwable;
        this.currentThread = currentThread;
    }

    @Override
    public void logMessage(String message) {
        Logger.error(message);
    }

    @Override
    public CrashCallback getCallback() {
        return null;
    }

    @Override
    public String getCallStackText() {
        if (exception == null) {
            // This returns the literal text "null", so the callback text is never a null
            // reference.
            return "null";
        }
        // Arrays.toString renders the stack as a bracketed list such as "[a, b]".
        return Arrays.toString(exception.getCallStack());
    }

    @Override
    public String getThreadName() {
        return crashThread.getName();
    }

    @Override
    public String getThreadId() {
        return crashThread.getId() + "";
    }

    @Override
    public boolean dumpStack(File dir) {
        // This dumps the stack of currentThread, not crashThread, together with the throwable, and
        // passes the reporting method's qualified name through to StackDumper.
        return StackDumper.dump(dir, currentThread, throwable, "com.mm.rifle.Rifle.reportException");
    }

    @Override
    public int getCrashType() {
        // reported exception
        return 3;
    }

    @Override
    public boolean shouldUpload() {
        return true;
    }

    @Override
    public void fillBasicInfo(CrashReportInfo basicInfo) {
        // This attaches the RifleException, which may be null, to the report before basic.json is
        // written.
        basicInfo.setException(exception);
    }
}
