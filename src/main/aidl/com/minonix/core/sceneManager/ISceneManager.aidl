package com.minonix.core.sceneManager;

interface ISceneManager {
    void addTopSceneChangedListener(ITopSceneChangedListener l);
    void removeTopSceneChangedListener(ITopSceneChangedListener l);
}
