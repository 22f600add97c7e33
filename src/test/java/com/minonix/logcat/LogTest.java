/*
 * Follows the SDK's log from call to output. Log.instance starts the log manager's service,
 * messages print through android.util.Log (captured by ShadowLog), saved messages land under
 * Constants.CACHE_LOG, and broadcasts switch the LogCatManager on and off. startSave sends a
 * service intent, and destroy stops file writes through that manager, while LogCat.getInstance
 * builds a working log again. The two static helpers are shared with LogCatRulesTest.
 */
package com.minonix.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.minonix.logcat.util.Constants;
import com.minonix.util.OSDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log reaches android.util.Log, a named file and the log manager app.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

    /**
     * Formats each captured line as "<priority> <message>", where the priority is the
     * android.util.Log constant, so Log.DEBUG and "hello" give "3 hello".
     */
    static List<String> lines(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    /**
     * Polls at most 100 times 50 ms, about 5 s, until the file exists and is not empty. If it
     * never appears, readAllBytes throws and fails the caller.
     */
    static String waitForFile(File file) throws Exception {
        for (int i = 0; i < 100 && !(file.isFile() && file.length() > 0); i++) {
            Thread.sleep(50);
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logReachesLogcatFileAndLogManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Before instance() a null message goes to android.util.Log, which takes no null.
        Log.w("Early", (Object) null);
        // The null message is printed as the string "null".
        assertEquals("null", ShadowLog.getLogsForTag("Early").get(0).msg);
        Log.instance(app, "robot");

        // Log.instance started the log manager's service by action and package, naming this app in
        // the extra.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("roo_bo_pudding_xb_log_manager_service", started.getAction());
        assertEquals("com.minonix.core", started.getPackage());
        assertEquals(app.getPackageName(), started.getStringExtra("service_package_name"));

        Log.d("Robot", "hello");
        Log.e("Robot", new int[]{1, 2});
        OSDebug.warn("Focus", "lost ", "music");
        // Only the two "Robot" lines are under that tag; OSDebug writes under its own tag.
        assertEquals(2, lines("Robot").size());
        assertEquals(android.util.Log.DEBUG + " hello", lines("Robot").get(0));
        // An int array is printed as its elements, "[1, 2]".
        assertEquals(android.util.Log.ERROR + " [1, 2]", lines("Robot").get(1));
        // OSDebug.warn joins its parts after a bracketed tag: "Focus", "lost " and "music" give
        // "[Focus] lost music".
        assertEquals(android.util.Log.WARN + " [Focus] lost music", lines(com.minonix.util.Constants.OS_DEBUG).get(0));

        LogCatManager manager = LogCatManager.getInstance("robot");
        manager.i("Robot", "saved", false, "/robot/day.txt");
        String saved = waitForFile(new File(Constants.CACHE_LOG + "/robot/day.txt"));
        // The saved entry is a header line ending in " :" and the tag, then the message after
        // "->".
        assertTrue(saved, saved.endsWith(" :Robot\n ->saved\n"));

        // The log manager app switches the log off and on.
        app.sendBroadcast(new Intent("roo_bo_pudding_xb_log_manager_receiver").putExtra("log_open", false));
        // Idling delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isLogOpen());
        app.sendBroadcast(new Intent("roo_bo_pudding_xb_log_manager_receiver").putExtra("log_open", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isLogOpen());

        // The last argument is in minutes: 30 becomes 30 * 60 = 1800 seconds in the intent.
        manager.startSave(app, LogCat.INFO, LogCat.ERROR, 30);
        Intent save = shadowOf(app).getNextStartedService();
        assertTrue(save.getBooleanExtra("saveLogBegin", false));
        assertEquals(LogCat.INFO, save.getIntExtra("min_level", 0));
        assertEquals(30 * 60, save.getIntExtra("save_time_sec", 0));

        // After destroy nothing more is saved; the console still gets the line.
        manager.destroy();
        manager.i("Robot", "after", false, "/robot/after.txt");
        // Gives a writer working off this thread time to create the file before its absence is
        // checked.
        Thread.sleep(200);
        assertFalse(new File(Constants.CACHE_LOG + "/robot/after.txt").exists());
        // The line still reaches the console after destroy.
        assertEquals(android.util.Log.INFO + " after", lines("Robot").get(lines("Robot").size() - 1));

        // A destroyed log is built again; the manager's old one stays dead.
        ILogCat again = LogCat.getInstance("robot");
        // getInstance gives a log that saves again, as the "again" file shows.
        again.i("Robot", "again", false, "/robot/again.txt");
        assertTrue(waitForFile(new File(Constants.CACHE_LOG + "/robot/again.txt")).endsWith("->again\n"));
        // The manager keeps its old destroyed log, so this save still writes nothing.
        manager.i("Robot", "after", false, "/robot/after.txt");
        Thread.sleep(200);
        assertFalse(new File(Constants.CACHE_LOG + "/robot/after.txt").exists());
    }
}
