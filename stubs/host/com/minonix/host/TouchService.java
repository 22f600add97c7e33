/*
 * Stand-in of the robot's services: TOUCH. The touch keys a finger presses come in through
 * press() and go to every registered listener.
 */
package com.minonix.host;

import android.os.RemoteException;

import com.minonix.touchinterface.ITouchListener;
import com.minonix.touchinterface.ITouchService;
import com.minonix.touchinterface.MinonixKeyEvent;

public class TouchService extends ITouchService.Stub {

    private final Listeners<ITouchListener> mListeners = new Listeners<>();

    @Override
    public void registerTouchListener(ITouchListener l) {
        mListeners.add(l);
    }

    @Override
    public void unregisterTouchListener(ITouchListener l) {
        mListeners.remove(l);
    }

    /**
     * A key event of the touch panel (action: MinonixKeyEvent.KeyAction), stamped with now.
     */
    public void press(int keyCode, int action, int repeatCount) throws RemoteException {
        long now = System.currentTimeMillis();
        for (ITouchListener l : mListeners) {
            l.onKeyEvent(new MinonixKeyEvent(keyCode, repeatCount, action, now, now));
        }
    }
}
