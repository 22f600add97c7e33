/*
 * Receives each key press, timed repeat press and release with a count.
 */
package com.minonix.touchinterface;

public interface MinonixKeyRepeatListener {
    void onKeyPressed(int keyCode, int repeatCount);

    void onKeyRelease(int keyCode,int repeatCount);
}
