/*
 * Gives app code a process-wide entry point to the focus service for requesting, releasing and
 * querying named focus, and for subscribing to focus changes. Calls go through an IFocusManager
 * binder that is fetched lazily and fetched again whenever it is null or dead. Local listeners are
 * held in two wrapper objects, and only those wrappers are registered with the service, once per
 * focus name or per focus and module pair. When the binder dies, a main-thread handler retries
 * every second until the service is back, then re-registers the wrappers for every key that still
 * has listeners.
 */
package com.minonix.focusinterface;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;

public class FocusManager implements IBinder.DeathRecipient {

    private final static String TAG = "FocusManager";

    private final static int MSG_BINDER_DIE = 1;

    private static FocusManager sInstance;

    /**
     * Status text of the last listener registration attempt; it is read only by the debug log in
     * the two registration methods.
     */
    private String mTestMsgForListenerRegister = null;

    private Context mContext;

    private IFocusManager mService;
    private FocusChangedListenerWrapper mFocusChangedListenerWrapper;
    private ModuleFocusChangedListenerWrapper mModuleFocusChangedListenerWrapper;

    private Handler mH;

    /**
     * Builds the singleton on the first call. It keeps the application context rather than the
     * caller's, and creates a handler on the main looper so that reconnect retries run on the main
     * thread.
     */
    public static synchronized FocusManager getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new FocusManager();
            sInstance.mContext = context.getApplicationContext();
            sInstance.mFocusChangedListenerWrapper = new FocusChangedListenerWrapper();
            sInstance.mModuleFocusChangedListenerWrapper= new ModuleFocusChangedListenerWrapper();
            sInstance.mH = new H(Looper.getMainLooper());
        }
        return sInstance;
    }

    /**
     * Reuses the cached binder while it is alive and otherwise asks MinonixServiceManager for it
     * again, linking the singleton as death recipient for each new binder. A failed link is only
     * printed and the binder is still returned. Returns null when the service cannot be obtained.
     */
    private synchronized IFocusManager getService() {
        if (null == mService || !mService.asBinder().isBinderAlive()) {
            mService = IFocusManager.Stub.asInterface(
                    MinonixServiceManager.getService(mContext, "MINONIX_FOCUS_MANAGER"));
            if (null != mService) {
                try {
                    mService.asBinder().linkToDeath(sInstance, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        OSDebug.debug(TAG, "[getService]: mService=" + mService);
        return mService;
    }

    /**
     * Returns false both when the service is unreachable and when the remote call throws, so a
     * false result does not tell these cases apart from a false reply.
     */
    public boolean requestFocus(String focusName) {
        IFocusManager service = getService();
        boolean result = false;
        if (null != service) {
            try {
                result = service.requestFocus(focusName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean releaseFocus(String focusName) {
        IFocusManager service = getService();
        boolean result = false;
        if (null != service) {
            try {
                result = service.releaseFocus(focusName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean hasFocus(int pid, String focusName) {
        IFocusManager service = getService();
        boolean result = false;
        if (null != service) {
            try {
                result = service.hasFocus(pid, focusName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null when the service is unreachable or the call fails.
     */
    public int[] getCurrentFocus(String focusName) {
        IFocusManager service = getService();
        int[] result = null;
        if (null != service) {
            try {
                result = service.getCurrentFocus(focusName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Unregisters the wrapper from the service without touching its local listener map, so a later
     * reconnect refresh registers it again if listeners remain.
     */
    void removeFocusChangedListener(String focusName) {
        IFocusManager service = getService();
        if (null != service) {
            try {
                service.removeFocusChangedListener(focusName, mFocusChangedListenerWrapper);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The wrapper is registered with the service before the listener is stored locally, so a
     * RemoteException leaves the local map unchanged.
     */
    @Deprecated
    public void setOnFocusChangedListener(String focusName, OnFocusChangedListener listener) {
        OSDebug.debug(TAG, "[setOnFocusChangedListener]");
        IFocusManager service = getService();
        if (null != service) {
            try {
                service.addFocusChangedListener(focusName, mFocusChangedListenerWrapper);
                mFocusChangedListenerWrapper.addOnFocusChangedListener(focusName, listener);
                mTestMsgForListenerRegister = "setOnFocusChangedListener success";
            } catch (RemoteException e) {
                e.printStackTrace();
                mTestMsgForListenerRegister = "setOnFocusChangedListener exception: " + e.getMessage();
            }
        } else {
            mTestMsgForListenerRegister = "setOnFocusChangedListener err, cannot get IFocusManager";
        }
        OSDebug.debug(TAG, "[setOnFocusChangedListener]\uff1amTestMsgForListenerRegister="
                + mTestMsgForListenerRegister);
    }

    /**
     * Removes the listener locally first and unregisters the wrapper from the service only once no
     * listeners remain for that focus name. If the service cannot be reached, nothing is removed,
     * not even locally.
     */
    @Deprecated
    public void removeOnFocusChangedListener(String focusName, OnFocusChangedListener listener) {
        IFocusManager service = getService();
        if (null != service) {
            try {
                mFocusChangedListenerWrapper.removeOnFocusChangedListener(focusName, listener);
                if (0 == mFocusChangedListenerWrapper.sizeOfListener(focusName)) {
                    service.removeFocusChangedListener(focusName, mFocusChangedListenerWrapper);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same order as the deprecated variant, with focus and module name as the key, and
     * registers the shared module wrapper for that pair.
     */
    public void addOnFocusChangedListener(String focusName, String moduleName, OnModuleFocusChangedListener listener) {
        OSDebug.debug(TAG, "[addOnFocusChangedListener]");
        IFocusManager service = getService();
        if (null != service) {
            try {
                service.addModuleFocusChangedListener(focusName, moduleName, mModuleFocusChangedListenerWrapper);
                mModuleFocusChangedListenerWrapper.addOnModuleFocusChangedListener(focusName, moduleName, listener);
                mTestMsgForListenerRegister = "addOnFocusChangedListener success";
            } catch (RemoteException e) {
                e.printStackTrace();
                mTestMsgForListenerRegister = "addOnFocusChangedListener exception: " + e.getMessage();
            }
        } else {
            mTestMsgForListenerRegister = "addOnFocusChangedListener err, cannot get IFocusManager";
        }
        OSDebug.debug(TAG, "[addOnFocusChangedListener]" +
                "\uff1amTestMsgForListenerRegister=" + mTestMsgForListenerRegister);
    }

    /**
     * Unregisters the pair from the service only when its last local listener is gone; an
     * unreachable service leaves the local listener in place.
     */
    public void removeOnFocusChangedListener(String focusName, String moduleName, OnModuleFocusChangedListener listener) {
        IFocusManager service = getService();
        if (null != service) {
            try {
                mModuleFocusChangedListenerWrapper.removeOnModuleFocusChangedListener(focusName, moduleName, listener);
                if (0 == mModuleFocusChangedListenerWrapper.sizeOfListener(focusName, moduleName)) {
                    service.removeModuleFocusChangedListener(focusName, moduleName, mModuleFocusChangedListenerWrapper);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the dead binder so the next getService call fetches a new one, and starts the
     * reconnect loop one second later.
     */
    public synchronized void binderDied() {
        mService = null;
        mH.sendEmptyMessageDelayed(MSG_BINDER_DIE, 1000);
    }

    static class H extends Handler {
        H(Looper looper) {
            super(looper);
        }

        /**
         * After default handling, a MSG_BINDER_DIE message retries getService. While that returns
         * null, or while re-registration throws, the message is posted again after 1000 ms.
         * getService is called again for each wrapper and returns the cached binder while it is
         * alive.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (MSG_BINDER_DIE == msg.what && null != sInstance) {
                if (null == sInstance.getService()) {
                    sInstance.mH.sendEmptyMessageDelayed(MSG_BINDER_DIE, 1000);
                } else {
                    try {
                        OSDebug.debug(TAG, "MSG_BINDER_DIE, try refresh Listener For core");
                        sInstance.mFocusChangedListenerWrapper.refreshListenerForService(sInstance.getService());
                        sInstance.mModuleFocusChangedListenerWrapper.refreshListenerForService(sInstance.getService());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        sInstance.mH.sendEmptyMessageDelayed(MSG_BINDER_DIE, 1000);
                    }
                }
            }
        }
    }
}
