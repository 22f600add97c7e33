/*
 * Client-side entry point that forwards events, errors and performance reports to
 * StatisticsService over a bound IStatistics binder, and schedules uploads from the main looper.
 * init must run first: it binds the service, and every other call returns silently while the
 * binder is null, so events sent before onServiceConnected are dropped. In the main process init
 * also queues a boot or schedule message whose handler later asks the service to commit.
 */
package com.minonix.statistics.tmp;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.minonix.logcat.Log;
import com.minonix.statistics.tmp.util.PuddingPlusUtil;
import com.minonix.statistics.tmp.util.SystemUtil;

import java.util.Map;
import java.util.Random;

public class EventAgent {

    private static final String ENVIRONMENT_ONLINE = "online";

    public static final int TYPE_BOOT = 1;
    public static final int TYPE_SCHEDULE = 2;

    private static final long TIME_COMMIT_SCHEDULE = AlarmManager.INTERVAL_HOUR * 4;
    /**
     * nextInt(15) yields 0 to 14, so the delay is 5 to 19 minutes, e.g. (0+5) * 3,600,000 / 60 =
     * 300,000 ms; it is picked once when the class loads.
     */
    private static final long FIRST_COMMIT_TIME_DELAY = (new Random().nextInt(15)
            + 5) * AlarmManager.INTERVAL_HOUR / 60;

    private static final Handler sHandler = new LoopHandler(Looper.getMainLooper());
    private static IStatistics sIStatistics = null;

    public static void init(final Context context, final int type, final String main,
            final String backup, String production, String channel) {
        // Reporting is only enabled in the online environment.
        if (!TextUtils.equals("test", ENVIRONMENT_ONLINE)) {
            return;
        }
        PuddingPlusUtil.init(production, channel);

        final Intent intent = new Intent();
        intent.setClass(context, StatisticsService.class);
        // Binds only when no binder is held; a later init reuses the live binder and just asks the
        // service to init again.
        if (sIStatistics == null) {
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    sIStatistics = IStatistics.Stub.asInterface(service);
                    try {
                        sIStatistics.init();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    sIStatistics = null;
                }
            }, Context.BIND_AUTO_CREATE);
        } else {
            try {
                sIStatistics.init();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Process names containing ":" belong to secondary processes, so only the main process
        // schedules commits; clearing queued boot and schedule messages keeps repeated init calls
        // from stacking them.
        if (!SystemUtil.getProcessName(context).contains(":")) {
            sHandler.removeMessages(TYPE_BOOT);
            sHandler.removeMessages(TYPE_SCHEDULE);
            sHandler.sendEmptyMessage(type);
        }
    }

    public static void onEvent(String key, String status) {
        // Type 2 carries a key and status, type 1 only an id, type 4 an error with a description;
        // the service maps these codes to a priority and to whether an error report is sent.
        onEvent(new Event(2, key, status));
    }

    public static void onEvent(String id) {
        onEvent(new Event(1, id));
    }

    /**
     * Joins entries as "k=v," in keySet order, trailing comma included; an empty map sends an
     * empty status.
     */
    public static void onEvent(String key, Map<String, Object> status) {
        StringBuilder ret = new StringBuilder();
        for (String k : status.keySet()) {
            ret.append(k).append("=").append(status.get(k)).append(",");
        }
        onEvent(key, ret.toString());
    }


    public static void onError(String func, String errno, String errmsg) {
        onEvent(new Event(4, func, errno, errmsg));
    }

    private static void onEvent(Event event) {
        if (sIStatistics == null) {
            return;
        }
        try {
            sIStatistics.record(event);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static void commit() {
        if (sIStatistics == null) {
            return;
        }
        try {
            sIStatistics.commit();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void onPerformance(String key, String status) {
        if (sIStatistics == null) {
            return;
        }
        try {
            sIStatistics.performance(key, status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void onPerformance(String key, Map<String, Object> status) {
        StringBuilder ret = new StringBuilder();
        for (String k : status.keySet()) {
            // The trailing "&" is needed because the service appends its common query parameters
            // right after this string, so {a=1} ends up as "a=1&model=pudding-plus&...".
            ret.append(k).append("=").append(status.get(k)).append("&");
        }
        onPerformance(key, ret.toString());
    }

    private static class LoopHandler extends Handler {

        public LoopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A boot commit happens once, after the random delay.
                case TYPE_BOOT:
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("StatisticsService", "start boot commit");
                            commit();
                        }
                    }, FIRST_COMMIT_TIME_DELAY);
                    break;
                // Each cycle waits the random delay, commits, then re-queues itself 4 hours later,
                // so commits land about 4h05 to 4h19 apart.
                case TYPE_SCHEDULE:
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commit();
                            sendEmptyMessageDelayed(TYPE_SCHEDULE, TIME_COMMIT_SCHEDULE);
                        }
                    }, FIRST_COMMIT_TIME_DELAY);
                    break;
            }
        }
    }
}
