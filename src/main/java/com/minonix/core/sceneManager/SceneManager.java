/*
 * Gives an app one process-wide handle for observing top-scene changes. Listeners are collected in
 * a single TopSceneChangedListenerWrapper, which is the binder actually registered with the remote
 * scene manager service. getService looks the service up by name, caches it and links this object
 * to its death. When the service dies, binderDied fetches a fresh one and registers the wrapper
 * again if any listeners remain.
 */
package com.minonix.core.sceneManager;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.minonix.core.sceneManager.wrapper.OnTopSceneChangedListener;
import com.minonix.core.sceneManager.wrapper.TopSceneChangedListenerWrapper;
import com.minonix.core.service.Constants;
import com.minonix.core.service.MinonixServiceManager;

public class SceneManager implements IBinder.DeathRecipient {
	
	private static SceneManager sInstance;
	private Context mContext;
	private ISceneManager mService;
	
	private TopSceneChangedListenerWrapper mTopSceneChangedListenerWrapper = new TopSceneChangedListenerWrapper();
	
	/**
	 * Later calls ignore their context argument; only the first call's application context is
	 * kept.
	 */
	public static synchronized SceneManager getInstance(Context context) {
		if (null == sInstance) {
			sInstance = new SceneManager();
			sInstance.mContext = context.getApplicationContext();
		}
		
		return sInstance;
	}
	
	private SceneManager() {
	}
	
	private synchronized ISceneManager getService() {
		// Refetches when nothing is cached or the cached binder is dead, which is how binderDied
		// obtains a replacement.
		if (null == mService || !mService.asBinder().isBinderAlive()) {
			IBinder binder = MinonixServiceManager.getService(mContext, Constants.SYSTEM_SCENE_MANAGER);
			if (null != binder) {
				mService = ISceneManager.Stub.asInterface(binder);
				if (null != mService) {
					try {
						mService.asBinder().linkToDeath(this, 0);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return mService;
	}
	
	public void addOnTopSceneChangedListener(OnTopSceneChangedListener listener) {
		// The listener is stored locally first, so it is kept even when the service is missing and
		// the call below is skipped.
		mTopSceneChangedListenerWrapper.addListener(listener);
		
		ISceneManager sceneManager = getService();
		if (null != sceneManager) {
			try {
				sceneManager.addTopSceneChangedListener(mTopSceneChangedListenerWrapper);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeOnTopSceneChangedListener(OnTopSceneChangedListener listener) {
		mTopSceneChangedListenerWrapper.removeListener(listener);
		
		// The wrapper stays registered while any listener remains, since one binder serves them
		// all.
		if (0 == mTopSceneChangedListenerWrapper.size()) {
			ISceneManager sceneManager = getService();
			if (null != sceneManager) {
				try {
					sceneManager.removeTopSceneChangedListener(mTopSceneChangedListenerWrapper);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Re-register the listener wrapper with the new service after the old one died
	@Override
	public void binderDied() {
		if (0 < mTopSceneChangedListenerWrapper.size()) {
			ISceneManager sceneManager = getService();
			if (null != sceneManager) {
				try {
					sceneManager.addTopSceneChangedListener(mTopSceneChangedListenerWrapper);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
