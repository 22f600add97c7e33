/*
 * Thin wrapper over ITtsService. Each call fetches the service from TtsCenter again, so a speaker
 * change holds from the next call on. A missing service or a RemoteException is logged or printed
 * and gives false, or does nothing. Only the application context is kept.
 */
package com.minonix.service;

import android.content.Context;
import android.os.RemoteException;

import com.minonix.util.OSDebug;
import com.minonix.voice.tts.ISpeakListener;
import com.minonix.voice.tts.ITtsService;

/**
 * Speaks through the tts service that TtsCenter found for the current speaker.
 */
public class TtsSdk {
    private static final String TAG = "TtsSdk";

    private Context mContext;

    public TtsSdk(Context ctx) {
        // The application context is kept so that the wrapper does not hold an Activity alive.
        mContext = ctx.getApplicationContext();
    }

    private ITtsService getService() {
        // Fetched on every call and not cached here.
        ITtsService service = TtsCenter.getCenter(mContext).getTtsService(mContext, false);
        if (service == null) {
            OSDebug.error(TAG, "cannot get tts service");
        }
        return service;
    }

    /**
     * Stores the speaker and switches to its service.
     */
    public void setSpeaker(String speaker) {
        TtsCenter center = TtsCenter.getCenter(mContext);
        center.setSpeaker(mContext, speaker);
        // The service returned here is not kept; later calls fetch it again through getService.
        center.getTtsService(mContext, speaker);
    }

    public boolean playText(String text, ISpeakListener listener) {
        ITtsService service = getService();
        if (service == null) {
            return false;
        }
        try {
            // The service's own answer to speak is passed straight back.
            return service.speak(text, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void stopTts() {
        ITtsService service = getService();
        if (service == null) {
            return;
        }
        try {
            service.stop();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isSpeaking() {
        ITtsService service = getService();
        if (service == null) {
            return false;
        }
        try {
            return service.isSpeaking();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
