/*
 * Gives the app a process-wide static front end to a player that runs behind a binder service
 * looked up by name through MinonixServiceManager. initialize must be called first, because every
 * static method goes through getInstance, which returns the singleton only once initialize has
 * created it. Each call fetches the connection through getService, which reconnects when the
 * binder is absent or dead and passes the new connection to the callback wrapper. Remote failures
 * are printed and turned into a neutral result (-1, null, false or nothing).
 */
package com.minonix.mediaplayer;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.mediaplayer.callback.IMediaPlayingCallback;
import com.minonix.mediaplayer.callback.IMediaPrepareCallback;
import com.minonix.mediaplayer.callback.IMediaProgressCallback;
import com.minonix.util.OSDebug;

public class MediaPlayer {

    private static final String TAG = "MediaPlayer";

    private static final String MEDIA_PLAYER_SERVICE_NAME = "MEDIA_PLAYER";

    private IMediaPlayer mService;
    private Context mContext;

    // 播放回调分发
    private MediaPlayerCallbackWrapper mCallbackWrapper;

    private static MediaPlayer sPlayer = null;

    /**
     * The wrapper gets the calling thread's Looper, or the main Looper when that thread has none,
     * since Looper.myLooper() returns null on a thread without one.
     */
    private MediaPlayer(Context context) {
        mContext = context;
        Looper looper = Looper.myLooper();
        if (null == looper) {
            looper = Looper.getMainLooper();
        }
        mCallbackWrapper = new MediaPlayerCallbackWrapper(looper);
    }

    /**
     * Synchronized on the singleton, the same monitor binderDied takes, so a death notice cannot
     * clear mService while a reconnect is half done. Any failure during lookup or linking is
     * printed and yields null.
     */
    private synchronized IMediaPlayer getService() {
        try {
            // pingBinder returns false once the remote process has died, so a dead proxy is
            // replaced even if its death notice has not yet run.
            if (mService == null || !mService.asBinder().pingBinder()) {
                mService = IMediaPlayer.Stub.asInterface(MinonixServiceManager
                        .getService(mContext, MEDIA_PLAYER_SERVICE_NAME));
                // Captured so the recipient can tell later whether its own connection is still the
                // current one.
                final IMediaPlayer service = mService;
                mService.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        synchronized (getInstance()) {
                            service.asBinder().unlinkToDeath(this, 0);
                            // Clears mService only if no newer connection has replaced the dead
                            // one; otherwise the fresh connection is kept.
                            if (service == mService) {
                                mService = null;
                            }
                        }
                    }
                }, 0);
                // A new connection gets the callbacks that are registered here.
                mCallbackWrapper.attach(mService);
            }
            return mService;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static MediaPlayer getInstance() {
        return sPlayer;
    }

    private MediaPlayerCallbackWrapper getCallbackWrapper() {
        return mCallbackWrapper;
    }

    /**
     * 初始化播放器
     */
    public static synchronized void initialize(Context context) {
        if (null == sPlayer) {
            // Keeps the application context so the singleton doesn't hold on to a shorter-lived
            // context such as an Activity; later calls, with any context, change nothing.
            sPlayer = new MediaPlayer(context.getApplicationContext());
        }
    }

    /**
     * Returns -1 when no service is reachable or the remote call fails.
     */
    public static int getAudioSessionId() {

        try {
            IMediaPlayer service = getInstance().getService();
            if (null == service) {
                return -1;
            }
            return service.getAudioSessionId();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }

    }

    /**
     * 获取当前播放的媒体信息
     */
    public static MediaInfo getCurrentMediaInfo() {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null == service) {
                return null;
            }
            return service.getCurrentMediaInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 是否处于播放状态
     */
    public static boolean isPlaying() {
        // A false result can mean either that nothing is playing or that no service was reachable;
        // callers can't tell the two apart.
        try {
            IMediaPlayer service = getInstance().getService();
            if (null == service) {
                return false;
            }
            return service.isPlaying();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 准备播放，播放之前需要先进行准备
     */
    public static void prepare(MediaInfo mediaInfo) {
        // Without a service the request is dropped without any error reaching the caller.
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.prepare(mediaInfo);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放
     */
    public static void play() {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.play();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停
     */
    public static void pause() {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.pause();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 恢复
     */
    public static void resume() {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.resume();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止
     */
    public static void stop() {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.stop();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void setVolume(float leftVolume, float rightVolume) {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.setVolume(leftVolume, rightVolume);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void seekTo(int current) {
        try {
            IMediaPlayer service = getInstance().getService();
            if (null != service) {
                service.seekTo(current);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册播放回调
     */
    public static void registerPlayingCallback(IMediaPlayingCallback callback) {
        OSDebug.debug(TAG, "[registerPlayingCallback]: " + callback);
        // Calling getService here also opens the connection if none exists yet; the result may be
        // null, and the wrapper receives it as is.
        getInstance().getCallbackWrapper()
                .registerPlayingCallback(getInstance().getService(), callback);
    }

    /**
     * 注册准备回调
     */
    public static void registerPrepareCallback(IMediaPrepareCallback callback) {
        getInstance().getCallbackWrapper()
                .registerPrepareCallback(getInstance().getService(), callback);
    }

    /**
     * 注册播放进度回调
     */
    public static void registerProgressCallback(IMediaProgressCallback callback) {
        getInstance().getCallbackWrapper()
                .registerProgressCallback(getInstance().getService(), callback);
    }

    /**
     * 解除注册播放回调
     */
    public static void unregisterPlayingCallback(IMediaPlayingCallback callback) {
        OSDebug.debug(TAG, "[unregisterPlayingCallback]: " + callback);
        // Unregistering also goes through getService, so it can trigger a reconnect.
        getInstance().getCallbackWrapper()
                .unregisterPlayingCallback(getInstance().getService(), callback);
    }

    /**
     * 解除注册准备回调
     */
    public static void unregisterPrepareCallback(IMediaPrepareCallback callback) {
        getInstance().getCallbackWrapper()
                .unregisterPrepareCallback(getInstance().getService(), callback);
    }

    /**
     * 解除注册播放进度回调
     */
    public static void unregisterProgressCallback(IMediaProgressCallback callback) {
        getInstance().getCallbackWrapper()
                .unregisterProgressCallback(getInstance().getService(), callback);
    }

    public enum State {
        MEDIA_PLAYER_STATE_ERROR,
        MEDIA_PLAYER_IDLE,
        MEDIA_PLAYER_INITIALIZED,
        MEDIA_PLAYER_PREPARING,
        MEDIA_PLAYER_PREPARED,
        MEDIA_PLAYER_STARTED,
        MEDIA_PLAYER_PAUSED,
        MEDIA_PLAYER_STOPPED,
        MEDIA_PLAYER_PLAYBACK_COMPLETE,
    }
}
