/*
 * Binds clients to the Communicator command stub; each start tries to attach to the communicator
 * service and returns START_STICKY only when keep-alive is set, so the system restarts the service
 * after killing it.
 */
package com.minonix.core.communication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.minonix.util.OSDebug;

public class DefaultService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return Communicator.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent,int flags,int startId) {
        Communicator.attachCommunicator(this);
        OSDebug.debug("DefaultService","the module is declared " +
                (Communicator.getKeepAlive()? "keep alive" : "not keep alive"));
        return Communicator.getKeepAlive() ? START_STICKY : START_NOT_STICKY;
    }
}
