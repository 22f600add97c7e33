/*
 * Crashes a CrashHandlerApplication under Robolectric by passing an exception to its default
 * handler. It then checks the report and zip left in the Java crash folder and the intent that
 * starts NotifyCrashService, and runs that service against a MockWebServer to inspect the upload.
 * The custom runner adds an interceptor that turns System.exit into a SecurityException, so the
 * handler's exit does not end the JVM, and the shadow ActivityManager supplies memory figures
 * after a delay. The static helpers are also used by CrashRulesTest.
 */
package com.minonix.logcat.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.os.Looper;

import com.minonix.configure.Configure;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.Function;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * An uncaught exception of a CrashHandlerApplication leaves a zipped report that
 * NotifyCrashService uploads.
 */
@RunWith(CrashTest.ExitThrowsRunner.class)
@Config(application = CrashHandlerApplication.class, instrumentedPackages = "com.minonix.logcat.exception.CrashHandler",
        shadows = CrashTest.ShadowMemoryActivityManager.class)
public class CrashTest {

    /**
     * Robolectric's ActivityManager has no memory figures; a busy device gives one per process,
     * after a while.
     */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Waits 4 s, then returns one empty MemoryInfo per requested pid; an interrupted sleep is
         * rethrown as an IllegalStateException.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
            }
            return infos;
        }
    }

    /**
     * Crash handling ends the process; here CrashHandler's System.exit only throws, on any JDK.
     */
    public static class ExitThrowsRunner extends RobolectricTestRunner {
        /**
         * JUnit builds a runner through this one-argument constructor.
         */
        public ExitThrowsRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // The default interceptors are copied and kept, with the exit interceptor added to
            // them.
            List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new ExitInterceptor());
            return interceptors;
        }
    }

    /**
     * Matches calls to System.exit in instrumented code, which here includes CrashHandler, and
     * sends them to exit below.
     */
    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Used when the call is dispatched reflectively: the status comes boxed in the first
            // parameter.
            return (theClass, value, params) -> {
                exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException,
                IllegalAccessException {
            // The handle is looked up with the type the call site asks for, which for System.exit
            // is (int)void, matching exit.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "exit", type);
        }

        public static void exit(int status) {
            // The message carries the status, which withoutExit checks.
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * The runnable must end by throwing "exit 1"; returning normally fails, and any other
     * exception passes through to the caller.
     */
    static void withoutExit(Runnable runnable) {
        try {
            runnable.run();
            fail("the process did not exit");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        }
    }

    /**
     * Makes a connected network of the given ConnectivityManager type the active one, which the
     * upload rules read.
     */
    static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Runs NotifyCrashService on the intent, as the system would, and waits for it.
     */
    static void notifyCrashService(Intent intent) {
        // create runs the service's setup, and onStartCommand is then called directly with start
        // id 1.
        NotifyCrashService service = Robolectric.buildService(NotifyCrashService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        // The service's own looper is read from its field and idled, so the queued work, uploads
        // included, is done when this returns.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
    }

    @Test
    public void crashIsZippedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robot.start(app);
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The application class set in @Config installed the crash handler at startup.
        assertTrue(handler instanceof CrashHandler);
        String javaCrashDir = CrashLogManager.getInstance().getJavaCrashDir();

        // Must end by calling System.exit(1), which the interceptor turns into the expected
        // exception.
        withoutExit(() -> handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom")));

        String report = new String(Files.readAllBytes(new File(javaCrashDir, "crash/crash_report").toPath()),
                StandardCharsets.UTF_8);
        // The report holds key=value lines, including the stack trace.
        assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: boom"));
        File zip = new File(javaCrashDir, "dump/f2u.tmp");
        List<String> entries = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                entries.add(entry.getName());
            }
        }
        // The zip is checked to contain the report and the three gathered files.
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList("crash/crash_report",
                "crash/files.txt", "crash/build_config.txt", "crash/ps.txt")));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyCrashService.class.getName(), started.getComponent().getClassName());
        CrashInfo info = CrashLogManager.getInstance().getCrashInfo(started);
        // Compared as canonical paths, so two spellings of the same file still match.
        assertEquals(zip.getCanonicalPath(), new File(info.crashFilePath).getCanonicalPath());
        assertEquals(CrashInfo.CrashType.JAVA_CRASH, info.crashType);

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("{\"result\":0}"));
            Configure.setConfig(app, "crash.upload_url", server.url("/crash/upload").toString());
            setNetwork(app, ConnectivityManager.TYPE_WIFI);

            // takeRequest below finds the request already recorded, since notifyCrashService waits
            // for the service's work.
            notifyCrashService(started);

            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("/crash/upload", request.getPath());
            String body = request.getBody().readUtf8();
            assertTrue(body.contains("name=\"json\""));
            assertTrue(body.contains("\"action\":\"uplogger\""));
            // The multipart body has a JSON part with the "uplogger" action and the zip as a file
            // part under its own name.
            assertTrue(body.contains("name=\"file\"; filename=\"f2u.tmp\""));
        }
    }
}
