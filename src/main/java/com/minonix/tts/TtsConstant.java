/*
 * String constants for two TTS service names, speaker names and a content URI for the speak entry.
 */
package com.minonix.tts;

public class TtsConstant {
    public static final String TTS_NUANCE_SERVICE = "VOICE_TTS_NUANCE";
    public static final String TTS_IFLYTEK_SERVICE = "VOICE_TTS_IFLYTEK";

    /**
     * Speakers are plain strings; nothing here ties a speaker to a service.
     */
    public static final String SPEAKER_BINBIN = "BINBIN";
    public static final String SPEAKER_LILI = "LILI";
    public static final String SPEAKER_NATHAN = "NATHAN";
    public static final String SPEAKER_ALLISON = "ALLISON";
    public static final String SPEAKER_NANNAN = "NANNAN";
    public static final String SPEAKER_MINONIX_BOY = "MINONIX_BOY";

    /**
     * Content URI string for the speak entry, under the com.minonix.os.settingprovider authority.
     */
    public static final String TTS_URL =
            "content://com.minonix.os.settingprovider/speak";

}
