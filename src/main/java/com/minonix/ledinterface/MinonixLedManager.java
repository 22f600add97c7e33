/*
 * Client-side singleton that forwards LED commands to a remote ILedService, looked up through
 * MinonixServiceManager under the name "LED". Each public call first goes through getService,
 * which looks the service up again if the cached proxy is null or its binder is dead. It then
 * calls the service and logs any RemoteException instead of throwing it, and the two query methods
 * return -1 on failure. A death recipient clears the cached proxy and starts a rebind loop on a
 * main-thread Handler, which retries until the lookup returns a service.
 */
package com.minonix.ledinterface;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.minonix.core.service.MinonixServiceManager;

import java.util.List;

/**
 * LED 管理对象
 */
public class MinonixLedManager {

    private static final String TAG = "MotionManager";

    /**
     * Cached proxy: set by getService and by the rebind message, and set to null by the death
     * recipient.
     */
    private ILedService mLedService;

    /**
     * 全局 Context
     */
    private Context mContext;

    /**
     * 单实例默认值
     */
    private static MinonixLedManager sInstance = null;

    /**
     * 单实例
     *
     * @param context
     * @return
     */
    public static synchronized MinonixLedManager getInstance(Context context) {
        // Creates the instance on the first call only; later calls ignore their context argument.
        if(sInstance == null) {
            sInstance = new MinonixLedManager(context.getApplicationContext());
        }

        return sInstance;
    }

    private MinonixLedManager(Context context) {
        // Stores the application context, so the singleton does not hold on to the caller's own
        // context.
        mContext = context.getApplicationContext();
        // Uses the main looper, so rebind messages are handled on the main thread whichever thread
        // reports the binder death.
        mHandler = new Handler(Looper.getMainLooper(), mCallback);
    }

    /**
     * 获取服务对象
     *
     * @return
     */
    private synchronized ILedService getService() {
        // Looks the service up again only when nothing is cached or the cached binder is no longer
        // alive; otherwise it returns the cached proxy with no lookup.
        if (null == mLedService || !mLedService.asBinder().isBinderAlive()) {
            mLedService = ILedService.Stub.asInterface(
                    MinonixServiceManager.getService(mContext, "LED")); // 获取服务
            if (mLedService != null) {
                try {
                    // Registers for death notification so that a later service crash clears the
                    // cache and starts the rebind loop. If registering fails, the error is only
                    // printed and the proxy is still returned.
                    mLedService.asBinder().linkToDeath(mDeadRecipient, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return mLedService;
    }

    public int getMaxLedBrightness(int Area,int id) {

        Log.d(TAG, "getMaxLedBrightness! area:" + Area + " id:" + id);

        ILedService service = getService();

        if (service != null) {
            try {
                return service.getMaxLedBrightness(Area, id);
            } catch (RemoteException e) {
                Log.e(TAG, "getMaxLedBrightness: exeception!", e);
            }
        }

        // -1 means the service could not be reached or threw, so callers must not treat it as a
        // brightness value.
        return -1;
    }

    public int getMinLedBrightness(int Area, int id) {

        Log.d(TAG, "getMinLedBrightness! area:" + Area + " id:" + id);

        ILedService service = getService();

        if (service != null) {
            try {
                return service.getMinLedBrightness(Area, id);
            } catch (RemoteException e) {
                Log.e(TAG, "getMinLedBrightness: exeception!", e);
            }
        }

        return -1;
    }

    public void setLed(LedRequest request) {

        Log.d(TAG, "setLed! request:" + request);

        ILedService service = getService();

        if (service != null) {
            try {
                // Gives no result: the caller gets no signal when the service is missing or the
                // call fails.
                service.setLed(request);
            } catch (RemoteException e) {
                Log.e(TAG, "setLed: exeception!", e);
            }
        }
    }

    public void setAreaLed(LedRequest request) {

        Log.d(TAG, "setAreaLed! request:" + request);

        ILedService service = getService();

        if (service != null) {
            try {
                service.setAreaLed(request);
            } catch (RemoteException e) {
                Log.e(TAG, "setAreaLed: exeception!", e);
            }
        }
    }

    public void setLeds(List<LedRequest> request) {

        Log.d(TAG, "setLeds! request:" + request);

        ILedService service = getService();

        if (service != null) {
            try {
                service.setLeds(request);
            } catch (RemoteException e) {
                Log.e(TAG, "setLeds: exeception!", e);
            }
        }
    }

    public void startLedAnimation(String file) {

        Log.d(TAG, "startLedAnimation! file:" + file);

        ILedService service = getService();

        if (service != null) {
            try {
                service.startLedAnimation(file);
            } catch (RemoteException e) {
                Log.e(TAG, "startLedAnimation: exeception!", e);
            }
        }
    }

    public void turnOffByArea(int Area) {

        Log.d(TAG, "turnOffByArea! area:" + Area);

        ILedService service = getService();

        if (service != null) {
            try {
                // Area codes come from LedConstant.LedArea, for example 1 for the left area.
                service.turnOffByArea(Area);
            } catch (RemoteException e) {
                Log.e(TAG, "turnOffByArea: exeception!", e);
            }
        }
    }

    public void turnOffByLedRequest(LedRequest request) {

        Log.d(TAG, "turnOffByLedRequest! request:" + request);

        ILedService service = getService();

        if (service != null) {
            try {
                service.turnOffByLedRequest(request);
            } catch (RemoteException e) {
                Log.e(TAG, "turnOffByLedRequest: exeception!", e);
            }
        }
    }

    public void turnOffAllLed() {

        Log.d(TAG, "turnOffAllLed!");

        ILedService service = getService();

        if (service != null) {
            try {
                service.turnOffAllLed();
            } catch (RemoteException e) {
                Log.e(TAG, "turnOffAllLed: exeception!", e);
            }
        }
    }

    /*********************消息处理机制***************************************/

    private final static int MSG_WHAT_REBIND = 110;

    private Handler mHandler;

    /**
     * 监听服务对象死亡
     */
    private IBinder.DeathRecipient mDeadRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // Clearing the cache makes the next getService call look the service up again, even
            // before the rebind has run.
            mLedService = null;
            // Waits 500 ms before the first rebind attempt.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WHAT_REBIND), 500l);
        }
    };

    /**
     * Handler 回调
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_WHAT_REBIND:
                    // Repeats the lookup and linkToDeath steps of getService, but here it assigns
                    // the field without taking the lock that getService uses.
                    mLedService = ILedService.Stub.asInterface(
                            MinonixServiceManager.getService(mContext, "LED")); // 获取服务
                    if (mLedService != null) {
                        try {
                            mLedService.asBinder().linkToDeath(mDeadRecipient, 0);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // If the service is still not found, it retries every 2000 ms, with no
                        // limit on the number of attempts.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WHAT_REBIND), 2000l);
                    }
                    break;

                default:
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well; the plain Handler
            // built here does nothing more with the message.
            return false;
        }
    };
}
