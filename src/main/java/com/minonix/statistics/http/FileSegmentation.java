/*
 * Splits a non-empty regular file into consecutive chunk files of at most BUFF_SIZE bytes and
 * returns them in file order. listFile validates the file with checkFile, then reads it through
 * one buffered stream and writes each read into its own temporary file. BUFF_SIZE is public and
 * mutable, and the uploader also reads it to compute chunk offsets, so both sides depend on the
 * same value.
 */
package com.minonix.statistics.http;

import com.minonix.logcat.util.Constants;
import com.minonix.logcat.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * 文件切割类，按 BUFF_SIZE 将文件切割为多个临时文件
 */
public class FileSegmentation {

    public static int BUFF_SIZE = 512 * 1024;

    private static FileSegmentation fileSegmentation = null;

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each creating an instance.
     */
    public static FileSegmentation getInstance() {
        if (fileSegmentation == null) {
            synchronized (FileSegmentation.class) {
                if (fileSegmentation == null) {
                    fileSegmentation = new FileSegmentation();
                }
            }
        }
        return fileSegmentation;
    }

    public List<File> listFile(File file) throws Exception {
        Timber.d("文件分割开始");
        checkFile(file);
        // The chunk count is the ceiling of length over BUFF_SIZE: a 1,200,000-byte file gives 2
        // full chunks of 524288 bytes plus a 151424-byte remainder, so sum becomes 3.
        int sum = (int) (file.length() / BUFF_SIZE);
        int lastFileSize = (int) (file.length() % BUFF_SIZE);
        if (lastFileSize > 0) {
            sum++;
        }

        FileUtil fileUtil = FileUtil.getInstance();
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis, BUFF_SIZE);
        byte[] buff = new byte[BUFF_SIZE];
        int len = 0;
        List<File> fileList = new ArrayList<>();
        Timber.d("本次上传分为： " + sum + " 文件上传");
        for (int i = 0; i < sum; i++) {
            // Putting the index in the name keeps the chunk files of one source distinct.
            String tempName = "tmp_" + i + "_" + file.getName();
            File tempFile = fileUtil.createFile(Constants.SDCARD_ZIP_TMP, tempName);
            Timber.d("文件分割： " + tempFile.getAbsolutePath());
            len = bis.read(buff);
            Timber.d("len = " + len);
            // A full read writes the whole buffer, while a short read writes only the first len
            // bytes, so leftover bytes from the previous chunk are not copied.
            if (len == BUFF_SIZE) {
                fileUtil.writeFile(buff, tempFile);
            } else {
                fileUtil.writeFile(buff, 0, len, tempFile);
            }
            fileList.add(tempFile);
        }
        fis.close();
        bis.close();
        return fileList;
    }

    /**
     * The empty-file check keeps sum from being 0, so listFile never returns an empty list.
     */
    private void checkFile(File file) throws Exception {
        if (file == null) {
            throw new NullPointerException("File cannot be null");
        }
        if (!file.exists() || !file.isFile()) {
            throw new FileNotFoundException("can not the file = "
                    + file.getAbsolutePath());
        }
        if (file.length() == 0) {
            throw new Exception("this file size is 0");
        }
    }

}
