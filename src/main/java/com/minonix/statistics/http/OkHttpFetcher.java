/*
 * A GET of one url with a fixed 60-second timeout, run through the shared client; the callback is
 * called on an OkHttp dispatcher thread, not on the caller's.
 */
package com.minonix.statistics.http;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An asynchronous GET of one url.
 */
public class OkHttpFetcher extends OkHttp {

    private String url;

    public OkHttpFetcher(String url) {
        super(60);
        this.url = url;
    }

    /**
     * Status 200 gives onSuccess with the body, another status onError with it, and a transport
     * failure onError(1702, ...), as OkHttpFileUploader reports them.
     */
    public void fetch(final OkHttpCallback callback) {
        // Request.Builder.url throws IllegalArgumentException for a malformed url, on the caller's
        // thread and before anything is queued.
        Request request = new Request.Builder().url(url).get().build();
        getClientInstance(timeout).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The IOException's detail is dropped; only the fixed code and text reach the
                // callback.
                callback.onError(1702, "Call exec error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (200 == response.code()) {
                    // string() reads the whole body into memory and closes it.
                    callback.onSuccess(response.body().string());
                } else {
                    callback.onError(response.code(), "OkHttp network error:" + response.message());
                    response.close();
                }
            }
        });
    }
}
