package com.minonix.state;

/**
 * 注册系统状态变化的listener
 */

public abstract class OSStateChangeListener extends IOSStateChangeListener.Stub {

    /**
     * Stored as given. With no arguments it is an empty array. getStateTypes returns the same
     * array object.
     */
    private String[] stateTypes;

    /**
     * 构造函数
     * @param stateTypes 申请接收事件的事件类型 见[OSState.Type]
     */
    public OSStateChangeListener(String ... stateTypes) {
        this.stateTypes = stateTypes;
    }


    /**
     * 获取状态应用的状态类型列表
     *
     * @return 状态类型列表
     */
    public String[] getStateTypes() {
        return stateTypes;
    }

    /**
     * 设置状态类型列表
     *
     * @param stateTypes 类型列表，见[OSState.Type]
     */
    public void setStateTypes(String[] stateTypes) {
        this.stateTypes = stateTypes;
    }
}
