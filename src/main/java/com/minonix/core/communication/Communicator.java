/*
 * initialize must run first: it stores the context and a main-looper Handler, and on its first
 * call reads keep-alive and starts attachCommunicator. Attaching links a death recipient and hands
 * sDefaultBinder to the service; the static attached flag turns true only when the service calls
 * back onAttach, and the post methods drop their input until then. On binder death, lost listeners
 * hear onCommunicationDestroy, attached is cleared and a retry is scheduled; each onAttach tells
 * them onCommunicationCreate. Incoming commands reach the single CommandListener through
 * sDefaultBinder.
 */
package com.minonix.core.communication;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton that links this module to the "MINONIX_COMMUNICATOR" service. It registers
 * a command binder, retries every 500 ms while the service is absent or after it dies, and
 * forwards events and commands.
 */
public class Communicator {
    private static final String TAG = Communicator.class.getSimpleName();

    /**
     * The instance is created on the first getInstance call, by class-initialisation rules,
     * without explicit locking.
     */
    private static class SingletonHolder {
        private static Communicator communicator = new Communicator();
    }

    /**
     * Only one listener at a time; a later set replaces it and null stops command delivery.
     */
    private CommandListener mCommandListener;
    private static Communicator getInstance() {
        return SingletonHolder.communicator;
    }

    /**
     * 命令回调
     */
    public static synchronized void setCommandListener(final CommandListener commandListener) {
        debugPrint("setCommandListener with " + commandListener,new Throwable());
        getInstance().mCommandListener = commandListener;
    }

    /**
     * Overwritten by the manifest value on the first initialize, so a setKeepAlive made before
     * that is lost.
     */
    private boolean mKeepAlive = false;

    public static void setKeepAlive(boolean keepAlive) {
        getInstance().mKeepAlive = keepAlive;
    }

    public static boolean getKeepAlive() { return getInstance().mKeepAlive; }

    /**
     * This is the binder DefaultService returns from onBind.
     */
    static IBinder getBinder() {
        return sDefaultBinder.asBinder();
    }

    /**
     * The service reads this through getExtraBinder; it may be set before or after initialize.
     */
    public static void setExtraBinder(IBinder binder) {
        getInstance().mBinder = binder;
    }

    private Context mContext;
    private Handler mHandler;

    public static void initialize(Context context) {
        initialize(context,null);
    }

    private boolean mInit = false;

    /**
     * Context and Handler are replaced on every call, but the reconnect runnable, extra binder,
     * keep-alive and first attach happen once; a binder passed on a later call is ignored, and the
     * runnable keeps the first context.
     */
    public static void initialize(Context context,IBinder binder) {
        Communicator communicator = Communicator.getInstance();
        communicator.mHandler = new Handler(Looper.getMainLooper());
        communicator.mContext = context;

        if(!communicator.mInit) {
            communicator.mInit = true;
            communicator.mReconnectRunnable = new ReconnectRunnable(context);

            if(null != binder) setExtraBinder(binder);

            communicator.mKeepAlive = getKeepAliveFromManifest(context);

            attachCommunicator(context);
        }
    }

    /**
     * Reads the boolean meta-data "MINONIX_KEEP_ALIVE". If it is absent the result is false: a null
     * metaData throws and is caught, and getBoolean defaults to false.
     */
    private static boolean getKeepAliveFromManifest(Context context) {

        boolean keepAlive = false;

        try {

            Context c = context.getApplicationContext();
            ApplicationInfo app = c.getPackageManager().getApplicationInfo
                    (c.getPackageName(),
                            PackageManager.GET_META_DATA);
            keepAlive = app.metaData.getBoolean("MINONIX_KEEP_ALIVE");
            OSDebug.debug(TAG,"the keep alive attribute is specified as " + keepAlive);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return keepAlive;
    }

    /**
     * Volatile so a write from onAttach on a binder thread is seen by the post methods, which read
     * it without a lock.
     */
    private static volatile boolean attached = false;

    private static class ReconnectRunnable implements Runnable {
        private Context mContext;
        ReconnectRunnable(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            attachCommunicator(mContext);
        }
    }

    private ReconnectRunnable mReconnectRunnable;

    /**
     * On death it notifies every lost listener, runs the handling runnable, then unlinks itself
     * from the dead binder.
     */
    private static class CommunicatorBinderDeathRecipient implements IBinder.DeathRecipient {

        private IBinder mBinder;
        private Runnable mHandling;

        CommunicatorBinderDeathRecipient(IBinder targetBinder,Runnable handling) {
            mBinder = targetBinder;
            mHandling = handling;
        }

        @Override
        public void binderDied() {

            Set<ICommunicationCallback> callbacks = sCommunicationLostListeners.keySet();
            for(ICommunicationCallback callback : callbacks) {
                callback.onCommunicationDestroy();
            }

            if(null != mHandling)mHandling.run();
            if(null != mBinder)mBinder.unlinkToDeath(this,0);
        }
    }

    /**
     * Returns true at once if already attached; otherwise it returns the flag as it stands after
     * the attach call, which stays false until onAttach arrives. A null service or any exception
     * schedules another try through reconnect, giving a 500 ms retry loop.
     */
    static synchronized boolean attachCommunicator(Context context) {

        if(attached) return attached;

        try {

            ICommunicator communicator = ICommunicator.Stub.asInterface(MinonixServiceManager.getService(context,
                    "MINONIX_COMMUNICATOR"));

            // Linking comes before attach: if the service is already dead, linkToDeath throws and
            // the catch schedules a retry.
            if(null != communicator) {
                communicator.asBinder().linkToDeath(
                        new CommunicatorBinderDeathRecipient(communicator.asBinder(),
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        // Uses the same monitor as attachCommunicator, so clearing
                                        // the flag cannot interleave with an attach in progress.
                                        synchronized(Communicator.class) {
                                            OSDebug.error(TAG,"communicator service died!");
                                            attached = false;

                                            getInstance().reconnect();
                                        }
                                    }
                                }) , 0
                );

                OSDebug.debug(TAG,"connect to communicator service");
                communicator.attach(sDefaultBinder);

            } else {
                OSDebug.error(TAG,"cannot connect to communicator service, try reconnect later.");
                getInstance().reconnect();
            }

        } catch(Exception e) {
            e.printStackTrace();
            getInstance().reconnect();
        }

        return attached;
    }

    /**
     * Relies on initialize having set mHandler and mReconnectRunnable; the retry runs
     * attachCommunicator on the main looper, and each failure posts one more try.
     */
    private void reconnect() {
        OSDebug.error(TAG,"will reconnect after 500ms");
        mHandler.postDelayed(mReconnectRunnable,500);
    }

    /**
     * Used as a concurrent set: listeners are the keys, the values are placeholders, and iterating
     * while others add or remove does not throw.
     */
    private static final ConcurrentHashMap<ICommunicationCallback,Object> sCommunicationLostListeners
        =  new ConcurrentHashMap<>();

    public interface ICommunicationCallback {
        void onCommunicationCreate();
        void onCommunicationDestroy();
    }

    public static void addCommunicationLostListener(ICommunicationCallback callback) {
        sCommunicationLostListeners.put(callback,new Object());
    }

    public static void removeCommunicationLostListener(ICommunicationCallback callback) {
        sCommunicationLostListeners.remove(callback);
    }

    public static boolean isInitialized() {
        return getInstance().mInit;
    }

    public static void postEvents(List<Event> event) {
        postEvents(event,-1);
    }

    public static void postEvents(List<Event> event,long timeout) {

        // Before initialize or before onAttach the events are discarded, not queued.
        if(getInstance().mContext == null) return;
        if(!attached) return;

        List<Bundle> events = new ArrayList<>();

        for(Event e : event) {

            // Events with an empty key or a non-Serializable value are dropped; if none remain, no
            // call is made.
            final Bundle eventBundle = Event.packageEvent(e);

            if(null != eventBundle) {
                events.add(eventBundle);
            }
        }

        if(events.isEmpty()) return;

        try {
            // -1 means no timeout; any other value, including 0, goes to postEventsWithTimeout.
            if(timeout == -1) {
                ICommunicator.Stub.asInterface(MinonixServiceManager.getService(getInstance().mContext,
                        "MINONIX_COMMUNICATOR")).postEvents(events);
            } else {
                ICommunicator.Stub.asInterface(MinonixServiceManager.getService(getInstance().mContext,
                        "MINONIX_COMMUNICATOR")).postEventsWithTimeout(events,timeout);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

    }


    public static void postEvent(Event event) {
        postEvent(event,-1);
    }

    /**
     * Wraps the event in a one-element list, so the same drop rules apply.
     */
    public static void postEvent(Event event,long timeout) {
        List<Event> events = new ArrayList<>();
        events.add(event);

        postEvents(events,timeout);
    }

    public static void postCommand(String target,String commandName,Bundle params) {

        if(getInstance().mContext == null) return;
        if(!attached) return;

        try {
            ICommunicator.Stub.asInterface(MinonixServiceManager.getService(getInstance().mContext,
                    "MINONIX_COMMUNICATOR")).postCommand(target,commandName,params);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the post methods it checks neither the context nor attached; any failure yields null.
     */
    public static String getModuleNameByPid(int pid) {
        try {
            return ICommunicator.Stub.asInterface(MinonixServiceManager.getService(getInstance().mContext,
                    "MINONIX_COMMUNICATOR")).getModuleNameByPid(pid);
        } catch(Exception e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Handed to the service through getExtraBinder; null if never set.
     */
    private IBinder mBinder;
    /**
     * One stub per process: onBind and attach both hand out this same instance.
     */
    private static final ICommandListener.Stub sDefaultBinder = new ICommandListener.Stub() {
        @Override
        public void onCommand(Bundle data) throws RemoteException {
            OSDebug.debug(TAG,"onCommand called " + data);
            if(null != getInstance().mCommandListener) {
                // Missing Bundle entries arrive as null; the listener runs on whatever thread
                // delivered the binder call.
                getInstance().mCommandListener.onCommand(data.getString(CommandListener.ACTION),
                        data.getBundle(CommandListener.PARAMS),data.getSerializable(CommandListener.SUGGESTION));
            }
        }

        @Override
        public boolean needKeepAlive() {
            return getInstance().mKeepAlive;
        }

        @Override
        public void onAttach() throws RemoteException {
            // The service confirming the attach sets the flag that enables posting, then each
            // listener is told.
            attached = true;

            for(ICommunicationCallback callback : sCommunicationLostListeners.keySet()) {
                callback.onCommunicationCreate();
            }
        }

        @Override
        public IBinder getExtraBinder() throws RemoteException {
            return getInstance().mBinder;
        }
    };

    private static void debugPrint(String msg,Throwable t) {
        OSDebug.debug(TAG,msg,t);
    }

}
