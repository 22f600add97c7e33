/*
 * Checks, under Robolectric, that what the host's ASR service hears reaches the Asr client's
 * callbacks: the volume listener, the grammar-result listener and the listeners for each event
 * type. Each test drives the service with hear(word, volume). Every callback appends one line to
 * the shared heard list. One equality check on that list then proves both which callbacks fired
 * and in what order.
 */
package com.minonix.asr.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.RemoteException;

import com.minonix.asr.IGrammarResultListener;
import com.minonix.asr.IVolumeChangeListener;
import com.minonix.host.AsrService;
import com.minonix.host.Robot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the robot hears reaches the listeners of the event types they asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrTest {

    /**
     * JUnit makes a new instance for every test method, so these fields, and the heard list in
     * particular, start fresh for each test. Field initializers run in declaration order, so the
     * Robot is started before Asr.getInstance is called.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    private final Asr asr = Asr.getInstance(app);
    private final List<String> heard = new ArrayList<>();

    /**
     * Each line has the form "name TYPE value", and the value is left out when it is null. For
     * example, a BOS event gives "all BOS" and a RESULT for "stop" gives "all RESULT stop".
     */
    private AsrEventListener listener(final String name) {
        return new AsrEventListener() {
            @Override
            public void onEvent(AsrEvent event) {
                heard.add(name + " " + event.getEventType() + (event.getEventValue() == null ? "" : " " + event.getEventValue()));
            }
        };
    }

    /**
     * The service is looked up on every call rather than kept in a field, so after robot.restart
     * the test reaches whichever service the Robot holds at that moment.
     */
    private AsrService service() {
        return robot.service("ASR");
    }

    @Test
    public void heardWordsReachListeners() throws RemoteException {
        // A second volume listener replaces the first at the service.
        asr.setVolumeListener(new IVolumeChangeListener.Stub() {
            @Override
            public void onVolumeChange(int volume) {
                heard.add("replaced volume " + volume);
            }
        });
        // The expected list below contains "volume 40" and no "replaced volume" line, which proves
        // that only the latest volume listener is called.
        asr.setVolumeListener(new IVolumeChangeListener.Stub() {
            @Override
            public void onVolumeChange(int volume) {
                heard.add("volume " + volume);
            }
        });
        IGrammarResultListener.Stub grammar = new IGrammarResultListener.Stub() {
            @Override
            public void onGrammarResult(String words) {
                heard.add("grammar " + words);
            }
        };
        asr.registerGrammarWordsListener(grammar);
        asr.setOfflineGrammar(new String[]{"stop", "go"}, RecognizeLanguage.ENGLISH);
        asr.loadGrammar("sing|dance", RecognizeLanguage.CHINESE);
        // The language is set to ENGLISH last, after grammars in both languages, and the service
        // reports ENGLISH.
        asr.setRecognizeLanguage(RecognizeLanguage.ENGLISH);
        assertEquals("ENGLISH", service().language());
        asr.addAsrEventCallback(listener("all"), EventType.BOS, EventType.RESULT, EventType.EOS);
        // Nothing has been heard yet, so the status is still SLEEP.
        assertEquals(AsrStatus.SLEEP, asr.getAsrStatus());

        // One utterance wakes the recognizer. The volume arrives first, then BOS, RESULT and EOS,
        // and the grammar result comes last.
        service().hear("stop", 40);
        assertEquals(AsrStatus.WAKEUP, asr.getAsrStatus());
        assertEquals(Arrays.asList("volume 40", "all BOS", "all RESULT stop", "all EOS", "grammar stop"), heard);

        heard.clear();
        asr.unRegisterGrammarWordsListener(grammar);
        asr.setVolumeListener(null);
        // With the grammar listener unregistered and the volume listener set to null, only the
        // event listener's three lines remain.
        service().hear("dance", 10);
        assertEquals(Arrays.asList("all BOS", "all RESULT dance", "all EOS"), heard);

        // The recognizer reports a state this SDK does not know.
        ReflectionHelpers.setField(service(), "mStatus", "LISTENING");
        // getAsrStatus falls back to SLEEP for a status string outside AsrStatus, and it does not
        // throw.
        assertEquals(AsrStatus.SLEEP, asr.getAsrStatus());
    }

    @Test
    public void eachListenerHearsOnlyItsEventTypes() throws RemoteException {
        AsrEventListener results = listener("results");
        AsrEventListener ends = listener("ends");
        asr.addAsrEventCallback(results, EventType.RESULT);
        // SPEECH_ERROR is never raised here, so "ends" only ever logs EOS.
        asr.addAsrEventCallback(ends, EventType.EOS, EventType.SPEECH_ERROR);
        service().hear("hello", 20);
        asr.removeAsrEventCallback(results);
        service().hear("again", 20);
        asr.removeAsrEventCallback(ends);
        service().hear("nobody", 20);
        // "hello" reaches both listeners and "again" reaches only "ends". "nobody" reaches no one,
        // because by then both listeners have been removed.
        assertEquals(Arrays.asList("results RESULT hello", "ends EOS", "ends EOS"), heard);
    }

    @Test
    public void listenersComeBackAfterTheServiceDies() throws RemoteException {
        AsrEventListener results = listener("results");
        asr.addAsrEventCallback(results, EventType.RESULT);

        // The listener was registered before the restart and still gets the RESULT afterwards,
        // with no new registration by the test.
        robot.restart("ASR");
        service().hear("still here", 30);
        assertEquals(Arrays.asList("results RESULT still here"), heard);
        asr.removeAsrEventCallback(results);
    }
}
