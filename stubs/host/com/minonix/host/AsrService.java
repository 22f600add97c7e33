/*
 * Stand-in of the robot's services: ASR, the speech recognizer. It keeps the language, the
 * grammars and the listeners; what the microphone hears comes in through hear(). Its process can
 * die (see Robot.restart).
 */
package com.minonix.host;

import android.os.RemoteException;

import com.minonix.asr.IAsr;
import com.minonix.asr.IAsrEventCallback;
import com.minonix.asr.IGrammarResultListener;
import com.minonix.asr.IVolumeChangeListener;
import com.minonix.asr.service.AsrEvent;
import com.minonix.asr.service.AsrStatus;
import com.minonix.asr.service.EventType;

import java.util.Arrays;

public class AsrService extends IAsr.Stub implements Mortal {

    private final Listeners<IVolumeChangeListener> mVolumeListeners = new Listeners<>();
    private final Listeners<IGrammarResultListener> mGrammarListeners = new Listeners<>();
    private final Listeners<IAsrEventCallback> mEventCallbacks = new Listeners<>();
    private volatile String[] mOfflineGrammar = new String[0];
    private volatile String mGrammar;
    private volatile String mLanguage;
    private volatile String mStatus = AsrStatus.SLEEP.name();
    private final Life mLife = new Life();

    @Override
    public void registVolumeListener(IVolumeChangeListener l) {
        mVolumeListeners.add(l);
    }

    @Override
    public void unRegistVolumeListener(IVolumeChangeListener l) {
        mVolumeListeners.remove(l);
    }

    @Override
    public void setOfflineGrammar(String[] grammar, String language) {
        mOfflineGrammar = grammar;
        mLanguage = language;
    }

    @Override
    public void registGrammarWordsListener(IGrammarResultListener l) {
        mGrammarListeners.add(l);
    }

    @Override
    public void unRegistGrammarWordsListener(IGrammarResultListener l) {
        mGrammarListeners.remove(l);
    }

    @Override
    public void addAsrEventCallback(IAsrEventCallback callback) {
        mEventCallbacks.add(callback);
    }

    @Override
    public void removeAsrEventCallback(IAsrEventCallback callback) {
        mEventCallbacks.remove(callback);
    }

    @Override
    public void loadGrammar(String grammar, String language) {
        mGrammar = grammar;
        mLanguage = language;
    }

    @Override
    public void setRecognizeLanguage(String language) {
        mLanguage = language;
    }

    @Override
    public String getAsrStatus() {
        return mStatus;
    }

    public String language() {
        return mLanguage;
    }

    /**
     * The microphone hears words at a volume: the recognizer wakes, and each listener hears what
     * it asked for.
     */
    public void hear(String words, int volume) throws RemoteException {
        mStatus = AsrStatus.WAKEUP.name();
        for (IVolumeChangeListener l : mVolumeListeners) {
            l.onVolumeChange(volume);
        }
        for (IAsrEventCallback callback : mEventCallbacks) {
            for (EventType type : new EventType[]{EventType.BOS, EventType.RESULT, EventType.EOS}) {
                if (Arrays.asList(callback.getEventTypes()).contains(type.toString())) {
                    AsrEvent event = new AsrEvent();
                    event.setEventType(type.toString());
                    event.setEventValue(type == EventType.RESULT ? words : null);
                    callback.onEvent(event);
                }
            }
        }
        if (Arrays.asList(mOfflineGrammar).contains(words) || (mGrammar != null && mGrammar.contains(words))) {
            for (IGrammarResultListener l : mGrammarListeners) {
                l.onGrammarResult(words);
            }
        }
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * android.os.Binder's own linkToDeath does nothing, and its isBinderAlive and pingBinder
     * always give true; here they go by mLife instead.
     */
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
