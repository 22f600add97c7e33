package com.minonix.priority;

interface IPriority {
    boolean setSchedPolicy(int pid, int policy, int priority);
    void exec(String cmd);
}
