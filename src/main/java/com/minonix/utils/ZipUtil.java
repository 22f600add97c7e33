/*
 * Recursively writes a folder's files into a zip, with entries named relative to the folder;
 * folders get no entry of their own, so empty ones are left out.
 */
package com.minonix.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Zips the files under dir, named relative to it ("a.txt", "sub/b.txt").
     */
    public static void ZipDir(File dir, File zip) throws IOException {
        // An existing zip is overwritten; the stream is closed in the finally block even when
        // adding a file fails.
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            // An empty prefix keeps top-level names free of any folder part.
            addFiles(dir, "", out);
        } finally {
            out.close();
        }
    }

    private static void addFiles(File dir, String prefix, ZipOutputStream out) throws IOException {
        File[] files = dir.listFiles();
        // A null list, for a plain file or an unreadable folder, adds nothing.
        if (files == null) {
            return;
        }
        // One buffer serves every file at this level.
        byte[] buffer = new byte[4096];
        for (File file : files) {
            if (file.isDirectory()) {
                // Entry names use "/" whatever the platform, as the zip format expects.
                addFiles(file, prefix + file.getName() + "/", out);
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            InputStream in = new FileInputStream(file);
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }
}
