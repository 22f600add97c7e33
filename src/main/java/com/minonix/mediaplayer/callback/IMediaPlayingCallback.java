package com.minonix.mediaplayer.callback;

import com.minonix.mediaplayer.MediaInfo;

/**
 * 通知每一个播放阶段的回调
 * 事件发生后
 */
public interface IMediaPlayingCallback {
    /**
     * 播放错误回调
     */
    void onError(MediaInfo info, int what, int extra);

    /**
     * 准备就绪, 开始回调
     */
    void onStart(MediaInfo info);

    /**
     * 播放暂停
     */
    void onPause(MediaInfo info);

    /**
     * 播放停止回调
     */
    void onStop(MediaInfo info);

    /**
     * 播放恢复
     */
    void onResume(MediaInfo info);

    /**
     * 播放结束
     */
    void onComplete(MediaInfo info);
}
