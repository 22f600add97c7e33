/*
 * Stand-in of the robot's services: MINONIX_COMMUNICATOR. It keeps the attached modules and every
 * posted event, and delivers commands to a module's command listener.
 * Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.minonix.core.communication.CommandListener;
import com.minonix.core.communication.Event;
import com.minonix.core.communication.ICommandListener;
import com.minonix.core.communication.ICommunicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommunicatorService extends ICommunicator.Stub implements Mortal {

    /**
     * An attached module: its process, its name, its command listener and its extra binder.
     */
    static final class Module {
        final int pid;
        final String name;
        final ICommandListener listener;
        final IBinder extra;

        Module(int pid, String name, ICommandListener listener, IBinder extra) {
            this.pid = pid;
            this.name = name;
            this.listener = listener;
            this.extra = extra;
        }
    }

    private final Map<String, Module> mModules = new ConcurrentHashMap<>();
    private final List<Bundle> mEvents = new CopyOnWriteArrayList<>();
    private final Map<String, Object> mLastValues = new HashMap<>();
    private final Life mLife = new Life();

    @Override
    public void attach(ICommandListener l) throws RemoteException {
        Module module = new Module(Binder.getCallingPid(), Robot.instance().app().getPackageName(), l, l.getExtraBinder());
        mModules.put(module.name, module);
        l.onAttach();
    }

    @Override
    public void postEvents(List<Bundle> events) {
        for (Bundle event : events) {
            mEvents.add(event);
            synchronized (mLastValues) {
                mLastValues.put(event.getString(Event.KEY), event.get(Event.VALUE));
            }
        }
    }

    @Override
    public void postEventsWithTimeout(List<Bundle> events, long timeout) {
        postEvents(events);
    }

    @Override
    public void postCommand(String target, String commandName, Bundle params) throws RemoteException {
        Bundle data = new Bundle();
        data.putString(CommandListener.ACTION, commandName);
        data.putBundle(CommandListener.PARAMS, params);
        command(target, data);
    }

    @Override
    public String getModuleNameByPid(int pid) {
        for (Module module : mModules.values()) {
            if (module.pid == pid) {
                return module.name;
            }
        }
        return null;
    }

    /**
     * Sends a command Bundle (CommandListener keys) to the named module, as the robot's AI does.
     * Returns false when no such module is attached.
     */
    public boolean command(String target, Bundle data) throws RemoteException {
        Module module = target == null ? null : mModules.get(target);
        if (module == null) {
            return false;
        }
        module.listener.onCommand(data);
        return true;
    }

    Module module(String name) {
        return mModules.get(name);
    }

    /**
     * Every event Bundle posted, in order.
     */
    public List<Bundle> events() {
        return mEvents;
    }

    /**
     * The last value posted under key.
     */
    public Object lastValue(String key) {
        synchronized (mLastValues) {
            return mLastValues.get(key);
        }
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * android.os.Binder's own linkToDeath does nothing, and its isBinderAlive and pingBinder
     * always give true; this stub routes all three through mLife.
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
