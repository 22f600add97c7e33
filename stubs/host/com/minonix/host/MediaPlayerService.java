/*
 * Stand-in of the robot's services: MEDIA_PLAYER. It keeps the current item and whether it plays,
 * and tells the callbacks; the end of a sound comes in through complete(). No sound is played.
 * Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.mediaplayer.IMediaPlayer;
import com.minonix.mediaplayer.IPlayingCallback;
import com.minonix.mediaplayer.IPrepareCallback;
import com.minonix.mediaplayer.IProgressCallback;
import com.minonix.mediaplayer.MediaInfo;

import java.util.Random;

public class MediaPlayerService extends IMediaPlayer.Stub implements Mortal {

    private final int mAudioSessionId = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
    private volatile MediaInfo mCurrent;
    private volatile boolean mPlaying;
    private volatile float[] mVolume;
    private volatile IPlayingCallback mPlayingCallback;
    private volatile IPrepareCallback mPrepareCallback;
    private volatile IProgressCallback mProgressCallback;
    private final Life mLife = new Life();

    @Override
    public int getAudioSessionId() {
        return mAudioSessionId;
    }

    @Override
    public MediaInfo getCurrentMediaInfo() {
        return mCurrent;
    }

    @Override
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * An item without a url cannot be prepared.
     */
    @Override
    public void prepare(MediaInfo info) throws RemoteException {
        mCurrent = info;
        IPrepareCallback callback = mPrepareCallback;
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(info.getUrl())) {
            callback.onPreparedError(info, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN,
                    android.media.MediaPlayer.MEDIA_ERROR_MALFORMED);
        } else {
            callback.onPrepared(info);
        }
    }

    @Override
    public void play() throws RemoteException {
        mPlaying = true;
        if (mPlayingCallback != null) {
            mPlayingCallback.onStart(mCurrent);
        }
    }

    @Override
    public void pause() throws RemoteException {
        mPlaying = false;
        if (mPlayingCallback != null) {
            mPlayingCallback.onPause(mCurrent);
        }
    }

    @Override
    public void resume() throws RemoteException {
        mPlaying = true;
        if (mPlayingCallback != null) {
            mPlayingCallback.onResume(mCurrent);
        }
    }

    @Override
    public void stop() throws RemoteException {
        mPlaying = false;
        if (mPlayingCallback != null) {
            mPlayingCallback.onStop(mCurrent);
        }
    }

    @Override
    public void setVolume(float left, float right) {
        mVolume = new float[]{left, right};
    }

    @Override
    public void seekTo(int current) throws RemoteException {
        mCurrent.setPosition(current);
        if (mProgressCallback != null) {
            mProgressCallback.onProgressUpdate(mCurrent);
        }
    }

    @Override
    public void setPlayingCallback(IPlayingCallback callback) {
        mPlayingCallback = callback;
    }

    @Override
    public void setPrepareCallback(IPrepareCallback callback) {
        mPrepareCallback = callback;
    }

    @Override
    public void setProgressCallback(IProgressCallback callback) {
        mProgressCallback = callback;
    }

    /**
     * The sound came to its end.
     */
    public void complete() throws RemoteException {
        mPlaying = false;
        if (mPlayingCallback != null) {
            mPlayingCallback.onComplete(mCurrent);
        }
    }

    /**
     * {left, right}, or null when never set.
     */
    public float[] volume() {
        return mVolume;
    }

    public IPlayingCallback playingCallback() {
        return mPlayingCallback;
    }

    public IProgressCallback progressCallback() {
        return mProgressCallback;
    }

    /**
     * Recipients hear binderDied at once, on the thread that calls die() and before it returns,
     * whereas Android delivers a binder's death later on a binder thread.
     */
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
