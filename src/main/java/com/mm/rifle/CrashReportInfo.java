/*
 * A plain data holder whose whole state becomes JSON through Gson reflection. Adding a field adds
 * a JSON key, and reordering fields reorders the output that the tests' patterns match.
 */
package com.mm.rifle;

import com.google.gson.Gson;
import com.mm.rifle.exception.RifleException;

import lombok.Getter;
import lombok.Setter;

/**
 * The basic info of one crash. Every field has a setter; the provider's app and device fields also
 * have getters. toString gives the JSON written as basic.json.
 */
@Setter
public class CrashReportInfo {

    @Getter private String appId;
    @Getter private String appVersion;
    @Getter private int versionCode;
    @Getter private String packageName;
    @Getter private String channel;
    @Getter private String deviceModel;
    @Getter private String brand;
    @Getter private String osVersion;
    @Getter private int sdkInt;
    @Getter private String cpuAbi;
    @Getter private String screenSize;
    @Getter private String language;
    @Getter private String userId;
    @Getter private String deviceId;
    @Getter private String buildType;
    @Getter private String sdkVersion;
    @Getter private int rooted;
    @Getter private long totalRam;
    @Getter private String manufacturer;
    @Getter private String sessionId;
    /**
     * The fields from here down are set for each crash and have no getter, so they are only read
     * through the JSON.
     */
    private int memoryUsagePercent;
    private long freeStorage;
    private long totalStorage;
    private String networkType;
    private CrashType crashType;
    private int reportType;
    private int foreground;
    private String threadInfo;
    private long crashTime;
    private RifleException exception;

    @Override
    public String toString() {
        // A new Gson each call. Gson skips null fields by default, so an unset exception or userId
        // is absent. Enums are written by name, such as "NATIVE".
        return new Gson().toJson(this);
    }
}
