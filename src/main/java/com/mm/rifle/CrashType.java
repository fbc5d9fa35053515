/*
 * Crash kinds; Gson writes them by name into basic.json.
 */
package com.mm.rifle;

public enum CrashType {
    JAVA, NATIVE, UNKNOWN
}
