/*
 * Keeps one append-only text file per app package under external storage, with its location held
 * in a static field that init sets and that write and getFile set lazily. Callers append one line
 * per write, read the File for upload, and delete it after a successful upload or once it grows
 * past 2 MB.
 */
package com.minonix.statistics;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class StatisticsFile {

    private static final String PATH_STATISTICS = "/pudding_plus/statistics/";

    private static File sFile;

    /**
     * The path is external storage root + PATH_STATISTICS + package + ".sta", so package a.b gives
     * <root>/pudding_plus/statistics/a.b.sta; the parent folders are created before the empty
     * file.
     */
    public static void init(Context context) {
        String packageName = context.getPackageName();
        packageName = packageName+".sta";
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        sFile = new File(sdcard + PATH_STATISTICS + packageName);
        if (!sFile.exists()) {
            try {
                sFile.getParentFile().mkdirs();
                sFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void write(Context context, String content) {
        if (sFile == null) {
            init(context);
        }
        OutputStreamWriter writer = null;
        try {
            // Opened in append mode on every call and closed in finally, so each call adds content
            // and a newline at the end of the existing lines.
            writer = new FileWriter(sFile, true);
            writer.write(content);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static File getFile(Context context) {
        if (sFile == null) {
            init(context);
        }
        return sFile;
    }

    public static void deleteFile() {
        if (sFile != null && sFile.exists()) {
            sFile.delete();
        }
    }

    public static void checkFile() {
        final long UNIT_MB = 1048576;
        if (sFile != null && sFile.exists()) {
            // 2 * 1048576 = 2,097,152 bytes; a smaller file is kept so its lines can go out with a
            // later upload.
            if (sFile.length() > 2 * UNIT_MB) {
                deleteFile();
            }
        }
    }
}
