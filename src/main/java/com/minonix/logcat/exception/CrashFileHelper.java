/*
 * Gathers diagnostics into a folder: the device log, system properties, the process list, the
 * app's file tree and build fields, each as its own text file. Command collectors go through
 * runToFile, which streams the output with copy; text collectors build a string and save it with
 * writeText. Failures are logged and swallowed. The collectors write straight into the folder
 * without making it, so a caller makes it first, for example with makeSurePathExists.
 * getFileHierarchy reads the application held statically in CrashHandlerApplication.mApp.
 */
package com.minonix.logcat.exception;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * File helpers of the crash collector. Each collector writes one text file into the folder it is
 * given; a command that the device lacks leaves its file out, and no collector throws.
 */
class CrashFileHelper {
    private static final String TAG = "CrashFileHelper";

    static boolean makeSurePathExists(File folder) {
        // mkdirs runs only when no folder is there; a plain file with the same name makes this
        // return false.
        return folder.isDirectory() || folder.mkdirs();
    }

    static boolean makeSurePathExists(String folder) {
        return makeSurePathExists(new File(folder));
    }

    static String pathAppend(String dir, String name) {
        // Avoids a doubled separator: "/a/" with "b" and "/a" with "b" both give "/a/b".
        return dir.endsWith(File.separator) ? dir + name : dir + File.separator + name;
    }

    static boolean isDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the app's flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    static void copyFileToSdcardFolder(File file, String folder) {
        // Returns quietly when the folder cannot be made; the copy keeps the source file's name.
        if (!makeSurePathExists(folder)) {
            return;
        }
        try {
            copy(new FileInputStream(file), new File(folder, file.getName()));
        } catch (IOException e) {
            Log.e(TAG, "copy " + file + " failed", e);
        }
    }

    static void getLog(File folder) {
        getLog(folder, true);
    }

    /**
     * The device log; cleared afterwards when asked.
     */
    static void getLog(File folder, boolean clear) {
        // The log is cleared only after a dump ran, so a log that could not be saved is not
        // erased.
        if (runToFile(new File(folder, "logcat.txt"), "logcat", "-d") && clear) {
            // A null file means the output of "logcat -c" is not kept.
            runToFile(null, "logcat", "-c");
        }
    }

    static void getProp(File folder) {
        runToFile(new File(folder, "prop.txt"), "getprop");
    }

    static void getPsFile(File folder) {
        runToFile(new File(folder, "ps.txt"), "ps");
    }

    /**
     * The app's files folder, one path a line. Known only when the app is a CrashHandlerApplication.
     */
    static void getFileHierarchy(File folder) {
        // Without an application there is no files folder to walk, so no files.txt is written.
        if (CrashHandlerApplication.mApp == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // listFiles walks depth first, so each folder's line comes before the lines of its
        // contents.
        listFiles(CrashHandlerApplication.mApp.getFilesDir(), sb);
        writeText(new File(folder, "files.txt"), sb.toString());
    }

    /**
     * The app's BuildConfig fields and android.os.Build's, one "name=value" a line.
     */
    static void getBuildConfig(Context context, File folder, boolean log) {
        StringBuilder sb = new StringBuilder();
        try {
            // A missing BuildConfig is only logged; the android.os.Build fields are still written.
            appendFields(Class.forName(context.getPackageName() + ".BuildConfig"), sb);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no BuildConfig in " + context.getPackageName());
        }
        appendFields(Build.class, sb);
        appendFields(Build.VERSION.class, sb);
        if (log) {
            Log.i(TAG, sb.toString());
        }
        writeText(new File(folder, "build_config.txt"), sb.toString());
    }

    private static void appendFields(Class<?> clz, StringBuilder sb) {
        // getFields gives public fields, inherited ones included; only static ones are read, since
        // get(null) needs no instance.
        for (Field field : clz.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                try {
                    // getSimpleName drops the outer class, so lines read like "Build.MODEL=value"
                    // and "VERSION.SDK_INT=value".
                    sb.append(clz.getSimpleName()).append('.').append(field.getName()).append('=')
                            .append(field.get(null)).append('\n');
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void listFiles(File file, StringBuilder sb) {
        File[] children = file.listFiles();
        // listFiles gives null for a plain file or an unreadable folder, which ends the recursion
        // at that branch.
        if (children == null) {
            return;
        }
        for (File child : children) {
            sb.append(child.getAbsolutePath()).append('\n');
            listFiles(child, sb);
        }
    }

    /**
     * Runs a command and keeps its output in out (or drops it when out is null).
     */
    private static boolean runToFile(File out, String... cmd) {
        try {
            // Error output is merged into standard output, so both land in the same file.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            if (out != null) {
                // Output is read before waitFor, so a command that fills its pipe cannot block
                // while waiting to exit.
                copy(process.getInputStream(), out);
            }
            // The exit code is ignored: true means the command started and its output was read
            // through.
            process.waitFor();
            return true;
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "cannot run " + cmd[0] + ": " + e);
            return false;
        }
    }

    private static void writeText(File out, String text) {
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                // getBytes uses the platform's default charset.
                os.write(text.getBytes());
            } finally {
                os.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "write " + out + " failed", e);
        }
    }

    private static void copy(InputStream in, File out) throws IOException {
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
        } finally {
            os.close();
            in.close();
        }
    }
}
