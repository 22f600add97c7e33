/*
 * Stand-in of the robot's services: MINONIX_SCENE_SWITCH_SERVICE. It asks the registered switcher
 * to animate each switch under a new sequence id and records, in order, what the switcher and the
 * scenes report back. Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.RemoteException;

import com.minonix.core.scene.sceneSwitch.ISceneSwitchService;
import com.minonix.core.scene.sceneSwitch.ISceneSwitcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneSwitchService extends ISceneSwitchService.Stub implements Mortal {

    private volatile ISceneSwitcher mSwitcher;
    private int mSequence;
    private final List<String> mRecords = new CopyOnWriteArrayList<>();
    private final Life mLife = new Life();

    @Override
    public void onSwitchAnimationStarted(int sequenceId) {
        mRecords.add("started " + sequenceId);
    }

    @Override
    public void onSwitchAnimationStopped(int sequenceId) {
        mRecords.add("stopped " + sequenceId);
    }

    @Override
    public void onSwitchAnimationCancelled(int sequenceId) {
        mRecords.add("cancelled " + sequenceId);
    }

    @Override
    public void onSwitchAnimationRemoved(int sequenceId) {
        mRecords.add("removed " + sequenceId);
    }

    @Override
    public void setSwitcher(ISceneSwitcher switcher) {
        mSwitcher = switcher;
    }

    @Override
    public void clearSwitcher() {
        mSwitcher = null;
    }

    @Override
    public void onSceneUIShown(String packageName, int pid) {
        mRecords.add("shown " + packageName + " " + pid);
    }

    @Override
    public String getVersion() {
        return "1";
    }

    /**
     * Asks the switcher to animate a switch; returns its sequence id, or -1 with no switcher.
     */
    synchronized int runSwitch(String from, String to) throws RemoteException {
        if (mSwitcher == null) {
            return -1;
        }
        mSwitcher.startSceneSwitch(++mSequence, from, to);
        return mSequence;
    }

    /**
     * The robot's timeout for a switch: the switcher is told to stop it.
     */
    public void stop(int sequenceId) throws RemoteException {
        mSwitcher.stopSceneSwitch(sequenceId);
    }

    /**
     * The robot gives up on a switch: the switcher is told to cancel it.
     */
    public void cancel(int sequenceId) throws RemoteException {
        mSwitcher.cancelSceneSwitch(sequenceId);
    }

    /**
     * "started N", "stopped N", "cancelled N", "removed N" and "shown package pid", in order.
     */
    public List<String> records() {
        return mRecords;
    }

    @Override
    public void die() {
        mLife.die();
    }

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
