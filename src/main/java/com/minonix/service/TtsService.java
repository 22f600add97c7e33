/*
 * Static entry point for speech output: playText takes the "tts" focus, then hands the text to a
 * lazily created TtsSdk with a binder listener that forwards events to the caller's TtsListener.
 * Each playText draws a new token from a shared counter, and on completion only the listener
 * holding the newest token releases the focus, so an earlier utterance finishing does not take
 * focus from a later one.
 */
package com.minonix.service;

import android.content.Context;
import android.os.RemoteException;

import com.minonix.focusinterface.FocusManager;
import com.minonix.util.OSDebug;
import com.minonix.voice.tts.ISpeakListener;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * TTS 播放对外接口
 */
public class TtsService {

    private static final String TAG = TtsService.class.getSimpleName();

    private static TtsSdk sTtsSdk;

    /**
     * Starts at 0 and is incremented before use, so the first token is 1.
     */
    private static AtomicInteger sTokenSequence = new AtomicInteger(0);


    private static class LocalTtsListener extends ISpeakListener.Stub {

        private TtsListener mTtsListener;
        private Context mContext;
        private int mToken;

        public LocalTtsListener(Context ctx, TtsListener l, int token) {
            mTtsListener = l;
            mContext = ctx;
            mToken = token;
        }

        @Override
        public void onSpeakBegin() throws RemoteException {
            if (mTtsListener != null) {
                mTtsListener.onSpeakBegin();
            }
        }

        @Override
        public void onSpeakPaused() throws RemoteException {
            if (mTtsListener != null) {
                mTtsListener.onSpeakPaused();
            }
        }

        @Override
        public void onSpeakResumed() throws RemoteException {
            if (mTtsListener != null) {
                mTtsListener.onSpeakResumed();
            }
        }

        @Override
        public void onCompleted() throws RemoteException {
            if (mTtsListener != null) {
                mTtsListener.onCompleted();
            }
            // 只有最近一次播放结束时才释放焦点
            if (mToken == sTokenSequence.get()) {
                FocusManager fm = FocusManager.getInstance(mContext);
                if (!fm.releaseFocus("tts")) {
                    OSDebug.error(TAG, "playText. release tts focus failed");
                }
            } else {
                OSDebug.info(TAG, "playText. playing, can not release tts focus now.");
            }
        }
    }

    public static void setSpeaker(Context ctx, String speaker) {
        getTtsSdk(ctx).setSpeaker(speaker);
    }

    public static boolean isSpeaking(Context ctx) {
        return getTtsSdk(ctx).isSpeaking();
    }

    public static boolean playText(Context ctx, String content, TtsListener listener) {
        FocusManager fm = FocusManager.getInstance(ctx);
        if (!fm.requestFocus("tts")) {
            OSDebug.error(TAG, "playText. request tts focus failed");
            // When focus is refused the caller's listener still gets onCompleted, called directly
            // on this thread, and playText returns false without touching the SDK.
            if(listener!=null) {
                try {
                    listener.onCompleted();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        // The token is drawn only after focus is granted, so refused requests do not advance the
        // sequence.
        return getTtsSdk(ctx).playText(content,
                new LocalTtsListener(ctx, listener, sTokenSequence.incrementAndGet()));
    }

    public static void stopTts(Context ctx) {
        getTtsSdk(ctx).stopTts();
    }

    public static synchronized TtsSdk getTtsSdk(Context ctx) {
        if (sTtsSdk == null) {
            // Created from the first caller's context; later contexts are ignored.
            sTtsSdk = new TtsSdk(ctx);
        }
        return sTtsSdk;
    }
}
