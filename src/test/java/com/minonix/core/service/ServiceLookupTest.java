/*
 * Checks how MinonixServiceManager and ServiceFetcher get binders from the host a Robot starts in
 * the Robolectric application. A first lookup returns the binder the robot holds, a live binder
 * keeps coming from the cache even after the robot stops listing it, and after a restart the next
 * lookup asks again and gets the new binder. Unknown names give null from both the no-wait lookup
 * and the lookup with extra arguments.
 */
package com.minonix.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.IBinder;

import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Binders come from the robot's services provider, are cached while alive and fetched again
 * once dead.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLookupTest {

    @Test
    public void looksUpCachesAndRefetches() {
        Application app = RuntimeEnvironment.getApplication();
        // The robot must be started before any lookup, since every assertion compares against the
        // binders it serves.
        Robot robot = Robot.start(app);

        IBinder focus = MinonixServiceManager.getService(app, Constants.SYSTEM_FOCUSMANAGER);
        assertSame(robot.service(Constants.SYSTEM_FOCUSMANAGER), focus);

        // Cached while alive: a binder the manager no longer lists still comes back.
        IBinder scene = MinonixServiceManager.getServiceNoWait(app, Constants.SYSTEM_SCENESERVICE);
        // Only the robot's listing is dropped here; the binder itself stays alive, so the cache
        // keeps returning it.
        robot.remove(Constants.SYSTEM_SCENESERVICE);
        assertSame(scene, MinonixServiceManager.getServiceNoWait(app, Constants.SYSTEM_SCENESERVICE));

        // Dead: the next lookup asks the manager again and gets the new binder.
        robot.restart(Constants.SYSTEM_FOCUSMANAGER);
        // The restart left the cached focus binder dead, so this no-wait lookup asks the robot
        // again and must return the new instance.
        IBinder fresh = MinonixServiceManager.getServiceNoWait(app, Constants.SYSTEM_FOCUSMANAGER);
        assertSame(robot.service(Constants.SYSTEM_FOCUSMANAGER), fresh);

        assertNull(MinonixServiceManager.getServiceNoWait(app, "NO_SUCH_SERVICE"));
        // The longer overload also returns null rather than throwing once its arguments are used
        // up for a name that never appears.
        assertNull(MinonixServiceManager.getService(app, "NO_SUCH_SERVICE", 0, 2, 100));

        final AtomicInteger connected = new AtomicInteger();
        // Each call of the callback bumps the counter, so the count shows how many times the
        // fetcher connected.
        ServiceFetcher fetcher = new ServiceFetcher(app, Constants.SYSTEM_AUTHORIZOR, connected::incrementAndGet);
        assertSame(robot.service(Constants.SYSTEM_AUTHORIZOR), fetcher.getService());
        fetcher.getService();
        // Two getService calls give one callback, because the second is served from the binder the
        // first call got while it is still alive.
        assertEquals(1, connected.get());
    }
}
