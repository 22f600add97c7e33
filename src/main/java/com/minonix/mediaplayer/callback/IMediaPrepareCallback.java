/*
 * Local callback for the prepare stage: prepared, timed out, or failed with two codes.
 */
package com.minonix.mediaplayer.callback;

import com.minonix.mediaplayer.MediaInfo;

/**
 * 准备阶段
 */
public interface IMediaPrepareCallback {
    void onPrepared(MediaInfo info);
    void onPreparedTimeout(MediaInfo info);
    void onPreparedError(MediaInfo info, int what, int extra);
}
