/*
 * File moving and pruning helpers that report failure through their return value or simply skip
 * what they cannot do.
 */
package com.minonix.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class FileUtil {

    /**
     * Renames, or copies and deletes where a rename cannot cross file systems.
     */
    public static boolean moveFile(File from, File to) {
        // A rename is the quick path; when it fails, for example across file systems, the file is
        // copied and the source deleted.
        if (from.renameTo(to)) {
            return true;
        }
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            // The result depends on deleting the source: if that fails, the copy stays at the
            // destination and false is returned.
            return from.delete();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Newest first: the first minCount files stay whatever their age; every file after the first
     * maxCount, and every other file older than maxAgeMs, is deleted.
     */
    public static void deleteOlderFiles(File dir, int minCount, int maxCount, long maxAgeMs) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only plain files are counted or deleted; subfolders are left alone.
                return file.isFile();
            }
        });
        // listFiles gives null when dir is not a readable folder.
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // b before a, so the newest file comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long now = System.currentTimeMillis();
        // Example with minCount 2, maxCount 5 and 7 files: files 0 and 1 stay, 2 to 4 go only if
        // older than maxAgeMs, and 5 and 6 always go.
        for (int i = minCount; i < files.length; i++) {
            if (i >= maxCount || now - files[i].lastModified() > maxAgeMs) {
                files[i].delete();
            }
        }
    }
}
