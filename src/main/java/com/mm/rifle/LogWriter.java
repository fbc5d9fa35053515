/*
 * Hook the app implements to copy its logs into a crash.
 */
package com.mm.rifle;

import java.io.File;

public interface LogWriter {

    /** Writes the app's logs to file. */
    void saveLogs(File file);
}
