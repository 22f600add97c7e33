/*
 * Holds one lazily made shared instance with helpers that make a file and write text or bytes into
 * it. Each stream is closed in a finally block through close, where a failure to close is printed
 * and dropped.
 */
package com.minonix.logcat.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers of the log library. Failures are logged and reported through the return value.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    private static FileUtil sInstance;

    /**
     * Synchronized so that two threads calling at once cannot make two instances.
     */
    public static synchronized FileUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FileUtil();
        }
        return sInstance;
    }

    private FileUtil() {
    }

    /**
     * Makes the folder and the file when missing. Returns null when either cannot be made.
     */
    public File createFile(String dir, String name) {
        File folder = new File(dir);
        // mkdirs runs only when the folder is missing; a plain file with that name makes the call
        // fail and return null.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            Log.e(TAG, "cannot make folder " + dir);
            return null;
        }
        File file = new File(folder, name);
        try {
            // An existing file is returned as it is, without being emptied.
            if (!file.exists() && !file.createNewFile()) {
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot make file " + file, e);
            return null;
        }
        return file;
    }

    public boolean write(File file, String text, boolean append) {
        FileWriter writer = null;
        try {
            // append true adds to the end of the file, false replaces its content; FileWriter uses
            // the platform's default charset.
            writer = new FileWriter(file, append);
            writer.write(text);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " failed", e);
            return false;
        } finally {
            close(writer);
        }
    }

    public void writeFile(byte[] data, File file) {
        // Writes the whole array; null data throws a NullPointerException here before any file is
        // opened.
        writeFile(data, 0, data.length, file);
    }

    public void writeFile(byte[] data, int off, int len, File file) {
        FileOutputStream out = null;
        try {
            // Opened without append, so any earlier content is replaced.
            out = new FileOutputStream(file);
            // off and len must lie within data, or an IndexOutOfBoundsException escapes, since
            // only IOException is caught.
            out.write(data, off, len);
        } catch (IOException e) {
            Log.e(TAG, "write " + file + " failed", e);
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
