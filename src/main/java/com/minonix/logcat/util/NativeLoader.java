/*
 * Loads a native library by its full path in the app's native library folder through System.load,
 * so no library search path is used.
 */
package com.minonix.logcat.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Loads a native library straight from the app's native library folder.
 */
public class NativeLoader {
    private static final String TAG = "NativeLoader";

    /**
     * Returns false, and never throws, when lib&lt;fileName&gt;.so is missing or cannot be loaded.
     */
    public static boolean load(Context context, String libName, String fileName) {
        try {
            // fileName "foo" becomes "libfoo.so"; libName appears only in the log messages.
            File lib = new File(context.getApplicationInfo().nativeLibraryDir, "lib" + fileName + ".so");
            if (!lib.isFile()) {
                Log.e(TAG, "cannot find " + libName + " at " + lib);
                return false;
            }
            System.load(lib.getAbsolutePath());
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "load " + libName + " failed", t);
            return false;
        }
    }
}
