/*
 * Passes module-level focus win and loss callbacks from the focus service to local listeners,
 * grouped by a key of focus name and module name. One instance is the only callback object
 * registered with the service for every pair. A key that holds both names matches only events with
 * exactly that pair, while a key missing either name matches any event that shares either name.
 * After a service restart, the keys that still have listeners are registered again.
 */
package com.minonix.focusinterface;

import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.util.OSDebug;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/*package*/class ModuleFocusChangedListenerWrapper extends IOnModuleFocusChangedListener.Stub {

    private static final String TAG = "MFocusChangedListWrap";

	/**
	 * Value-equal map key. Its hashCode joins the two names with a dot, so Key("audio", "nav")
	 * hashes like the string "audio.nav", and a null name is joined as the text null.
	 */
	class Key {
        String focusName;
        String moduleName;

        Key(String f, String m) {
            focusName = f;
            moduleName = m;
        }

        /**
         * False when either name is null or empty; the dispatch methods then match the key on
         * either name alone.
         */
        boolean containsFocusAndModule() {
            return !TextUtils.isEmpty(focusName) && !TextUtils.isEmpty(moduleName);
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this ||
                    (null != obj) &&
                    (obj instanceof Key) &&
                    (TextUtils.equals(focusName, ((Key)obj).focusName)) &&
                    (TextUtils.equals(moduleName, ((Key)obj).moduleName));
        }

        @Override
        public int hashCode() {
            String str = focusName + "." + moduleName;
            return str.hashCode();
        }
    }
    
    private final ConcurrentHashMap<Key, ConcurrentHashMap<OnModuleFocusChangedListener, Object>> mListeners;

    ModuleFocusChangedListenerWrapper() {
        mListeners = new ConcurrentHashMap<>();
    }

    /**
     * Synchronized so that concurrent first registrations for one pair share a single inner map; a
     * repeated listener is stored once.
     */
    synchronized void addOnModuleFocusChangedListener(String focusName, String moduleName,
                                                      OnModuleFocusChangedListener listener) {
        Key k = getKey(focusName, moduleName);
        ConcurrentHashMap<OnModuleFocusChangedListener, Object> map;
        if (!mListeners.containsKey(k)) {
            map = new ConcurrentHashMap<>();
            mListeners.put(k, map);
        } else {
            map = mListeners.get(k);
        }
        map.put(listener, new Object());
    }

    /**
     * Leaves an emptied inner map in place, and later size checks treat it as having no listeners.
     */
    void removeOnModuleFocusChangedListener(String focusName, String moduleName,
                                            OnModuleFocusChangedListener listener) {
        Key k = getKey(focusName, moduleName);
        ConcurrentHashMap<OnModuleFocusChangedListener, Object> map = mListeners.get(k);
        if (null != map) {
            map.remove(listener);
        }
    }

    private Key getKey(String focusName, String moduleName) {
        return new Key(focusName, moduleName);
    }

    @Override
    public void onFocusWin(String focusName, String moduleName) throws RemoteException {
        OSDebug.debug(TAG, "[onFocusWin]: focusName=" + focusName
                + ", moduleName=" + moduleName);
        Set<Key> set = mListeners.keySet();
        for (Key k: set) {
            // For example, Key("audio", "nav") fires only for the event (audio, nav), while
            // Key(null, "nav") fires for both (audio, nav) and (video, nav).
            if ((k.containsFocusAndModule() && (TextUtils.equals(focusName, k.focusName) &&
                    (TextUtils.equals(moduleName, k.moduleName))) ||
                    (!k.containsFocusAndModule() && (TextUtils.equals(focusName, k.focusName)||
                            TextUtils.equals(moduleName, k.moduleName))))) {
                ConcurrentHashMap<OnModuleFocusChangedListener, Object> map = mListeners.get(k);
                if (null != map && 0 < map.size()) {
                    Set<OnModuleFocusChangedListener> ls = map.keySet();
                    for (OnModuleFocusChangedListener listener : ls) {
                        listener.onFocusWin(focusName, moduleName);
                    }
                }
            }
        }
    }

    @Override
    public void onFocusLost(String focusName, String moduleName) throws RemoteException {
        OSDebug.debug(TAG, "[onFocusLost]: focusName=" + focusName
                + ", moduleName=" + moduleName);
        Set<Key> set = mListeners.keySet();
        for (Key k: set) {
            // Uses the same matching rule as onFocusWin, so a listener gets loss events for
            // exactly the pairs it gets win events for.
            if ((k.containsFocusAndModule() && (TextUtils.equals(focusName, k.focusName)) &&
                    (TextUtils.equals(moduleName, k.moduleName))) ||
                    (!k.containsFocusAndModule() && (TextUtils.equals(focusName, k.focusName)||
                            TextUtils.equals(moduleName, k.moduleName)))) {
                ConcurrentHashMap<OnModuleFocusChangedListener, Object> map = mListeners.get(k);
                if (null != map && 0 < map.size()) {
                    Set<OnModuleFocusChangedListener> ls = map.keySet();
                    for (OnModuleFocusChangedListener listener : ls) {
                        listener.onFocusLost(focusName, moduleName);
                    }
                }
            }
        }
    }

    /**
     * Builds a fresh key, which finds the stored entry through the value equality of Key.
     */
    int sizeOfListener(String focusName, String moduleName) {
        Key k = getKey(focusName, moduleName);
        ConcurrentHashMap<OnModuleFocusChangedListener, Object> map = mListeners.get(k);
        if (null != map) {
            return map.size();
        } else {
            return 0;
        }
    }

    /**
     * Registers this object with the service once for each pair that still has listeners.
     */
    void refreshListenerForService(IFocusManager service) throws RemoteException {
        Set<Key> set = mListeners.keySet();
        for (Key k: set) {
            ConcurrentHashMap<OnModuleFocusChangedListener, Object> map = mListeners.get(k);
            if (0 < map.size()) {
                service.addModuleFocusChangedListener(k.focusName, k.moduleName, this);
            }
        }
    }
}
