/*
 * Robolectric tests drive CrashReporter end to end against a local HTTP server that records each
 * upload's query and zip entry names. The test class itself is the app-info provider and log
 * writer. Dump callbacks append to the same list as the server, so one log shows callbacks and
 * uploads in order. setUp points RifleConfig at the server and the rifle directory before every
 * test.
 */
package com.mm.rifle;

import android.app.ActivityManager;
import android.net.ConnectivityManager;

import com.mm.rifle.exception.*;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RifleTest implements AppInfoProvider, LogWriter {

    private final List<String> log = new ArrayList<>();
    /**
     * Port 0 lets the OS pick a free port. JUnit builds a new instance per test, so each test gets
     * its own server, stopped in tearDown.
     */
    private final HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
    private File root;

    public RifleTest() throws IOException {
        // Records one line per request: the query, such as newSession=true, then the sorted entry
        // names, and answers 200 with no body.
        server.createContext("/crash", exchange -> {
            Set<String> entries = new TreeSet<>();
            ZipInputStream zip = new ZipInputStream(exchange.getRequestBody());
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
            log.add(exchange.getRequestURI().getQuery() + " " + entries);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @Before
    public void setUp() {
        RifleConfig.context = RuntimeEnvironment.getApplication();
        RifleConfig.appInfoProvider = this;
        RifleConfig.logWriter = this;
        RifleConfig.uploadUrl = "http://localhost:" + server.getAddress().getPort() + "/crash";
        root = new File(RifleConfig.context.getFilesDir(), "rifle");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    public long getStartTime() {
        return System.currentTimeMillis() - 9000;
    }

    public CrashReportInfo getBaseInfo() {
        CrashReportInfo base = new CrashReportInfo();
        base.setAppId("app");
        return base;
    }

    public void saveLogs(File file) {
        try {
            FileUtil.writeFile(file, "log");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Dumps a crash of the current thread with no exception. Passing false makes the stack step
     * fail without writing.
     */
    private void dump(boolean stackWritten) {
        Thread thread = Thread.currentThread();
        CrashReporter.getInstance().dumpCrash(new CrashSnapshot(thread, thread, null, new Throwable()) {
            public CrashCallback getCallback() {
                // The callback records whether the rifle directory exists yet, which shows whether
                // it ran before any file was written.
                return (type, stack) -> log.add(type + " " + stack + " " + root.isDirectory());
            }

            public boolean dumpStack(File dir) {
                return stackWritten && super.dumpStack(dir);
            }
        });
    }

    private File crashFile(String name) {
        // Assumes exactly one crash directory under root.
        return new File(root.listFiles()[0], name);
    }

    private static void assertMatches(String regex, String text) {
        assertTrue(text, text.matches(regex));
    }

    @Test
    public void dumpCrashRunsCallbackFirstThenWritesAndUploadsEveryFile() throws IOException {
        dump(true);
        // Expected order is the callback with root absent, then one new-session upload of all four
        // files.
        assertEquals("[UNKNOWN null false, newSession=true [.auth, basic.json, logs, stack]]", log.toString());
        assertMatches(getClass().getName() + ".dump\\(.*", Files.readAllLines(crashFile("stack").toPath()).get(1));
    }

    @Test
    public void dumpCrashStopsOnUnusableDirOrFailedStackDump() throws IOException {
        // A plain file named rifle makes mkdirs fail, so the first dump gets no crash directory
        // and stops after its callback.
        assertTrue(root.createNewFile());
        dump(true);
        assertTrue(root.delete());
        // The second dump gets a directory but a failed stack step: logs are already written,
        // .auth never is, and nothing is uploaded.
        dump(false);
        assertEquals("[UNKNOWN null false, UNKNOWN null false]", log.toString());
        assertTrue(crashFile("logs").exists());
        assertFalse(crashFile(".auth").exists());
    }

    @Test
    public void buildBasicInfoRecordsProviderDeviceAndCrashFields() {
        ConnectivityManager connectivity = RifleConfig.context.getSystemService(ConnectivityManager.class);
        // Robolectric's default active network is given the type name WIFI.
        ReflectionHelpers.setField(connectivity.getActiveNetworkInfo(), "mTypeName", "WIFI");
        // Crash type 2 is expected as NATIVE and the thread as main(2), with memoryUsagePercent -1
        // under default memory info.
        assertMatches("\\{\"appId\":\"app\",.*\"memoryUsagePercent\":-1,\"freeStorage\":\\d+,\"totalStorage\":[1-9]\\d*,"
                + "\"networkType\":\"WIFI\",\"crashType\":\"NATIVE\",\"reportType\":1,\"foreground\":1,\"threadInfo\":\"main\\(2\\)\","
                + "\"crashTime\":\\d+}", CrashReporter.buildBasicInfo(null, 2, "main", "2").toString());

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Half of the /proc/meminfo total in use, with availMem 0, is expected to give 50 percent,
        // and crash type 1 to give JAVA.
        memory.totalMem = FileUtil.getTotalMemory() / 2;
        shadowOf(RifleConfig.context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // With no active network, getNetworkType returns NONE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertMatches(".*\"memoryUsagePercent\":50,.*\"networkType\":\"NONE\",\"crashType\":\"JAVA\",\"reportType\":1,.*",
                CrashReporter.buildBasicInfo(null, 1, "main", "2").toString());
    }

    @Test
    public void reportExceptionDumpsFromTheCaller() throws IOException {
        // A CUSTOM exception is expected as reportType 2, with its name, reason and stack nested
        // under "exception" in basic.json.
        Rifle.reportException(new RifleException(RifleExceptionType.CUSTOM).setName("Bad").setReason("why").setCallStack(new String[]{"a"}));
        Thread thread = Thread.currentThread();
        assertMatches(".*\"JAVA\",\"reportType\":2,.*\"" + thread.getName() + "\\(" + thread.getId() + "\\)\".*"
                + "\"exception\":\\{\"category\":\"CUSTOM\",\"name\":\"Bad\",\"reason\":\"why\",\"callStack\":\\[\"a\"]}}",
                Files.readAllLines(crashFile("basic.json").toPath()).get(0));
        // The stack file must start at this test method, not at Rifle.reportException.
        assertMatches(getClass().getName() + ".reportExceptionDumpsFromTheCaller\\(.*", Files.readAllLines(crashFile("stack").toPath()).get(1));
        assertEquals(1, log.size());
    }

    @Test
    public void uploadFailsOnOtherAnswerOrNoServerAndKeepsDir() {
        assertTrue(root.mkdir());
        // /none has no context, so the server answers 404 and upload returns false.
        RifleConfig.uploadUrl = "http://localhost:" + server.getAddress().getPort() + "/none";
        assertFalse(new CrashUploader().upload(root, false));
        // With the server stopped, the connection is refused, an IOException that upload also
        // turns into false.
        server.stop(0);
        assertFalse(new CrashUploader().upload(root, false));
        // upload itself never deletes the directory, even on failure.
        assertTrue(root.exists());
    }
}
