/*
 * Lazily connects to the account binder service and forwards device binding and device-info
 * queries to it. Each public call first runs getService, which looks up the binder only while no
 * proxy is cached and registers a death recipient that clears the cache, so the next call looks it
 * up again. Remote failures are logged and swallowed: bindDevice then returns without telling the
 * listener, and getDeviceInfo returns null.
 */
package com.minonix.account;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;

/**
 * MinoNix: 绑定设备等接口
 */
public class AccountManager {
    public static final String TAG = AccountManager.class.getSimpleName();

    private static AccountManager instance = null;

    /**
     * Written under the instance lock but read without it, so callers copy it to a local first,
     * because the death recipient can null it between the check and the call.
     */
    private volatile IAccountManagerService service;

    private AccountManager() {
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }


    public void bindDevice(Context ctx, String did, IBindDeviceListener listener) {
        getService(ctx);
        IAccountManagerService service = this.service;
        if (null != service) {
            try {
                service.bindDevice(did, listener);
            } catch (RemoteException e) {
                e.printStackTrace();
                OSDebug.debug(TAG, "bindDevice error: " + e.getMessage());
            }
        }
    }


    /**
     * minonix 获取设备信息
     */
    public String getDeviceInfo(Context ctx) {
        getService(ctx);
        IAccountManagerService service = this.service;
        if (null != service) {
            try {
                return service.getDeviceInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    private synchronized void getService(Context ctx) {
        if (null == service) {
            // When the lookup returns null, linkToDeath throws a NullPointerException that the
            // catch below absorbs, leaving service null so the next call tries the lookup again.
            IBinder b = MinonixServiceManager.getService(ctx, "ACCOUNT_MANAGER_SERVICE");
            try {
                b.linkToDeath(new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        synchronized (AccountManager.this) {
                            AccountManager.this.service = null;
                        }
                    }
                }, 0);
                this.service = IAccountManagerService.Stub.asInterface(b);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Logs true when no proxy was obtained.
            OSDebug.debug(TAG, "get device control server is " + (this.service == null));
        }
    }
}
