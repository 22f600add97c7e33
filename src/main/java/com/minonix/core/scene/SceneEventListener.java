package com.minonix.core.scene;

import android.os.Bundle;

import java.io.Serializable;

/**
 *类说明 : 场景事件监听
 */
public class SceneEventListener {
    /**
     * 覆盖前
     */
    public void onSwitchOut() {

    }

    /**
     * 覆盖后
     */
    public void onSwitchIn(int flags) {

    }

    /**
     * 场景command
     *
     * @param action
     * @param params
     * @param suggestion
     */
    public void onCommand(String action, Bundle params, Serializable suggestion) {

    }

    /**
     * 界面pause
     */
    public void onPause() {

    }

    /**
     * 界面resume
     */
    public void onResume() {

    }

    /**
     * 保存数据
     *
     * @param data
     */
    public void onSaveSceneData(Bundle data) {

    }

    /**
     * 恢复数据
     */
    public void onRestoreSceneData(Bundle data) {

    }
}
