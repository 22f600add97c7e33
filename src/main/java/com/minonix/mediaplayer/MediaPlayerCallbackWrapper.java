/*
 * Fans out media player events from a remote player service to any number of local callbacks,
 * split into prepare, playing and progress kinds. Each kind has one binder stub, which is handed
 * to the service only while that kind's local set is non-empty. The first register attaches it,
 * the last unregister detaches it by passing null, and attach re-sends every non-empty kind after
 * a fresh connection. Incoming service calls arrive on binder threads, and each stub posts a
 * Runnable to the handler built on the given looper, which then calls every local callback of that
 * kind on the looper's thread. Register, unregister and attach share the object's lock, while
 * dispatch reads the sets without it.
 */
package com.minonix.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.mediaplayer.callback.IMediaPlayingCallback;
import com.minonix.mediaplayer.callback.IMediaPrepareCallback;
import com.minonix.mediaplayer.callback.IMediaProgressCallback;

import java.util.concurrent.ConcurrentHashMap;

public class MediaPlayerCallbackWrapper {

    /**
     * Every dispatch Runnable goes through this handler, so local callbacks run one at a time on
     * the constructor's looper thread, in the order the service calls were posted.
     */
    private Handler mWorkHandler;

    MediaPlayerCallbackWrapper(Looper looper) {
        mWorkHandler = new Handler(looper);
    }

    /**
     * Each map is used as a concurrent set: only the keys matter and the values are placeholders.
     * Registering the same callback twice keeps one entry, so a single unregister removes it.
     */
    private final ConcurrentHashMap<IMediaProgressCallback, Object> mProgressCallbacks
            = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<IMediaPlayingCallback, Object> mPlayingCallbacks
            = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<IMediaPrepareCallback, Object> mPrepareCallbacks
            = new ConcurrentHashMap<>();

    /**
     * Attaches the service callback of each kind that has local callbacks, to a service that
     * MediaPlayer has just connected to.
     */
    synchronized void attach(IMediaPlayer service) throws RemoteException {
        // Each kind is checked separately, so only kinds with at least one local callback are
        // attached. A RemoteException from any of the three calls leaves the later ones unsent and
        // reaches the caller.
        if (!mPlayingCallbacks.isEmpty()) {
            service.setPlayingCallback(mPlayingCallbackImpl);
        }
        if (!mPrepareCallbacks.isEmpty()) {
            service.setPrepareCallback(mPrepareCallbackImpl);
        }
        if (!mProgressCallbacks.isEmpty()) {
            service.setProgressCallback(mProgressCallbackImpl);
        }
    }

    /**
     * The service callback is set only when the set is empty at this moment. With a null service
     * the local callback is still added but nothing is attached; later calls skip attaching
     * because the set is no longer empty, and MediaPlayer attaches it on its next connection. A
     * RemoteException is only printed, and the callback is still added.
     */
    synchronized void registerPlayingCallback(IMediaPlayer service, IMediaPlayingCallback callback) {
        // 如果是第一个, 需要注册到服务端
        if(0 == mPlayingCallbacks.size() && null != service) {
            try {
                service.setPlayingCallback(mPlayingCallbackImpl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // The put comes after the size check, so only the change from zero to one entry attaches
        // the stub. For example, registering A and then B calls setPlayingCallback once, for A.
        mPlayingCallbacks.put(callback, new Object());
    }

    /**
     * Same rules as registerPlayingCallback, for prepare callbacks.
     */
    synchronized void registerPrepareCallback(IMediaPlayer service, IMediaPrepareCallback callback) {
        // 如果是第一个, 需要注册到服务端
        if(0 == mPrepareCallbacks.size() && null != service) {
            try {
                service.setPrepareCallback(mPrepareCallbackImpl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mPrepareCallbacks.put(callback, new Object());
    }

    /**
     * Same rules as registerPlayingCallback, for progress callbacks.
     */
    synchronized void registerProgressCallback(IMediaPlayer service, IMediaProgressCallback callback) {
        // 如果是第一个, 需要注册到服务端
        if(0 == mProgressCallbacks.size() && null != service) {
            try {
                service.setProgressCallback(mProgressCallbackImpl);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mProgressCallbacks.put(callback, new Object());
    }

    /**
     * The callback is removed first and the size checked after, so only the removal that empties
     * the set detaches the stub by passing null. Trace: with A and B registered, removing A leaves
     * size 1 and nothing is sent; removing B leaves size 0 and setPlayingCallback(null) is sent.
     * Removing a callback that was never added leaves the set unchanged, but if the set is empty,
     * null is still sent again. With a null service only the local set changes.
     */
    synchronized void unregisterPlayingCallback(IMediaPlayer service, IMediaPlayingCallback callback) {
        mPlayingCallbacks.remove(callback);
        if(0 == mPlayingCallbacks.size() && null != service) {
            try {
                service.setPlayingCallback(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as unregisterPlayingCallback, for prepare callbacks.
     */
    synchronized void unregisterPrepareCallback(IMediaPlayer service, IMediaPrepareCallback callback) {
        mPrepareCallbacks.remove(callback);
        if(0 == mPrepareCallbacks.size() && null != service) {
            try {
                service.setPrepareCallback(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as unregisterPlayingCallback, for progress callbacks.
     */
    synchronized void unregisterProgressCallback(IMediaPlayer service, IMediaProgressCallback callback) {
        mProgressCallbacks.remove(callback);
        if(0 == mProgressCallbacks.size() && null != service) {
            try {
                service.setProgressCallback(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This stub is handed to the service for prepare events. Each method only captures its
     * arguments and posts them, so the binder thread returns without running any local callback
     * code.
     */
    private final IPrepareCallback mPrepareCallbackImpl = new IPrepareCallback.Stub() {
        @Override
        public void onPrepared(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Iteration over a ConcurrentHashMap key set is weakly consistent: it never
                    // throws when callbacks are added or removed during the pass, and such changes
                    // may or may not be seen by it.
                    for (IMediaPrepareCallback callback : mPrepareCallbacks.keySet()) {
                        callback.onPrepared(info);
                    }
                }});
        }

        @Override
        public void onPreparedTimeout(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPrepareCallback callback : mPrepareCallbacks.keySet()) {
                        callback.onPreparedTimeout(info);
                    }
                }});
        }

        @Override
        public void onPreparedError(final MediaInfo info, final int what, final int extra) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPrepareCallback callback : mPrepareCallbacks.keySet()) {
                        callback.onPreparedError(info, what, extra);
                    }
                }});
        }
    };


    /**
     * The six playing events use the same posting pattern and are dispatched to mPlayingCallbacks.
     */
    private final IPlayingCallback mPlayingCallbackImpl = new IPlayingCallback.Stub() {

        @Override
        public void onError(final MediaInfo info, final int what, final int extra) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPlayingCallback callback : mPlayingCallbacks.keySet()) {
                        callback.onError(info, what, extra);
                    }
                }});
        }

        @Override
        public void onStart(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPlayingCallback callback : mPlayingCallbacks.keySet()) {
                        callback.onStart(info);
                    }
                }});
        }

        @Override
        public void onPause(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPlayingCallback callback : mPlayingCallbacks.keySet()) {
                        callback.onPause(info);
                    }
                }});
        }

        @Override
        public void onStop(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPlayingCallback callback : mPlayingCallbacks.keySet()) {
                        callback.onStop(info);
                    }
                }});
        }

        @Override
        public void onResume(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPlayingCallback callback : mPlayingCallbacks.keySet()) {
                        callback.onResume(info);
                    }
                }});
        }

        @Override
        public void onComplete(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaPlayingCallback callback : mPlayingCallbacks.keySet()) {
                        callback.onComplete(info);
                    }
                }});
        }
    };

    /**
     * Progress events use the same pattern; how often they arrive depends on the service.
     */
    private final IProgressCallback mProgressCallbackImpl = new IProgressCallback.Stub() {
        @Override
        public void onProgressUpdate(final MediaInfo info) throws RemoteException {
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IMediaProgressCallback callback : mProgressCallbacks.keySet()) {
                        callback.onProgressUpdate(info);
                    }
                }});
        }
    };
}
