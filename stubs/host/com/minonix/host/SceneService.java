/*
 * Stand-in of the robot's services: MINONIX_SCENE_SERVICE, a stack of scenes named by module. A
 * scene that comes on top is switched to through the switch service, the scene listeners of both
 * modules hear of it, the scene manager tells its listeners, and the module gets the command.
 */
package com.minonix.host;

import android.os.Bundle;
import android.os.RemoteException;

import com.minonix.core.communication.CommandListener;
import com.minonix.core.scene.ISceneEventListener;
import com.minonix.core.scene.ISceneService;
import com.minonix.core.service.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SceneService extends ISceneService.Stub {

    /**
     * What a module told the scene service about itself.
     */
    public static final class Attributes {
        public volatile String context;
        public volatile String service;
        public volatile Map params;
        public volatile Boolean visible;
    }

    private final List<String> mStack = new ArrayList<>();
    private final Map<String, Attributes> mAttributes = new ConcurrentHashMap<>();

    private static ISceneEventListener listenerOf(String module) {
        CommunicatorService communicator = Robot.instance().service(Constants.SYSTEM_COMMUNICATOR);
        CommunicatorService.Module m = module == null ? null : communicator.module(module);
        return m == null ? null : ISceneEventListener.Stub.asInterface(m.extra);
    }

    private static void topChanged(String from, String to) throws RemoteException {
        SceneManagerService manager = Robot.instance().service(Constants.SYSTEM_SCENE_MANAGER);
        if (manager != null) {
            manager.topChanged(from, to);
        }
    }

    /**
     * The scene on top, or null.
     */
    public synchronized String top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    @Override
    public void startScene(String scene, String action, Bundle data, int flags) throws RemoteException {
        String from = top();
        if (!scene.equals(from)) {
            SceneSwitchService switcher = Robot.instance().service(Constants.SYSTEM_SCENESWITCHSERVICE);
            if (switcher != null) {
                switcher.runSwitch(from, scene);
            }
            synchronized (this) {
                mStack.remove(scene);
                mStack.add(scene);
            }
            ISceneEventListener old = listenerOf(from);
            if (old != null) {
                old.onPause();
                old.onSwitchOut();
            }
            ISceneEventListener now = listenerOf(scene);
            if (now != null) {
                now.onSwitchIn(flags);
                now.onResume(false);
            }
            topChanged(from, scene);
        }
        Bundle command = new Bundle();
        command.putString(CommandListener.ACTION, action);
        command.putBundle(CommandListener.PARAMS, data);
        CommunicatorService communicator = Robot.instance().service(Constants.SYSTEM_COMMUNICATOR);
        communicator.command(scene, command);
    }

    @Override
    public boolean isActive() {
        return Robot.instance().callingModule().equals(top());
    }

    @Override
    public void switchOut() throws RemoteException {
        String caller = Robot.instance().callingModule();
        String below;
        synchronized (this) {
            if (!caller.equals(top())) {
                mStack.remove(caller);
                return;
            }
            mStack.remove(caller);
            below = top();
        }
        ISceneEventListener now = listenerOf(below);
        if (now != null) {
            now.onSwitchIn(0);
            now.onResume(false);
        }
        topChanged(caller, below);
    }

    private Attributes attributes() {
        return mAttributes.computeIfAbsent(Robot.instance().callingModule(), k -> new Attributes());
    }

    @Override
    public void setContext(String context) {
        attributes().context = context;
    }

    @Override
    public void setService(String service) {
        attributes().service = service;
    }

    @Override
    public void setParams(Map params) {
        attributes().params = params;
    }

    @Override
    public void setVisible(boolean visible) {
        attributes().visible = visible;
    }

    public Attributes attributes(String module) {
        return mAttributes.get(module);
    }
}
