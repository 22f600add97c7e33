/*
 * Stand-in for xUtils' StringBody, which no registry serves: the one constructor CrashNetUtils
 * calls, handed on to Apache httpmime's StringBody.
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody {

    public StringBody(String text) throws UnsupportedEncodingException {
        super(text);
    }
}
