/*
 * Stand-in of the robot's services, for tests and the example only: not the robot's core. It
 * registers the two providers the SDK reads and a plain stand-in of every named service, and it is
 * where a test looks at what the services were told and feeds what a device would sense.
 */
package com.minonix.host;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;

import com.minonix.configure.Configure;
import com.minonix.core.service.Constants;
import com.minonix.tts.TtsConstant;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class Robot {

    private static Robot sRobot;

    private volatile Application mApp;
    private final Map<String, IBinder> mServices = new ConcurrentHashMap<>();
    private final Map<String, Supplier<IBinder>> mFactories = new HashMap<>();

    /**
     * One robot per process: the SDK's singletons outlive a test, so its services do too. Each
     * call registers the providers again for the current application (Robolectric drops them
     * after every test).
     */
    public static synchronized Robot start(Application app) {
        if (sRobot == null) {
            sRobot = new Robot();
            sRobot.addServices();
        }
        sRobot.mApp = app;
        Robolectric.setupContentProvider(ServicesProvider.class, "com.minonix.core.services");
        Robolectric.setupContentProvider(ConfigProvider.class, Configure.CONFIGURE_CENTER_AUTHORITY);
        return sRobot;
    }

    static Robot instance() {
        return sRobot;
    }

    private void addServices() {
        add(Constants.SYSTEM_COMMUNICATOR, CommunicatorService::new);
        add(Constants.SYSTEM_SCENESERVICE, SceneService::new);
        add(Constants.SYSTEM_SCENESWITCHSERVICE, SceneSwitchService::new);
        add(Constants.SYSTEM_SCENE_MANAGER, SceneManagerService::new);
        add(Constants.SYSTEM_FOCUSMANAGER, FocusService::new);
        add(Constants.SYSTEM_POWERMANAGER, PowerService::new);
        add(Constants.SYSTEM_AUTHORIZOR, AuthorizorService::new);
        add("ACCOUNT_MANAGER_SERVICE", AccountService::new);
        add("ASR", AsrService::new);
        add("LED", LedService::new);
        add("TOUCH", TouchService::new);
        add("MEDIA_PLAYER", MediaPlayerService::new);
        add("PERSONA", PersonaService::new);
        add(TtsConstant.TTS_IFLYTEK_SERVICE, TtsEngine::new);
        add(TtsConstant.TTS_NUANCE_SERVICE, TtsEngine::new);
        add("Priority", PriorityService::new);
    }

    private void add(String name, Supplier<IBinder> factory) {
        mFactories.put(name, factory);
        mServices.put(name, factory.get());
    }

    Application app() {
        return mApp;
    }

    /**
     * The binder registered under name, or null: what the service manager hands out.
     */
    IBinder lookUp(String name) {
        return name == null ? null : mServices.get(name);
    }

    /**
     * The stand-in registered under name, to look at or to feed device input to.
     */
    @SuppressWarnings("unchecked")
    public <T extends IBinder> T service(String name) {
        return (T) mServices.get(name);
    }

    /**
     * The service is gone: lookups of its name give null until it is restarted.
     */
    public void remove(String name) {
        IBinder binder = mServices.remove(name);
        if (binder instanceof Mortal) {
            ((Mortal) binder).die();
        }
    }

    /**
     * The service's process dies and comes back: its binder dies (only services that can die,
     * see Mortal) and a fresh one, with nothing registered on it, takes its name.
     */
    public void restart(String name) {
        IBinder old = mServices.put(name, mFactories.get(name).get());
        if (old instanceof Mortal) {
            ((Mortal) old).die();
        }
    }

    /**
     * The module of a calling process: the communicator's name for it, else this app's package.
     */
    String moduleOf(int pid) {
        CommunicatorService communicator = service(Constants.SYSTEM_COMMUNICATOR);
        String name = communicator == null ? null : communicator.getModuleNameByPid(pid);
        return name != null ? name : mApp.getPackageName();
    }

    String callingModule() {
        return moduleOf(Binder.getCallingPid());
    }
}
