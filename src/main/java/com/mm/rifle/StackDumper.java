/*
 * Renders a throwable's frames as text under a thread header and writes them to a file named
 * stack. Logs and returns false when the write fails.
 */
package com.mm.rifle;

import java.io.File;
import java.io.IOException;

public class StackDumper {

    /**
     * Writes a stack file into dir: the thread's name and id, then the throwable's frames below the
     * first one named cutAt (every frame where none is).
     */
    public static boolean dump(File dir, Thread thread, Throwable throwable, String cutAt) {
        StackTraceElement[] frames = throwable.getStackTrace();
        int start = 0;
        for (int i = 0; i < frames.length; i++) {
            // With cutAt "a.B.run" matching frames[0], start becomes 1, so the header is followed
            // by frames[1] onward; with no match, start stays 0.
            if (cutAt.equals(frames[i].getClassName() + "." + frames[i].getMethodName())) {
                start = i + 1;
                break;
            }
        }
        // The header looks like main(2).
        StringBuilder text = new StringBuilder(thread.getName() + "(" + thread.getId() + ")\n");
        for (int i = start; i < frames.length; i++) {
            text.append(frames[i]).append('\n');
        }
        try {
            FileUtil.writeFile(new File(dir, "stack"), text.toString());
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        }
    }
}
