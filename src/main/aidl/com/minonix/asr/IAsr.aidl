package com.minonix.asr;

import com.minonix.asr.IAsrEventCallback;
import com.minonix.asr.IGrammarResultListener;

interface IAsr {
    void registVolumeListener(IVolumeChangeListener l);
    void unRegistVolumeListener(IVolumeChangeListener l);
    void setOfflineGrammar(in String[] grammar, String language);
    void registGrammarWordsListener(IGrammarResultListener l);
    void unRegistGrammarWordsListener(IGrammarResultListener l);
    void addAsrEventCallback(IAsrEventCallback callback);
    void removeAsrEventCallback(IAsrEventCallback callback);
    void loadGrammar(String grammar, String language);
    void setRecognizeLanguage(String language);
    String getAsrStatus();
}
