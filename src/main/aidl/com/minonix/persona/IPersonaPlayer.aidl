package com.minonix.persona;

interface IPersonaPlayer {
    void setCallback(IPersonaPlayerCallback cb);
    String playAction(in Bundle action);
    void cancelAction(String id);
    String playTTS(String text);
}
