/*
 * Builds the log library's folder paths once, from external storage and Storage.BASE_PATH.
 */
package com.minonix.logcat.util;

import android.os.Environment;

import com.minonix.utils.Storage;

/**
 * Folders of the log library, under external storage.
 */
public class Constants {

    /**
     * Computed when the class loads; a later change of external storage is not picked up.
     */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Storage.BASE_PATH;

    /**
     * Logs saved by name: LogCat appends the caller's "/dir/file.txt".
     */
    public static final String CACHE_LOG = ROOT + "/log";

    /**
     * Upload chunks made by FileSegmentation.
     */
    public static final String SDCARD_ZIP_TMP = ROOT + "/zip_tmp";
}
