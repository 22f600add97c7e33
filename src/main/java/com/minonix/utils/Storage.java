/*
 * Resolves directories for logs, video, voice and config under a "pudding" folder and creates them
 * when they are missing. Log, video and voice go under the first mounted root, checked in the
 * order USB, TF card, then primary external storage. A root counts as mounted when its path exists
 * and StatFs reports a nonzero total size. Config always stays on primary external storage. The
 * public getters are shortcuts for getStoragePath.
 */
package com.minonix.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class Storage {

    public static final String BASE_PATH = "pudding";
    private static final String LOG_PATH = BASE_PATH + "/log";
    private static final String VIDEO_PATH = BASE_PATH + "/video";
    private static final String VOICE_PATH = BASE_PATH + "/voice";
    private static final String CONFIG_PATH = BASE_PATH + "/config";

    public enum StorageType {
        LOG, VIDEO, VOICE, CONFIG
    }

    /**
     * This is a fixed mount point, and it counts as mounted only when the StatFs size check below
     * passes.
     */
    public static File getTFPath() {
        return new File("/storage/sdcard1");
    }

    public static File getUSBPath() {
        return new File("/storage/usbotg");
    }

    public static boolean isUsbMount(){
        return getStatFsTotalSize(getUSBPath())>0;
    }

    public static boolean isTFMount(){
        return getStatFsTotalSize(getTFPath())>0;
    }
    /**
     * 获取文件存储的父路径
     *
     * @return 存储的全路径
     */
    private static File getBaseFilePath() {
        File file=null;
        // USB takes priority over the TF card when both are present, and with neither the method
        // falls back to primary external storage. Each call repeats the StatFs checks, so the
        // chosen root can change between calls as media are inserted or removed.
        if (isUsbMount() ){
            file=getUSBPath();
        }else if (isTFMount()){
            file=getTFPath();
        }else {
            file=Environment.getExternalStorageDirectory();
        }
        return file;
    }

    public static File getStoragePath(StorageType type) throws Exception {
        File result = null;

        File f = getBaseFilePath();

        // Example: with only a TF card mounted, LOG resolves to /storage/sdcard1/pudding/log,
        // while CONFIG still resolves to <external storage>/pudding/config.
        switch (type) {
            case LOG:
                if (f != null) {
                    result = new File(f, LOG_PATH);
                }
                break;
            case VIDEO:
                if (f != null) {
                    result = new File(f, VIDEO_PATH);
                }
                break;
            case VOICE:
                if (f != null) {
                    result = new File(f, VOICE_PATH);
                }
                break;
            case CONFIG:
                result = Environment.getExternalStorageDirectory();
                result = new File(result, CONFIG_PATH);
                break;
        }

        if (result == null) {
            throw new Exception("can't get " + type + " path,check the TFcard or sdcard path.TF card path is :"+getTFPath()+",sdcard path is:"+Environment.getExternalStorageDirectory().getAbsolutePath()+ ", check if they are available");
        }

        // A missing directory is created together with any missing parents before it is returned.
        // An existing directory is left as it is.
        if (result != null && !result.exists()) {
           result.mkdirs();
        }

        return result;
    }

    public static File getConfigPath() throws Exception {
        return getStoragePath(StorageType.CONFIG);
    }

    public static File getLogPath() throws Exception {
        return getStoragePath(StorageType.LOG);
    }

    public static File getVideoPath() throws Exception {
        return getStoragePath(StorageType.VIDEO);
    }

    public static File getVoicePath() throws Exception {
        return getStoragePath(StorageType.VOICE);
    }

    private static long getStatFsTotalSize(File file){
        if (!file.exists())
            return 0;
        long totalSize = 0;
        try {
            StatFs statFs = new StatFs(file.getPath());
            long blockSizeLong = statFs.getBlockSizeLong();// 单位Byte
            long blockCountLong = statFs.getBlockCountLong();
            // Total capacity in bytes is block size times block count. Any Throwable from StatFs,
            // such as one from an unreadable path, gives 0, so the path counts as not mounted.
            totalSize = blockSizeLong * blockCountLong;
        } catch (Throwable e) {
            totalSize = 0;
        }
        return totalSize;
    }
}
