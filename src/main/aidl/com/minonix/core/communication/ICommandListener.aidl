package com.minonix.core.communication;

interface ICommandListener {
    void onCommand(in Bundle data);
    boolean needKeepAlive();
    void onAttach();
    IBinder getExtraBinder();
}
