/*
 * Loads the breakpad native library and hands the native initNativeCrash a dump directory plus an
 * "am startservice" command naming the given service class, crash type NATIVE_CRASH and the
 * current process name. The sInit flag allows one completed setup per process; an empty
 * nativeCrashPath returns early, after the library load, without setting it.
 */
package com.minonix.logcat.exception;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.minonix.logcat.util.NativeLoader;
import com.minonix.logcat.util.ProcessUtil;

import java.io.File;

class NativeCrash {
    private static final boolean DEBUG = true;
    /**
     * Set only at the end of a run that got past the empty-path check, so a call with an empty
     * path can be followed by a real one.
     */
    private static boolean sInit = false;

    public static void initNativeCrashHandler(final Context context, String nativeCrashPath,
            final String className, final String packageName) {
        /**
         * 装载Breakpad模块
         */
        if (sInit) {
            throw new IllegalAccessError("NativeCrash can not init twice!");
        }

        // If System.loadLibrary fails, NativeLoader.load is tried instead; anything it throws is
        // outside a try and reaches the caller.
        try {
            System.loadLibrary("minonix_breakpad");
        } catch (final Throwable t) {
            NativeLoader.load(context, "minonix_breakpad", "minonix_breakpad");
            if (DEBUG) {
                t.printStackTrace();
            }
        }

        /**
         * 获取命令行
         * 
         * CMD格式 am startservice --user 0 -n 包名/包名.服务类
         * --ei intent_extra_crash_type 2
         * -e intent_extra_process_name 进程名
         */

        if (TextUtils.isEmpty(nativeCrashPath)) {
            return;
        }

        String processName = ProcessUtil.getName();
        // Colons become dots, e.g. "com.app:remote" becomes "com.app.remote", before the name is
        // placed in the command line.
        processName = processName.replaceAll(":", ".");

        String cmd;
        // Failures from creating the directory or from the native call, such as
        // UnsatisfiedLinkError when neither load worked, are only printed, and sInit is still set
        // afterwards.
        try {
            cmd = "am startservice --user 0 -n " + packageName + "/" + className
                    + " --ei intent_extra_crash_type " + CrashInfo.CrashType.NATIVE_CRASH
                    + " -e intent_extra_process_name " + processName;

            CrashFileHelper.makeSurePathExists(new File(nativeCrashPath));
            NativeCrash.initNativeCrash(nativeCrashPath, cmd);

            if (DEBUG) {
                Log.d("CrashUploadService", "initNativeCrashHandler path is:" + nativeCrashPath);
            }
        } catch (final Throwable t) {
            if (DEBUG) {
                t.printStackTrace();
            }
        }

        sInit = true;
    }

    public static native void initNativeCrash(String path, String cmd);
}
