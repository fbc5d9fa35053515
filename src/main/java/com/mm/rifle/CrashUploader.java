/*
 * Sends a finished crash directory to the collection server as one zipped request body, and
 * reports success only on HTTP 200.
 */
package com.mm.rifle;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CrashUploader {

    /**
     * POSTs the directory's files as one zip to RifleConfig.uploadUrl. True when the server answers 200.
     */
    public boolean upload(File dir, boolean newSession) {
        try {
            URL url = new URL(RifleConfig.uploadUrl + "?newSession=" + newSession);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send a POST with this streamed body.
            connection.setDoOutput(true);
            try (ZipOutputStream zip = new ZipOutputStream(connection.getOutputStream())) {
                // Entries are flat, named by file name only.
                for (File file : dir.listFiles()) {
                    zip.putNextEntry(new ZipEntry(file.getName()));
                    Files.copy(file.toPath(), zip);
                }
            }
            // Closing the zip first writes its central directory before the response is read. A
            // 404 from an unknown path, or a refused connection raising IOException, both end in
            // false.
            int code = connection.getResponseCode();
            Logger.info("upload answered %d", code);
            return code == 200;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        }
    }
}
