/*
 * Tests StatisticsService by binding it through its IStatistics stub. The service does its work on
 * its own HandlerThread, so idle() drains that thread's looper after each call. Recorded events
 * become pipe-separated lines in the statistics file. Error and performance events are also sent
 * as GET requests. commit POSTs the file in chunks and deletes it. The JVM HTTP proxy properties
 * point at a MockWebServer, which answers with responses queued in order. File deletion is checked
 * by polling, because it can finish after idle returns.
 */
package com.minonix.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;

import com.minonix.configure.Configure;
import com.minonix.host.Robot;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Events recorded through StatisticsService are kept in the statistics file and uploaded.
 * The service's fixed host is reached through this machine's HTTP proxy setting, which points at
 * a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private StatisticsService service;
    private IStatistics statistics;

    @Before
    public void setUp() throws Exception {
        Robot.start(app);
        server.start();
        // Every HTTP request, whatever its host, is routed to the mock server, which is why the
        // request lines carry absolute URLs.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        service = Robolectric.buildService(StatisticsService.class).create().get();
        statistics = IStatistics.Stub.asInterface(service.onBind(new Intent()));
        statistics.init();
        // Runs the work that init queued, so each test starts after initialisation.
        idle();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /**
     * Runs everything queued on the service's own looper; without this, records stay queued and
     * neither the file nor any request appears.
     */
    private void idle() {
        HandlerThread thread = ReflectionHelpers.getField(service, "mThread");
        shadowOf(thread.getLooper()).idle();
    }

    private File statisticsFile() {
        return StatisticsFile.getFile(app);
    }

    /**
     * Polls every 50 ms for at most 100 tries, about 5 s. It returns quietly on timeout, leaving
     * the following assertion to report the failure.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    private RecordedRequest request() throws InterruptedException {
        // Returns null if nothing arrives within 5 s, so a missing request surfaces as a
        // NullPointerException in the caller.
        return server.takeRequest(5, TimeUnit.SECONDS);
    }

    /**
     * Sets the file to an exact length; only the length matters to the chunking checks.
     */
    private void fillStatisticsFile(long length) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(statisticsFile(), "rw")) {
            file.setLength(length);
        }
    }

    @Test
    public void recordsAndUploads() throws Exception {
        Configure.setConfig(app, "device.production", "P1");
        Configure.setStatus(app, "device.serial_number", "SN9");
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // Two responses for the two GETs (the error and the performance event), and one JSON
        // result for commit's POST.
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));

        Event boot = new Event(1, "boot", "ok");
        statistics.record(boot);
        Event play = new Event(2, "play", "song");
        statistics.record(play);
        // This four-argument event both adds a line ending "|0||3" and sends a GET with errcode=3
        // and reason=timeout.
        statistics.record(new Event(4, "play", "3", "timeout"));
        // The query fragment passed in is kept as given, trailing "&" included, and the common
        // parameters follow it directly.
        statistics.performance("wakeup", "ms=1200&");
        idle();

        List<String> lines = Files.readAllLines(statisticsFile().toPath(), StandardCharsets.UTF_8);
        // Line layout: name, serial, app version, event date, one more field, an empty field, then
        // the value.
        assertEquals("boot|SN9|" + version + "|" + boot.getDate() + "|1||ok", lines.get(0));
        assertEquals("play|SN9|" + version + "|" + play.getDate() + "|0||song", lines.get(1));
        assertTrue(lines.get(2).startsWith("play|SN9|" + version + "|"));
        assertTrue(lines.get(2).endsWith("|0||3"));

        String common = "model=P1&os=minonix&osver=UNKNOWN_VERSION&app=" + app.getPackageName()
                + "&appver=" + version + "&clientId=SN9&cid=10000";
        // The two GETs may arrive in either order, so both lists are sorted before comparing.
        List<String> gets = new ArrayList<>(Arrays.asList(request().getRequestLine(), request().getRequestLine()));
        gets.sort(null);
        assertEquals(Arrays.asList(
                "GET http://stats.example/P1/error?func=play&errcode=3&reason=timeout&" + common + " HTTP/1.1",
                "GET http://stats.example/P1/wakeup?ms=1200&" + common + " HTTP/1.1"), gets);

        statistics.commit();
        idle();
        RecordedRequest upload = request();
        assertEquals("POST http://stats.example/logger HTTP/1.1", upload.getRequestLine());
        assertTrue(upload.getBody().readUtf8().contains("boot|SN9|"));
        // The file is deleted once the upload has succeeded.
        waitUntil(() -> !statisticsFile().exists());
        assertFalse(statisticsFile().exists());
    }

    @Test
    public void commitSendsChunksOf512KiB() throws Exception {
        // 600000 bytes split into 524288-byte chunks gives two: start 0 with size 524288, then
        // start 524288 with size 75712. Both chunks carry fullsize 600000.
        fillStatisticsFile(600000);
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        statistics.commit();
        idle();

        List<JSONObject> chunks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String body = request().getBody().readUtf8();
            // The JSON descriptor sits on one line of the request body; it is cut from its opening
            // brace to the next CRLF.
            int start = body.indexOf("{\"action\"");
            chunks.add(new JSONObject(body.substring(start, body.indexOf("\r\n", start))));
        }
        // Chunk requests may arrive in either order, so they are sorted by start offset.
        chunks.sort((a, b) -> a.optJSONObject("data").optInt("start") - b.optJSONObject("data").optInt("start"));
        JSONObject first = chunks.get(0).getJSONObject("data");
        JSONObject second = chunks.get(1).getJSONObject("data");
        assertEquals("uplogger", chunks.get(0).getString("action"));
        assertEquals("pudding-plus", first.getString("type"));
        assertEquals(0, first.getInt("start"));
        assertEquals(524288, first.getInt("size"));
        assertEquals(524288, second.getInt("start"));
        assertEquals(600000 - 524288, second.getInt("size"));
        assertEquals(600000, second.getInt("fullsize"));
        // Both chunks name the same file, which ties them to one upload.
        assertEquals(first.getString("file"), second.getString("file"));
        waitUntil(() -> !statisticsFile().exists());
        assertFalse(statisticsFile().exists());
    }

    @Test
    public void failedCommitKeepsTheFileUpTo2MB() throws Exception {
        statistics.record(new Event(1, "boot", "ok"));
        idle();
        server.enqueue(new MockResponse().setResponseCode(500));
        statistics.commit();
        idle();
        request();
        // Gives the failed upload time to finish before checking that the file survived the 500.
        Thread.sleep(200);
        assertTrue(statisticsFile().exists());

        // 2097153 bytes is one byte over 2 MiB. That makes five chunks (four of 524288 bytes and
        // one of a single byte), hence five 500 responses. Even though the upload fails, a file
        // this size is deleted.
        fillStatisticsFile(2 * 1048576 + 1);
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        statistics.commit();
        idle();
        waitUntil(() -> !statisticsFile().exists());
        assertFalse(statisticsFile().exists());
    }
}
