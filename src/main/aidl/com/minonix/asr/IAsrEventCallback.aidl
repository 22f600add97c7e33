package com.minonix.asr;

interface IAsrEventCallback {
    void onEvent(in AsrEvent event);
    String[] getEventTypes();
}
