/*
 * Tracks pending switch requests by sequence id and drives one ITransitionPresenter through them,
 * reporting each presenter event back to ISceneSwitchService under the matching id. startAnimation
 * records a request and asks the presenter to prepare; the listener starts playback once prepared,
 * and its begin, end, removed and cancelled callbacks map the (from, to) pair back to an id and
 * notify the service. Removed and cancelled are the only events that drop the request. The map is
 * a plain HashMap with no locking, so callers must stay on one thread, as SceneSwitch does by
 * posting to the main thread.
 */
package com.minonix.core.scene.sceneSwitch;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SceneSwitchController {

    private static final String TAG = "SceneSwitchController";

    /**
     * Set through setPresenter; startAnimation, stopAnimation and cancelAnimation call it without
     * a null check.
     */
    private ITransitionPresenter mPresenter;
    private Context mContext;
    /**
     * Pending requests keyed by sequence id; an entry lives from startAnimation until a removed or
     * cancelled callback for its scene pair.
     */
    private Map<Integer, SwitchAnimationRequest> mRequests;

    public SceneSwitchController(Context c) {
        this.mContext = c;
        this.mRequests = new HashMap<>();
    }

    public void setPresenter(ITransitionPresenter presenter) {
        this.mPresenter = presenter;
        // Attaching the listener here is what lets prepared, begin, end, removed and cancelled
        // events reach this controller.
        this.mPresenter.setTransitionAnimationStateListener(mStateListener);
    }

    public void startAnimation(int sequenceId, String from, String to) {
        OSDebug.debug(TAG, "startAnimation: from " + from + ", to " + to + ". @" + sequenceId);

        // A duplicate id throws instead of replacing the existing entry, which would otherwise
        // lose its map slot.
        if (mRequests.containsKey(sequenceId)) {
            throw new RuntimeException("the sequence id " + sequenceId + " already exists in the hash map");
        }

        mRequests.put(sequenceId, new SwitchAnimationRequest(sequenceId, from, to));
        // The presenter gets only the scene names, not the id; later callbacks are matched back to
        // the id by name in getSequenceId.
        mPresenter.setTransition(from, to);
        mPresenter.prepare();
    }

    public void stopAnimation(int sequenceId) {
        OSDebug.debug(TAG, "stopAnimation @" + sequenceId);
        // For an unknown id the stack trace is only logged, the service is told the switch
        // stopped, and the presenter is left alone.
        if (!mRequests.containsKey(sequenceId)) {
            new RuntimeException("the sequence id " + sequenceId + " cannot be found in the map").printStackTrace();
            try {
                ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
                service.onSwitchAnimationStopped(sequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        // stop takes no id, so it acts on whatever transition the presenter currently holds.
        this.mPresenter.stop();
    }

    public void cancelAnimation(int sequenceId) {
        OSDebug.debug(TAG, "cancelAnimation @" + sequenceId);
        if (!mRequests.containsKey(sequenceId)) {
            new RuntimeException("the sequence id " + sequenceId + " cannot be found in the map").printStackTrace();
            try {
                ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
                service.onSwitchAnimationCancelled(sequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        this.mPresenter.cancel();
    }

    private ITransitionPresenter.PresentStateListener mStateListener = new ITransitionPresenter.PresentStateListener() {
        @Override
        public void onTransitionPrepared(ITransitionPresenter presenter, String from, String to) {
            //准备工作完成,可以播放动画.
            mPresenter.start();
        }

        @Override
        public void onTransitionBegin(ITransitionPresenter presenter, String from, String to) {
            // Example: with request 5 stored for A to B, a callback for (A, B) yields 5, while (B,
            // A) yields -1 and is only logged.
            int sequenceId = getSequenceId(from, to);
            OSDebug.debug(TAG, "onTransitionBegin:from " + from + ", to " + to + "@sequenceId " + sequenceId);
            if (sequenceId == -1) {
                OSDebug.error(TAG, "cannot find sequence id for " + from + ":" + to);
                return;
            }
            try {
                ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
                service.onSwitchAnimationStarted(sequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTransitionEnd(ITransitionPresenter presenter, String from, String to) {
            int sequenceId = getSequenceId(from, to);
            OSDebug.debug(TAG, "onTransitionEnd:from " + from + ", to " + to + "@sequenceId " + sequenceId);
            if (sequenceId == -1) {
                OSDebug.error(TAG, "cannot find sequence id for " + from + ":" + to);
                return;
            }
            try {
                ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
                // End reports the switch as stopped but keeps the request in the map.
                service.onSwitchAnimationStopped(sequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTransitionRemoved(ITransitionPresenter presenter, String from, String to) {
            int sequenceId = getSequenceId(from, to);
            OSDebug.debug(TAG, "onTransitionRemoved:from " + from + ", to " + to + "@sequenceId " + sequenceId);
            if (sequenceId == -1) {
                OSDebug.error(TAG, "cannot find sequence id for " + from + ":" + to);
                return;
            }
            try {
                ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
                service.onSwitchAnimationRemoved(sequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The request is dropped after the service is notified, even when that notification
            // failed with a RemoteException.
            removeRequest(sequenceId);
        }

        @Override
        public void onTransitionCancelled(ITransitionPresenter presenter, String from, String to) {
            int sequenceId = getSequenceId(from, to);
            OSDebug.debug(TAG, "onTransitionCancelled:from " + from + ", to " + to + "@sequenceId " + sequenceId);
            if (sequenceId == -1) {
                OSDebug.error(TAG, "cannot find sequence id for " + from + ":" + to);
                return;
            }
            try {
                ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
                service.onSwitchAnimationCancelled(sequenceId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            removeRequest(sequenceId);
        }
    };

    /**
     * Linear search over the pending requests for the first one whose from and to both match;
     * TextUtils.equals treats two nulls as equal. If two pending requests share a pair, HashMap
     * iteration order decides which id is returned. Returns -1 when nothing matches or the map is
     * empty.
     */
    private int getSequenceId(String from, String to) {
        if (mRequests == null || mRequests.isEmpty()) {
            return -1;
        }

        Collection<SwitchAnimationRequest> requests = mRequests.values();
        Iterator<SwitchAnimationRequest> iterator = requests.iterator();
        SwitchAnimationRequest request = null;
        while (iterator.hasNext()) {
            request = iterator.next();
            if (request != null && TextUtils.equals(request.to, to) && TextUtils.equals(request.from, from)) {
                return request.sequenceId;
            }
        }
        return -1;
    }

    /**
     * Returns the removed request, or null when the id was not pending.
     */
    private SwitchAnimationRequest removeRequest(int sequenceId) {
        OSDebug.debug(TAG, "removeRequest: sequenceId " + sequenceId);
        if (mRequests == null || mRequests.isEmpty()) {
            return null;
        }
        return mRequests.remove(sequenceId);
    }

    /**
     * Record of one startAnimation call, used to look up the id from the scene names.
     */
    private class SwitchAnimationRequest {
        int sequenceId;
        String from;
        String to;

        SwitchAnimationRequest(int sequenceId, String from, String to) {
            this.sequenceId = sequenceId;
            this.from = from;
            this.to = to;
        }
    }
}
