/*
 * Stand-in of the robot's services: Priority, which sets processes' scheduling through the robot's
 * root shell. It checks and keeps what it is asked; nothing is scheduled or run.
 */
package com.minonix.host;

import com.minonix.priority.IPriority;
import com.minonix.priority.PriorityManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriorityService extends IPriority.Stub {

    private final Map<Integer, int[]> mPolicies = new ConcurrentHashMap<>();
    private final List<String> mCommands = new CopyOnWriteArrayList<>();

    /**
     * SCHED_OTHER takes priority 0; SCHED_FIFO and SCHED_RR take 1 to MAX_PRIORITY.
     */
    @Override
    public boolean setSchedPolicy(int pid, int policy, int priority) {
        boolean valid = (policy == PriorityManager.SCHED_OTHER && priority == 0)
                || ((policy == PriorityManager.SCHED_FIFO || policy == PriorityManager.SCHED_RR)
                && priority >= 1 && priority <= PriorityManager.MAX_PRIORITY);
        if (valid) {
            mPolicies.put(pid, new int[]{policy, priority});
        }
        return valid;
    }

    @Override
    public void exec(String cmd) {
        mCommands.add(cmd);
    }

    /**
     * {policy, priority} of the process, or null when never set.
     */
    public int[] policyOf(int pid) {
        return mPolicies.get(pid);
    }

    public List<String> commands() {
        return mCommands;
    }
}
