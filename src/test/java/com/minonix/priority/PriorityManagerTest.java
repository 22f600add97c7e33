/*
 * Checks PriorityManager against the host's priority service. While the service is removed,
 * setSchedPolicy returns false, after its lookup retries run out. Once the service is restarted,
 * setSchedPolicy returns true and the service records the policy and priority per pid. The string
 * passed to exec reaches the service unchanged.
 */
package com.minonix.priority;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.minonix.host.PriorityService;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The priority service's answer comes back; false without it.
 */
@RunWith(RobolectricTestRunner.class)
public class PriorityManagerTest {

    @Test
    public void schedulingRequestsReachTheService() {
        Application app = RuntimeEnvironment.getApplication();
        Robot robot = Robot.start(app);
        PriorityManager priority = PriorityManager.getInstance(app);

        // Without the service (the lookup gives up after its retries, about 10 s).
        robot.remove("Priority");
        // Blocks through the lookup's retries before returning false.
        assertFalse(priority.setSchedPolicy(1200, PriorityManager.SCHED_FIFO, 50));

        robot.restart("Priority");
        PriorityService service = robot.service("Priority");
        assertTrue(priority.setSchedPolicy(1200, PriorityManager.SCHED_FIFO, 50));
        // The service keeps a pair of policy and priority for each pid; pid 1200 holds exactly
        // what was sent.
        assertArrayEquals(new int[]{PriorityManager.SCHED_FIFO, 50}, service.policyOf(1200));
        // MAX_PRIORITY together with SCHED_RR is also accepted.
        assertTrue(priority.setSchedPolicy(1201, PriorityManager.SCHED_RR, PriorityManager.MAX_PRIORITY));

        priority.exec("echo 1 > /proc/sys/kernel/sched_child_runs_first");
        // The command is compared as recorded text, character for character.
        assertEquals(Arrays.asList("echo 1 > /proc/sys/kernel/sched_child_runs_first"), service.commands());
    }
}
