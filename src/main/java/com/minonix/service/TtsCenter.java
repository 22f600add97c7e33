/*
 * Finds TTS services by reading speaker-to-service rows from a configuration content provider and
 * binds the one for the configured speaker. loadTtsInfo fills the speaker list and the default
 * speaker and service; the two getTtsService variants then look up the binder, cache its proxy in
 * mTtsService, set the speaker on it and register a death recipient that clears the cache.
 * getCenter builds the singleton, whose constructor loads the table and pushes the default speaker
 * once.
 */
package com.minonix.service;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.configure.Configure;
import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;
import com.minonix.voice.tts.ITtsService;

import java.util.ArrayList;
import java.util.List;

/**
 * tts自动发现类
 */
public class TtsCenter {
    private static final String TAG = "TtsCenter";
    private static TtsCenter sInstance;
    private String defaultServiceName;
    /**
     * Replaced on every load; the lookup by speaker name searches it, so it sees only services
     * listed at the last load.
     */
    private List<SpeakerInfo> mSpeakers = new ArrayList<>();
    private String currentSpeaker;
    private String currentServiceName;
    private ITtsService mTtsService;
    private Uri mSpeakerConfigUri = Uri.parse("content://com.minonix.configure.provider/SpeakerConfig");
    private static final String COLUMN_SPEAKER = "speaker";
    private static final String COLUMN_SPEAKER_SERVICE = "service";
    /**
     * Not cleared before a reload, so a default from an earlier load survives if the configured
     * speaker is no longer listed.
     */
    private String defaultSpeaker;

    private TtsCenter(Context ctx) {
        // Throws when no row matches the configured speaker, so getCenter then fails and leaves
        // sInstance null for the next attempt.
        String speaker = getSpeaker(ctx);
        ITtsService ttsService = getTtsService(ctx, false);
        if (ttsService == null) {
            OSDebug.error("TtsCenter", "cat't get tts service........");
            return;
        }
        try {
            ttsService.setSpeaker(speaker);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    static synchronized TtsCenter getCenter(Context ctx) {
        if (sInstance == null) {
            sInstance = new TtsCenter(ctx);
        }
        return sInstance;
    }

    public String getSpeaker(Context ctx) {
        if (defaultSpeaker != null) {
            return defaultSpeaker;
        }
        loadTtsInfo(ctx);
        return defaultSpeaker;
    }

    public void setSpeaker(Context ctx, String speaker) {
        // Only stores the setting; it is read the next time the table is loaded, and the bound
        // service changes only when no proxy is cached.
        Configure.setConfig(ctx, "speaker", speaker);
    }


    public synchronized ITtsService getTtsService(Context ctx, String speaker) {
        String serviceName = null;
        for (SpeakerInfo si : mSpeakers) {
            if (TextUtils.equals(speaker, si.speaker)) {
                serviceName = si.service;
                currentServiceName = si.service;
                currentSpeaker = si.speaker;
                break;
            }
        }
        // An unknown or null speaker falls back to the default service; currentSpeaker and
        // currentServiceName keep their earlier values.
        if (serviceName == null) {
            OSDebug.error("TtsCenter", "not found defaultSpeaker :" + speaker);
            return getTtsService(ctx, false);
        }
        // Unlike the overload below, this binds even when a proxy is already cached, replacing it.
        // A null binder makes linkToDeath throw; the exception is printed and the previous proxy,
        // if any, is returned.
        IBinder b = MinonixServiceManager.getService(ctx, serviceName);
        try {

            b.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    mTtsService = null;
                }
            }, 0);
            mTtsService = ITtsService.Stub.asInterface(b);
            mTtsService.setSpeaker(speaker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        OSDebug.debug("TtsCenter", "currentSpeaker:" + speaker + ",defaultServiceName:" + serviceName);
        return mTtsService;
    }

    public synchronized ITtsService getTtsService(Context ctx, boolean force) {
        // A forced reload refreshes the defaults but a cached proxy is still reused, so a new
        // default service is bound only after the cached one dies.
        if (force || defaultSpeaker == null || defaultServiceName == null) {
            loadTtsInfo(ctx);
        }
        if (mTtsService == null) {
            IBinder b = MinonixServiceManager.getService(ctx, defaultServiceName);
            try {

                b.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        mTtsService = null;
                    }
                }, 0);
                mTtsService = ITtsService.Stub.asInterface(b);
                mTtsService.setSpeaker(defaultSpeaker);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        OSDebug.debug("TtsCenter", "currentSpeaker:" + currentSpeaker + ",currentServiceName:" + currentServiceName + ",defaultSpeaker:" + defaultSpeaker + ",defaultServiceName" + defaultServiceName);
        return mTtsService;
    }

    /**
     * Every provider row is recorded, replacing the rows of an earlier load, and the row matching
     * the configured speaker becomes the default, the last match winning. Query errors are only
     * logged, so a failing provider ends in the exception below.
     */
    private void loadTtsInfo(Context ctx) {
        String speaker = (String) Configure.getConfig(ctx, "speaker");
        Cursor c = null;
        mSpeakers.clear();
        try {
            // The six-argument query takes projection, selection, arguments, sort order and
            // cancellation signal, all null here, so every row and column comes back.
            c = ctx.getContentResolver().query(mSpeakerConfigUri, null, null, null, null, null);
            while (c != null && c.moveToNext()) {
                // A missing column gives index -1 and getString then throws, which ends the loop;
                // rows already read stay in the list.
                String speaker_name = c.getString(c.getColumnIndex(COLUMN_SPEAKER));
                String service_name = c.getString(c.getColumnIndex(COLUMN_SPEAKER_SERVICE));
                OSDebug.debug("TtsCenter", "load defaultSpeaker : " + speaker_name + ",defaultServiceName:" + service_name + ",default:" + speaker);
                // Example: with configured speaker "a" and rows (a, s1) and (b, s2), the default
                // becomes a with service s1 and both rows are listed.
                if (TextUtils.equals(speaker, speaker_name)) {
                    defaultSpeaker = speaker_name;
                    defaultServiceName = service_name;
                }
                mSpeakers.add(new SpeakerInfo(speaker_name, service_name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (TextUtils.isEmpty(defaultSpeaker) || TextUtils.isEmpty(defaultServiceName)) {
            throw new RuntimeException("cannot get defaultSpeaker name and service name");
        }
    }

    static class SpeakerInfo {
        String speaker;
        String service;

        public SpeakerInfo(String speaker, String service) {
            this.speaker = speaker;
            this.service = service;
        }
    }

}
