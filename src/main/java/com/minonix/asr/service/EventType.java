package com.minonix.asr.service;

/**
 * @description 描述发送事件的类型
 */

public enum EventType {
    /**
     * 语音识别结束事件
     */
    EOS,
    /**
     * 语音识别开始事件
     */
    BOS,
    /**
     * 语音识别出错
     */
    SPEECH_ERROR,
    /**
     * 语音唤醒
     */
    WAKEUP,
    /**
     * 语音睡眠（唤醒前状态）
     */
    SLEEP,
    /**
     *
     * 识别结果事件
     */
    RESULT
}
