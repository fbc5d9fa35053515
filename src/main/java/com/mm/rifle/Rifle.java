/*
 * Public entry point that turns an app-reported exception into a crash dump on the calling thread.
 */
package com.mm.rifle;

import com.mm.rifle.exception.CrashSnapshot;
import com.mm.rifle.exception.RifleException;

public class Rifle {

    /**
     * Dumps the exception as a crash of the current thread. The stack dump starts at the caller.
     */
    public static void reportException(RifleException exception) {
        Thread thread = Thread.currentThread();
        // The new Throwable's top frame is this method.
        CrashReporter.getInstance().dumpCrash(new CrashSnapshot(thread, thread, exception, new Throwable()));
    }
}
