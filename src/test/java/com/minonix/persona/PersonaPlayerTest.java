/*
 * Exercises PersonaPlayer against a Robot host started inside Robolectric. Actions and speech are
 * sent to the persona service, and the test reads back the bundles and texts it recorded. Every
 * listener callback is appended to `heard` in arrival order, so each assertion checks both which
 * events arrived and their order. The action-player listener is static and outlives a test
 * instance, so the test that sets it also clears it. The last test competes for the persona focus
 * by faking another caller's pid.
 */
package com.minonix.persona;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;

import com.minonix.core.service.Constants;
import com.minonix.focusinterface.FocusManager;
import com.minonix.focusinterface.OnModuleFocusChangedListener;
import com.minonix.host.FocusService;
import com.minonix.host.PersonaService;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Actions and speech of the robot's character, each listener hearing its action end once.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonaPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    /**
     * Shared by every listener in a test, so events from the static listener and from per-call
     * listeners interleave here in the order the service delivered them.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Prefixes each callback with the given name, so callbacks from the action and the speech in
     * one test can be told apart in `heard`.
     */
    private PersonaPlayer.OnPlayerStateChangeListener listener(final String name) {
        return new PersonaPlayer.OnPlayerStateChangeListener() {
            @Override
            public void onActionStarted() {
                heard.add(name + " started");
            }

            @Override
            public void onActionFinished() {
                heard.add(name + " finished");
            }
        };
    }

    /**
     * Fetched from the robot on every call; the tests read its recorded actions, spoken texts and
     * running ids.
     */
    private PersonaService service() {
        return robot.service("PERSONA");
    }

    @Test
    public void actionsAndSpeechEndOnce() throws RemoteException {
        // This static listener hears every action and every speech, not only the next one. It is
        // reset to null at the end of the test; otherwise it would keep appending to this
        // instance's list during later tests.
        PersonaPlayer.setActionPlayerListener(new PersonaPlayer.ActionPlayerStateListener() {
            @Override
            public void onActionStart() {
                heard.add("any start");
            }

            @Override
            public void onActionFinish() {
                heard.add("any finish");
            }
        });
        Bundle params = new Bundle();
        params.putInt("times", 2);
        PersonaPlayer.playAction(app, "nod", params, "gently", listener("nod"));
        // The newest recorded bundle is the one just sent. It carries the id, the params bundle
        // and the suggestion under the keys read below.
        Bundle action = service().actions().get(service().actions().size() - 1);
        assertEquals("nod", action.getString("action_id"));
        assertEquals(2, action.getBundle("params").getInt("times"));
        assertEquals("gently", action.getSerializable("suggestion"));

        PersonaPlayer.playTTS(app, "hello", listener("tts"));
        assertEquals("hello", service().texts().get(service().texts().size() - 1));
        // Ending all pending work yields the expected list: two "any start" entries, one for the
        // action and one for the speech. Each end reaches the static listener before the per-call
        // listener. The per-call listeners report no start, only one finish each.
        service().finishActions();
        assertEquals(Arrays.asList("any start", "any start", "any finish", "nod finished", "any finish",
                "tts finished"), heard);
        PersonaPlayer.setActionPlayerListener(null);
    }

    @Test
    public void cancelledActionFinishesOnce() throws RemoteException {
        // Null params and a null suggestion are accepted.
        PersonaPlayer.playAction(app, "wave", null, null, listener("wave"));
        // Only the action just started is running, so the first id is its id.
        String id = service().running().iterator().next();
        PersonaPlayer.cancelAction(app, id);
        // The robot reports the end once more; the listener has heard it already.
        IPersonaPlayerCallback callback = ReflectionHelpers.getField(service(), "mCallback");
        // The end is replayed on the stored callback after the cancel. The single entry in `heard`
        // shows that the cancel already delivered the finish and the repeat was dropped.
        callback.onActionEnd(id);
        assertEquals(Arrays.asList("wave finished"), heard);
    }

    @Test
    public void speechWithoutThePersonaFocusFinishesAtOnce() throws RemoteException {
        // Another app takes the persona focus the moment this one gets it.
        final FocusService focus = robot.service(Constants.SYSTEM_FOCUSMANAGER);
        // On its first focus win only, this listener requests the persona focus under a pid one
        // above this process's, so the focus service sees a different holder. The `stolen` flag
        // stops the request from running again on later wins. The `finally` block restores the
        // real pid, so the following calls count as this process's.
        OnModuleFocusChangedListener thief = new OnModuleFocusChangedListener() {
            private boolean stolen;

            @Override
            public void onFocusWin(String focusName, String moduleName) {
                if (stolen) {
                    return;
                }
                stolen = true;
                ShadowBinder.setCallingPid(Process.myPid() + 1);
                try {
                    focus.requestFocus("persona");
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                } finally {
                    ShadowBinder.setCallingPid(Process.myPid());
                }
            }

            @Override
            public void onFocusLost(String focusName, String moduleName) {
            }
        };
        FocusManager.getInstance(app).addOnFocusChangedListener("persona", app.getPackageName(), thief);
        // The spoken count before the call; equality afterwards shows the text never reached the
        // service.
        int spoken = service().texts().size();

        PersonaPlayer.playTTS(app, "hello", listener("tts"));
        assertEquals(spoken, service().texts().size());
        // Finished at once, and with no start.
        assertEquals(Arrays.asList("tts finished"), heard);
        // Removed so the stealing listener cannot affect later tests.
        FocusManager.getInstance(app).removeOnFocusChangedListener("persona", app.getPackageName(), thief);
    }
}
