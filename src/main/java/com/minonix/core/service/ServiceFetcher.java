/*
 * Keeps a binder to a named service and reconnects on its own: a missing service or a dead binder
 * schedules a Handler message that calls getService again after 500 ms. The shared HandlerThread
 * is started when the class loads and serves every fetcher built with the three-argument
 * constructor. getService and binderDied share the instance lock, so a death notice and a fetch
 * never interleave.
 */
package com.minonix.core.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.minonix.util.OSDebug;

import java.lang.ref.WeakReference;

/**
 * 服务连接器
 */
public class ServiceFetcher implements IBinder.DeathRecipient {
    private static final String TAG = ServiceFetcher.class.getSimpleName();

    private static final HandlerThread sFetcherThread = new HandlerThread("service-fetcher");

    static {
        try {
            sFetcherThread.start();
        } catch (Exception e) {
            OSDebug.error(TAG, "prepare service-fetcher error", e);
        }
    }

    private final Context mCtx;
    private final String mServiceName;
    private final Runnable mOnConnectedCallback;
    private final H mHandler;
    private volatile IBinder mServer;

    public ServiceFetcher(Context ctx, String serviceName, Runnable connectedCallback) {
        this(ctx, serviceName, connectedCallback, sFetcherThread.getLooper());
    }

    public ServiceFetcher(Context ctx, String serviceName, Runnable connectedCallback, Looper looper) {
        // The application context is kept so that a long-lived fetcher does not hold on to an
        // Activity.
        mCtx = ctx.getApplicationContext();
        mServiceName = serviceName;
        mOnConnectedCallback = connectedCallback;
        mHandler = new H(looper, this);
    }

    /**
     * Returns null while the service is missing and schedules another attempt 500 ms later,
     * repeating until it is found, and linked. The connected callback runs on the calling thread,
     * inside the lock.
     */
    public synchronized IBinder getService() {
        if (mServer != null) {
            return mServer;
        }

        IBinder server = MinonixServiceManager.getService(mCtx, mServiceName);

        if (server != null) {
            try {
                // Kept only once linked: a binder that died before it is fetched again.
                server.linkToDeath(this, 0);
                mServer = server;
                mOnConnectedCallback.run();
            } catch (Exception e) {
                OSDebug.error(TAG, e);
                // mServer is already set when the callback, rather than linkToDeath, threw; then
                // no retry is scheduled.
                if (mServer == null) {
                    reConnect();
                }
            }

        } else {
            reConnect();
        }

        // If linkToDeath threw, this still hands the fetched binder to this caller although it is
        // not cached and a retry is pending.
        return server;
    }

    @Override
    public synchronized void binderDied() {
        mServer = null;
        reConnect();
    }

    private void reConnect() {
        // Each call queues a separate message, so overlapping failures can run several fetches;
        // those after a success return the cached binder at once.
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    private static class H extends Handler {
        /**
         * Weak, so queued retries do not keep a discarded fetcher alive; once it is collected the
         * message does nothing.
         */
        WeakReference<ServiceFetcher> mFetcher;

        H(Looper looper, ServiceFetcher fetcher) {
            super(looper);
            mFetcher = new WeakReference<>(fetcher);
        }

        @Override
        public void handleMessage(Message msg) {
            ServiceFetcher fetcher = mFetcher.get();
            if (fetcher != null) {
                fetcher.getService();
            }
        }
    }
}
