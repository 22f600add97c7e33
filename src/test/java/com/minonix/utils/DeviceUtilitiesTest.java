/*
 * Drives the device utility classes from Android state set through Robolectric. Helpers write a
 * network, a sticky battery broadcast or a music-stream volume into the shared application, and
 * each assertion reads that state back through the utilities. Alongside these sit plain checks of
 * key-code packing and the font cache. Each setter replaces what the last call left, so within a
 * test every assert sees only the state set just before it.
 */
package com.minonix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;

import com.minonix.logcat.util.ProcessUtil;
import com.minonix.touchinterface.MinonixKeyCode;
import com.minonix.widget.TypefaceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/**
 * The device utilities answer from the Android state they read.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Detailed and plain state both follow connected, while the type is kept either way, so a
        // disconnected Wi-Fi still reports TYPE_WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private void setBattery(int level, int scale, int status) {
        // A newer sticky ACTION_BATTERY_CHANGED replaces the earlier one, so a later read sees
        // only these three extras.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private void setVolume(int volume, int max) {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).setStreamMaxVolume(max);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Test
    public void utilitiesAnswerFromAndroidState() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertEquals(NetworkUtils.NetType.Wifi, NetworkUtils.getNetWorkStatus(app));
        assertTrue(NetworkUtils.isConnectWifi(app));

        setBattery(80, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(80, BatteryUtil.getLevelPercent(app));
        assertTrue(BatteryUtil.isCharging(app));

        setVolume(5, 10);
        assertEquals(50, VolumeUtil.getVolumePercent(app));
        // The level must end at the maximum, 10 of 10, for the percent to read 100.
        VolumeUtil.adjustVolume(app, AudioManager.STREAM_MUSIC, 10);
        assertEquals(100, VolumeUtil.getVolumePercent(app));

        // No USB disk or TF card here: the primary external storage is used.
        File external = Environment.getExternalStorageDirectory();
        assertEquals(new File(external, "pudding/log"), Storage.getLogPath());
        // Passes only if the voice folder exists on disk after the call, not merely as a path.
        assertTrue(Storage.getVoicePath().isDirectory());
        assertEquals(new File(external, "pudding/config"), Storage.getConfigPath());

        // Under Robolectric the application's process is named after its package, which is what
        // the test expects back.
        assertEquals(app.getPackageName(), ProcessUtil.getCurrProcessName(app));

        // Part, direction, position and index pack into one int; the packed value is pinned, then
        // every getter must give back exactly what went in.
        int key = MinonixKeyCode.generateBodyPartKeyCode(MinonixKeyCode.PartArmLeft, MinonixKeyCode.DirectionFront,
                MinonixKeyCode.PositionCenter, 1);
        assertEquals(0x44401, key);
        assertEquals(MinonixKeyCode.PartArmLeft, MinonixKeyCode.getPart(key));
        assertEquals(MinonixKeyCode.DirectionFront, MinonixKeyCode.getDirection(key));
        assertEquals(MinonixKeyCode.PositionCenter, MinonixKeyCode.getPosition(key));
        assertEquals(1, MinonixKeyCode.getIndex(key));
        int home = MinonixKeyCode.generateSystemKeyCode(MinonixKeyCode.SystemKeyHome);
        assertEquals(MinonixKeyCode.CategorySystem, MinonixKeyCode.getCategory(home));
        assertEquals(MinonixKeyCode.SystemKeyHome, MinonixKeyCode.getSystemKey(home));
        assertFalse(MinonixKeyCode.isBigPosition(key));
    }

    @Test
    public void networkTypes() {
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(NetworkUtils.NetType.Mobile, NetworkUtils.getNetWorkStatus(app));
        assertFalse(NetworkUtils.isConnectWifi(app));
        // Ethernet is neither Wi-Fi nor mobile, so it falls into Other.
        setNetwork(ConnectivityManager.TYPE_ETHERNET, true);
        assertEquals(NetworkUtils.NetType.Other, NetworkUtils.getNetWorkStatus(app));
        // A disconnected Wi-Fi gives None, so connection is judged before type.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(NetworkUtils.NetType.None, NetworkUtils.getNetWorkStatus(app));
        assertFalse(NetworkUtils.isConnected(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all also gives None instead of failing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkUtils.NetType.None, NetworkUtils.getNetWorkStatus(app));
    }

    @Test
    public void percentagesRoundHalfUp() {
        // 1 of 8 is 12.5 percent: half up gives 13, where truncation or half-even would give 12.
        // FULL status also counts as charging.
        setBattery(1, 8, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(13, BatteryUtil.getLevelPercent(app));
        assertTrue(BatteryUtil.isCharging(app));

        // 7 of 15 is 46.67 percent, so 47; truncation would give 46.
        setVolume(7, 15);
        assertEquals(47, VolumeUtil.getVolumePercent(app));
    }

    @Test
    public void fiveFontsLoadAndStayCached() {
        int[] types = {TypefaceFactory.TYPEFACE_R_BOLD, TypefaceFactory.TYPEFACE_R_EXTRA_LIGHT,
                TypefaceFactory.TYPEFACE_R_LIGHT, TypefaceFactory.TYPEFACE_R_NORMAL, TypefaceFactory.TYPEFACE_R_REGULAR};
        for (int type : types) {
            Typeface typeface = TypefaceFactory.getTypeface(app, type);
            assertNotNull("font " + type, typeface);
            // assertSame needs the very same object, so the second call must come from the cache.
            assertSame(typeface, TypefaceFactory.getTypeface(app, type));
        }
        // A type with no font behind it gives null, not a fallback font.
        assertNull(TypefaceFactory.getTypeface(app, 6));
    }
}
