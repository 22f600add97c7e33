/*
 * Keeps, per focus name, the local listeners for focus changes, and acts as the single binder
 * callback object that the focus service calls for all of them. Registrations go into a map from
 * focus name to a concurrent map used as a set, whose values are placeholder objects. When the
 * service reports a change, the pid array is passed to every listener stored under that name.
 * After the service restarts, the same map drives re-registration.
 */
package com.minonix.focusinterface;

import android.os.RemoteException;

import com.minonix.util.OSDebug;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Deprecated
class FocusChangedListenerWrapper extends IOnFocusChangedListener.Stub {

    private static final String TAG = "FocusChangeListWrapper";
    /**
     * Inner maps are never removed, even once emptied, so callers check their size rather than
     * their presence.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<OnFocusChangedListener, Object>> mListeners;

    FocusChangedListenerWrapper() {
        mListeners = new ConcurrentHashMap<>();
    }

    @Override
    public void onFocusChanged(String focusName, int[] pid) throws RemoteException {
        OSDebug.debug(TAG, "[onFocusChanged]: focusName=" + focusName);
        if (null != pid) {
            for (int p : pid) {
                OSDebug.debug(TAG, "[onFocusChanged]: p=" + p);
            }
        }
        // Names with no registration are ignored, and each pid is logged before dispatch.
        ConcurrentHashMap<OnFocusChangedListener, Object> map = mListeners.get(focusName);
        if (null != map) {
            if (0 < map.size()) {
                Set<OnFocusChangedListener> set = map.keySet();
                for (OnFocusChangedListener listener : set) {
                    listener.onFocusChanged(pid);
                }
            }
        }
    }

    /**
     * Synchronized so two first registrations for the same name cannot each create an inner map
     * and lose one to the other put; adding the same listener twice keeps a single entry.
     */
    synchronized void addOnFocusChangedListener(String focusName, OnFocusChangedListener listener) {
        ConcurrentHashMap<OnFocusChangedListener, Object> map = mListeners.get(focusName);
        if (null == map) {
            map = new ConcurrentHashMap<>();
            mListeners.put(focusName, map);
        }
        map.put(listener, new Object());
    }

    void removeOnFocusChangedListener(String focusName, OnFocusChangedListener listener) {
        ConcurrentHashMap<OnFocusChangedListener, Object> map = mListeners.get(focusName);
        if (null != map) {
            map.remove(listener);
        }
    }

    int sizeOfListener(String focusName) {
        ConcurrentHashMap<OnFocusChangedListener, Object> map = mListeners.get(focusName);
        if (null != map) {
            return map.size();
        } else {
            return 0;
        }
    }

    /**
     * Registers this object once per focus name that still has listeners; names whose sets have
     * emptied are skipped.
     */
    void refreshListenerForService(IFocusManager service) throws RemoteException {
        Set<String> set = mListeners.keySet();
        for (String focusName: set) {
            ConcurrentHashMap<OnFocusChangedListener, Object> map = mListeners.get(focusName);
            if (0 < map.size()) {
                service.addFocusChangedListener(focusName, this);
            }
        }
    }
}
