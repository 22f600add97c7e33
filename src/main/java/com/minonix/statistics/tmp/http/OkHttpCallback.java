/*
 * Receives an upload's result as success text or an error code with a message; progress reporting
 * is optional.
 */
package com.minonix.statistics.tmp.http;

public abstract class OkHttpCallback {

    public abstract void onSuccess(String msg);
    public abstract void onError(int code, String msg);
    public void onProgress(long mCurrentBytes, long mTotalBytes) {}

}
