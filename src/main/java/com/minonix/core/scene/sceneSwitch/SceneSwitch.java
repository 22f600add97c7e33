/*
 * Holds the single process-wide ISceneSwitcher implementation: it registers itself with the scene
 * switch service and moves every incoming start, stop or cancel call onto the main thread, where
 * SceneSwitchController runs it. initialize must run before setPresenter, and a presenter must be
 * set before the first start arrives, since the controller calls it directly.
 */
package com.minonix.core.scene.sceneSwitch;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.core.service.MinonixServiceManager;
import com.minonix.util.OSDebug;

/**
 * 场景切换服务
 */
public class SceneSwitch extends ISceneSwitcher.Stub {

    private static final String TAG = SceneSwitch.class.getSimpleName();

    /**
     * Set once by initialize under the class lock; setPresenter reads it without a null check.
     */
    private static SceneSwitch sInstance;
    private Context mContext;
    private SceneSwitchController mController;
    /**
     * Bound to the main looper so Binder threads hand work to one thread and the controller's
     * HashMap is only touched there.
     */
    private Handler mUiHandler;

    private SceneSwitch(Context c) {
        mContext = c;
        mController = new SceneSwitchController(c);
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Looks up the service, passes this switcher to it and watches its binder for death. Any
     * failure, including a null service binder that leaves service null and throws on setSwitcher,
     * schedules another attempt one second later, repeating until one succeeds.
     */
    private void registerService() {
        try {
            ISceneSwitchService service = ISceneSwitchService.Stub.asInterface(MinonixServiceManager.getService(mContext, "MINONIX_SCENE_SWITCH_SERVICE"));
            service.setSwitcher(this);
            // When the service process dies, registration runs again so the restarted service
            // learns about this switcher.
            service.asBinder().linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // 服务端死亡后重新注册
                    registerService();
                }
            }, 0);
        } catch (Exception e) {
            e.printStackTrace();
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerService();
                }
            }, 1000);
        }
    }

    /**
     * 初始化SceneSwitch
     */
    public static synchronized void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new SceneSwitch(context);
            //注册服务
            sInstance.registerService();
        }
    }

    public static void setPresenter(ITransitionPresenter presenter) {
        sInstance.mController.setPresenter(presenter);
    }

    @Override
    public void startSceneSwitch(final int sequenceId, final String fromPkg, final String toPkg) throws RemoteException {
        OSDebug.debug(TAG, "startSceneSwitch from " + fromPkg + " to " + toPkg + ", sequence: " + sequenceId);
        // Binder calls arrive on a Binder thread; posting keeps start, stop and cancel in the
        // order they were posted, all on the main thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mController.startAnimation(sequenceId, fromPkg, toPkg);
            }
        });
    }

    @Override
    public void stopSceneSwitch(final int sequenceId) throws RemoteException {
        OSDebug.debug(TAG, " stopSceneSwitch. sequence id is " + sequenceId);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mController.stopAnimation(sequenceId);
            }
        });
    }

    @Override
    public void cancelSceneSwitch(final int sequenceId) throws RemoteException {
        OSDebug.debug(TAG, " cancelSceneSwitch. sequence id is " + sequenceId);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mController.cancelAnimation(sequenceId);
            }
        });
    }

    @Override
    public String getVersion() throws RemoteException {
        return "3";
    }
}
