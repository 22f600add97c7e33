/*
 * Runs as a bound service that receives statistics calls through IStatistics and handles them one
 * at a time on its own statistics_t thread. Each binder method only packs its arguments into a
 * Message, and StatisticsHandler then calls init, event, commit or performance on the service.
 * Events become pipe-separated lines handed to StatisticsFile. commit uploads that file and
 * deletes it on success. Performance and error reports are fetched from URLs that buildUrl
 * assembles from a product path, the caller's parameters and a common parameter suffix.
 */
package com.minonix.statistics;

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

import com.minonix.statistics.http.OkHttpCallback;
import com.minonix.statistics.http.OkHttpFetcher;
import com.minonix.statistics.http.OkHttpFileUploader;
import com.minonix.util.OSDebug;

import java.io.File;
import java.lang.ref.WeakReference;

public class StatisticsService extends Service {

    public static final String TYPE_ERROR = "error";
    private static final String TAG = StatisticsService.class.getSimpleName();

    private static final String URL_STATISTICS = "http://stats.example/logger";
    private static final String URL_BASE = "http://stats.example/";

    private HandlerThread mThread;
    private StatisticsHandler mHandler;

    /**
     * These message codes are used only inside this service, and the values matter only in being
     * distinct.
     */
    private static final int MSG_INIT = 7000;
    private static final int MSG_RECORD = 7001;
    private static final int MSG_COMMIT = 7002;
    private static final int MSG_PERFO = 7003;

    private static final String KEY_TYPE = "key_type";
    private static final String KEY_PARAMS = "key_params";

    /**
     * 在后台线程中处理统计请求
     */
    private static class StatisticsHandler extends Handler {

        /**
         * 弱引用
         */
        private WeakReference<StatisticsService> service;

        /**
         * 构造函数
         */
        public StatisticsHandler(StatisticsService service, Looper looper) {
            super(looper);
            // A weak reference lets a destroyed service be collected even while the thread still
            // holds this handler.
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
     * Incoming calls may run on whatever thread invokes the binder. Queuing them on mHandler makes
     * file writes and uploads happen in arrival order on one thread.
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
            // Type and params travel in the message's Bundle under KEY_TYPE and KEY_PARAMS, which
            // handleMessage reads back.
            Bundle data = new Bundle();
            data.putString(KEY_TYPE, type);
            data.putString(KEY_PARAMS, params);
            msg.setData(data);
            mHandler.sendMessage(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The thread must be started before getLooper, which blocks until the looper exists.
        // mHandler is set here in onCreate, which runs before onBind hands out the binder.
        mThread = new HandlerThread("statistics_t");
        mThread.start();
        mHandler = new StatisticsHandler(this, mThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Pending messages are dropped first, then quitSafely lets the message being handled
        // finish before the looper stops.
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

        // Start requests do no work, and START_NOT_STICKY keeps the system from recreating the
        // service after it is killed.
        return START_NOT_STICKY;
    }

    private void init() {
        StatisticsFile.init(this);
    }

    private void event(Event event) {
        // Type 1 records a line with flag 1 and type 2 with flag 0. Type 4 sends an immediate
        // error report and also records a flag-0 line. Other types are ignored.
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
            default:
                break;
        }
    }

    private void event(String key, String status, long date, int type) {
        final StringBuilder builder = new StringBuilder();
        // For example, key "boot", serial "A1", app version "1.0", date 123, flag 1 and status
        // "ok" give "boot|A1|1.0|123|1||ok". The empty field between the flag and the status comes
        // from the two separators.
        builder.append(key).append("|")
                .append(ConfigureReader.getSerialNumber(this)).append("|")
                .append(ConfigureReader.getPackageVersion(this, getPackageName())).append("|")
                .append(date).append("|")
                .append(type).append("|")
                .append("|")
                .append(status);
        StatisticsFile.write(this, builder.toString());
    }

    private void performance(String type, String params) {
        // params must end with '&' because the common parameters are appended directly after it.
        final String serviceUrl = buildUrl(type, params);
        OkHttpFetcher fetcher = new OkHttpFetcher(serviceUrl);

        OSDebug.debug(TAG, "will send performance log to " + serviceUrl);
        fetcher.fetch(new OkHttpCallback() {
            @Override
            public void onError(int errorCode, String reason) {
                OSDebug.debug(TAG, "got error when sending performance log");
                Log.i(TAG, "error: " + errorCode + " " + reason);
            }

            @Override
            public void onSuccess(String result) {
                OSDebug.debug(TAG, "successfully sending performance log");
                Log.i(TAG, "success: " + result);
            }
        });
    }

    private void error(String key, String status, String desc) {
        final StringBuilder builder = new StringBuilder();
        // For example, key "play", status "3", desc "timeout" gives
        // "func=play&errcode=3&reason=timeout&"; the trailing '&' leads into the common params.
        builder.append("func=").append(key)
                .append("&errcode=").append(status)
                .append("&reason=").append(Uri.encode(desc)).append("&");
        final String serviceUrl = buildUrl(TYPE_ERROR, builder.toString());
        OkHttpFetcher fetcher = new OkHttpFetcher(serviceUrl);

        fetcher.fetch(new OkHttpCallback() {
            @Override
            public void onError(int errorCode, String reason) {
                Log.i(TAG, "error: " + errorCode + " " + reason);
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "success: " + result);
            }
        });
    }

    private void commit() {
        File statisticsFile = StatisticsFile.getFile(this);
        // A missing or empty file means there is nothing to send, so no upload is made.
        if (statisticsFile == null || statisticsFile.length() == 0) {
            return;
        }

        OkHttpFileUploader uploader = new OkHttpFileUploader(this, URL_STATISTICS, statisticsFile, OkHttpFileUploader.MEDIA_TYPE_PLAIN, "pudding-plus", "uplogger");

        // The file is deleted only after a successful upload. On failure it is not deleted here,
        // and StatisticsFile.checkFile is called instead.
        uploader.upload(new OkHttpCallback() {
            @Override
            public void onError(int errorCode, String reason) {
                Log.i(TAG, "error: " + errorCode + " " + reason);
                StatisticsFile.checkFile();
            }

            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "success: " + result);
                StatisticsFile.deleteFile();
            }
        });
    }

    private String buildUrl(String type, String params) {
        final StringBuilder builder = new StringBuilder();
        // For example, product "P1", type "wakeup" and params "x=1&" give base +
        // "P1/wakeup?x=1&model=P1&os=minonix...".
        builder.append(URL_BASE).append(ConfigureReader.getProductionName(this))
                .append("/").append(type).append("?")
                .append(params)
                .append(getParamsCommon());

        return builder.toString();
    }

    private String getParamsCommon() {
        final StringBuilder builder = new StringBuilder();
        // For product "P1" the result starts "model=P1&os=minonix&osver=". A missing ROM version
        // shows as "UNKNOWN_VERSION" and a missing serial as "NO_SN".
        builder.append("model=").append(ConfigureReader.getProductionName(this))
                .append("&os=minonix")
                .append("&osver=").append(ConfigureReader.getROMVersion(this))
                .append("&app=").append(getPackageName())
                .append("&appver=")
                .append(ConfigureReader.getPackageVersion(this, getPackageName()))
                .append("&clientId=").append(ConfigureReader.getSerialNumber(this))
                .append("&cid=").append(ConfigureReader.getChannelId(this));

        return builder.toString();
    }
}
