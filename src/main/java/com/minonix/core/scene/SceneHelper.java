/*
 * Bridges a process's UI to a scene service: scene events arriving through InnerListener are
 * handed to one SceneEventListener on the main thread, and the calling thread blocks until that
 * callback finishes or a timeout passes. initialize must run first; it gives InnerListener to
 * Communicator and hooks activity lifecycle callbacks. Those callbacks track whether any activity
 * is shown, and handler H on a dedicated callback thread reports front or background through
 * setVisible. The static helpers look up the scene service on every call and forward start,
 * switch, context, params and visibility requests to it, logging remote or null failures instead
 * of throwing.
 */
package com.minonix.core.scene;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;

import com.minonix.core.communication.CommandListener;
import com.minonix.core.communication.Communicator;
import com.minonix.core.communication.Event;
import com.minonix.core.scene.sceneSwitch.ISceneSwitchService;
import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton; all public entry points are static and reach the one instance through
 * getInstance().
 */
public class SceneHelper {

    public static final String TAG = SceneHelper.class.getSimpleName();
    /**
     * Single-bit attribute values, so several can be combined with | and tested with &; for
     * example OVERLAP | NO_ANIMATION is 3.
     */
    public static final int SCENE_ATTR_OVERLAP = 1 << 0;         // 1
    public static final int SCENE_ATTR_NO_ANIMATION = 1 << 1;    // 10
    public static final int SCENE_ATTR_CONTINOUS = 1 << 2;       // 100
    /**
     * Guards initialize against running twice; it is set only at the end, so a throw from the
     * Communicator check leaves it false.
     */
    private boolean mInit = false;

    /**
     * Handler on the main looper: it posts listener callbacks to the UI thread, and its object is
     * also the monitor that ensureEventListener waits on and setEventListener notifies.
     */
    private Handler mH;

    /**
     * Runs H's messages and the delayed dismiss runnable off the UI thread, so the service calls
     * in setVisible and onSceneUIShown do not block activity callbacks.
     */
    private HandlerThread mCallbackThread;
    private Handler mCallbackHandler;
    /**
     * The application given to initialize, used for service lookups; it stays null until
     * initialize runs.
     */
    private Context mContext;

    // max time a binder thread waits for the scene event listener to be attached.
    private int mMaxEventListenerWaitingTime = 2 * 1000;

    // max time a binder thread waits for a callback to finish on the UI thread,
    // so that a callback that never finishes does not hang the scene.
    private int mMaxCallbackExecutionWaitingTime = 8 * 1000;
    /**
     * Every method follows one pattern: wait briefly for a listener, then, off the UI thread, post
     * the call to mH and block until it signals completion; on the UI thread it calls the listener
     * directly. The methods are synchronized on this instance, so only one event is in flight at a
     * time and each waits for the previous callback or its timeout.
     */
    private class InnerListener extends ISceneEventListener.Stub implements CommandListener {

        @Override
        public synchronized void onCommand(final String action, final Bundle params, final Serializable suggestion) {
            OSDebug.debug(TAG, "onCommand. action: " + action + " params:" + params + " suggestion:" + suggestion);
            // Returns false only if no listener turns up within mMaxEventListenerWaitingTime (2000
            // ms), or at once when called on the UI thread.
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return;
            }
            // all the processing must run in UI thread, therefore using UI handler to proxy
            // onCommand dispatching.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Taken once: the listener may be cleared before the posted call runs.
                final SceneEventListener listener = mEventListener;
                // Run by waitingEvent while it holds the listener's monitor, so the posted task's
                // notifyEvent cannot take that monitor until wait releases it; the notify
                // therefore cannot fire before this thread starts waiting.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onCommand(action, params, suggestion);
                                // run in UI thread, therefore, we notify
                                // the receiver thread so as to detect the execution end of onCommand
                                // which is running in UI thread.
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                // Blocks up to 8000 ms; on timeout the binder call returns while the posted
                // callback may still run later.
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                // Already on the UI thread, so the call runs inline; waiting here would deadlock,
                // since a posted task could only run after this thread returned.
                mEventListener.onCommand(action, params, suggestion);
            }
        }

        @Override
        public synchronized void onSwitchIn(final int flags) throws RemoteException {
            OSDebug.debug(TAG, "onSwitchIn");
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final SceneEventListener listener = mEventListener;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                OSDebug.debug(TAG, "starting executing onSwitchIn");
                                listener.onSwitchIn(flags);
                                OSDebug.debug(TAG, "finishing executing onSwitchIn");
                                // Signals only after onSwitchIn returns, so the binder call ends
                                // once the UI-side switch-in is done.
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                mEventListener.onSwitchIn(flags);
            }
        }

        @Override
        public synchronized void onSwitchOut() throws RemoteException {
            OSDebug.debug(TAG, "onSwitchOut");
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final SceneEventListener listener = mEventListener;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onSwitchOut();
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                // Same wait as onCommand: this call returns once the UI-side onSwitchOut finishes
                // or 8000 ms pass.
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                mEventListener.onSwitchOut();
            }
        }

        @Override
        public synchronized void onPause() throws RemoteException {
            OSDebug.debug(TAG, "onPause");
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final SceneEventListener listener = mEventListener;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onPause();
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                mEventListener.onPause();
            }
        }

        @Override
        public synchronized void onResume(boolean hasFollowingCommand) throws RemoteException {
            OSDebug.debug(TAG, "onResume");
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return;
            }
            // Readable through hasFollowingCommand() while onResume runs, so the listener can tell
            // a command will follow this resume; it is set before the post so the UI-thread
            // callback reads true.
            mHasFollowingCommand = hasFollowingCommand;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final SceneEventListener listener = mEventListener;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onResume();
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                mEventListener.onResume();
            }
            // Reset after the wait, so the flag reads true only around this resume call.
            mHasFollowingCommand = false;
        }

        @Override
        public synchronized boolean onSaveSceneData(final Bundle data) throws RemoteException {
            OSDebug.debug(TAG, "onSaveSceneData");
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return false;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final SceneEventListener listener = mEventListener;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onSaveSceneData(data);
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                mEventListener.onSaveSceneData(data);
            }
            // The listener's own result is not used: the caller gets true whenever a listener was
            // present, and false only when none attached in time.
            return true;
        }

        @Override
        public synchronized void onRestoreSceneData(final Bundle data) throws RemoteException {
            OSDebug.debug(TAG, "onRestoreSceneData");
            if (!ensureEventListener()) {  // if call try to wait for attaching scene.
                OSDebug.error(TAG, "the scene event listener is not set. do nothing");
                return;
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                final SceneEventListener listener = mEventListener;
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        mH.post(new Runnable() {

                            @Override
                            public void run() {
                                listener.onRestoreSceneData(data);
                                notifyEvent(listener);
                            }

                        });
                    }

                };
                waitingEvent(runnable, listener, mMaxCallbackExecutionWaitingTime);
            } else {
                mEventListener.onRestoreSceneData(data);
            }
        }

    }

    /**
     * Holder idiom: the instance is built on first access to this class, that is the first
     * getInstance call, and class initialization makes that happen once.
     */
    private static class SingletonHelper {
        private static SceneHelper mSceneHelper = new SceneHelper();
    }

    private static SceneHelper getInstance() {
        return SingletonHelper.mSceneHelper;
    }

    /**
     * Starts the callback thread at once so its looper exists for H; nothing in this class quits
     * that thread.
     */
    private SceneHelper() {
        mH = new Handler(Looper.getMainLooper());
        mCallbackThread = new HandlerThread("SceneHelper Callback", Process.THREAD_PRIORITY_URGENT_DISPLAY);
        mCallbackThread.start();
        mCallbackHandler = new H(mCallbackThread.getLooper());
    }

    /**
     * Passed to Communicator twice in initialize; its monitor serializes all scene events.
     */
    private InnerListener mInnerListener = new InnerListener();

    /**
     * Synchronized on the class, so concurrent calls cannot both pass the mInit check. Lifecycle
     * callbacks are registered before mInit is set, so isInitialized() returning true means
     * visibility tracking is active. A second call returns early even with a different
     * application.
     */
    public static synchronized void initialize(final Application application) {
        SceneHelper instance = getInstance();
        if (instance.mInit) {
            return;
        }
        instance.mContext = application;
        if (Communicator.isInitialized()) {
            throw new RuntimeException("you cannot use communicator and scene helper in same process!");
        }
        Communicator.initialize(application, instance.mInnerListener);
        Communicator.setCommandListener(instance.mInnerListener);
        instance.registerActivityLifecycleCallbacks(application);
        instance.mInit = true;
    }

    public static boolean isInitialized() {
        return getInstance().mInit;
    }

    /**
     * Written by setEventListener under mH's monitor and read by binder threads; null means no
     * scene is attached, so events wait and are then dropped.
     */
    private SceneEventListener mEventListener;
    private boolean mHasFollowingCommand = false;

    /**
     * The thread must hold mH's monitor to call notify, which wakes a binder thread blocked in
     * ensureEventListener. Setting null wakes no one; events after that wait up to 2000 ms and are
     * then dropped.
     */
    public static void setEventListener(SceneEventListener eventListener) {
        debugPrint("setEventListener with " + eventListener, new Throwable());
        synchronized (getInstance().mH) {
            getInstance().mEventListener = eventListener;
            if (eventListener != null) {
                // notify the scene attaching
                getInstance().mH.notify();
            }
        }
    }

    public static void setKeepAlive(boolean keepAlive) {
        Communicator.setKeepAlive(keepAlive);
    }

    public static boolean hasFollowingCommand() {
        return getInstance().mHasFollowingCommand;
    }
    /**
     * Shared by the main thread, which runs the lifecycle callbacks, and the callback thread,
     * which runs H; the fields are volatile so each thread sees the latest write, and
     * startedActivities is changed only on the main thread.
     */
    private final class UIVisibleState {
        private volatile long lastActivityOnStopTime;
        private volatile long lastActivityOnResumeTime;
        // Activities started and not yet stopped. Going on to another activity resumes it before
        // the first one stops, so a later stop alone does not mean nothing is shown.
        private volatile int startedActivities;

        /**
         * True between a reported front and a reported background; it keeps each transition from
         * being reported twice.
         */
        private volatile boolean isVisible;
    }
    private UIVisibleState mVisibleState = new UIVisibleState();

    private void registerActivityLifecycleCallbacks(final Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Reports to the scene switch service that this package and pid have shown UI;
            // failures to reach the service are logged and ignored.
            private Runnable mDismissRunnable = new Runnable() {
                @Override
                public void run() {
                    OSDebug.debug(TAG, "@" + Integer.toHexString(hashCode()) +  "\nrun: 执行关闭切换动画 \n");
                    ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(
                            MinonixServiceManager.getService(mContext,
                                    "MINONIX_SCENE_SWITCH_SERVICE"));
                    if (null != service) {
                        try {
                            service.onSceneUIShown(application.getPackageName(), Process.myPid());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityStarted(Activity activity) {
                mVisibleState.startedActivities++;
            }

            public void onActivityResumed(Activity activity) {
                // 执行关闭切换动画
                OSDebug.debug(TAG,
                        "@" + Integer.toHexString(hashCode()) + "onActivityResumed: 监听到有activity启动，" +
                                " 关闭切换动画。 activity" + activity);
                // Delayed 500 ms on the callback thread; earlier posts are not removed, so each
                // resume schedules its own report.
                mCallbackHandler.postDelayed(mDismissRunnable,
                        500);
                // Cancels a pending background check from an earlier stop, so a resume within 500
                // ms of a stop keeps the process marked front.
                mCallbackHandler.removeMessages(H.MSG_DELAYED_CHECK_IS_INVISIBLE);

                // mark process at front
                if (!mVisibleState.isVisible) {
                    mVisibleState.isVisible = true;
                    mCallbackHandler.sendEmptyMessage(H.MSG_MARK_PROCESS_AT_FRONT);
                }
                // Compared with lastActivityOnStopTime in H so a stop older than this resume
                // cannot mark the process background.
                mVisibleState.lastActivityOnResumeTime = SystemClock.uptimeMillis();
            }

            public void onActivityPaused(Activity activity) {

            }

            public void onActivityStopped(Activity activity) {
                // 监听有activity进入后台,延迟半秒进入后台模式
                mCallbackHandler.removeMessages(H.MSG_DELAYED_CHECK_IS_INVISIBLE);
                // Restarts the 500 ms window on each stop, so only the last stop in a burst is
                // checked.
                mCallbackHandler.sendEmptyMessageDelayed(H.MSG_DELAYED_CHECK_IS_INVISIBLE, H.DELAY_FOR_BACKGROUND_CHECK);
                mVisibleState.lastActivityOnStopTime = SystemClock.uptimeMillis();
                // The check runs 500 ms later on the callback thread, so it sees this decrement
                // even though it is queued first.
                mVisibleState.startedActivities--;

            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Runs on mCallbackThread; it turns lifecycle-driven checks into setVisible calls.
     */
    private class H extends Handler {
        private static final int MSG_DELAYED_CHECK_IS_INVISIBLE = 21;
        private static final int MSG_MARK_PROCESS_AT_FRONT = 32;
        private static final int MSG_MARK_PROCESS_BACKGROUND = 33;
        private final static int DELAY_FOR_BACKGROUND_CHECK = 500;
        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DELAYED_CHECK_IS_INVISIBLE:
                    // Marks the process background only when the last stop came after the last
                    // resume, no activity is left started and it is still marked visible.
                    // isVisible is cleared here, so the next resume marks it at front again.
                    if (mVisibleState.lastActivityOnStopTime
                            > mVisibleState.lastActivityOnResumeTime
                            && mVisibleState.startedActivities <= 0
                            && mVisibleState.isVisible) {
                        // Example: A stops at 1000 after B resumed at 900; stop is later than
                        // resume, but with 2 started and 1 stopped B still counts, so nothing
                        // changes. If B then stops at 2000 with no resume, the check at 2500 sees
                        // count 0 and reports background.
                        mVisibleState.isVisible = false;
                        sendEmptyMessage(MSG_MARK_PROCESS_BACKGROUND);
                    }
                    break;
                case MSG_MARK_PROCESS_AT_FRONT:
                    OSDebug.debug(TAG, "ClientThread mark at foreground");
                    // Runs on the callback thread, so the binder call to the scene service does
                    // not block the UI.
                    setVisible(true);
                    break;
                case MSG_MARK_PROCESS_BACKGROUND:
                    OSDebug.debug(TAG, "ClientThread mark at background");
                    setVisible(false);
                    break;
            }
        }
    }

    /**
     * If the lookup yields null, the NullPointerException is caught and logged, so the void
     * helpers never throw for a missing service.
     */
    public static void switchOut() {
        try {
            getInstance().getSceneService().switchOut();
        } catch (RemoteException|NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports false when the service cannot be reached or the call fails.
     */
    public static boolean isActive() {
        boolean isActive = false;
        try {
            isActive = getInstance().getSceneService().isActive();
        } catch (RemoteException|NullPointerException e) {
            e.printStackTrace();
        }
        return isActive;
    }

    /**
     * 启动一个新的场景
     * @param scene 想要切入的场景
     * @param action 执行的动作
     * @param data 附带的参数
     * @return 判断是否成功
     */
    public static boolean startScene(String scene, String action, Bundle data) {
        return startScene(scene, action, data, 0);
    }

    /**
     * Unlike the void helpers, this checks for null explicitly; it returns true once the call was
     * sent, whatever the service then does.
     */
    public static boolean startScene(String scene, String action, Bundle data, int flags) {
        try {
            ISceneService sceneService = getInstance().getSceneService();
            if (null == sceneService) {
                return false;
            }
            sceneService.startScene(scene, action, data, flags);
            return true;
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setContext(String context) {
        try {
            getInstance().getSceneService().setContext(context);
        } catch (RemoteException|NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void setService(String service) {
        try {
            getInstance().getSceneService().setService(service);
        } catch (RemoteException|NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are wrapped before the call, so the service receives a Map of ParcelableValue; null
     * params pass through as null.
     */
    public static void setParams(Map<String, Serializable> params) {
        try {
            getInstance().getSceneService().setParams(replaceSerializableToParcelable(params));
        } catch (RemoteException|NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null input gives null; otherwise every value is wrapped under the same key, for example
     * {"n": 5} becomes {"n": ParcelableValue(5)}. Null values are wrapped as they are.
     */
    private static Map<String, ParcelableValue> replaceSerializableToParcelable(Map<String, Serializable> data) {
        Map<String, ParcelableValue> newMap = new HashMap<>();
        if (data == null) {
            return null;
        }
        for (String key : data.keySet()) {
            newMap.put(key, new ParcelableValue(data.get(key)));
        }
        return newMap;
    }

    /**
     * Public as well as used by H; H always calls it from the callback thread.
     */
    public static void setVisible(boolean visible) {
        try {
            getInstance().getSceneService().setVisible(visible);
        } catch (RemoteException|NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送一组event
     * @param events 指定的events
     */
    public static void postEvents(List<Event> events) {
        // Both event helpers go straight to Communicator; no scene-service lookup is done.
        Communicator.postEvents(events);
    }

    public static void postEvent(Event event) {
        Communicator.postEvent(event);
    }

    /**
     * A fresh lookup on each call with nothing cached, so a restarted service is found again; the
     * generated asInterface returns null for a null binder, which the callers handle.
     */
    private ISceneService getSceneService() {
        return ISceneService.Stub.asInterface(MinonixServiceManager.getService
                (mContext, "MINONIX_SCENE_SERVICE"));
    }

    /**
     * The Throwable carries the caller's stack, showing who set the listener.
     */
    private static void debugPrint(String message, Throwable t) {
        OSDebug.debug(TAG, message, t);
    }

    /**
     * Wakes one thread waiting on obj's monitor; if the waiter already timed out, the notify has
     * no effect.
     */
    private static void notifyEvent(Object obj) {
        if (obj == null) {
            OSDebug.error(TAG, "object is null, cannot notify");
            return;
        }
        OSDebug.debug(TAG, "try to notify object: " + obj);
        synchronized (obj) {
            obj.notify();
        }
        OSDebug.debug(TAG, "notify object: " + obj + "finished");
    }

    // @param millis used to set timeout, if -1 set the infinite waiting.
    private static void waitingEvent(Runnable runnable, Object obj, long millis) {
        // With no monitor to wait on, the runnable still runs but nothing is waited for.
        if (obj == null) {
            OSDebug.error(TAG, "object is null, cannot wait");
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // The runnable runs inside the monitor, so a notify it triggers on another thread waits
        // until obj.wait releases the lock.
        synchronized (obj) {
            OSDebug.debug(TAG, "waiting obj: " + obj);
            try {
                if (runnable != null) {
                    runnable.run();
                }
                if (millis == -1) {
                    obj.wait();
                } else {
                    // Returns on notify, timeout or a spurious wakeup alike, and callers cannot
                    // tell which; an interruption is logged and swallowed.
                    obj.wait(millis);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            OSDebug.debug(TAG, "waiting obj: " + obj + "finished");
        }
    }

    // if the listener is not set yet, a non-UI caller waits for attaching scene.
    private boolean ensureEventListener() {
        // Reads the listener without taking mH's monitor; the wait below takes it.
        if (mEventListener == null) {
            // if call try to wait for attaching scene.
            OSDebug.debug(TAG, "waiting for scene attaching");
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // Waits on mH, whose monitor setEventListener notifies, and gives up after 2000
                // ms.
                waitingEvent(null, mH, mMaxEventListenerWaitingTime);
            } else {
                // Waiting on the UI thread would stall the thread that attaches the listener, so
                // it only logs a stack.
                OSDebug.error(TAG, "the call is issued from UI thread. cannot wait for attaching");
                Throwable t = new Throwable("dump callstack:");
                t.printStackTrace();
            }
        } else {
            OSDebug.debug(TAG, "event listener is set!");
        }
        // Re-read after the wait: a timeout, or a listener set and then cleared, gives false.
        return mEventListener != null;
    }
}
