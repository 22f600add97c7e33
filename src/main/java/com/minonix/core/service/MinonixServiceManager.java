package com.minonix.core.service;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;

import com.minonix.util.OSDebug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up named service binders through a shared service manager binder and caches both until
 * they die.
 */
public class MinonixServiceManager {
    private final static String TAG = "MinonixServiceManager";

    private MinonixServiceManager() {
    }
    private static final Object locker = new Object();
    private static IServiceManager sServiceManager;

    /**
     * To retrieve the service manager instance, supporting std-serviced-reboot.
     *
     * @return serviceManager
     */
    private static IServiceManager getIServiceManager(Context context) {
        // The cached manager stays valid until the death recipient clears it.
        if (sServiceManager != null) {
            return sServiceManager;
        }
        try {
            // if sServiceManager==null that means serviceManager is died, try to recover serviceManager
            Bundle bundle = context.getContentResolver().call(
                    Constants.URI, Constants.METHOD_GET_SERVICE_MANAGER, null, null);
            OSDebug.debug(TAG, "[getIServiceManager]: ContentResolver call, return Bundle=" + bundle);
            IBinder iBinder = null;

            if (bundle != null) {
                iBinder = bundle.getBinder(Constants.BINDER_KEY);
            }
            if (iBinder != null) {
                // Linking to death lets a later call fetch a fresh manager after the old one dies.
                sServiceManager = IServiceManager.Stub.asInterface(iBinder);
                if (sServiceManager != null) {
                    sServiceManager.asBinder().linkToDeath(recipient, 0);
                }
            } else {
                OSDebug.error(TAG, "[getIServiceManager]: cannot get service manager binder.");
                sServiceManager = null;
                // A missing Bundle or binder yields null, and the caller may retry.
                return null;
            }
        } catch (Exception e) {
            OSDebug.error(TAG, "[getIServiceManager]: ", e);
            // A manager that died before linking is not kept, so the next call fetches it again.
            sServiceManager = null;
        }
        return sServiceManager;
    }

    private static IBinder.DeathRecipient recipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            synchronized (locker) {
                sServiceManager = null;
                OSDebug.debug(TAG, "[binderDied]: Services is died");
            }
        }
    };

    /**
     * Cached binders are reused only while they are alive and respond to a ping; otherwise they
     * are dropped and fetched again.
     */
    private static final Map<String, IBinder> sBinderMap = new ConcurrentHashMap<String, IBinder>();

    public static IBinder getService(Context context, String name) {
        // With these defaults, each of the two lookups retries up to 50 times with 200 ms between
        // tries, which is about 10 s at most per lookup.
        return getService(context, name, 50, 50, 200);
    }

    /**
     * 获取服务，当调用getIServiceManager和调用getIServiceManager.getService无响应直接返回null(当发生异常，返回null，因此不会一直阻塞)
     */
    public static IBinder getServiceNoWait(Context context, String name) {
        // Zero counts mean each lookup is tried once, with no sleep.
        return getService(context, name, 0, 0, 0);
    }

    /**
     * get service, true return when get. or return null
     * @param context
     * @param name
     * @param waitForever
     * @return
     */
    public static IBinder getService(Context context, String name, boolean waitForever) {
        if (waitForever) {
            return getService(context, name, -1, -1, -1);
        } else {
            return getService(context, name, 50, 50, 200);
        }
    }

    /**
     * To retrieve the service connection with <code>name</code>.
     * @param waitForServiceManager	the waiting times for retry get serviceManager.
     * 								if 0, return right after trying once; if minus, return until got a result(may be thread blocked).
     * @param waitForService		the waiting times for retry get service asInterface
     * 								if 0, return right after trying once; if minus, return until got a result(may be thread blocked).
     * @param interval				the waiting interval (ms) in retrying
     * @param name 					the name of service which you want.
     * @return The binder, it will null if cannot retrieve the binder.
     */
    public static IBinder getService(Context context, String name, int waitForServiceManager, int waitForService, int interval) {
        OSDebug.debug(TAG, "[getService]: try to get service: " + name);
        // Intervals below 100 ms are raised to 100. The 0 passed by getServiceNoWait becomes 100,
        // but it is never used because the loops stop before sleeping.
        if (100 > interval) {
            interval = 100;
        }
        IBinder iBinder = sBinderMap.get(name);
        if (iBinder != null && iBinder.isBinderAlive() && iBinder.pingBinder()) {
            OSDebug.debug(TAG, "[getService]: map binder " + iBinder);
            return iBinder;
        } else {
            OSDebug.error(TAG, "[getService]: try to retrieve service: " + name);
            sBinderMap.remove(name);
            iBinder = null;
        }

        IServiceManager serviceManager = null;
        try {
            OSDebug.error(TAG, "[getService]: ----------context:"+context);
            int got = 0;
            while (null == (serviceManager = getIServiceManager(context))) {
                // A negative count retries with no limit and no sleep between tries.
                if (0 > waitForServiceManager){
                    continue;
                }

                got++;
                // A count of n allows n+1 attempts and n sleeps. For example, 0 means one attempt.
                if (waitForServiceManager < got) {
                    break;
                }

                OSDebug.debug(TAG, "[getService]: get IServiceManager is null, try again. tryCount " + got);

                Thread.sleep(interval);
            }

            // it is null if serviceManager is null
            if (null == serviceManager) {
                OSDebug.debug(TAG, "[getService]: get IServiceManager is null, return");
                return null;
            }

            got = 0;
            // A manager that is reachable but does not know the name keeps returning null until
            // the retry count runs out.
            while (null == (iBinder = serviceManager.getService(name))) {
                if (0 > waitForService) {
                    continue;
                }

                got++;
                if (waitForService < got) {
                    break;
                }
                OSDebug.debug(TAG, "[getService]: getService(" + name + ") is null, try again. tryCount " + got);

                Thread.sleep(interval);
            }

        } catch (Exception e) {
            OSDebug.error(TAG, "[getService]", e);
        }

        if (iBinder != null) {
            // Only non-null results are cached.
            sBinderMap.put(name, iBinder);
        }
        OSDebug.debug(TAG, "[getService]: new binder " + iBinder);
        return iBinder;
    }
}
