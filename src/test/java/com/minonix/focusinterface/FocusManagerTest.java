/*
 * Drives FocusManager against a Robot host, with ShadowBinder.setCallingPid choosing which pid the
 * service sees as the caller. The helper listener records each event as "<name> win|lost <focus>"
 * into the shared heard list, and the tests compare that list to check which listeners matched.
 * JUnit builds a new instance for each test, so every test gets fresh fields and a freshly started
 * robot.
 */
package com.minonix.focusinterface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Process;

import com.minonix.core.service.Constants;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Focus follows its holder, and the module listeners hear wins and losses by the matching
 * rules of ModuleFocusChangedListenerWrapper.
 */
@RunWith(RobolectricTestRunner.class)
public class FocusManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    private final FocusManager focus = FocusManager.getInstance(app);
    private final String module = app.getPackageName();
    /**
     * The holder pid for calls made under this process's own calling pid; pid + 1 is a different
     * value, so the service treats calls under it as a different holder.
     */
    private final int pid = Process.myPid();
    private final List<String> heard = new ArrayList<>();

    /**
     * The moduleName argument is ignored; only the listener's own name and the focus name go into
     * heard, e.g. "mine win music".
     */
    private OnModuleFocusChangedListener listener(final String name) {
        return new OnModuleFocusChangedListener() {
            @Override
            public void onFocusWin(String focusName, String moduleName) {
                heard.add(name + " win " + focusName);
            }

            @Override
            public void onFocusLost(String focusName, String moduleName) {
                heard.add(name + " lost " + focusName);
            }
        };
    }

    @Test
    public void focusFollowsItsHolder() {
        final List<String> pids = new ArrayList<>();
        // Each change is stored as Arrays.toString of the holder pids, so a single holder 1234
        // shows as "[1234]" and no holder as "[]".
        focus.setOnFocusChangedListener("music", new OnFocusChangedListener() {
            @Override
            public void onFocusChanged(int[] pid) {
                pids.add(Arrays.toString(pid));
            }
        });
        focus.addOnFocusChangedListener("music", module, listener("mine"));

        // The first request from this pid succeeds because nobody holds "music" yet.
        assertTrue(focus.requestFocus("music"));
        assertTrue(focus.hasFocus(pid, "music"));
        assertArrayEquals(new int[]{pid}, focus.getCurrentFocus("music"));

        // Another process takes it; only the holder may release it.
        ShadowBinder.setCallingPid(pid + 1);
        // The request under pid + 1 also succeeds and takes the focus over from this pid.
        assertTrue(focus.requestFocus("music"));
        ShadowBinder.setCallingPid(pid);
        assertFalse(focus.hasFocus(pid, "music"));
        // Releasing from a pid that does not hold the focus returns false and leaves pid + 1
        // holding it.
        assertFalse(focus.releaseFocus("music"));
        ShadowBinder.setCallingPid(pid + 1);
        assertTrue(focus.releaseFocus("music"));
        ShadowBinder.setCallingPid(pid);
        // After the holder releases, no pid holds "music", so the array is empty rather than null.
        assertArrayEquals(new int[0], focus.getCurrentFocus("music"));

        // Three holder changes in order: this pid requested, pid + 1 took over, pid + 1 released.
        assertEquals(Arrays.asList("[" + pid + "]", "[" + (pid + 1) + "]", "[]"), pids);
        // The holders of both processes are this app's module here.
        assertEquals(Arrays.asList("mine win music", "mine lost music", "mine win music", "mine lost music"), heard);
    }

    @Test
    public void moduleListenersMatchFullOrWildcardKeys() {
        // Listener keys: exact focus and module, any module (null), any focus (null), and two that
        // name another module, which must stay silent.
        focus.addOnFocusChangedListener("camera", module, listener("full"));
        focus.addOnFocusChangedListener("camera", null, listener("anyModule"));
        focus.addOnFocusChangedListener(null, module, listener("anyFocus"));
        focus.addOnFocusChangedListener("camera", "com.other.app", listener("otherModule"));
        focus.addOnFocusChangedListener("mic", "com.other.app", listener("otherBoth"));
        OnModuleFocusChangedListener removed = listener("removed");
        focus.addOnFocusChangedListener("camera", module, removed);
        // A listener added and then removed under the same key must hear nothing afterwards.
        focus.removeOnFocusChangedListener("camera", module, removed);

        focus.requestFocus("camera");
        // Sorted because only which listeners match is asserted, not their delivery order; the two
        // listeners for "com.other.app" and the removed one are absent.
        assertEquals(Arrays.asList("anyFocus win camera", "anyModule win camera", "full win camera"), sorted(heard));
        heard.clear();
        focus.requestFocus("light");
        // "light" matches only the listener registered with a null focus, since every other key
        // names "camera" or "mic".
        assertEquals(Arrays.asList("anyFocus win light"), heard);
        // Both focuses this test took are released.
        focus.releaseFocus("camera");
        focus.releaseFocus("light");
    }

    @Test
    public void listenersComeBackAfterTheServiceDies() {
        focus.addOnFocusChangedListener("speaker", module, listener("mine"));

        // The restart kills the focus manager binder the listeners were registered with.
        robot.restart(Constants.SYSTEM_FOCUSMANAGER);
        // FocusManager registers its listeners again a second after the death.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The request reaches the new service, and the listener heard the win only because it was
        // registered again after the restart.
        assertTrue(focus.requestFocus("speaker"));
        assertTrue(heard.contains("mine win speaker"));
        focus.releaseFocus("speaker");
    }

    /**
     * The list is copied so heard itself keeps delivery order; sort(null) uses the strings'
     * natural order.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        copy.sort(null);
        return copy;
    }
}
