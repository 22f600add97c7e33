/*
 * Checks that SceneManager passes every change of the top scene to each added listener, and that
 * removing a listener lowers the scene manager service's listener count by one. It also checks
 * that a listener added before robot.restart still hears changes afterwards.
 */
package com.minonix.core.sceneManager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.RemoteException;

import com.minonix.core.sceneManager.wrapper.OnTopSceneChangedListener;
import com.minonix.core.service.Constants;
import com.minonix.host.Robot;
import com.minonix.host.SceneManagerService;
import com.minonix.host.SceneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every change of the top scene reaches each listener, also after the scene manager's process
 * died and came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {

    /**
     * Logs each change as "old > new", where a missing record prints as "null".
     */
    private static class Listener implements OnTopSceneChangedListener {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onSceneChanged(SceneRecord oldRecord, SceneRecord newRecord) {
            heard.add((oldRecord == null ? null : oldRecord.getName()) + " > "
                    + (newRecord == null ? null : newRecord.getName()));
        }
    }

    @Test
    public void listenersHearTopChanges() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        SceneService scenes = robot.service(Constants.SYSTEM_SCENESERVICE);
        SceneManager manager = SceneManager.getInstance(app);
        Listener first = new Listener();
        Listener second = new Listener();
        manager.addOnTopSceneChangedListener(first);
        manager.addOnTopSceneChangedListener(second);
        // The current top scene is read first, because the first change is expected to start from
        // it.
        String top = scenes.top();

        scenes.startScene("com.robot.home", "show", null, 0);
        scenes.startScene("com.robot.music", "play", null, 0);
        assertEquals(Arrays.asList(top + " > com.robot.home", "com.robot.home > com.robot.music"), first.heard);
        // Both listeners hear the same changes in the same order.
        assertEquals(first.heard, second.heard);

        manager.removeOnTopSceneChangedListener(first);
        // The service keeps one registration for each client listener, so removing one of two
        // leaves 1.
        assertEquals(1, robot.<SceneManagerService>service(Constants.SYSTEM_SCENE_MANAGER).listenerCount());
        manager.removeOnTopSceneChangedListener(second);
        assertEquals(0, robot.<SceneManagerService>service(Constants.SYSTEM_SCENE_MANAGER).listenerCount());
    }

    @Test
    public void listenersComeBackAfterTheServiceDies() throws RemoteException {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        SceneService scenes = robot.service(Constants.SYSTEM_SCENESERVICE);
        Listener listener = new Listener();
        SceneManager.getInstance(app).addOnTopSceneChangedListener(listener);

        // The listener was added before the restart and gets the next change without being added
        // again.
        robot.restart(Constants.SYSTEM_SCENE_MANAGER);
        String top = scenes.top();
        scenes.startScene("com.robot.story", "tell", null, 0);
        assertEquals(Arrays.asList(top + " > com.robot.story"), listener.heard);
        SceneManager.getInstance(app).removeOnTopSceneChangedListener(listener);
    }
}
