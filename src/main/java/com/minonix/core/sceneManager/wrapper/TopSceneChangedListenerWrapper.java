/*
 * Fans one remote scene-change callback out to every local listener added to it; the map keys act
 * as a concurrent set, so adding the same listener twice keeps one entry.
 */
package com.minonix.core.sceneManager.wrapper;

import android.os.RemoteException;

import com.minonix.core.sceneManager.ITopSceneChangedListener;
import com.minonix.core.sceneManager.SceneRecord;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TopSceneChangedListenerWrapper extends ITopSceneChangedListener.Stub {
	
	private ConcurrentHashMap<OnTopSceneChangedListener, Object> mListeners = new ConcurrentHashMap<OnTopSceneChangedListener, Object>();

	public void addListener(OnTopSceneChangedListener listener) {
		mListeners.put(listener, listener);
	}
	
	public void removeListener(OnTopSceneChangedListener listener) {
		mListeners.remove(listener);
	}
	
	@Override
	public void onSceneChanged(SceneRecord oldRecord, SceneRecord newRecord)
			throws RemoteException {
		// Iteration is weakly consistent: a listener added or removed during dispatch may or may
		// not be called.
		Set<OnTopSceneChangedListener> listeners = mListeners.keySet();
		for (OnTopSceneChangedListener listener : listeners) {
			listener.onSceneChanged(oldRecord, newRecord);
		}
	}
	
	public int size() {
		return mListeners.size();
	}
}
