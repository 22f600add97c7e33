/*
 * Stand-in of the robot's services: MINONIX_POWER_MANAGER. The power state, its listeners and the
 * wake locks that pin it. Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.IBinder;
import android.os.RemoteException;

import com.minonix.core.power.Constants;
import com.minonix.core.power.IPowerManager;
import com.minonix.core.power.IPowerStateChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerService extends IPowerManager.Stub implements Mortal {

    private String mState = Constants.STATE_ACTIVE;
    private final Map<IBinder, String> mLocks = new HashMap<>();
    private final Listeners<IPowerStateChangedListener> mListeners = new Listeners<>();
    private final Life mLife = new Life();

    /**
     * While locks are held the state can only change to a state that a lock holds.
     */
    private void setState(String state) throws RemoteException {
        synchronized (this) {
            if (!mLocks.isEmpty() && !mLocks.containsValue(state)) {
                return;
            }
            mState = state;
        }
        for (IPowerStateChangedListener l : mListeners) {
            l.onStateChanged(state);
        }
    }

    @Override
    public void userActivity(String reason) throws RemoteException {
        setState(Constants.STATE_ACTIVE);
    }

    @Override
    public void changeState(String state) throws RemoteException {
        setState(state);
    }

    @Override
    public synchronized void releaseAllWakeLock() {
        mLocks.clear();
    }

    @Override
    public void addStateChangedListener(IPowerStateChangedListener l) {
        mListeners.add(l);
    }

    @Override
    public void removeStateChangedListener(IPowerStateChangedListener l) {
        mListeners.remove(l);
    }

    @Override
    public synchronized String getCurrentState() {
        return mState;
    }

    @Override
    public synchronized boolean acquireWakeLock(IBinder token, String state) {
        mLocks.put(token, state);
        return true;
    }

    @Override
    public synchronized void releaseWakeLock(IBinder token) {
        mLocks.remove(token);
    }

    /**
     * The states the held locks pin, one per lock.
     */
    public synchronized List<String> lockedStates() {
        return new ArrayList<>(mLocks.values());
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * A local android.os.Binder ignores linkToDeath and always reports itself alive; here the
     * death recipients and the liveness that isBinderAlive and pingBinder report go through Life
     * instead.
     */
    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        mLife.link(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return mLife.unlink(recipient);
    }

    @Override
    public boolean isBinderAlive() {
        return mLife.alive();
    }

    @Override
    public boolean pingBinder() {
        return mLife.alive();
    }
}
