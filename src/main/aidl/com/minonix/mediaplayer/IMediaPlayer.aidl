package com.minonix.mediaplayer;

import com.minonix.mediaplayer.IProgressCallback;

interface IMediaPlayer {
    int getAudioSessionId();
    MediaInfo getCurrentMediaInfo();
    boolean isPlaying();
    void prepare(in MediaInfo info);
    void play();
    void pause();
    void resume();
    void stop();
    void setVolume(float left, float right);
    void seekTo(int current);
    void setPlayingCallback(IPlayingCallback callback);
    void setPrepareCallback(IPrepareCallback callback);
    void setProgressCallback(IProgressCallback callback);
}
