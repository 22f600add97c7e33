/*
 * Acts as a static client front end for statistics, forwarding calls over the IStatistics binder
 * interface of StatisticsService. Past the environment check at its start, init binds the service,
 * or re-sends init if it is already bound. In the main process only, it then starts commit timers
 * on a main-thread handler. onEvent, onError and onPerformance flatten their input into strings
 * and forward them, and until the binding exists they drop the call without notice.
 */
package com.minonix.statistics;

import android.app.ActivityManager;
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

import java.util.List;
import java.util.Map;
import java.util.Random;

public class EventAgent {

    /** 定时提交时间间隔 ms */
    private static final long TIME_COMMIT_SCHEDULE = 4 * 60 * 60 * 1000;
    /**
     * 启动后发生请求的时间延迟，随机取5到19分钟
     */
    private static final long FIRST_COMMIT_TIME_DELAY = (new Random().nextInt(15) + 5) * 60 * 1000;

    public static final int TYPE_BOOT = 1;

    public static final int TYPE_SCHEDULE = 2;

    /**
     * Bound to the main looper, so scheduled commits run on the main thread whichever thread
     * called init.
     */
    private static final Handler sHandler = new LoopHandler(Looper.getMainLooper());

    /**
     * Set in onServiceConnected and cleared on disconnect. Every forwarding method checks it for
     * null first, so events sent before the connection completes are lost.
     */
    private static IStatistics sIStatistics = null;

    private static final String ENVIRONMENT_ONLINE = "online";

    /**
     * 初始化并开始计时上传
     */
    public static void init(final Context context, int type) {
        if (!TextUtils.equals("test", ENVIRONMENT_ONLINE)) {
            return;
        }
        final Intent intent = new Intent();
        intent.setClass(context, StatisticsService.class);
        // bindService returns before connecting, so the first init reaches the service only from
        // onServiceConnected. Later calls reuse the existing binder.
        if (sIStatistics == null) {
            context.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    sIStatistics = IStatistics.Stub.asInterface(service);
                    try {
                        sIStatistics.init();
                    } catch (RemoteException re) {
                        re.printStackTrace();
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
            } catch (RemoteException re) {
                re.printStackTrace();
            }
        }

        // 只在主进程中启动定时提交
        if (getProcessName(context).contains(":")) {
            // Secondary processes have names like "pkg:remote", so they bind and init but never
            // schedule commits.
            return;
        }

        // Clearing both codes first means a repeated init leaves at most one of these messages
        // queued.
        sHandler.removeMessages(TYPE_BOOT);
        sHandler.removeMessages(TYPE_SCHEDULE);
        sHandler.sendEmptyMessage(type);
    }


    /**
     * The type codes match StatisticsService.event: 1 records with flag 1, 2 with flag 0, and 4
     * (from onError) also sends an error report.
     */
    public static void onEvent(String key, String status) {
        onEvent(new Event(2, key, status));
    }

    public static void onEvent(String key) {
        onEvent(new Event(1, key));
    }

    public static void onEvent(String key, Map<String, Object> statusMap) {
        // For example, {a=1, b=x} gives "a=1,b=x,". The trailing comma is kept, and pair order
        // follows the map's iteration order.
        final StringBuilder builder = new StringBuilder();
        for (String statusKey: statusMap.keySet()) {
            builder.append(statusKey);
            builder.append("=");
            builder.append(statusMap.get(statusKey));
            builder.append(",");
        }
        onEvent(key, builder.toString());
    }

    public static void onError(String key, String status, String desc) {
        onEvent(new Event(4, key, status, desc));
    }

    private static void onEvent(Event event) {
        if (sIStatistics == null) {
            return;
        }
        try {
            sIStatistics.record(event);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    private static void commit() {
        if (sIStatistics == null) {
            return;
        }
        try {
            sIStatistics.commit();
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * 上传性能数据
     * @param type 性能类型，如boot表示开机时间，wakeup表示唤醒
     * @param params 参数组合的字符串，直接拼接到url后，需以&结尾，如：accountId=abc&timestamp=123&
     *
     *               注意：避免频繁调用
     */
    public static void onPerformance(String type, String params) {
        if (sIStatistics == null) {
            return;
        }
        try {
            sIStatistics.performance(type, params);
        } catch (RemoteException re) {
            re.printStackTrace();
        }
    }

    /**
     * 上传性能数据
     *
     * @param type 性能类型，如boot表示开机时间，wakeup表示唤醒
     *             注意：避免频繁调用
     * @param status 该类型对应的参数
     */
    public static void onPerformance(String type, Map<String, Object> status) {
        // Each pair ends with '&', matching the format the String overload expects: {boot=12}
        // gives "boot=12&".
        final StringBuilder builder = new StringBuilder();
        for (String statusKey: status.keySet()) {
            builder.append(statusKey);
            builder.append("=");
            builder.append(status.get(statusKey));
            builder.append("&");
        }
        onPerformance(type, builder.toString());
    }

    private static class LoopHandler extends Handler {

        public LoopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case TYPE_BOOT:
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("StatisticsService", "start boot commit");
                            commit();
                        }
                    }, FIRST_COMMIT_TIME_DELAY);
                    break;
                // Each cycle waits FIRST_COMMIT_TIME_DELAY, commits, then resends TYPE_SCHEDULE
                // after four hours, which waits the delay again. With a 7 minute delay, commits
                // land at 0:07, 4:14, 8:21 and so on.
                case TYPE_SCHEDULE:
                    sHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            commit();
                            // 定时调用
                            sendEmptyMessageDelayed(TYPE_SCHEDULE, TIME_COMMIT_SCHEDULE);
                        }
                    }, FIRST_COMMIT_TIME_DELAY);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 当前进程名字
     */
    private static String getProcessName(Context context) {
        // Matches the current pid against the running app processes. If none matches it returns
        // the empty string, which contains no ':' and so counts as the main process.
        String currentProcName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcessInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                currentProcName = processInfo.processName;
                break;
            }
        }
        return currentProcName;
    }

}
