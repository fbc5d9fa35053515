/*
 * Hook called when a crash dump begins, before its files exist.
 */
package com.mm.rifle;

public interface CrashCallback {

    void onCrashStart(CrashType type, String callStack);
}
