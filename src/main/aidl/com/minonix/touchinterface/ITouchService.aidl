package com.minonix.touchinterface;

import com.minonix.touchinterface.ITouchListener;

interface ITouchService {
    void registerTouchListener(ITouchListener l);
    void unregisterTouchListener(ITouchListener l);
}
