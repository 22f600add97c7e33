/*
 * Process-wide client for a binder service that changes a process's scheduling policy and runs
 * command lines. getService reuses the cached proxy only while pingBinder answers and otherwise
 * looks the service up again; both public calls go through it and turn remote failures into false
 * or silence.
 */
package com.minonix.priority;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;

/**
 * MinoNix: 管理进程调度策略
 */
public class PriorityManager {
    // 普通调度策略
    public static final int SCHED_OTHER = 0;

    /**
     * FIFO: 先进先出实时调度策略
     */
    public static final int SCHED_FIFO = 1;

    /**
     * RR: 时间片轮转实时调度策略
     */
    public static final int SCHED_RR = 2;


    public static final int MAX_PRIORITY = 99;

    public static final String PROCESS_PRIORITY = "app_process_MinonixPriority";

    public static final String SERVICE_NAME = "MINONIX_PRIORITY";

    // context
    private Context mContext;
    // interface
    private IPriority mService;

    private synchronized IPriority getService() {

        if (null != mService) {
            if (mService.asBinder().pingBinder()) {
                return mService;
            }
        }
        // If nothing is found, the old proxy, possibly dead, is returned and its calls end in the
        // catch branches below.
        IBinder b = MinonixServiceManager.getService(mContext, "Priority");
        if (null != b) {
            mService = IPriority.Stub.asInterface(b);
        }

        return mService;
    }

    private static PriorityManager sInstance;

    public static synchronized PriorityManager getInstance(Context ctx) {
        if (null == sInstance) {
            sInstance = new PriorityManager();
            // Only the first caller's context is used, reduced to the application context; later
            // ctx arguments are ignored.
            sInstance.mContext = ctx.getApplicationContext();
        }
        return sInstance;
    }

    // 设置调度
    public boolean setSchedPolicy(int pid, int policy, int priority) {
        IPriority service = getService();
        if (null != service) {
            try {
                // Returns the service's answer; false also covers an unreachable service or a
                // RemoteException.
                return service.setSchedPolicy(pid, policy, priority);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    // 执行命令行
    public void exec(String cmd) {
        IPriority service = getService();
        if (null != service) {
            try {
                service.exec(cmd);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
