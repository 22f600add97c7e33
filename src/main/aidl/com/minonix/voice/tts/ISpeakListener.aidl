package com.minonix.voice.tts;

oneway interface ISpeakListener {
    void onSpeakBegin();
    void onSpeakPaused();
    void onSpeakResumed();
    void onCompleted();
}
