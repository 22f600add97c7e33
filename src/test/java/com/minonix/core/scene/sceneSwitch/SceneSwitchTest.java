/*
 * Checks that SceneSwitch turns the scene switches that the host's scene service starts into calls
 * on the app's presenter, and that the presenter's reports go back to the switch service with the
 * right sequence id. The test Presenter logs each call and reports straight back through the
 * listener that SceneSwitch gives it.
 */
package com.minonix.core.scene.sceneSwitch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.core.service.Constants;
import com.minonix.host.Robot;
import com.minonix.host.SceneService;
import com.minonix.host.SceneSwitchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A switch the robot asks for drives the app's presenter, and what the presenter reports
 * reaches the switch service under the switch's sequence id.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneSwitchTest {

    /**
     * Prepares at once, as a presenter with nothing to load does; the animation ends when the
     * test says so.
     */
    private static class Presenter implements ITransitionPresenter {
        /**
         * The calls that SceneSwitch made, in order; the first test compares against this list.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Set by SceneSwitch through setTransitionAnimationStateListener, and later used by the
         * test to make the presenter report things on its own.
         */
        PresentStateListener listener;
        /**
         * The last from and to scenes, which are passed back in every report.
         */
        String from;
        String to;

        @Override
        public void setTransitionAnimationStateListener(PresentStateListener listener) {
            this.listener = listener;
        }

        @Override
        public void setTransition(String fromScene, String toScene) {
            calls.add("setTransition " + fromScene + " " + toScene);
            from = fromScene;
            to = toScene;
        }

        @Override
        public void prepare() {
            calls.add("prepare");
            // Reporting at once lets SceneSwitch call start in the same pass, which is why
            // "prepare" is followed directly by "start".
            listener.onTransitionPrepared(this, from, to);
        }

        @Override
        public void start() {
            calls.add("start");
            listener.onTransitionBegin(this, from, to);
        }

        @Override
        public void stop() {
            calls.add("stop");
            listener.onTransitionEnd(this, from, to);
        }

        @Override
        public void cancel() {
            calls.add("cancel");
            listener.onTransitionCancelled(this, from, to);
        }
    }

    @Test
    public void robotSwitchDrivesPresenter() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        // SceneSwitch is initialized and given the presenter before any switch starts, so that the
        // presenter gets every call.
        SceneSwitch.initialize(app);
        Presenter presenter = new Presenter();
        SceneSwitch.setPresenter(presenter);
        SceneSwitchService switches = robot.service(Constants.SYSTEM_SCENESWITCHSERVICE);
        SceneService scenes = robot.service(Constants.SYSTEM_SCENESERVICE);
        // Records build up at the service, so only the entries after this count are checked.
        int before = switches.records().size();

        scenes.startScene("com.robot.home", "show", null, 0);
        scenes.startScene("com.robot.music", "play", null, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The first switch comes from a null scene to home. Each switch gets setTransition,
        // prepare and start, and SceneSwitch never calls stop on its own.
        assertEquals(Arrays.asList("setTransition null com.robot.home", "prepare", "start",
                "setTransition com.robot.home com.robot.music", "prepare", "start"), presenter.calls);
        // The switches get sequence ids 1 and 2 in the order they started.
        assertEquals(Arrays.asList("started 1", "started 2"),
                switches.records().subList(before, switches.records().size()));

        // The robot's timeout stops switch 2; the presenter's end is reported as switch 2's.
        switches.stop(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Reports are matched to an id by their from and to scenes: home to music gives 2, and
        // null to home gives 1.
        presenter.listener.onTransitionRemoved(presenter, "com.robot.home", "com.robot.music");
        presenter.listener.onTransitionCancelled(presenter, null, "com.robot.home");
        assertEquals(Arrays.asList("started 1", "started 2", "stopped 2", "removed 2", "cancelled 1"),
                switches.records().subList(before, switches.records().size()));
    }

    @Test
    public void unknownSequenceIdsAreStillReported() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        SceneSwitch.initialize(app);
        SceneSwitch.setPresenter(new Presenter());
        SceneSwitchService switches = robot.service(Constants.SYSTEM_SCENESWITCHSERVICE);
        int before = switches.records().size();

        // Ids that no switch ever had still produce a record.
        switches.stop(41);
        switches.cancel(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("stopped 41", "cancelled 42"),
                switches.records().subList(before, switches.records().size()));
    }
}
