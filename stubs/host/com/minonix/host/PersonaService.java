/*
 * Stand-in of the robot's services: PERSONA, which acts and speaks for the robot's character.
 * Each action runs until it is cancelled or the robot finishes it (finishActions()).
 */
package com.minonix.host;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

import com.minonix.core.service.Constants;
import com.minonix.persona.IPersonaPlayer;
import com.minonix.persona.IPersonaPlayerCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class PersonaService extends IPersonaPlayer.Stub {

    private volatile IPersonaPlayerCallback mCallback;
    private int mSequence;
    private final Set<String> mRunning = new CopyOnWriteArraySet<>();
    private final List<Bundle> mActions = new CopyOnWriteArrayList<>();
    private final List<String> mTexts = new CopyOnWriteArrayList<>();

    @Override
    public void setCallback(IPersonaPlayerCallback cb) {
        mCallback = cb;
    }

    private String start() throws RemoteException {
        String id;
        synchronized (this) {
            id = String.valueOf(++mSequence);
        }
        mRunning.add(id);
        if (mCallback != null) {
            mCallback.onActionStart(id);
        }
        return id;
    }

    private void end(String id) throws RemoteException {
        if (mRunning.remove(id) && mCallback != null) {
            mCallback.onActionEnd(id);
        }
    }

    @Override
    public String playAction(Bundle action) throws RemoteException {
        mActions.add(action);
        return start();
    }

    @Override
    public void cancelAction(String id) throws RemoteException {
        end(id);
    }

    /**
     * Only the holder of the "persona" focus may speak; anyone else gets null.
     */
    @Override
    public String playTTS(String text) throws RemoteException {
        FocusService focus = Robot.instance().service(Constants.SYSTEM_FOCUSMANAGER);
        if (!focus.hasFocus(Binder.getCallingPid(), "persona")) {
            return null;
        }
        mTexts.add(text);
        return start();
    }

    /**
     * The robot finishes every running action.
     */
    public void finishActions() throws RemoteException {
        for (String id : new ArrayList<>(mRunning)) {
            end(id);
        }
    }

    /**
     * The ids of the actions and speech still running.
     */
    public Set<String> running() {
        return mRunning;
    }

    public List<Bundle> actions() {
        return mActions;
    }

    public List<String> texts() {
        return mTexts;
    }
}
