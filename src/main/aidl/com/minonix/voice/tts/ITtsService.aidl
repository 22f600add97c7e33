package com.minonix.voice.tts;

import com.minonix.voice.tts.ISpeakListener;

interface ITtsService {
    void setSpeaker(String speaker);
    boolean speak(String text, ISpeakListener l);
    void stop();
    boolean isSpeaking();
}
