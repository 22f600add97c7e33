/*
 * Splits a file into chunk files of at most BUFF_SIZE bytes each and returns them in file order.
 * The chunks are written to the temporary directory named by Constants. listFile first validates
 * the file through checkFile and computes the chunk count. It then reads the file once, one buffer
 * per chunk. The single shared instance comes from getInstance.
 */
package com.minonix.statistics.tmp.http;

import com.minonix.logcat.util.Constants;
import com.minonix.logcat.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FileSegmentation {

    /**
     * 512 KiB. Both the chunk count here and the uploader's per-chunk start offset come from this
     * value, so changing it changes both.
     */
    public static int BUFF_SIZE =1024 * 512;

    private static FileSegmentation fileSegmentation = null;

    public static FileSegmentation getInstance(){
        if(fileSegmentation == null){
            synchronized (FileSegmentation.class){
                if(fileSegmentation == null){
                    fileSegmentation = new FileSegmentation();
                }
            }
        }

        return fileSegmentation;
    }

    public List<File> listFile(File file) throws Exception {
        Timber.d("文件分割开始");
        checkFile(file);

        int sum = 0;
        // Ceiling division: a 1,200,000-byte file gives 2 full chunks (1,048,576 bytes) plus a
        // 151,424-byte remainder, so sum becomes 3.
        sum = (int)(file.length()/BUFF_SIZE);
        int lastFileSize = (int)(file.length()%BUFF_SIZE);

        if(lastFileSize > 0){
            sum ++;
        }

        FileUtil fileUtil = FileUtil.getInstance();


        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bis = new BufferedInputStream(fis,BUFF_SIZE);

        byte[] buff = new byte[BUFF_SIZE];
        int len = 0;
        File tempFile = null;

        List<File> fileList = new ArrayList<File>();

        Timber.d("本次上传分为： "+sum+" 文件上传");
        for(int i=0;i<sum;i++){
            // The index in the name, as in tmp_2_log.zip, keeps the chunks of one file distinct
            // from each other.
            String tempFileName = "tmp_"+i+"_"+ file.getName();

            tempFile = fileUtil.createFile(Constants.SDCARD_ZIP_TMP,tempFileName);
            Timber.d( "文件分割： "+tempFile.getAbsolutePath());
            len = bis.read(buff);
            Timber.d("len = "+len);
            // A full read writes the whole buffer; the shorter last chunk writes only its first
            // len bytes, so leftover bytes from the previous chunk are not copied.
            if(len == BUFF_SIZE ){
                fileUtil.writeFile(buff,tempFile);
            }else{
                fileUtil.writeFile(buff,0,len,tempFile);
            }
            fileList.add(tempFile);

        }

        fis.close();
        bis.close();
        return fileList;
    }

    /**
     * Rejects a null, missing, non-regular or empty file before any chunk file is created.
     */
    private void checkFile(File file) throws Exception {
        if (file == null) throw new NullPointerException("File cannot be null");
        if (file.exists() && file.isFile()) {
            if (file.length() == 0) throw new Exception("this file size is 0");
        } else {
            throw new FileNotFoundException("can not the file = " + file.getAbsolutePath());
        }
    }

}
