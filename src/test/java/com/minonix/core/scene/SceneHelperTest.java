/*
 * Starts this app's scene through SceneHelper and checks which callbacks its listener gets, in
 * what order and on which thread. Another app's scene switches this one out. setContext and
 * setParams show up in the scene service's attributes. A resumed activity marks the scene as shown
 * after a delay, and SceneHelper reports this from its own callback thread. The last test checks a
 * callback that arrives on another thread while the listener is cleared in the meantime.
 */
package com.minonix.core.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.minonix.core.service.Constants;
import com.minonix.host.Robot;
import com.minonix.host.SceneService;
import com.minonix.host.SceneSwitchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * An app's scene, started through SceneHelper, hears its switch and its command on the main
 * thread, and its resumed activity shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneHelperTest {

    /**
     * A new list is made for each test, because JUnit makes a new instance of the class per test
     * method.
     */
    private final List<String> heard = new ArrayList<>();

    private final SceneEventListener listener = new SceneEventListener() {
        private void hear(String what) {
            // A call made off the main thread is tagged, so the exact list comparisons also prove
            // that each callback ran on the main looper.
            heard.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
        }

        @Override
        public void onSwitchIn(int flags) {
            hear("switchIn " + flags);
        }

        @Override
        public void onResume() {
            hear("resume");
        }

        @Override
        public void onPause() {
            hear("pause");
        }

        @Override
        public void onSwitchOut() {
            hear("switchOut");
        }

        @Override
        public void onCommand(String action, Bundle params, Serializable suggestion) {
            hear(action + " " + params.getString("city"));
        }
    };

    @Test
    public void sceneHearsItsSwitchCommandAndActivity() {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        SceneHelper.initialize(app);
        SceneHelper.setEventListener(listener);
        // This app's scene is named after its package name.
        String scene = app.getPackageName();

        Bundle params = new Bundle();
        params.putString("city", "Beijing");
        assertTrue(SceneHelper.startScene(scene, "weather", params, SceneHelper.SCENE_ATTR_NO_ANIMATION));
        // The flag passed to startScene reaches onSwitchIn as 2. The order is switch-in, resume,
        // then the command with its params.
        assertEquals(Arrays.asList("switchIn 2", "resume", "weather Beijing"), heard);
        assertTrue(SceneHelper.isActive());

        heard.clear();
        SceneHelper.startScene("com.other.app", "story", null);
        // Starting another app's scene first pauses this one and then switches it out.
        assertEquals(Arrays.asList("pause", "switchOut"), heard);
        assertFalse(SceneHelper.isActive());

        SceneHelper.setContext("chat");
        SceneHelper.setParams(Collections.<String, Serializable>singletonMap("topic", "dinosaurs"));
        SceneService.Attributes attributes = robot.<SceneService>service(Constants.SYSTEM_SCENESERVICE).attributes(scene);
        assertEquals("chat", attributes.context);
        // Params are stored wrapped in ParcelableValue, and getData returns the original value.
        assertEquals("dinosaurs", ((ParcelableValue) attributes.params.get("topic")).getData());

        heard.clear();
        SceneHelper.startScene(scene, "weather", params);
        SceneHelper.switchOut();
        assertFalse(SceneHelper.isActive());
        // Without attributes, onSwitchIn gets 0. When the scene switches itself out, the listener
        // hears neither pause nor switchOut, yet the scene is no longer active.
        assertEquals(Arrays.asList("switchIn 0", "resume", "weather Beijing"), heard);

        // A resumed activity shows the scene: SceneHelper reports it 500 ms later on its own thread.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Advancing 600 ms goes past SceneHelper's 500 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        HandlerThread callbackThread = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(SceneHelper.class, "getInstance"), "mCallbackThread");
        // The report to the switch service is posted to SceneHelper's callback thread, so that
        // looper has to be run as well.
        shadowOf(callbackThread.getLooper()).idle();

        SceneSwitchService switcher = robot.service(Constants.SYSTEM_SCENESWITCHSERVICE);
        // The record is "shown", followed by the package name and this process's pid.
        assertTrue(switcher.records().contains("shown " + app.getPackageName() + " " + Process.myPid()));
        assertEquals(Boolean.TRUE, attributes.visible);

        // Going on to a second activity: it resumes before the first one stops, and the scene stays shown.
        first.pause();
        Robolectric.buildActivity(Activity.class).setup();
        // The second activity resumes 10 ms before the first one stops, and the scene still counts
        // as visible once the delays have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        first.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        shadowOf(callbackThread.getLooper()).idle();
        assertEquals(Boolean.TRUE, attributes.visible);
    }

    @Test
    public void callbackFromABinderThreadReachesItsListenerWhenClearedMeanwhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robot.start(app);
        SceneHelper.initialize(app);
        SceneHelper.setEventListener(listener);
        final Object inner = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(SceneHelper.class, "getInstance"), "mInnerListener");
        // A plain thread calls the inner listener's onPause to stand in for a binder thread.
        Thread binder = new Thread(() -> ReflectionHelpers.callInstanceMethod(inner, "onPause"));
        binder.start();
        // The loop polls until the call has queued its work on the main looper, so that clearing
        // the listener below happens after the call came in.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(10);
        }
        SceneHelper.setEventListener(null);
        shadowOf(Looper.getMainLooper()).idle();
        binder.join();
        // The pause still reaches the listener that was set when the call arrived.
        assertEquals(Arrays.asList("pause"), heard);
    }
}
