/*
 * Stand-in of the robot's services: LED. It keeps which LEDs are lit, with what, and the last
 * animation asked for. Its process can die (see Robot.restart).
 */
package com.minonix.host;

import com.minonix.ledinterface.ILedService;
import com.minonix.ledinterface.LedRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LedService extends ILedService.Stub implements Mortal {

    private final Map<String, LedRequest> mLit = new ConcurrentHashMap<>();
    private volatile String mAnimation;
    private final Life mLife = new Life();

    private static String key(int area, int id) {
        return area + ":" + id;
    }

    /**
     * The device's brightness range.
     */
    @Override
    public int getMaxLedBrightness(int area, int id) {
        return 255;
    }

    @Override
    public int getMinLedBrightness(int area, int id) {
        return 0;
    }

    @Override
    public void setLed(LedRequest request) {
        mLit.put(key(request.getArea(), request.getId()), request);
    }

    @Override
    public void setAreaLed(LedRequest request) {
        setLed(request);
    }

    @Override
    public void setLeds(List<LedRequest> requests) {
        for (LedRequest request : requests) {
            setLed(request);
        }
    }

    @Override
    public void startLedAnimation(String file) {
        mAnimation = file;
    }

    @Override
    public void turnOffByArea(int area) {
        for (LedRequest request : mLit.values()) {
            if (request.getArea() == area) {
                mLit.remove(key(area, request.getId()));
            }
        }
    }

    @Override
    public void turnOffByLedRequest(LedRequest request) {
        mLit.remove(key(request.getArea(), request.getId()));
    }

    @Override
    public void turnOffAllLed() {
        mLit.clear();
    }

    /**
     * The request that lit this LED, or null when it is off.
     */
    public LedRequest lit(int area, int id) {
        return mLit.get(key(area, id));
    }

    public int litCount() {
        return mLit.size();
    }

    public String animation() {
        return mAnimation;
    }

    @Override
    public void die() {
        mLife.die();
    }

    /**
     * android.os.Binder's own linkToDeath does nothing, and its isBinderAlive and pingBinder
     * always give true; this stub hands them to mLife.
     */
    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        mLife.link(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return mLife.unlink(recipient);
    }

    @Override
    public boolean isBinderAlive() {
        return mLife.alive();
    }

    @Override
    public boolean pingBinder() {
        return mLife.alive();
    }
}
