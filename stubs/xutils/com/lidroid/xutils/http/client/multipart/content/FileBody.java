/*
 * Stand-in for xUtils' FileBody, which no registry serves: the one constructor CrashNetUtils
 * calls, handed on to Apache httpmime's FileBody.
 */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody {

    public FileBody(File file) {
        super(file);
    }
}
