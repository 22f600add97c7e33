package com.minonix.utils;

/**
 * 监听网络的回调
 */
public interface CheckNetworkListener {
    /**
     * 检测是否连接互联网 回调
     *
     * @param isConnect 结果。
     */
    void onCheckComplete(boolean isConnect);
}
