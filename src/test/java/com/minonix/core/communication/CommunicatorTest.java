/*
 * Attaches this test process as a module through Communicator and checks traffic in both
 * directions. Events posted by the module appear at the host's communicator service as Bundles,
 * and commands from the service or from postCommand reach the CommandListener. attach() sets the
 * listeners and initializes Communicator only if it is not initialized yet, so tests clear heard
 * after attaching. The file also covers what happens when the service dies, how postEvents filters
 * events, and DefaultService's keep-alive answer.
 */
package com.minonix.core.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;

import com.minonix.core.ai.AICommand;
import com.minonix.core.scene.SceneHelper;
import com.minonix.core.service.Constants;
import com.minonix.host.CommunicatorService;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A module attached through Communicator posts events and receives commands.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    /**
     * What this process's module heard; Communicator attaches once per process.
     */
    private static final List<String> heard = new ArrayList<>();

    /**
     * The service is looked up on every call, so after robot.restart this returns the service the
     * Robot holds at that moment.
     */
    private CommunicatorService communicator() {
        return robot.service(Constants.SYSTEM_COMMUNICATOR);
    }

    private void attach() {
        if (Communicator.isInitialized()) {
            return;
        }
        // The lifecycle and command listeners are set before initialize, so the "created" callback
        // from attaching is recorded.
        Communicator.addCommunicationLostListener(new Communicator.ICommunicationCallback() {
            @Override
            public void onCommunicationCreate() {
                heard.add("created");
            }

            @Override
            public void onCommunicationDestroy() {
                heard.add("destroyed");
            }
        });
        Communicator.setCommandListener(new CommandListener() {
            @Override
            public void onCommand(String action, Bundle params, Serializable suggestion) {
                // A command with no suggestion prints "null" in its third place, for example "play
                // twinkle null".
                heard.add(action + " " + params.getString("song") + " " + suggestion);
            }
        });
        Communicator.initialize(app);
    }

    @Test
    public void attachesPostsAndReceivesCommands() throws RemoteException {
        attach();
        assertEquals(Arrays.asList("created"), heard);
        heard.clear();
        // The module name registered for this process's pid is the app's package name.
        assertEquals(app.getPackageName(), Communicator.getModuleNameByPid(Process.myPid()));

        Communicator.postEvent(new Event("battery", 80, true));
        assertEquals(80, communicator().lastValue("battery"));

        Bundle params = new Bundle();
        params.putString("song", "twinkle");
        // A command posted to this process's own package comes back to its own listener, and it
        // has no suggestion.
        Communicator.postCommand(app.getPackageName(), "play", params);
        AICommand command = new AICommand();
        command.action = "stop";
        command.params = params;
        command.suggestion = "later";
        // A command sent by the service as an AICommand bundle arrives with its action, its params
        // and the suggestion "later".
        communicator().command(app.getPackageName(), command.toBundle());
        assertEquals(Arrays.asList("play twinkle null", "stop twinkle later"), heard);

        // A module that uses Communicator cannot use SceneHelper as well.
        try {
            // SceneHelper.initialize is refused with this exact message once Communicator is
            // attached in the same process.
            SceneHelper.initialize(app);
            fail("SceneHelper joined a process that uses Communicator");
        } catch (RuntimeException expected) {
            assertEquals("you cannot use communicator and scene helper in same process!", expected.getMessage());
        }
    }

    @Test
    public void aDeadServiceIsHeardAndTheModuleAttachesToItsSuccessor() {
        attach();
        heard.clear();
        robot.restart(Constants.SYSTEM_COMMUNICATOR);
        // The loss of the service is reported at once, during the restart.
        assertEquals(Arrays.asList("destroyed"), heard);

        // Reattaching is delayed work on the main looper; it has run after 500 ms, and "created"
        // follows "destroyed".
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("destroyed", "created"), heard);
        Communicator.postEvent(new Event("battery", 60, true));
        assertEquals(60, communicator().lastValue("battery"));
    }

    @Test
    public void packageEventDropsEmptyKeysAndUnserializableValues() {
        attach();
        // The event list is counted before the post, so only this call's bundles are checked.
        int before = communicator().events().size();
        Event unserializable = new Event("face", "smile", false);
        unserializable.value = new Object();
        // The empty key and the event whose value is a plain Object are dropped. The null value is
        // kept and arrives with a null VALUE, and the sticky flag survives on "mood".
        Communicator.postEvents(Arrays.asList(new Event("", 1, false), unserializable,
                new Event("volume", null, false), new Event("mood", "happy", true)));

        List<Bundle> posted = communicator().events().subList(before, communicator().events().size());
        assertEquals(2, posted.size());
        assertEquals("volume", posted.get(0).getString(Event.KEY));
        assertNull(posted.get(0).getSerializable(Event.VALUE));
        assertEquals("mood", posted.get(1).getString(Event.KEY));
        assertTrue(posted.get(1).getBoolean(Event.STICKY));

        // Nothing left to send: nothing is sent.
        Communicator.postEvent(new Event(null, 1, false));
        assertEquals(before + 2, communicator().events().size());
    }

    @Test
    public void defaultServiceKeepsAliveOnlyWhenAsked() throws RemoteException {
        attach();
        // The service is built directly by Robolectric, and the binder from onBind is wrapped with
        // asInterface, just as a caller would do.
        DefaultService service = Robolectric.buildService(DefaultService.class).create().get();
        ICommandListener binder = ICommandListener.Stub.asInterface(service.onBind(new Intent()));
        assertFalse(binder.needKeepAlive());
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));

        // The keep-alive flag is read again on each call. Setting it changes the same binder's
        // answer and the start mode of the same service instance, without a rebind.
        Communicator.setKeepAlive(true);
        assertTrue(binder.needKeepAlive());
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
    }
}
