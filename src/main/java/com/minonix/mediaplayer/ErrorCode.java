/*
 * Declares a shared numeric error code for the media player.
 */
package com.minonix.mediaplayer;

public interface ErrorCode {
    int ERROR_CODE_NO_FOCUS = 10000;
}
