/*
 * Stand-in of the robot's services: MINONIX_FOCUS_MANAGER. One holder process per focus name; the
 * listeners hear who wins and loses it. Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.focusinterface.IFocusManager;
import com.minonix.focusinterface.IOnFocusChangedListener;
import com.minonix.focusinterface.IOnModuleFocusChangedListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FocusService extends IFocusManager.Stub implements Mortal {

    /**
     * One registration of a module focus listener.
     */
    public static final class Registration {
        public final String focusName;
        public final String moduleName;
        public final IOnModuleFocusChangedListener listener;

        Registration(String focusName, String moduleName, IOnModuleFocusChangedListener listener) {
            this.focusName = focusName;
            this.moduleName = moduleName;
            this.listener = listener;
        }
    }

    private final Map<String, Integer> mHolders = new ConcurrentHashMap<>();
    private final Map<String, Listeners<IOnFocusChangedListener>> mListeners = new ConcurrentHashMap<>();
    private final List<Registration> mRegistrations = new CopyOnWriteArrayList<>();
    private final Life mLife = new Life();

    @Override
    public synchronized boolean requestFocus(String focusName) throws RemoteException {
        int pid = Binder.getCallingPid();
        Integer former = mHolders.put(focusName, pid);
        if (former != null && former != pid) {
            moduleEvent(focusName, Robot.instance().moduleOf(former), false);
        }
        moduleEvent(focusName, Robot.instance().moduleOf(pid), true);
        focusChanged(focusName, new int[]{pid});
        return true;
    }

    @Override
    public synchronized boolean releaseFocus(String focusName) throws RemoteException {
        int pid = Binder.getCallingPid();
        Integer holder = mHolders.get(focusName);
        if (holder == null || holder != pid) {
            return false;
        }
        mHolders.remove(focusName);
        moduleEvent(focusName, Robot.instance().moduleOf(pid), false);
        focusChanged(focusName, new int[0]);
        return true;
    }

    @Override
    public boolean hasFocus(int pid, String focusName) {
        Integer holder = mHolders.get(focusName);
        return holder != null && holder == pid;
    }

    @Override
    public int[] getCurrentFocus(String focusName) {
        Integer holder = mHolders.get(focusName);
        return holder == null ? new int[0] : new int[]{holder};
    }

    @Override
    public void addFocusChangedListener(String focusName, IOnFocusChangedListener l) {
        mListeners.computeIfAbsent(focusName, k -> new Listeners<>()).add(l);
    }

    @Override
    public void removeFocusChangedListener(String focusName, IOnFocusChangedListener l) {
        Listeners<IOnFocusChangedListener> listeners = mListeners.get(focusName);
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    @Override
    public void addModuleFocusChangedListener(String focusName, String moduleName, IOnModuleFocusChangedListener l) {
        mRegistrations.add(new Registration(focusName, moduleName, l));
    }

    @Override
    public void removeModuleFocusChangedListener(String focusName, String moduleName, IOnModuleFocusChangedListener l) {
        for (Registration r : mRegistrations) {
            if (TextUtils.equals(r.focusName, focusName) && TextUtils.equals(r.moduleName, moduleName)
                    && r.listener.asBinder() == l.asBinder()) {
                mRegistrations.remove(r);
            }
        }
    }

    private void focusChanged(String focusName, int[] pids) throws RemoteException {
        Listeners<IOnFocusChangedListener> listeners = mListeners.get(focusName);
        if (listeners != null) {
            for (IOnFocusChangedListener l : listeners) {
                l.onFocusChanged(focusName, pids);
            }
        }
    }

    /**
     * A module listener hears the event once when one of its registrations names that focus or
     * that module; the listener sorts it out further.
     */
    private void moduleEvent(String focusName, String moduleName, boolean win) throws RemoteException {
        Map<IBinder, IOnModuleFocusChangedListener> targets = new LinkedHashMap<>();
        for (Registration r : mRegistrations) {
            if (TextUtils.equals(r.focusName, focusName) || TextUtils.equals(r.moduleName, moduleName)) {
                targets.put(r.listener.asBinder(), r.listener);
            }
        }
        for (IOnModuleFocusChangedListener l : targets.values()) {
            if (win) {
                l.onFocusWin(focusName, moduleName);
            } else {
                l.onFocusLost(focusName, moduleName);
            }
        }
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * android.os.Binder's own linkToDeath does nothing, and its isBinderAlive and pingBinder
     * always give true; this stub answers them from mLife.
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
