/*
 * Reads and sets AudioManager stream volumes. A percentage is the current index over the stream's
 * maximum, times 100, rounded half up through BigDecimal. Setters pass the raw index with flags 0,
 * so no volume UI is requested.
 */
package com.minonix.utils;

import android.content.Context;
import android.media.AudioManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 音量相关的helper
 */
public class VolumeUtil {
    /**
     * 获取当前音量百分比
     *
     * @param context 上下文
     * @return 当前的音量百分比
     */
    public static int getVolumePercent(Context context) {
        // Defaults to the music stream.
        return getVolumePercent(context, AudioManager.STREAM_MUSIC);
    }

    /**
     * 获取当前音量百分比
     *
     * @param context 上下文
     * @param type 音频流类型
     * @return 当前的音量百分比
     */
    public static int getVolumePercent(Context context, int type) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(type);
        int currentVolume = audioManager.getStreamVolume(type);

        // With maximum 15 and current 7 this gives 46.67, which rounds to 47.
        float floatNum = (float) currentVolume / (float) maxVolume * 100;
        BigDecimal bigDecimal = new BigDecimal(floatNum);
        return bigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * 调整音频设备的音量大小
     *
     * @param context    上下文
     * @param stream     音频type
     * @param volume     需要设置的音量值
     */
    public static void adjustVolume(Context context, int stream, int volume) {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // volume is a raw index for this stream, not a percentage.
        audioManager.setStreamVolume(stream, volume, 0);
    }

    /**
     * 调整所有音频流的音量大小
     *
     * @param context    上下文
     * @param volume     需要设置的音量值
     */
    public static void adjustVolumeForAllType(Context context, int volume) {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The same raw index goes to all seven streams, so if one stream's maximum is 15 and
        // another's is 7, index 7 is about half of the first but full on the second.
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, volume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, volume, 0);
        audioManager.setStreamVolume(AudioManager.STREAM_DTMF, volume, 0);
    }
}
