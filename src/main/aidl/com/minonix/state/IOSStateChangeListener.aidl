package com.minonix.state;

interface IOSStateChangeListener {
    oneway void onStateChanged(in OSState state);
    String[] getStateTypes();
}
