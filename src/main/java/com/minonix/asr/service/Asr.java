/*
 * A process-wide client for a remote speech recognition service that is looked up by the name
 * "ASR". Each public call fetches the current binder through getService; if no binder is
 * available, the call does nothing, or getAsrStatus returns SLEEP. The volume listener and the
 * event listeners are kept in fields so that binderDied can register them again on the next
 * binder. Each event listener is wrapped in an AsrEventCallback stub and cached in mEventMap, so a
 * later removal passes the very binder that was registered. Grammar listeners are not cached, so a
 * new service instance does not receive them again.
 */
package com.minonix.asr.service;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.minonix.asr.IAsr;
import com.minonix.asr.IAsrEventCallback;
import com.minonix.asr.IGrammarResultListener;
import com.minonix.asr.IVolumeChangeListener;
import com.minonix.core.service.MinonixServiceManager;
import com.minonix.logcat.Log;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description asr模块接口
 */

public class Asr {

    private final static String TAG = "Asr";
    public static final int NO_SPEAK = 1;
    public static final int NETWORK_ERROR = 2;
    public static final int ERROR_CLOUD_ASR_TIMEOUT = 10000;  // 云识别超时
    public static final String ERROR_CLOUD_ASR_TIMEOUT_DES = "云识别返回结果超时";


    /**
     * Created once under the class lock in getInstance; the Context from the first call is the one
     * that is kept.
     */
    private static Asr sInstance;
    /**
     * The listener this client wants registered; binderDied passes it back into setVolumeListener.
     */
    private IVolumeChangeListener.Stub mVolumeListener;
    private Context mContext;
    /**
     * Last binder seen by getService or binderDied. A death recipient is linked only when this
     * reference changes, so one binder gets one recipient.
     */
    private IBinder mAsrBinder;
    //由于远程调用需要stub作为唯一标识，我们需要对stub做缓存，
    // 使得在删除stub的时候，能够在map里面取得正确的stub
    private Map<AsrEventListener, AsrEventCallback> mEventMap = new ConcurrentHashMap<>();

    public static Asr getInstance(Context context) {
        synchronized (Asr.class) {
            if (sInstance == null) {
                sInstance = new Asr(context);
            }
        }
        return sInstance;
    }

    private Asr(Context context) {
        // The application context lives as long as the process, like this singleton, so no
        // Activity is held.
        this.mContext = context.getApplicationContext();
    }

    /**
     * 设置音量变更监听
     *
     * @param listener
     */
    public synchronized void setVolumeListener(IVolumeChangeListener.Stub listener) {
        // Clearing when nothing is set needs no service call.
        if (listener == null && mVolumeListener == null) {
            return;
        }
        IVolumeChangeListener.Stub old = mVolumeListener;
        // Stored before the service check, so a listener set while the service is down is still
        // remembered here.
        mVolumeListener = listener;
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        // Reaching this branch means old is non-null, because the null/null case returned above.
        if (listener == null) {
            try {
                iAsr.unRegistVolumeListener(old);
            } catch (RemoteException e) {
                e.printStackTrace();
            } finally {
                // The field is cleared even if unregistering fails, so a later death does not
                // register the old listener again.
                mVolumeListener = null;
            }
        } else {
            try {
                // The listener it replaces stops hearing the volume.
                if (old != null && old != listener) {
                    iAsr.unRegistVolumeListener(old);
                }
                // When the same stub is passed again, as binderDied does, the unregister is
                // skipped and the stub is simply registered with the current service.
                iAsr.registVolumeListener(listener);
                mVolumeListener = listener;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置离线识别语法
     *
     * @param offlineGrammar
     * @param language
     */
    public void setOfflineGrammar(String[] offlineGrammar, RecognizeLanguage language) {
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        try {
            // The language is sent as its toString() text; a null language throws
            // NullPointerException, which this catch does not handle.
            iAsr.setOfflineGrammar(offlineGrammar, language.toString());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册语法结果监听
     *
     * @param iGrammarResultListener
     */
    public void registerGrammarWordsListener(IGrammarResultListener.Stub iGrammarResultListener) {
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        try {
            // This registration is not stored anywhere, so after the service restarts the caller
            // must register it again.
            iAsr.registGrammarWordsListener(iGrammarResultListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解除语法结果监听
     *
     * @param iGrammarResultListener
     */
    public void unRegisterGrammarWordsListener(IGrammarResultListener.Stub iGrammarResultListener) {
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        try {
            iAsr.unRegistGrammarWordsListener(iGrammarResultListener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加ASR事件监听
     *
     * @param eventListener asr事件监听接口
     * @param eventTypes    监听asr事件类型，每一个监听器可以指定监听特定(很多个)类型的事件
     * @see EventType
     */
    public void addAsrEventCallback(AsrEventListener eventListener, EventType... eventTypes) {
        IAsr iAsr = getService();
        if (iAsr == null) return;
        // Cached only when the service is reachable. The cached stub is the same binder that later
        // removal and re-registration after a service restart must use. Adding the same listener
        // again replaces the cached stub, and its registration.
        AsrEventCallback asrEventCallback = new AsrEventCallback(eventListener, eventTypes);
        // put returns the stub previously cached for this listener, if any, so that stub can be
        // removed from the service first.
        AsrEventCallback old = mEventMap.put(eventListener, asrEventCallback);
        try {
            if (old != null) {
                iAsr.removeAsrEventCallback(old);
            }
            iAsr.addAsrEventCallback(asrEventCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除ASR的事件监听器
     *
     * @param eventListener
     */
    public void removeAsrEventCallback(AsrEventListener eventListener) {
        // Removed from the cache before the service check, so even an unreachable service leaves
        // nothing for binderDied to register again.
        IAsrEventCallback.Stub eventCallback = mEventMap.remove(eventListener);
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        try {
            if (eventCallback != null) {
                iAsr.removeAsrEventCallback(eventCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void loadGrammar(String grammar, RecognizeLanguage language) {
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        try {
            iAsr.loadGrammar(grammar, language.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRecognizeLanguage(RecognizeLanguage language) {
        IAsr iAsr = getService();
        if (iAsr == null) {
            return;
        }
        try {
            // Uses name(), the enum constant's declared name.
            iAsr.setRecognizeLanguage(language.name());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public AsrStatus getAsrStatus() {
        // SLEEP is the answer whenever the service is missing or the call fails.
        AsrStatus status = AsrStatus.SLEEP;
        IAsr iAsr = getService();
        if (iAsr == null) {
            return status;
        }
        try {
            // valueOf needs the exact constant name. For example, "WAKEUP" maps to WAKEUP, while
            // an unknown or null string throws and the catch keeps SLEEP.
            status = AsrStatus.valueOf(iAsr.getAsrStatus());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }


    private IAsr getService() {
        // Looked up on every call, so the client follows the service manager's current binder
        // instead of a cached proxy.
        IBinder asrBinder = MinonixServiceManager.getService(mContext, "ASR");
        if (asrBinder == null) {
            return null;
        }
        // Reference comparison: a new binder object means a restarted service, so it gets its own
        // death recipient.
        if (mAsrBinder != asrBinder) {
            mAsrBinder = asrBinder;
            linkToDeath(asrBinder);
        }
        return IAsr.Stub.asInterface(asrBinder);
    }


    private void linkToDeath(IBinder asrBinder) {
        try {
            // The recipient runs on a binder thread after the remote process dies; the flags
            // argument is 0.
            asrBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    IBinder asrBinder = MinonixServiceManager.getService(mContext, "ASR");
                    Log.d(TAG, "Asr binderDied asr=" + asrBinder);
                    if (asrBinder != null) {
                        // Set before setVolumeListener runs, so the getService calls inside see an
                        // unchanged binder and do not link a second recipient.
                        mAsrBinder = asrBinder;
                        linkToDeath(asrBinder);
                        // Passes the same stub as old, so setVolumeListener only registers it with
                        // the new service.
                        setVolumeListener(mVolumeListener);
                        Set<AsrEventListener> listeners = mEventMap.keySet();
                        if (listeners != null && !listeners.isEmpty()) {
                            // Each call to addAsrEventCallback replaces the map value with a fresh
                            // stub holding the same types. Keys do not change, and
                            // ConcurrentHashMap iteration tolerates these updates.
                            for (AsrEventListener listener :
                                    listeners) {
                                addAsrEventCallback(listener, mEventMap.get(listener).mEventTypes);
                            }
                        }
                    }
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binder stub that the service calls; it stays mapped to its listener in mEventMap so that the
     * same object can be removed later.
     */
    class AsrEventCallback extends IAsrEventCallback.Stub {
        AsrEventListener mAsrEventListener;
        EventType[] mEventTypes;

        AsrEventCallback(AsrEventListener asrEventListener, EventType[] eventTypes) {
            mAsrEventListener = asrEventListener;
            mEventTypes = eventTypes;
        }

        @Override
        public void onEvent(AsrEvent event) throws RemoteException {
            // Runs on the binder thread that delivered the transaction, not the caller's thread.
            mAsrEventListener.onEvent(event);
        }

        @Override
        public String[] getEventTypes() throws RemoteException {
            // Converts each type to its constant name; for example, {BOS, RESULT} becomes ["BOS",
            // "RESULT"].
            String[] s = new String[mEventTypes.length];
            for (int i = 0; i < s.length; i++) {
                s[i] = mEventTypes[i].toString();
            }
            return s;
        }
    }
}
