/*
 * Callbacks for the start, pause, resume and end of speech; each may throw RemoteException, as
 * calls across a binder do.
 */
package com.minonix.service;

import android.os.RemoteException;

/**
 * Progress of one TtsService.playText call.
 */
public interface TtsListener {
    void onSpeakBegin() throws RemoteException;

    void onSpeakPaused() throws RemoteException;

    void onSpeakResumed() throws RemoteException;

    void onCompleted() throws RemoteException;
}
