/*
 * Drives the static MediaPlayer facade against the host's "MEDIA_PLAYER" service. Calls go to the
 * service, which reports events back through the callbacks MediaPlayer gave it; MediaPlayer
 * forwards each event to the registered local callbacks by posting it to the main looper, so
 * nothing arrives until that looper is idled. The second test checks that the service holds a
 * callback of each kind only while a local one is registered, and that a restarted service gets
 * them again with the next call.
 */
package com.minonix.mediaplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.RemoteException;

import com.minonix.host.MediaPlayerService;
import com.minonix.host.Robot;
import com.minonix.mediaplayer.callback.IMediaPlayingCallback;
import com.minonix.mediaplayer.callback.IMediaPrepareCallback;
import com.minonix.mediaplayer.callback.IMediaProgressCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player service's events reach each local callback on the looper of the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Robot robot = Robot.start(app);

    /**
     * One class implements all three callback kinds, so one object can be registered for any of
     * them and records what it heard.
     */
    private static class Callbacks implements IMediaPlayingCallback, IMediaPrepareCallback, IMediaProgressCallback {
        final List<String> heard = new ArrayList<>();

        private void hear(String what, MediaInfo info) {
            heard.add(what + " " + info.getUrl()
                    + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main looper"));
        }

        @Override
        public void onError(MediaInfo info, int what, int extra) {
            hear("error", info);
        }

        @Override
        public void onStart(MediaInfo info) {
            hear("start", info);
        }

        @Override
        public void onPause(MediaInfo info) {
            hear("pause", info);
        }

        @Override
        public void onStop(MediaInfo info) {
            hear("stop", info);
        }

        @Override
        public void onResume(MediaInfo info) {
            hear("resume", info);
        }

        @Override
        public void onComplete(MediaInfo info) {
            hear("complete", info);
        }

        @Override
        public void onPrepared(MediaInfo info) {
            hear("prepared", info);
        }

        @Override
        public void onPreparedTimeout(MediaInfo info) {
            hear("timeout", info);
        }

        @Override
        public void onPreparedError(MediaInfo info, int what, int extra) {
            hear("preparedError", info);
        }

        @Override
        public void onProgressUpdate(MediaInfo info) {
            hear("progress " + info.getPosition(), info);
        }
    }

    private static MediaInfo song(String url) {
        MediaInfo info = new MediaInfo();
        info.setUrl(url);
        return info;
    }

    private MediaPlayerService service() {
        return robot.service("MEDIA_PLAYER");
    }

    @Test
    public void playsAndReportsToEachCallback() throws RemoteException {
        // Registrations below go through the player set up here.
        MediaPlayer.initialize(app);
        Callbacks a = new Callbacks();
        Callbacks b = new Callbacks();
        MediaPlayer.registerPrepareCallback(a);
        MediaPlayer.registerPlayingCallback(a);
        MediaPlayer.registerPlayingCallback(b);
        // a is registered for all three kinds, b only for playing events, so b never hears
        // prepared, progress or preparedError.
        MediaPlayer.registerProgressCallback(a);

        MediaPlayer.prepare(song("file:///sdcard/song.mp3"));
        MediaPlayer.play();
        assertTrue(MediaPlayer.isPlaying());
        MediaPlayer.seekTo(3000);
        MediaPlayer.pause();
        MediaPlayer.resume();
        MediaPlayer.setVolume(0.5f, 0.25f);
        // Makes the host service report the end of the song.
        service().complete();
        assertFalse(MediaPlayer.isPlaying());
        // An empty URL makes preparing fail, reported with that empty URL.
        MediaPlayer.prepare(song(""));
        MediaPlayer.stop();
        // Still empty, because the events wait in the main looper's queue until it is idled.
        assertEquals(Arrays.asList(), a.heard);
        shadowOf(Looper.getMainLooper()).idle();
        String url = "file:///sdcard/song.mp3";
        // Events arrive in call order; seekTo(3000) gives the progress event with position 3000,
        // and the empty URL leaves "preparedError " and "stop " with a trailing space.
        assertEquals(Arrays.asList("prepared " + url, "start " + url, "progress 3000 " + url, "pause " + url,
                "resume " + url, "complete " + url, "preparedError ", "stop "), a.heard);
        assertEquals(Arrays.asList("start " + url, "pause " + url, "resume " + url, "complete " + url, "stop "),
                b.heard);

        // The current info is the last one prepared, even though preparing it failed.
        assertEquals("", MediaPlayer.getCurrentMediaInfo().getUrl());
        assertEquals(service().getAudioSessionId(), MediaPlayer.getAudioSessionId());
        // Left and right volume reach the service unchanged.
        assertArrayEquals(new float[]{0.5f, 0.25f}, service().volume(), 0);

        // Every registration this test made is removed again.
        MediaPlayer.unregisterPrepareCallback(a);
        MediaPlayer.unregisterPlayingCallback(a);
        MediaPlayer.unregisterPlayingCallback(b);
        MediaPlayer.unregisterProgressCallback(a);
    }

    @Test
    public void serviceCallbackIsSetWithTheFirstAndClearedWithTheLast() {
        MediaPlayer.initialize(app);
        Callbacks a = new Callbacks();
        Callbacks b = new Callbacks();
        MediaPlayer.registerPlayingCallback(a);
        // The first playing callback makes MediaPlayer register its own with the service.
        assertNotNull(service().playingCallback());
        MediaPlayer.registerPlayingCallback(b);
        MediaPlayer.unregisterPlayingCallback(a);
        // The service callback stays while b is still registered.
        assertNotNull(service().playingCallback());
        MediaPlayer.unregisterPlayingCallback(b);
        // It is cleared once the last playing callback goes.
        assertNull(service().playingCallback());

        MediaPlayer.registerProgressCallback(a);
        assertNotNull(service().progressCallback());
        MediaPlayer.unregisterProgressCallback(a);
        // Progress callbacks are counted apart from playing ones, with the same rule.
        assertNull(service().progressCallback());

        // A restarted service gets the callbacks still registered with the next call.
        MediaPlayer.registerPlayingCallback(a);
        // The restarted service starts with no callbacks.
        robot.restart("MEDIA_PLAYER");
        assertNull(service().playingCallback());
        MediaPlayer.isPlaying();
        // Any call reaching the service registers again the kinds still in use: playing, since a
        // is registered, but not progress.
        assertNotNull(service().playingCallback());
        assertNull(service().progressCallback());
    }
}
