/*
 * Runs one app through the robot's services in a single Robolectric test and prints what each
 * service answers. Robot.start is called with the application before any other robot call. The
 * scene listener is set next, then a scene is started with a parameter Bundle, then focus, config
 * and a wake lock are tried in turn. The config value is read back by the key it was written
 * under. The wake lock is released in the same run it was acquired.
 */
package com.minonix.example;

import android.app.Application;
import android.os.Bundle;

import com.minonix.configure.Configure;
import com.minonix.core.power.Constants;
import com.minonix.core.power.MinonixPowerManager;
import com.minonix.core.scene.SceneEventListener;
import com.minonix.core.scene.SceneHelper;
import com.minonix.focusinterface.FocusManager;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

/**
 * An app on the robot, run against the stand-in of the robot's services:
 * mvn -q test -Dtest=RobotExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RobotExample {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        Robot.start(app);

        // The app's scene: it hears when it comes on top and what it is asked to do.
        SceneHelper.initialize(app);
        // The listener is set before startScene, so it is already in place when the scene is
        // started.
        SceneHelper.setEventListener(new SceneEventListener() {
            @Override
            public void onSwitchIn(int flags) {
                System.out.println("scene switched in, flags " + flags);
            }

            @Override
            public void onCommand(String action, Bundle params, Serializable suggestion) {
                // Reads "city" from the Bundle the command delivers; if that is the Bundle built
                // below, this prints Beijing.
                System.out.println("scene command " + action + ", city " + params.getString("city"));
            }
        });
        Bundle params = new Bundle();
        params.putString("city", "Beijing");
        // The scene is named by the app's own package and the action "weather.show", with the city
        // riding in the Bundle.
        SceneHelper.startScene(app.getPackageName(), "weather.show", params);

        System.out.println("focus tts granted: " + FocusManager.getInstance(app).requestFocus("tts"));

        Configure.setConfig(app, "greeting", "hello");
        // A round trip through Configure: when it works, this prints "hello", the value just set
        // under the same key.
        System.out.println("config greeting = " + Configure.getConfigString(app, "greeting"));

        MinonixPowerManager power = MinonixPowerManager.getInstance(app);
        // The lock is tied to Constants.STATE_ACTIVE; acquire and release are paired, and isHeld
        // and the power state are read between them.
        MinonixPowerManager.MinonixWakeLock lock = power.newWakeLock(Constants.STATE_ACTIVE);
        lock.acquire();
        System.out.println("wake lock held: " + lock.isHeld() + ", power state " + power.getCurrentState());
        lock.release();
    }
}
