package com.minonix.mediaplayer;

oneway interface IProgressCallback {
    void onProgressUpdate(in MediaInfo info);
}
