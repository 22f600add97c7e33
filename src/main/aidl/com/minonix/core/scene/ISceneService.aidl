package com.minonix.core.scene;

interface ISceneService {
    void switchOut();
    boolean isActive();
    void startScene(String scene, String action, in Bundle data, int flags);
    void setContext(String context);
    void setService(String service);
    void setParams(in Map params);
    void setVisible(boolean visible);
}
