/*
 * Local callback that receives each playback progress update as a MediaInfo.
 */
package com.minonix.mediaplayer.callback;

import com.minonix.mediaplayer.MediaInfo;

/**
 * 播放进度的回调
 */
public interface IMediaProgressCallback {
    void onProgressUpdate(MediaInfo info);
}
