/*
 * Runs the Configure static helpers against the config center that Robot.start brings up before
 * each test. The tests cover typed set and get round trips and status values kept apart from
 * config values. They also cover the lookup that prefers a key's ".test" variant over ".dev" over
 * the plain key, and parsing of the bytes type. The rest covers deleting a key by setting null and
 * reading rml and plain files from the app's files directory. Getters return their default or null
 * when a key is missing or has a different type.
 */
package com.minonix.configure;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.minonix.host.Robot;
import com.minonix.rml.RMLObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Typed values round-trip through the config center, and its files come back as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robot.start(app);
    }

    @Test
    public void typedValuesAndFilesRoundTrip() throws Exception {
        assertTrue(Configure.setConfig(app, "volume", 7));
        // Writing the same key twice returns true both times, and the later value wins.
        assertTrue(Configure.setConfig(app, "volume", 8));
        assertEquals(8, Configure.getConfigInt(app, "volume"));
        // The value is larger than an int can hold, so this also checks that the long path does
        // not truncate.
        Configure.setConfig(app, "boot.time", 1234567890123L);
        assertEquals(1234567890123L, Configure.getConfigLong(app, "boot.time"));
        Configure.setConfig(app, "night", true);
        assertTrue(Configure.getConfigBoolean(app, "night"));
        Configure.setConfig(app, "ratio", 0.5);
        assertEquals(0.5, Configure.getConfigDouble(app, "ratio"), 0);
        Configure.setConfig(app, "gain", 1.5f);
        assertEquals(1.5f, Configure.getConfigFloat(app, "gain"), 0);
        Configure.setConfig(app, "name", "robot");
        assertEquals("robot", Configure.getConfigString(app, "name"));
        assertEquals("robot", Configure.getConfig(app, "name"));

        Configure.setStatus(app, "battery", 60);
        assertEquals(60, Configure.getStatusInt(app, "battery"));
        // A status key is not visible to the config getters, so getConfigInt returns 0 here.
        assertEquals(0, Configure.getConfigInt(app, "battery"));

        // getRml reads from files/rml/ under the app's files directory and returns the relative
        // path exactly as it was given.
        File rml = new File(app.getFilesDir(), "rml/scene/home.ral");
        rml.getParentFile().mkdirs();
        Files.write(rml.toPath(), "<rml/>".getBytes(StandardCharsets.UTF_8));
        RMLObject object = Configure.getRml(app, "scene/home.ral");
        assertEquals("scene/home.ral", object.getPath());
        assertEquals("<rml/>", object.getContent());
        // getPlainFile reads from files/files/ and returns null for a name that does not exist.
        File plain = new File(app.getFilesDir(), "files/readme.txt");
        plain.getParentFile().mkdirs();
        Files.write(plain.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("hello", Configure.getPlainFile(app, "readme.txt"));
        assertNull(Configure.getPlainFile(app, "missing.txt"));
    }

    @Test
    public void testKeyBeatsDevKeyBeatsPlainKey() {
        Configure.setConfig(app, "host.http", "plain");
        assertEquals("plain", Configure.getConfigString(app, "host.http"));
        Configure.setConfig(app, "host.http.dev", "dev");
        // Once a ".dev" key exists, the plain key is shadowed; once a ".test" key exists, that
        // shadows both.
        assertEquals("dev", Configure.getConfigString(app, "host.http"));
        Configure.setConfig(app, "host.http.test", "test");
        assertEquals("test", Configure.getConfigString(app, "host.http"));
    }

    @Test
    public void wrongTypeOrMissingKeyGivesTheDefault() {
        Configure.setConfig(app, "count", 3L);
        // The key was stored as a long, so the int getter does not convert it and returns the
        // default 9.
        assertEquals(9, Configure.getConfigInt(app, "count", 9));
        assertEquals("x", Configure.getConfigString(app, "nothing", "x"));
        // An empty string and a byte array are both refused, and nothing is stored.
        assertFalse(Configure.setConfig(app, "empty", ""));
        assertFalse(Configure.setConfig(app, "raw", new byte[]{1}));
    }

    @Test
    public void bytesParse() {
        // A string value is stored first so that the update below has a row for key.bytes to
        // change.
        Configure.setConfig(app, "key.bytes", "x");
        // Only the config center itself writes the bytes type.
        ContentValues row = new ContentValues();
        row.put("type", "bytes");
        row.put("value", "0x41, 'B', 67, , x, 0xFF");
        // The row is changed directly on the provider's GlobalConfig table, matched by key.
        app.getContentResolver().update(Uri.parse("content://" + Configure.CONFIGURE_CENTER_AUTHORITY + "/GlobalConfig"),
                row, "key=?", new String[]{"key.bytes"});
        // Each comma-separated item is parsed on its own: "0x41" gives 65, "'B'" gives 66 and "67"
        // gives 67. The empty item and "x" both give 0, and "0xFF" gives 255, which is stored in a
        // byte as -1.
        assertArrayEquals(new byte[]{65, 66, 67, 0, 0, -1}, Configure.getConfigureBytes(app, "key.bytes"));
    }

    @Test
    public void nullValueDeletes() {
        Configure.setConfig(app, "mood", "happy");
        // The first null deletes the key and returns true; the second returns false because there
        // is nothing left to delete.
        assertTrue(Configure.setConfig(app, "mood", null));
        assertNull(Configure.getConfigString(app, "mood"));
        assertFalse(Configure.setConfig(app, "mood", null));
    }
}
