/*
 * Bound service that receives IStatistics calls and replays them as messages on its own
 * HandlerThread, so file writes, uploads and requests run one at a time off the caller's thread.
 * Recorded events become pipe-separated lines in StatisticsFile; commit uploads that file and
 * deletes it on success; performance and error reports go out at once as requests built by
 * buildUrl with shared device parameters. onCreate must have run before any binder call, since the
 * stub posts to mHandler.
 */
package com.minonix.statistics.tmp;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.minonix.statistics.tmp.http.OkHttpCallback;
import com.minonix.statistics.tmp.http.OkHttpFetcher;
import com.minonix.statistics.tmp.http.OkHttpFileUploader;
import com.minonix.statistics.tmp.util.PuddingPlusUtil;
import com.minonix.statistics.tmp.util.SystemUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class StatisticsService extends Service {

    public static final String TYPE_ERROR = "error";

    private final static String URL_STATISTICS = "http://st.statistics.example/logger";
    private final static String URL_BASE = "http://st.statistics.example/pudding-plus/";
    private final static String TAG = StatisticsService.class.getSimpleName();
    private HandlerThread mThread;
    private StatisticsHandler mHandler;

    private static final int MSG_INIT = 7000;
    private static final int MSG_RECORD = 7001;
    private static final int MSG_COMMIT = 7002;
    private static final int MSG_PERFO = 7003;

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_PARAMS = "key_params";

    private static class StatisticsHandler extends Handler {

        /**
         * Held weakly so that queued messages do not keep a destroyed service reachable.
         */
        private WeakReference<StatisticsService> service;

        public StatisticsHandler(StatisticsService service, Looper looper) {
            super(looper);
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    service.get().init();
                    break;
                case MSG_RECORD:
                    service.get().event((Event) msg.obj);
                    break;
                case MSG_COMMIT:
                    service.get().commit();
                    break;
                case MSG_PERFO:
                    service.get().performance(msg.getData().getString(KEY_TYPE), msg.getData().getString(KEY_PARAMS));
                    break;
            }
        }
    }

    /**
     * Binder methods run on binder threads; each only packs its arguments into a Message, e.g.
     * performance puts type and params into a Bundle under KEY_TYPE and KEY_PARAMS.
     */
    private IStatistics.Stub mIStatistics = new IStatistics.Stub() {
        @Override
        public void init() {
            mHandler.sendEmptyMessage(MSG_INIT);
        }

        @Override
        public void record(Event event) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_RECORD;
            msg.obj = event;
            mHandler.sendMessage(msg);
        }

        @Override
        public void commit() throws RemoteException {
            mHandler.sendEmptyMessage(MSG_COMMIT);
        }

        @Override
        public void performance(String type, String params) throws RemoteException {
            Message msg = new Message();
            msg.what = MSG_PERFO;
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TYPE, type);
            bundle.putString(KEY_PARAMS, params);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread("statistics_t");
        mThread.start();
        mHandler = new StatisticsHandler(this, mThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped before quitSafely so no queued write or upload runs after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        mThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIStatistics;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start commands do nothing; the service lives through bindings, and START_NOT_STICKY
        // keeps the system from restarting it after a kill.
        return START_NOT_STICKY;
    }

    private void init() {
        StatisticsFile.init(this);
    }

    private void event(Event event) {
        // Type 1 is stored with priority 1 and type 2 with priority 0; type 4 is sent at once as
        // an error report and also stored with priority 0; other types are ignored.
        switch (event.getType()) {
            case 1:
                event(event.getKey(), event.getStatus(), event.getDate(), 1);
                break;
            case 2:
                event(event.getKey(), event.getStatus(), event.getDate(), 0);
                break;
            case 4:
                error(event.getKey(), event.getStatus(), event.getDesc());
                event(event.getKey(), event.getStatus(), event.getDate(), 0);
                break;
        }
    }

    /**
     * Produces key|sn|appVersion|date|priority||status, with an empty field before status, e.g.
     * key open, status ok and priority 1 give "open|<sn>|<ver>|<date>|1||ok".
     */
    private void event(String key, String status, long date, int priority) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(key);
        buffer.append("|");
        buffer.append(PuddingPlusUtil.getSN());
        buffer.append("|");
        buffer.append(SystemUtil.getPackageVersion(this, getPackageName()));
        buffer.append("|");
        buffer.append(date);
        buffer.append("|");
        buffer.append(priority);
        buffer.append("|");
        buffer.append("|");
        buffer.append(status);
        StatisticsFile.write(this, buffer.toString());
    }

    private void performance(String key, String status) {
        OkHttpFetcher fetcher = new OkHttpFetcher(buildUrl(key, status));
        fetcher.fetch(new OkHttpCallback() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "error: " + code + " " + message);
            }

            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "success: " + content);
            }
        });
    }

    /**
     * Only the message is URL-encoded; func and errcode go in raw. The trailing "&" joins the
     * common parameters, giving error?func=f&errcode=c&reason=...&model=pudding-plus&...
     */
    private void error(String function, String code, String msg) {
        StringBuilder params = new StringBuilder();
        params.append("func=").append(function).append("&");
        params.append("errcode=").append(code).append("&");
        params.append("reason=").append(Uri.encode(msg)).append("&");
        OkHttpFetcher fetcher = new OkHttpFetcher(buildUrl(TYPE_ERROR, params.toString()));
        fetcher.fetch(new OkHttpCallback() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "error: " + code + " " + message);
            }

            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "success: " + content);
            }
        });
    }

    private void commit() {
        File file = StatisticsFile.getFile(this);
        // File.length returns 0 for both an empty and a missing file, so nothing is uploaded until
        // an event has been written.
        if (file == null || file.length() == 0) {
            return;
        }
        OkHttpFileUploader uploader = new OkHttpFileUploader(this, URL_STATISTICS, file,
                OkHttpFileUploader.MEDIA_TYPE_PLAIN, "pudding-plus", "uplogger");
        uploader.upload(new OkHttpCallback() {

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "error: " + code + " " + message);
                // On failure the file is kept for the next commit unless it already exceeds 2 MB,
                // in which case its lines are discarded.
                StatisticsFile.checkFile();
            }

            @Override
            public void onSuccess(String content) {
                Log.i(TAG, "success: " + content);
                // Deleting after success keeps uploaded lines from being sent again; the next
                // write recreates the file through FileWriter's append mode.
                StatisticsFile.deleteFile();
            }
        });
    }

    /**
     * The result is URL_BASE + key + "?" + params + common parameters; params must be empty or end
     * with "&" for the query to stay well formed.
     */
    private String buildUrl(String key, String params) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(URL_BASE);
        buffer.append(key);
        buffer.append("?");
        buffer.append(params);
        buffer.append(getParamsCommon());
        return buffer.toString();
    }

    private String getParamsCommon() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("model=pudding-plus&");
        buffer.append("os=minonix&");
        buffer.append("osver=").append(PuddingPlusUtil.getROMVersion()).append("&");
        buffer.append("app=").append(getPackageName()).append("&");
        buffer.append("appver=").append(SystemUtil.getPackageVersion(this, getPackageName())).append("&");
        buffer.append("clientId=").append(PuddingPlusUtil.getSN()).append("&");
        // The last parameter has no trailing "&", so the query ends cleanly.
        buffer.append("cid=").append(PuddingPlusUtil.getChannel(this));
        return buffer.toString();
    }
}
