/*
 * Tests the static TtsService calls, which reach an engine service through TtsCenter; the speaker
 * setting decides which engine is used. Each engine records what it spoke as "SPEAKER: text". The
 * tts focus is checked by asking the focus service about this process's pid. The focus is taken
 * when text plays and given back when speech finishes or stops. When newer text replaces older
 * text, the focus stays with the newer one. Listener callbacks are collected in `heard` in order.
 */
package com.minonix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Process;
import android.os.RemoteException;

import com.minonix.core.service.Constants;
import com.minonix.host.FocusService;
import com.minonix.host.Robot;
import com.minonix.host.TtsEngine;
import com.minonix.tts.TtsConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Text is spoken by the engine of the configured speaker, under the tts focus.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);
    private final List<String> heard = new ArrayList<>();

    /**
     * Tags each callback with a name, so the callbacks of successive texts can be told apart.
     */
    private TtsListener listener(final String name) {
        return new TtsListener() {
            @Override
            public void onSpeakBegin() {
                heard.add(name + " begin");
            }

            @Override
            public void onSpeakPaused() {
                heard.add(name + " paused");
            }

            @Override
            public void onSpeakResumed() {
                heard.add(name + " resumed");
            }

            @Override
            public void onCompleted() {
                heard.add(name + " completed");
            }
        };
    }

    private TtsEngine engine(String name) {
        return robot.service(name);
    }

    /**
     * True only while the focus service lists this process's pid as holding "tts".
     */
    private boolean holdsTtsFocus() {
        return robot.<FocusService>service(Constants.SYSTEM_FOCUSMANAGER).hasFocus(Process.myPid(), "tts");
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void speakerEngineSpeaks() throws RemoteException {
        TtsService.setSpeaker(app, TtsConstant.SPEAKER_LILI);
        assertTrue(TtsService.playText(app, "hello", listener("hello")));
        TtsEngine iflytek = engine(TtsConstant.TTS_IFLYTEK_SERVICE);
        // The engine prefixes the spoken text with the speaker name, so the line also shows which
        // speaker was applied.
        assertEquals("LILI: hello", last(iflytek.spoken()));
        assertTrue(TtsService.isSpeaking(app));
        assertTrue(holdsTtsFocus());
        // Ending the speech on the engine clears both isSpeaking and the focus.
        iflytek.finishSpeaking();
        assertFalse(TtsService.isSpeaking(app));
        assertFalse(holdsTtsFocus());

        TtsService.setSpeaker(app, TtsConstant.SPEAKER_NATHAN);
        // After the speaker change, TtsCenter hands out the other engine's binder; assertSame
        // checks it is the very same object.
        assertSame(engine(TtsConstant.TTS_NUANCE_SERVICE),
                TtsCenter.getCenter(app).getTtsService(app, false).asBinder());
        TtsService.playText(app, "good night", listener("night"));
        assertEquals("NATHAN: good night", last(engine(TtsConstant.TTS_NUANCE_SERVICE).spoken()));
        // Stopping completes the current text, which is why "night completed" appears with no
        // engine finish.
        TtsService.stopTts(app);
        assertEquals(Arrays.asList("hello begin", "hello completed", "night begin", "night completed"), heard);
        assertFalse(holdsTtsFocus());
    }

    @Test
    public void onlyTheLatestTextReleasesTheFocus() throws RemoteException {
        TtsService.playText(app, "one", listener("one"));
        TtsService.playText(app, "two", listener("two"));
        // The engine ended "one" to speak "two": the focus stays with "two".
        assertEquals(Arrays.asList("one begin", "one completed", "two begin"), heard);
        assertTrue(holdsTtsFocus());
        TtsService.stopTts(app);
        assertFalse(holdsTtsFocus());
    }

    @Test
    public void unlistedSpeakerKeepsTheCurrentEngine() throws RemoteException {
        TtsService.setSpeaker(app, TtsConstant.SPEAKER_ALLISON);
        // An unknown speaker name is ignored: ALLISON stays in effect, and so does her engine.
        TtsService.setSpeaker(app, "NOBODY");
        TtsService.playText(app, "still here", listener("still"));
        assertEquals("ALLISON: still here", last(engine(TtsConstant.TTS_NUANCE_SERVICE).spoken()));
        TtsService.stopTts(app);
    }

    @Test
    public void refusedFocusCompletesAtOnce() {
        // Without the focus service (the lookup gives up after its retries, about 10 s).
        robot.remove(Constants.SYSTEM_FOCUSMANAGER);
        // With the focus refused, playText returns false and the listener gets only a completion,
        // never a begin.
        assertFalse(TtsService.playText(app, "unheard", listener("unheard")));
        assertEquals(Arrays.asList("unheard completed"), heard);
        // Brings the focus service back after the check.
        robot.restart(Constants.SYSTEM_FOCUSMANAGER);
    }
}
