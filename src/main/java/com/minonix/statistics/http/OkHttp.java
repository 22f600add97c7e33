/*
 * Shares one OkHttpClient per timeout among the http subclasses; a subclass passes its timeout in
 * seconds to the constructor and asks getClientInstance for the client.
 */
package com.minonix.statistics.http;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Base of the statistics http calls: one shared client per timeout (seconds).
 */
public class OkHttp {

    private static final Map<Integer, OkHttpClient> sClients = new HashMap<>();

    protected int timeout;

    public OkHttp(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Synchronized to guard the HashMap: two calls with 60 get the same client, while a call with
     * 30 gets another.
     */
    public static synchronized OkHttpClient getClientInstance(int timeout) {
        OkHttpClient client = sClients.get(timeout);
        if (client == null) {
            // The one timeout is used for connecting, reading and writing alike.
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeout, TimeUnit.SECONDS)
                    .writeTimeout(timeout, TimeUnit.SECONDS)
                    .build();
            sClients.put(timeout, client);
        }
        return client;
    }
}
