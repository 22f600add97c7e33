package com.minonix.statistics.http;

/**
 * Results of one request. onProgress has an empty default, so subclasses override it only when
 * they need it.
 */
public abstract class OkHttpCallback {

    /**
     * Http返回数据成功后的回调
     *
     * @param response http返回的response数据
     */
    public abstract void onSuccess(String response);

    /**
     * Http返回数据失败后的回调
     *
     * @param error   code，失败错误码值
     * @param message String，错误的描述信息
     */
    public abstract void onError(int error, String message);

    /**
     * 进度回调
     *
     * @param current 已上传的大小
     * @param length  总大小
     */
    public void onProgress(long current, long length) {
    }
}
