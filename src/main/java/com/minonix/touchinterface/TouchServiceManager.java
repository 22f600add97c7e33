/*
 * Process-wide singleton that joins the "TOUCH" system service to a gesture detector and a key
 * repeat detector. init builds both detectors and registers a binder listener with the service,
 * and every incoming key event is then handed to both detectors. Listeners can be set only after a
 * successful init. release detaches the listeners and gives up the "touch" focus but stays
 * registered, while unint unregisters, drops the detectors and clears mInit so init can run again.
 */
package com.minonix.touchinterface;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.focusinterface.FocusManager;

public class TouchServiceManager {
    private static final String TAG = "TouchServiceManager";

    private static TouchServiceManager sInstance = null;

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public synchronized static TouchServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new TouchServiceManager();
        }
        return sInstance;
    }

    /**
     * Volatile flag, set true only after registration succeeds and cleared by unint; release
     * leaves it set.
     */
    private volatile boolean mInit = false;
    private Context mContext;

    private MinonixGestureDetector mMinonixGestureDetector;

    private MinonixKeyboardDetector mMinonixKeyboardDetector;

    private TouchServiceManager() {

    }

    /**
     * A repeated call after success returns true without re-registering; a failed call leaves
     * mInit false, so the next call rebuilds the detectors and tries again.
     */
    public boolean init(Context context) {
        if (mInit) {
            Log.d(TAG, "mInit: TouchServiceManager 已经成功初始化 ");
            return true;
        }
        mContext = context;

        // Detectors are built before registering, so the first event delivered to the listener
        // already has somewhere to go.
        mMinonixGestureDetector = new MinonixGestureDetector(context, null);
        mMinonixKeyboardDetector = new MinonixKeyboardDetector(context);

        // A null binder, or a RemoteException while registering, ends in the failure log and
        // false.
        IBinder iBinder = MinonixServiceManager.getService(context, "TOUCH");
        if (iBinder != null) {
            ITouchService touchService = ITouchService.Stub.asInterface(iBinder);
            try {
                touchService.registerTouchListener(iTouchListener);
                mInit = true;
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "mInit: TouchServiceManager 初始化失败 ");
        return false;
    }

    public void unint() {
        if (!mInit) {
            Log.d(TAG, "mInit is false ");
            return;
        }
        // The service is looked up again here; if it is gone, unregistering is skipped but local
        // teardown still runs.
        IBinder iBinder = MinonixServiceManager.getService(mContext, "TOUCH");
        if (iBinder != null) {
            ITouchService touchService = ITouchService.Stub.asInterface(iBinder);
            try {
                touchService.unregisterTouchListener(iTouchListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mMinonixGestureDetector.setGestureListener(null);
        // Clearing the key listener makes any repeat still queued on the key detector's handler
        // end the held key without calling out.
        mMinonixKeyboardDetector.setKeyRepeatListener(null);
        mMinonixGestureDetector = null;
        mMinonixKeyboardDetector = null;
        mContext = null;
        mInit = false;
    }

    /**
     * Runs on binder threads; each field is copied to a local before the null check so an unint
     * that nulls it meanwhile cannot cause a null dereference between check and call.
     */
    private ITouchListener iTouchListener = new ITouchListener.Stub() {
        @Override
        public void onKeyEvent(MinonixKeyEvent info) throws RemoteException {
            MinonixKeyboardDetector keyboardDetector = mMinonixKeyboardDetector;
            if (keyboardDetector != null)
                keyboardDetector.onEvent(info);

            MinonixGestureDetector gestureDetector = mMinonixGestureDetector;
            if (gestureDetector != null) {
                gestureDetector.putKeyEvent(info);
            }
        }
    };

    public void setMinonixGestureListener(MinonixGestureListener listener) {
        // Before a successful init the detector fields may be null, so the call is logged and
        // ignored.
        if (!mInit) {
            Log.e(TAG, "setMinonixGestureListener: 需要先初始化 ");
            return;
        }
        mMinonixGestureDetector.setGestureListener(listener);
    }

    public void setMinonixKeyRepeatListener(MinonixKeyRepeatListener listener) {
        if (!mInit) {
            Log.e(TAG, "setMinonixKeyRepeatListener: 需要先初始化 ");
            return;
        }
        mMinonixKeyboardDetector.setKeyRepeatListener(listener);
    }

    /**
     * Unlike unint, this keeps the service registration and detectors, so new listeners can be set
     * later without init.
     */
    public void release() {
        if (!mInit) {
            return;
        }
        FocusManager.getInstance(mContext).releaseFocus("touch");
        mMinonixGestureDetector.setGestureListener(null);
        mMinonixKeyboardDetector.setKeyRepeatListener(null);
    }
}
