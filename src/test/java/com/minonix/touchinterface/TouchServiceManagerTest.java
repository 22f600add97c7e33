/*
 * Drives TouchServiceManager with key events injected through the host's touch service. Callbacks
 * arrive on the main looper: press() drains it, and idle(ms) advances virtual time so tap and
 * repeat timers fire. Gesture and repeat callbacks are appended to `heard`. init connects to the
 * service and unint in tearDown undoes it. Thread.sleep appears where real time between taps
 * counts; idleFor appears where posted timers must run.
 */
package com.minonix.touchinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.configure.Configure;
import com.minonix.host.Robot;
import com.minonix.host.TouchService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keys pressed on the touch panel come back as gestures and as key repeats.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchServiceManagerTest {

    /**
     * Two distinct key codes, so that name() can map callbacks back to readable words.
     */
    private static final int HEAD = MinonixKeyCode.generateBodyPartKeyCode(MinonixKeyCode.PartHead,
            MinonixKeyCode.DirectionTop, MinonixKeyCode.PositionCenter, 0);
    private static final int BACK = MinonixKeyCode.generateBodyPartKeyCode(MinonixKeyCode.PartBody,
            MinonixKeyCode.DirectionBack, MinonixKeyCode.PositionCenter, 1);
    private static final int DOWN = MinonixKeyEvent.KeyAction.ACTION_DOWN;
    private static final int UP = MinonixKeyEvent.KeyAction.ACTION_UP;

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    private final TouchServiceManager touch = TouchServiceManager.getInstance();
    private final List<String> heard = new ArrayList<>();

    private final MinonixGestureListener gestures = new MinonixGestureListener() {
        @Override
        public void onSingleTap(int keycode) {
            heard.add("single " + name(keycode));
        }

        @Override
        public void onDoubleTap(int keycode) {
            heard.add("double " + name(keycode));
        }

        @Override
        public void onLongClick(int keycode) {
            heard.add("long " + name(keycode));
        }
    };

    private final MinonixKeyRepeatListener repeats = new MinonixKeyRepeatListener() {
        @Override
        public void onKeyPressed(int keyCode, int repeatCount) {
            heard.add("pressed " + name(keyCode) + " " + repeatCount);
        }

        @Override
        public void onKeyRelease(int keyCode, int repeatCount) {
            heard.add("released " + name(keyCode) + " " + repeatCount);
        }
    };

    private static String name(int keyCode) {
        // Any code other than the two known keys prints as its number.
        return keyCode == HEAD ? "head" : keyCode == BACK ? "back" : String.valueOf(keyCode);
    }

    /**
     * Injects one event and runs whatever is due on the main looper, without advancing its clock.
     */
    private void press(int keyCode, int action, int repeatCount) throws RemoteException {
        robot.<TouchService>service("TOUCH").press(keyCode, action, repeatCount);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advances the main looper's clock, so delayed single-tap and repeat callbacks due within that
     * time run.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void tearDown() {
        // Undoes init, so the next test's init starts from scratch.
        touch.unint();
    }

    @Test
    public void pressedKeysComeBackAsGesturesAndRepeats() throws Exception {
        // Refused before init.
        touch.setMinonixGestureListener(gestures);
        // The listener set above, before init, is not kept: a full tap followed by 300 ms produces
        // nothing.
        assertTrue(touch.init(app));
        press(HEAD, DOWN, 0);
        press(HEAD, UP, 0);
        idle(300);
        assertEquals(Collections.emptyList(), heard);

        // Taps are told apart by the time between them (300 ms by default).
        Thread.sleep(350);
        touch.setMinonixGestureListener(gestures);
        touch.setMinonixKeyRepeatListener(repeats);
        press(HEAD, DOWN, 0);
        press(HEAD, UP, 0);
        press(HEAD, DOWN, 0);
        press(HEAD, UP, 0);
        // The repeat listener counts each callback per key: the press is 1 and the release is 2.
        // The double tap is reported on the second release, with no wait.
        assertEquals(Arrays.asList("pressed head 1", "released head 2", "pressed head 1", "released head 2",
                "double head"), heard);

        // A tap on another key is no second tap: each key gets its single tap.
        heard.clear();
        press(HEAD, DOWN, 0);
        press(HEAD, UP, 0);
        press(BACK, DOWN, 0);
        press(BACK, UP, 0);
        idle(300);
        // Single taps are reported only after the 300 ms window passes, in the order the keys were
        // tapped.
        assertEquals(Arrays.asList("pressed head 1", "released head 2", "pressed back 1", "released back 2",
                "single head", "single back"), heard);

        // Released while a key is held: nothing more is heard, not even its repeats.
        heard.clear();
        press(BACK, DOWN, 0);
        // Released while BACK is down: after "pressed back 1", no repeats, release or gesture
        // follow, even across 1 s of holding and a further tap.
        touch.release();
        idle(1000);
        press(BACK, UP, 0);
        press(BACK, DOWN, 0);
        press(BACK, UP, 0);
        idle(300);
        assertEquals(Arrays.asList("pressed back 1"), heard);
    }

    @Test
    public void configuredTimingDecidesTheGesture() throws Exception {
        // With a 100 ms timeout, the single tap fires at exactly 100 ms, not at 99.
        Configure.setConfig(app, "double_tab_timeout", 100);
        Configure.setConfig(app, "long_press_repeat_count", 3);
        touch.init(app);
        touch.setMinonixGestureListener(gestures);

        press(HEAD, DOWN, 0);
        press(HEAD, UP, 0);
        idle(99);
        assertEquals(Collections.emptyList(), heard);
        idle(1);
        assertEquals(Arrays.asList("single head"), heard);

        // A tap more than the timeout after the last one starts anew.
        Thread.sleep(150);
        heard.clear();
        press(BACK, DOWN, 0);
        // The key is reported down up to repeat count 4, above the configured 3, so its release is
        // a long click and not a tap.
        press(BACK, DOWN, 2);
        press(BACK, DOWN, 3);
        press(BACK, DOWN, 4);
        press(BACK, UP, 4);
        assertEquals(Arrays.asList("long back"), heard);
    }

    @Test
    public void heldKeyRepeatsAndANewKeyReleasesIt() throws RemoteException {
        touch.init(app);
        touch.setMinonixKeyRepeatListener(repeats);

        press(HEAD, DOWN, 0);
        // Holding HEAD for 1.5 s adds two repeats, counts 2 and 3.
        idle(1000);
        idle(500);
        // The new key's repeats go on alone.
        press(BACK, DOWN, 0);
        idle(1000);
        press(BACK, UP, 0);
        assertEquals(Arrays.asList("pressed head 1", "pressed head 2", "pressed head 3", "released head 4",
                "pressed back 1", "pressed back 2", "released back 3"), heard);

        // Key events that queue up while one is handled are all handled.
        heard.clear();
        TouchService service = robot.service("TOUCH");
        // Four events are injected without draining in between; the single drain below handles all
        // of them in order.
        service.press(HEAD, DOWN, 0);
        service.press(HEAD, UP, 0);
        service.press(BACK, DOWN, 0);
        service.press(BACK, UP, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pressed head 1", "released head 2", "pressed back 1", "released back 2"), heard);
    }
}
