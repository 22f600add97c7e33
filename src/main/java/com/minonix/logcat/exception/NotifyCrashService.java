/*
 * IntentService that uploads one crash per intent on its worker thread. It gets a CrashInfo from
 * CrashLogManager and refuses any file path outside the crash directory for that type. A native
 * dump is moved into a new folder with collected logs and build config, zipped to f2u.tmp and
 * uploaded; a Java crash file is uploaded as it is. Each handled crash then prunes both crash
 * directories by age, and onDestroy ends the process.
 */
package com.minonix.logcat.exception;

import android.app.IntentService;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.minonix.utils.FileUtil;
import com.minonix.utils.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Date;

/**
 * 上传java/native崩溃文件的服务
 * 
 */
public class NotifyCrashService extends IntentService {
    private static final String TAG = "NotifyCrashService";
    private static final boolean DEBUG = true;

    private static final String TEMP_PATH = "dump";

    private static final String UPLOAD_FILENAME = "f2u.tmp";

    /**
     * Ten days in milliseconds: 10 × 24 × 3600 × 1000 = 864,000,000.
     */
    private static final long CRASH_FILE_KEEP_TIME = 10L * 24 * 3600 * 1000;

    public NotifyCrashService() {
        super("NotifyCrashService");
    }

    /**
     * The service is only started, never bound, so binding yields no interface.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG, "NotifyCrashService onCreate");

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (null == intent) {
            if (DEBUG) {
                Log.e(TAG, "intent is null! do nothing!");
            }
            return;
        }

        // A null intent or unresolved CrashInfo returns before the age-based cleanup at the end,
        // so that cleanup runs only for handled crashes.
        final CrashInfo info = CrashLogManager.getInstance().getCrashInfo(intent);

        if (null == info) {
            if (DEBUG) {
                Log.e(TAG, "crash info is null! do nothing!");
            }
            return;
        }

        if (DEBUG) {
            Log.e(TAG, "onHandleIntent get action:" + intent + " " + info);
        }

        final int crashType = info.crashType;
        final String processName = info.processName;
        final String filePath = info.crashFilePath;

        final String crashDir = (CrashInfo.CrashType.NATIVE_CRASH == crashType)
                ? CrashLogManager.getInstance().getNativeCrashDir()
                : CrashLogManager.getInstance().getJavaCrashDir();
        // Comparing canonical paths rejects paths that leave the crash directory through ".." or
        // symbolic links; an empty path skips this check.
        if (!TextUtils.isEmpty(filePath) && !isInsideDir(crashDir, filePath)) {
            if (DEBUG) {
                Log.e(TAG, "crash file is not in crash dir! do nothing! path:" + filePath);
            }
            return;
        }

        if (CrashInfo.CrashType.NATIVE_CRASH == crashType) {

            if (DEBUG) {
                Log.e(TAG, "begin upload native crash!");
            }
            final File dump = new File(filePath);
            final File breakpad = new File(CrashLogManager.getInstance().getNativeCrashDir());
            final Date d = new Date(System.currentTimeMillis());
            // Addition runs left to right before the string is joined, so the year is summed as a
            // number; the millisecond suffix keeps two folders created on the same day distinct.
            String toZipFolderName = d.getYear() + 1900 + "-"
                    + (d.getMonth() + 1) + "-" + (d.getDate()) + "_"
                    + System.currentTimeMillis();

            if (DEBUG) {
                Log.e(TAG, "to zip file name:" + toZipFolderName);
            }

            final File folder = new File(breakpad, toZipFolderName);

            if (!folder.exists()) {
                folder.mkdirs();
            }

            // The zip always lands at the same f2u.tmp path in the native crash directory, which
            // is why any existing copy is deleted before zipping.
            final String fileToUploadPath = CrashFileHelper.pathAppend(
                    breakpad.getAbsolutePath(),
                    NotifyCrashService.UPLOAD_FILENAME);

            FileUtil.moveFile(dump, new File(folder, "crash.dump"));

            if (DEBUG) {
                Log.e(TAG, "move crash.dump success!");
            }

            CrashFileHelper.getLog(folder, false);

            // The ConditionVariable is never opened, so block(3000) simply pauses this worker
            // thread for three seconds between getLog and getBuildConfig.
            final ConditionVariable cv = new ConditionVariable();
            cv.block(3 * 1000);

            CrashFileHelper.getBuildConfig(this, folder, false);

            if (DEBUG) {
                Log.e(TAG, "catch log sucess!");
            }

            final File zipFile = new File(fileToUploadPath);

            if (zipFile.exists()) {
                zipFile.delete();
            }

            // A zip failure is only logged; uploadCrash then finds no file, or a partial one, and
            // returns false.
            try {
                ZipUtil.ZipDir(new File(folder.getAbsolutePath()), new File(fileToUploadPath));
            } catch (final Exception e) {
                if (DEBUG) {
                    Log.e(TAG, "", e);
                }
            }

            if (DEBUG) {
                Log.e(TAG, "zip folder sucess!");
            }

            if (DEBUG) {
                Log.e(TAG, "CrashUploadService upload native crash:" + fileToUploadPath);
            }
            final boolean success = CrashNetUtils.uploadCrash(this, fileToUploadPath,
                    CrashInfo.CrashType.NATIVE_CRASH, processName);
            if (success) {
                if (DEBUG) {
                    Log.e(TAG, "CrashUploadService upload native success! path:"
                            + fileToUploadPath);
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, "CrashUploadService upload native failed! path:"
                            + fileToUploadPath);
                }
            }

            // The zip is removed whether or not the upload succeeded, so a failed native upload is
            // not retried from it.
            zipFile.delete();

            // 如果是debug包,不删除原始数据
            if (!CrashFileHelper.isDebug(this)) {
                // Only direct children of the folder are deleted before the folder itself.
                for (final File file : folder.listFiles()) {
                    file.delete();
                }
                folder.delete();

                if (DEBUG) {
                    Log.e(TAG, "current build is not debug delete crash file!");
                }
            }

        } else {
            if (DEBUG) {
                Log.e(TAG, "begin upload java crash!");
            }

            if (!TextUtils.isEmpty(filePath)) {
                if (DEBUG) {
                    Log.e(TAG, "CrashUploadService onHandleIntent:" + filePath);
                }
                // The Java crash file is not deleted after upload; it stays until the age-based
                // pruning below removes it.
                final boolean success = CrashNetUtils.uploadCrash(this, filePath,
                        CrashInfo.CrashType.JAVA_CRASH, processName);
                if (success) {
                    if (DEBUG) {
                        Log.e(TAG, "CrashUploadService upload success!");
                    }
                } else {
                    if (DEBUG) {
                        Log.e(TAG, "CrashUploadService upload failed!");
                    }
                }
            } else {
                if (DEBUG) {
                    Log.e(TAG, "onHandleIntent: filepath is null!");
                }
            }
        }

        // 清除历史的javacrash数据
        FileUtil.deleteOlderFiles(
                new File(CrashLogManager.getInstance().getJavaCrashDir()), 0, 10,
                CRASH_FILE_KEEP_TIME);
        // 清除历史的nativecrash数据
        FileUtil.deleteOlderFiles(
                new File(CrashLogManager.getInstance().getNativeCrashDir()), 0,
                10, CRASH_FILE_KEEP_TIME);
    }

    /**
     * Appending the separator stops prefix matches such as ".../crash2/x" against ".../crash"; any
     * IOException while resolving paths counts as outside.
     */
    private static boolean isInsideDir(final String dir, final String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (final IOException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (DEBUG) {
            Log.e(TAG, "CrashUploadService onDestroy");
        }

        // IntentService stops itself once its queue is empty, so finishing the last upload ends
        // the whole process with status 1.
        System.exit(1);
    }
}
