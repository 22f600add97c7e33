package com.minonix.core.power;

import com.minonix.core.power.IPowerStateChangedListener;

interface IPowerManager {
    void userActivity(String reason);
    void releaseAllWakeLock();
    void changeState(String state);
    void addStateChangedListener(IPowerStateChangedListener l);
    void removeStateChangedListener(IPowerStateChangedListener l);
    String getCurrentState();
    boolean acquireWakeLock(IBinder token, String state);
    void releaseWakeLock(IBinder token);
}
