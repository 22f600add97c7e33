package com.minonix.core.power;

oneway interface IPowerStateChangedListener {
    void onStateChanged(String state);
}
