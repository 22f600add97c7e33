/*
 * Checks which lines a LogCatManager prints to android.util.Log: the open/closed switch, the
 * forced flag, the level range set by setLogLevel and by broadcast, and the rule that saving to a
 * file ignores the switch. setUp opens the log before each test, and since opening also resets the
 * range, every test starts open with the default range. Printed lines are read back through
 * LogTest.lines as "<priority> <message>".
 */
package com.minonix.logcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.minonix.logcat.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/**
 * The switches and the level range that decide which lines LogCat prints.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCatRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LogCatManager log = LogCatManager.getInstance("rules");

    @Before
    public void setUp() {
        log.initNoLogService(app);
        // Opening here undoes the closeLog of an earlier test on the same named instance and
        // resets its level range.
        log.openLog();
    }

    @Test
    public void closedLogPrintsOnlyForcedLinesButStillSaves() throws Exception {
        log.closeLog();
        log.d("Rules", "quiet");
        log.d("Rules", "forced", true);
        log.w("Rules", "kept", false, "/rules/closed.txt");
        // Only the forced line is printed: "quiet" is dropped, and "kept" is saved but not
        // printed.
        assertEquals(Arrays.asList(android.util.Log.DEBUG + " forced"), LogTest.lines("Rules"));
        // The file is polled for because it may be written only after the call returns.
        assertTrue(LogTest.waitForFile(new File(Constants.CACHE_LOG + "/rules/closed.txt")).contains("kept"));
    }

    @Test
    public void levelRangeFiltersUnlessForced() {
        // Only WARN through ERROR print from now on, unless a call is forced.
        log.setLogLevel(LogCat.WARN, LogCat.ERROR);
        log.d("Rules", "debug");
        log.w("Rules", "warn");
        log.d("Rules", "forced debug", true);
        // Opening again resets the range.
        log.openLog();
        // After openLog the range is reset, so VERBOSE prints again.
        log.v("Rules", "verbose");
        // debug is filtered out, while warn is in range and the forced debug line bypasses the
        // range.
        assertEquals(Arrays.asList(android.util.Log.WARN + " warn", android.util.Log.DEBUG + " forced debug",
                android.util.Log.VERBOSE + " verbose"), LogTest.lines("Rules"));
    }

    @Test
    public void broadcastSetsTheLevelRange() {
        // Sets both ends of the range to ERROR, so only ERROR lines print.
        app.sendBroadcast(new Intent("roo_bo_pudding_xb_log_manager_receiver")
                .putExtra("min_level", LogCat.ERROR).putExtra("max_level", LogCat.ERROR));
        // The receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        log.w("Rules", "warn");
        log.e("Rules", "error");
        assertEquals(Arrays.asList(android.util.Log.ERROR + " error"), LogTest.lines("Rules"));
    }
}
