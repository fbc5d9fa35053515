/*
 * Records one crash to disk and may upload it, working from a CrashSource that supplies the
 * thread, stack text, crash type and extra fields. dumpCrash runs its steps in a fixed order:
 * notify the callback, find the per-type crash directory, build and fill a CrashReportInfo, write
 * basic.json, save logs, dump the stack, create the .auth marker, then upload. A single instance
 * is created lazily through a holder class.
 */
package com.mm.rifle;

import java.io.File;
import java.io.IOException;

public class CrashReporter {

    /**
     * The JVM initializes this holder on the first getInstance call, so the reporter is built once
     * and only when first needed.
     */
    private static class SingletonHolder {
        private static CrashReporter INSTANCE = new CrashReporter();
    }

    public static CrashReporter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CrashReporter() {
    }

    public void dumpCrash(CrashSource source) {
        CrashCallback callback = source.getCallback();
        int crashType = source.getCrashType();

        // The callback is optional; CrashSnapshot, for example, returns null and gets no start
        // notification.
        if (callback != null) {
            callback.onCrashStart(toCrashType(crashType), source.getCallStackText());
        }

        File saveDir = FileUtil.getCrashDir(source.getCrashType());
        // The callback has already been told a crash started, but nothing is written when the
        // directory is missing.
        if (saveDir == null || !saveDir.exists()) {
            source.logMessage("crash save dir error");
            return;
        }

        CrashReportInfo basicInfo = buildBasicInfo(saveDir, crashType, source.getThreadName(), source.getThreadId());

        // This runs before serialization, so fields the source adds end up in basic.json.
        source.fillBasicInfo(basicInfo);

        // 保存crash信息
        boolean saveCrashInfo = saveBasicInfo(saveDir, basicInfo);
        if (!saveCrashInfo) {
            source.logMessage("save basic info error");
            // Deleting the directory ensures that no record without basic.json is left behind.
            FileUtil.deleteFile(saveDir);
            return;
        }
        File logFile = new File(saveDir, "logs");
        RifleConfig.logWriter.saveLogs(logFile);

        // A missing log file is only reported; the stack dump and upload still go ahead.
        if (!logFile.exists()) {
            source.logMessage("save log file error");
        }


        // marker file, created only after the stack was dumped
        File authFile = new File(saveDir, ".auth");

        boolean dumpStack = source.dumpStack(saveDir);

        // Returning here skips creating .auth, so the directory keeps basic.json and logs but no
        // marker.
        if (!dumpStack) {
            source.logMessage("dump stack error");
            return;
        }


        try {
            authFile.createNewFile();
        } catch (IOException e) {
            Logger.exception(e);
        }

        // 检查是否需要上传
        if (source.shouldUpload()) {
            CrashUploader crashUploader = new CrashUploader();
            // This is true when more than 3000 ms have passed since app start; for example, a
            // crash 5000 ms after start gives true and one at 2000 ms gives false.
            boolean newSession = System.currentTimeMillis() - RifleConfig.appInfoProvider.getStartTime() > 3 * 1000;
            boolean upload = crashUploader.upload(saveDir, newSession);
            Logger.info("upload crash : %s ", upload);
        }
    }


    private boolean saveBasicInfo(File dir, CrashReportInfo crashInfo) {
        String basicInfo = crashInfo.toString();
        Logger.info("crash happen, basicInfo: %s", basicInfo);
        File infoFile = new File(dir, "basic.json");
        try {
            FileUtil.writeFile(infoFile, basicInfo);
            return true;
        } catch (IOException e) {
            Logger.exception(e);
        }
        return false;
    }


    /**
     * Type 3 maps to UNKNOWN here, while buildBasicInfo records it as JAVA.
     */
    private CrashType toCrashType(int type) {
        switch (type) {
            case 1:
                return CrashType.JAVA;
            case 2:
                return CrashType.NATIVE;
            default:
                return CrashType.UNKNOWN;
        }
    }


    public static CrashReportInfo buildBasicInfo(File dir, int type, String threadName, String threadId) {
        CrashReportInfo info = new CrashReportInfo();
        fillDeviceInfo(info);
        long total = FileUtil.getTotalMemory();
        long used = FileUtil.getUsedMemory(RifleConfig.context);
        // A non-positive reading from either call marks the percentage as -1 rather than dividing
        // by zero or reporting a negative value.
        if (total <= 0 || used <= 0) {
            info.setMemoryUsagePercent(-1);
        } else {
            // The float math avoids long overflow and truncation before division; for example,
            // used 1500 and total 4000 give 37.5, which the cast truncates to 37.
            info.setMemoryUsagePercent((int) ((100f * used) / total));
        }
        info.setFreeStorage(FileUtil.getFreeStorage());
        info.setTotalStorage(FileUtil.getTotalStorage());
        info.setNetworkType(FileUtil.getNetworkType(RifleConfig.context));
        // 1: java crash, 2: native crash, 3: reported exception
        switch (type) {
            case 1:
                info.setCrashType(CrashType.JAVA);
                info.setReportType(1);
                break;
            case 2:
                info.setCrashType(CrashType.NATIVE);
                info.setReportType(1);
                break;
            case 3:
                info.setReportType(2);
                info.setCrashType(CrashType.JAVA);
                break;
        }
        boolean front = FileUtil.isForeground(RifleConfig.context);
        info.setForeground(front ? 1 : 0);

        // This reads like "main(2)".
        info.setThreadInfo(threadName + "(" + threadId + ")");
        info.setCrashTime(System.currentTimeMillis());
        return info;
    }


    private static void fillDeviceInfo(CrashReportInfo info) {
        // Copies the provider's base fields one by one into the fresh report, so this report does
        // not hold the provider's object.
        CrashReportInfo device = RifleConfig.appInfoProvider.getBaseInfo();
        info.setAppId(device.getAppId());
        info.setAppVersion(device.getAppVersion());
        info.setVersionCode(device.getVersionCode());
        info.setPackageName(device.getPackageName());
        info.setChannel(device.getChannel());
        info.setDeviceModel(device.getDeviceModel());
        info.setBrand(device.getBrand());
        info.setOsVersion(device.getOsVersion());
        info.setSdkInt(device.getSdkInt());
        info.setCpuAbi(device.getCpuAbi());
        info.setScreenSize(device.getScreenSize());
        info.setLanguage(device.getLanguage());
        info.setUserId(device.getUserId());
        info.setDeviceId(device.getDeviceId());
        info.setBuildType(device.getBuildType());
        info.setSdkVersion(device.getSdkVersion());
        info.setRooted(device.getRooted());
        info.setTotalRam(device.getTotalRam());
        info.setManufacturer(device.getManufacturer());
        info.setSessionId(device.getSessionId());
    }
}
