/*
 * Tests the rules around crash files, with a MockWebServer set as "crash.upload_url".
 * CrashNetUtils.uploadCrash sends only on Wi-Fi and counts as success only when the body's result
 * is 0. NotifyCrashService does not upload files outside the Java crash folder and prunes the
 * folder by age and count. CrashLogManager is set up once for the whole run in a static temp
 * folder, while each test gets its own server, which tearDown closes.
 */
package com.minonix.logcat.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.minonix.configure.Configure;
import com.minonix.host.Robot;
import com.minonix.logcat.util.ProcessUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * What decides whether a crash file is uploaded, and which old files are dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashRulesTest {

    /**
     * Static so it outlives each test instance; null means CrashLogManager has not been set up
     * yet.
     */
    private static File sCrashDir;

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private File javaCrashDir;

    /**
     * The crash folders are set once per process, as an app's CrashHandlerApplication does.
     */
    @Before
    public void setUp() throws Exception {
        Robot.start(app);
        if (sCrashDir == null) {
            sCrashDir = Files.createTempDirectory("crash").toFile();
            // init may replace the default uncaught-exception handler; the one in place before is
            // put back so these tests keep the handler they started with.
            Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
            CrashLogManager.getInstance().init(app, sCrashDir + "/JavaCrash/", sCrashDir + "/NativeCrash/",
                    NotifyCrashService.class, app.getPackageName());
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // Every crash file below is made in the folder init was given.
        javaCrashDir = new File(CrashLogManager.getInstance().getJavaCrashDir());
        // Set before every test, because each test has a new server on a new port.
        Configure.setConfig(app, "crash.upload_url", server.url("/upload").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Writes a small non-empty file into the Java crash folder and returns it.
     */
    private File crashFile(String name) throws Exception {
        File file = new File(javaCrashDir, name);
        Files.write(file.toPath(), new byte[]{'P', 'K'});
        return file;
    }

    private boolean upload(final File file) throws Exception {
        // The worker thread cannot assign a local variable, so the result goes through an
        // AtomicBoolean; join makes it visible before it is read.
        final AtomicBoolean result = new AtomicBoolean();
        // Uploads are refused on the main thread.
        Thread thread = new Thread(() -> result.set(CrashNetUtils.uploadCrash(app, file.getPath(), 1, "robot")));
        thread.start();
        thread.join();
        return result.get();
    }

    private static Intent crashIntent(String path) {
        // The extras NotifyCrashService reads; a null path leaves only the folder pruning to
        // happen.
        return new Intent().putExtra("intent_extra_file_path", path)
                .putExtra("intent_extra_process_name", "robot")
                .putExtra("intent_extra_crash_type", CrashInfo.CrashType.JAVA_CRASH);
    }

    @Test
    public void uploadsOnlyOnWifi() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        CrashTest.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        assertFalse(upload(crashFile("mobile.zip")));
        // On mobile, nothing is sent, so the queued response is still waiting for the Wi-Fi upload
        // below.
        assertEquals(0, server.getRequestCount());

        CrashTest.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        assertTrue(upload(crashFile("wifi.zip")));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void resultOtherThanZeroFails() throws Exception {
        CrashTest.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        server.enqueue(new MockResponse().setBody("{\"result\":3}"));
        // A 200 response whose result is 3 is a failure.
        assertFalse(upload(crashFile("refused.zip")));
        server.enqueue(new MockResponse().setResponseCode(500));
        // An HTTP 500 with no body also fails.
        assertFalse(upload(crashFile("broken.zip")));
    }

    @Test
    public void fileOutsideTheCrashFolderIsRefused() throws Exception {
        CrashTest.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        File outside = new File(app.getFilesDir(), "secret.txt");
        Files.write(outside.toPath(), new byte[]{1});
        // Neither a file elsewhere nor a path that leaves the crash folder through "../.." is
        // uploaded.
        CrashTest.notifyCrashService(crashIntent(outside.getPath()));
        CrashTest.notifyCrashService(crashIntent(javaCrashDir + "/../../" + outside.getName()));
        assertEquals(0, server.getRequestCount());

        CrashTest.notifyCrashService(crashIntent(crashFile("inside.zip").getPath()));
        // A file inside the folder is uploaded once, which uses up the single queued response.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void oldCrashFilesArePruned() throws Exception {
        // The folder is shared by every test, so files left by other tests are removed first.
        for (File file : javaCrashDir.listFiles()) {
            file.delete();
        }
        long now = System.currentTimeMillis();
        // The 11-day-old file is past the ten-day limit.
        crashFile("stale").setLastModified(now - TimeUnit.DAYS.toMillis(11));
        for (int i = 0; i < 12; i++) {
            crashFile("fresh" + i).setLastModified(now - TimeUnit.MINUTES.toMillis(i));
            if (i == 1) {
                // Past ten days goes, whatever the count.
                CrashTest.notifyCrashService(crashIntent(null));
                // With only three files present, the stale one is still removed, leaving fresh0
                // and fresh1.
                assertEquals(Arrays.asList("fresh0", "fresh1"), crashFiles());
            }
        }
        // Past the ten newest goes, whatever the age.
        CrashTest.notifyCrashService(crashIntent(null));
        // The twelve fresh files are 0 to 11 minutes old, so keeping the ten newest drops fresh10
        // and fresh11.
        assertEquals(Arrays.asList("fresh0", "fresh1", "fresh2", "fresh3", "fresh4", "fresh5", "fresh6",
                "fresh7", "fresh8", "fresh9"), crashFiles());
    }

    @Test
    public void processNameIsReadUnderAnyLocale() {
        Locale locale = Locale.getDefault();
        try {
            // The default locale is changed for the call and restored in finally, so other tests
            // keep the original.
            Locale.setDefault(new Locale("ar", "EG"));
            // ProcessUtil.getName must still return a non-empty name for this JVM's own pid.
            assertFalse(ProcessUtil.getName((int) ProcessHandle.current().pid()).isEmpty());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private List<String> crashFiles() {
        // Only regular files are kept, so the crash and dump subfolders are skipped; the names are
        // sorted for a stable comparison.
        String[] names = javaCrashDir.list((dir, name) -> new File(dir, name).isFile());
        Arrays.sort(names);
        return Arrays.asList(names);
    }
}
