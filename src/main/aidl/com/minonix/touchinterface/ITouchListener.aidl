package com.minonix.touchinterface;

oneway interface ITouchListener {
    void onKeyEvent(in MinonixKeyEvent info);
}
