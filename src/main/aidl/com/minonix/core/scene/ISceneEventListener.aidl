package com.minonix.core.scene;

interface ISceneEventListener {
    void onSwitchIn(int flags);
    void onSwitchOut();
    void onPause();
    void onResume(boolean hasFollowingCommand);
    boolean onSaveSceneData(in Bundle data);
    void onRestoreSceneData(in Bundle data);
}
