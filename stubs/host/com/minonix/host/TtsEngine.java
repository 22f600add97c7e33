/*
 * Stand-in of the robot's services: a TTS engine (VOICE_TTS_IFLYTEK and VOICE_TTS_NUANCE are two
 * of them). It speaks one text at a time: a new text ends the one before, and so do stop() and
 * the end of the speech (finishSpeaking()). No sound is made.
 * Its process can die (see Robot.restart).
 */
package com.minonix.host;

import android.os.RemoteException;

import com.minonix.voice.tts.ISpeakListener;
import com.minonix.voice.tts.ITtsService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TtsEngine extends ITtsService.Stub implements Mortal {

    private volatile String mSpeaker;
    private volatile ISpeakListener mSpeaking;
    private final List<String> mSpoken = new CopyOnWriteArrayList<>();
    private final Life mLife = new Life();

    @Override
    public void setSpeaker(String speaker) {
        mSpeaker = speaker;
    }

    @Override
    public boolean speak(String text, ISpeakListener l) throws RemoteException {
        finishSpeaking();
        mSpoken.add(mSpeaker + ": " + text);
        mSpeaking = l;
        if (l != null) {
            l.onSpeakBegin();
        }
        return true;
    }

    @Override
    public void stop() throws RemoteException {
        finishSpeaking();
    }

    @Override
    public boolean isSpeaking() {
        return mSpeaking != null;
    }

    /**
     * The text being spoken comes to its end.
     */
    public void finishSpeaking() throws RemoteException {
        ISpeakListener l;
        synchronized (this) {
            l = mSpeaking;
            mSpeaking = null;
        }
        if (l != null) {
            l.onCompleted();
        }
    }

    /**
     * "speaker: text" for every text spoken, in order.
     */
    public List<String> spoken() {
        return mSpoken;
    }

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
