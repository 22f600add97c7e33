/*
 * Two states; getAsrStatus maps the service's string onto them by exact name.
 */
package com.minonix.asr.service;

public enum AsrStatus {
    /**
     * 睡眠
     */
    SLEEP,
    /**
     * 唤醒
     */
    WAKEUP
}
