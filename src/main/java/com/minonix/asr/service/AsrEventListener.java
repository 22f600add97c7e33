/*
 * Receives each event that an AsrEventCallback stub forwards to it.
 */
package com.minonix.asr.service;

public interface AsrEventListener {
    void onEvent(AsrEvent event);
}
