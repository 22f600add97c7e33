/*
 * Checks MinonixPowerManager against the host's power service. changeState and userActivity set
 * the current state, which registered listeners hear until they are removed. Wake locks put their
 * state into the service's lockedStates list and take it out on release, releaseAllWakeLock or
 * timeout.
 */
package com.minonix.core.power;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.minonix.host.PowerService;
import com.minonix.host.Robot;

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
 * The power state and its listeners follow the calls, and wake locks pin the state.
 */
@RunWith(RobolectricTestRunner.class)
public class MinonixPowerManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    /**
     * The Robot is started by the previous field initializer before the singleton is fetched.
     */
    private final MinonixPowerManager power = MinonixPowerManager.getInstance(app);

    private PowerService service() {
        return robot.service("MINONIX_POWER_MANAGER");
    }

    @Test
    public void stateFollowsAndLocksAreHeld() {
        final List<String> heard = new ArrayList<>();
        IPowerStateChangedListener listener = new IPowerStateChangedListener.Stub() {
            @Override
            public void onStateChanged(String state) {
                heard.add(state);
            }
        };
        power.addStateChangedListener(listener);
        power.changeState(Constants.STATE_SLEEP);
        assertEquals(Constants.STATE_SLEEP, power.getCurrentState());
        // userActivity moves the state to ACTIVE and notifies the listener like any other change.
        power.userActivity("touch");
        assertEquals(Constants.STATE_ACTIVE, power.getCurrentState());
        power.removeStateChangedListener(listener);
        power.changeState(Constants.STATE_IDLE);
        // The change to IDLE comes after the listener is removed, so only SLEEP and ACTIVE are
        // heard.
        assertEquals(Arrays.asList(Constants.STATE_SLEEP, Constants.STATE_ACTIVE), heard);

        MinonixPowerManager.MinonixWakeLock lock = power.newWakeLock(Constants.STATE_IDLE);
        lock.acquire();
        assertTrue(lock.isHeld());
        lock.release();
        assertFalse(lock.isHeld());

        // releaseAllWakeLock clears the state at the service even though the test kept no
        // reference to this lock.
        power.newWakeLock(Constants.STATE_DOZE).acquire();
        power.releaseAllWakeLock();
        assertEquals(Collections.emptyList(), service().lockedStates());
    }

    @Test
    public void countedLockReleasesAtZeroAndRefusesAnExtraRelease() {
        MinonixPowerManager.MinonixWakeLock lock = power.newWakeLock(Constants.STATE_IDLE);
        lock.setReferenceCounted(true);
        lock.acquire();
        // Two acquires of a counted lock still give one IDLE entry at the service.
        lock.acquire();
        assertEquals(Arrays.asList(Constants.STATE_IDLE), service().lockedStates());
        // The first release only brings the count down, so the lock stays held.
        lock.release();
        assertTrue(lock.isHeld());
        lock.release();
        assertFalse(lock.isHeld());
        assertEquals(Collections.emptyList(), service().lockedStates());
        try {
            // A third release on a counted lock throws "WakeLock under-locked " with a trailing
            // space, and the assertion needs that exact text.
            lock.release();
            fail("a released counted lock was released again");
        } catch (RuntimeException expected) {
            assertEquals("WakeLock under-locked ", expected.getMessage());
        }
    }

    @Test
    public void timedAcquireReleasesAfterTheTimeout() {
        MinonixPowerManager.MinonixWakeLock lock = power.newWakeLock(Constants.STATE_ACTIVE);
        // The timed release runs on the main looper. At 999 ms the lock is still held; at 1000 ms
        // it is released and its state leaves the service.
        lock.acquire(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(lock.isHeld());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(lock.isHeld());
        assertEquals(Collections.emptyList(), service().lockedStates());
    }
}
