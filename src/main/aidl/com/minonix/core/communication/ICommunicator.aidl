package com.minonix.core.communication;

import com.minonix.core.communication.ICommandListener;

interface ICommunicator {
    void attach(ICommandListener l);
    void postEvents(in List<Bundle> events);
    void postEventsWithTimeout(in List<Bundle> events, long timeout);
    void postCommand(String target, String commandName, in Bundle params);
    String getModuleNameByPid(int pid);
}
