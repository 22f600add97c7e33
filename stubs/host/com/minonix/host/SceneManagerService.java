/*
 * Stand-in of the robot's services: MINONIX_SCENE_MANAGER. It tells its listeners of every change
 * of the top scene. Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.RemoteException;

import com.minonix.core.sceneManager.ISceneManager;
import com.minonix.core.sceneManager.ITopSceneChangedListener;
import com.minonix.core.sceneManager.SceneRecord;

public class SceneManagerService extends ISceneManager.Stub implements Mortal {

    private final Listeners<ITopSceneChangedListener> mListeners = new Listeners<>();
    private final Life mLife = new Life();

    @Override
    public void addTopSceneChangedListener(ITopSceneChangedListener l) {
        mListeners.add(l);
    }

    @Override
    public void removeTopSceneChangedListener(ITopSceneChangedListener l) {
        mListeners.remove(l);
    }

    void topChanged(String from, String to) throws RemoteException {
        for (ITopSceneChangedListener l : mListeners) {
            l.onSceneChanged(from == null ? null : new SceneRecord(from), to == null ? null : new SceneRecord(to));
        }
    }

    public int listenerCount() {
        return mListeners.size();
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * Unlike a local android.os.Binder, which ignores death recipients and always reports alive,
     * this binder hands both to Life.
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
