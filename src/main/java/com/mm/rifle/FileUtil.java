/*
 * Static helpers the crash path uses to make per-crash directories, write and delete files, and
 * sample device state for the report. Directory and storage calls read RifleConfig.context, so it
 * must be set first. getTotalMemory and getNetworkType return fallbacks (0, NONE) for missing
 * data.
 */
package com.mm.rifle;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /** Creates this crash's own directory under the app's files dir; null where it can't be made. */
    public static File getCrashDir(int crashType) {
        // Each crash gets a directory named type_millis; type 1 at millisecond 5000 gives
        // rifle/1_5000. mkdirs returns false for an existing path or when a plain file named rifle
        // blocks it, and both cases give null.
        File dir = new File(RifleConfig.context.getFilesDir(), "rifle/" + crashType + "_" + System.currentTimeMillis());
        return dir.mkdirs() ? dir : null;
    }

    public static void writeFile(File file, String text) throws IOException {
        // FileOutputStream without append truncates, so an existing file is replaced, not
        // extended.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Deletes a file, or a directory with its contents. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. Children go
        // before their parent because a directory must be empty to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** The device's RAM in bytes, from MemTotal, the first line of /proc/meminfo; 0 where unknown. */
    public static long getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // A line such as "MemTotal:  2048 kB" keeps only its digits, 2048, and times 1024
            // gives 2097152 bytes.
            return Long.parseLong(reader.readLine().replaceAll("\\D", "")) * 1024;
        } catch (IOException | RuntimeException e) {
            Logger.exception(e);
        }
        return 0;
    }

    /** RAM in use in bytes, from ActivityManager.MemoryInfo; 0 where unknown. */
    public static long getUsedMemory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // totalMem and availMem are both in bytes, so the difference is too.
        return info.totalMem - info.availMem;
    }

    public static long getFreeStorage() {
        return RifleConfig.context.getFilesDir().getFreeSpace();
    }

    public static long getTotalStorage() {
        return RifleConfig.context.getFilesDir().getTotalSpace();
    }

    /** The active network's type name, such as WIFI or MOBILE; NONE without one. */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null ? "NONE" : network.getTypeName();
    }

    public static boolean isForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans for this process's pid; a process that isn't listed counts as background.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
