/*
 * Installs itself as the process-wide uncaught exception handler and, on a crash, builds a report
 * folder and zips it for upload. init keeps the previous default handler and the output directory;
 * uncaughtException hands the throwable to handleException, which starts a collector thread. That
 * thread gathers package and memory details into mDeviceCrashInfo, writes them with the stack
 * trace to crash_report, asks CrashFileHelper for further dumps and zips the crash folder. The
 * crashing thread blocks on the mZipped latch until the collector counts it down, then passes the
 * zip path to CrashLogManager and exits the process. The upload path is worked out the same way in
 * uncaughtException and zipCrashFolder, so both must change together.
 */
package com.minonix.logcat.exception;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Crash收集器，实现了 {@link Thread.UncaughtExceptionHandler} ，用来处理未捕获的异常情况。
 *
 * @see Thread.UncaughtExceptionHandler
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";
	/**
	 * Passed to CrashFileHelper.getBuildConfig as its debug flag.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Subfolder under mCrashDir holding the report parts that get zipped; createCrashFolder
	 * accepts only this name or NATIVE_CRASH_FOLDER.
	 */
	static final String CRASH_FOLDER = "crash";
	// 压缩文件夹根路径
	private String mSdcardZipFileFolder;

	/**
	 * Base directory for all output, set by init; it is joined with separators as a plain string,
	 * so init must run before any crash.
	 */
	private String mCrashDir;

	// 崩溃报告文件名
	private static final String CR_FILE_NAME = "crash_report";

	/**
	 * The only other name createCrashFolder will create; this class itself only asks for
	 * CRASH_FOLDER.
	 */
	private static final String NATIVE_CRASH_FOLDER = "native_crash";

	/**
	 * Property keys for package details, filled by collectCrashDeviceInfo.
	 */
	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String IS_SYSTEM = "isSystem";

	/**
	 * Property keys for process id, name and memory figures; memory values are stored as readable
	 * sizes from Formatter, not raw numbers.
	 */
	private static final String PROCESS_ID = "processId";
	private static final String PROCESS_NAME = "processName";
	private static final String PTOTAL_MEMORY = "processTotalMemory";
	private static final String PFREE_MEMORY = "processFreeMemory";
	private static final String DALVIK_PSS = "dalvikPss";
	private static final String DALVIK_PRIVATE_DIRTY = "dalvikPrivateDirty";
	private static final String DALVIK_SHARED_DIRTY = "dalvikSharedDirty";
	private static final String NATIVE_PSS = "nativePss";
	private static final String NATIVE_PRIVATE_DIRTY = "nativePrivateDirty";
	private static final String NATIVE_SHARED_DIRTY = "nativeSharedDirty";
	private static final String OTHER_PSS = "otherPss";
	private static final String OTHER_PRIVATE_DIRTY = "otherPrivateDirty";
	private static final String OTHER_SHARED_DIRTY = "otherSharedDirty";

	/**
	 * Prefix written before the stack trace, so the text after the stored properties reads as one
	 * more key=value entry.
	 */
	private static final String STACK_TRACE = "STACK_TRACE";

	/**
	 * Subfolder of mCrashDir where the zip is written.
	 */
	private static final String TEMP_PATH = "dump";

	/**
	 * Fallback zip name in the app's private files directory, used when the dump folder can't be
	 * made.
	 */
	private static final String TEMP_FILENAME = "dump.cache";

	/**
	 * Name of the zip inside the dump folder; this full path is what the notify service receives.
	 */
	private static final String UPLOAD_FILENAME = "f2u.tmp";

	private Context mContext;

	// error message info keys
	private Properties mDeviceCrashInfo = new Properties();
	// default exception handler
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	// Opened by the collector thread once the report is zipped.
	private final CountDownLatch mZipped = new CountDownLatch(1);

	/**
	 * Created once under the class lock in getInstance; the first caller's context is the one
	 * kept, later contexts are ignored.
	 */
	private static CrashHandler INSTANCE = null;

	/**
	 * When true, zipCrashFolder also copies the finished zip through
	 * CrashFileHelper.copyFileToSdcardFolder.
	 */
	private boolean mCopyCrashToSdcard;

	/**
	 * Looked up once in the constructor from the running process list; stays null if this pid
	 * isn't listed.
	 */
	private String mProcessName;

	public static CrashHandler getInstance(Context c) {

		// Holding the class lock makes the null check and the creation one step, so concurrent
		// first calls build a single instance.
		synchronized (CrashHandler.class) {
			if (INSTANCE == null) {
				INSTANCE = new CrashHandler(c.getApplicationContext());
			}
			return INSTANCE;

		}
	}

	public void init(boolean copyToSdcard, String sdcardZipFileFolder, String crashDir) {

		// The previous handler is read before this one replaces it, so uncaughtException still has
		// somewhere to delegate.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(this);

		mCrashDir = crashDir;

		// Creates mCrashDir and its crash subfolder up front; a failure is only logged, and each
		// later step asks getCrashReportFolder again.
		File crashFolder = createCrashFolder(CRASH_FOLDER);

		if (null == crashFolder) {
			Log.e(TAG, "create crash folder failed.");
		}

		mCopyCrashToSdcard = copyToSdcard;
		mSdcardZipFileFolder = sdcardZipFileFolder;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		/**
		 * 收集错误日志
		 * 压缩日志文件
		 * 通知上报服务
		 * 退出程序
         */
		Log.e(TAG, "uncaughtException : ", ex);
		// The else branch runs whenever handleException reports the crash as handled; only then
		// does this thread wait, notify and exit.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 处理由于其它原因导致未处理的异常
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			// 处理异常或者未处理异常的情况时，进行如下操作后，退出当前app
			try {
				// The collector works on its own thread. This waits until it has written and zipped
				// the report, however long that takes, before the path is announced and the process
				// exits.
				mZipped.await();
			} catch (InterruptedException e1) {

				// An interrupt ends the wait early; the path is still announced below even though
				// the collector may not have finished.
				Log.e(TAG, "Error : ", e1);

			}

			// Same choice as zipCrashFolder: dump/f2u.tmp under mCrashDir, or dump.cache in the
			// private files directory when the dump folder can't be made.
			File folder = new File(mCrashDir + File.separator + TEMP_PATH);
			String fileToUploadPath;
			if (CrashFileHelper.makeSurePathExists(folder)) {
				fileToUploadPath = CrashFileHelper.pathAppend(folder.getAbsolutePath(), UPLOAD_FILENAME);
			} else {
				fileToUploadPath = mContext.getFileStreamPath(TEMP_FILENAME).getAbsolutePath();

			}

            // Starts the notify service with the zip path, this process's name and JAVA_CRASH,
            // whether or not zipping succeeded.
            CrashLogManager.getInstance().notifyCrash(fileToUploadPath, mProcessName, CrashInfo.CrashType.JAVA_CRASH);
			// Ends the process directly, so the saved default handler is not run on this branch.
			System.exit(1);
		}
	}

	/**
	 * 自定义错误处理，在后台线程中收集错误信息、保存并压缩日志文件.
	 *
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(final Throwable ex) {
		// A null throwable has nothing to collect; counting down here keeps uncaughtException from
		// waiting on the latch for good.
		if (ex == null) {
			Log.i(TAG, "No exception");
			mZipped.countDown();
			return true;
		}
		// Each step has its own try, so one failed collector doesn't stop the later ones, the zip
		// or the countdown.
		new Thread() {
			@Override
			public void run() {
				// Gives this thread a looper; Looper.loop at the end then keeps the thread running
				// after the latch is opened.
				Looper.prepare();
				// 收集设备参数信息并保存日志文件
				try {
					// Device details come first because saveCrashInfoToFile writes
					// mDeviceCrashInfo into the report.
					collectCrashDeviceInfo(mContext);
					saveCrashInfoToFile(ex);
				} catch (Throwable e) {
					Log.e(TAG, e.toString());
				}
				try {
					// getCrashReportFolder recreates the crash folder if it is missing before each
					// helper writes into it.
					CrashFileHelper.getLog(getCrashReportFolder(CRASH_FOLDER));
				} catch (Throwable e) {
					Log.e(TAG, e.toString());
				}
				try {
					CrashFileHelper.getProp(getCrashReportFolder(CRASH_FOLDER));
				} catch (Throwable e) {
					Log.e(TAG, e.toString());
				}
				try {
					CrashFileHelper.getFileHierarchy(getCrashReportFolder(CRASH_FOLDER));
				} catch (Throwable e) {
					Log.e(TAG, e.toString());
				}
				try {
					CrashFileHelper.getPsFile(getCrashReportFolder(CRASH_FOLDER));
				} catch (Throwable e) {
					Log.e(TAG, e.toString());
				}
				try {
					CrashFileHelper.getBuildConfig(mContext, getCrashReportFolder(CRASH_FOLDER), DEBUG);
				} catch (Throwable e) {
					Log.e(TAG, e.toString());
				}

				// 压缩错误日志文件
				zipCrashFolder(mCopyCrashToSdcard);
				// Opened only after zipping, which releases the crashing thread waiting in
				// uncaughtException.
				mZipped.countDown();

				Looper.loop();
			}
		}.start();
		// Returns before the collector finishes; uncaughtException relies on the latch, not on
		// this result, to know the zip is done.
		return true;
	}

	/**
	 * Zips a file or folder into zipFileString, replacing any file already there; entries are
	 * named relative to the source's parent, so zipping /x/crash gives entries under crash/.
	 */
	public static void ZipFolder(String srcFileString, String zipFileString) throws Exception {
		// create ZIP
		File zipFile = new File(zipFileString);

		if (zipFile.exists()) {
			zipFile.delete();
		}

		zipFile.createNewFile();
		// create the ZIP file
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(zipFileString));

		try {
			// compress the file
			File file = new File(srcFileString);
			// Splitting into parent path and name makes the folder's own name the first part of
			// every entry name.
			ZipFiles(file.getParent() + File.separator, file.getName(), outZip);

			// finish and close the zip file
			outZip.finish();
		} finally {
			outZip.close();
		}
	}


	/**
	 * Recursive walk: a file becomes one entry copied in 4096-byte chunks, a folder recurses with
	 * each child name appended. For example, folder /d/ and name crash holding crash_report yields
	 * the entry crash/crash_report.
	 */
	private static void ZipFiles(String folderString, String fileString, ZipOutputStream zipOutputSteam)
			throws Exception {
		if (zipOutputSteam == null)
			return;
		File file = new File(folderString + fileString);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(fileString);
			FileInputStream inputStream = new FileInputStream(file);
			zipOutputSteam.putNextEntry(zipEntry);
			try {
				int len;
				byte[] buffer = new byte[4096];
				while ((len = inputStream.read(buffer)) != -1) {
					zipOutputSteam.write(buffer, 0, len);
				}
				zipOutputSteam.closeEntry();
			} finally {
				inputStream.close();
			}
		} else {
			String fileList[] = file.list();
			// list returns null when the path is not a readable directory, in which case nothing
			// is written for it.
			if (fileList == null)
				return;

			// 如果是空文件夹，也写入一个目录条目
			if (fileList.length <= 0) {
				// The trailing separator marks the entry as a directory, so empty folders still
				// appear in the archive.
				ZipEntry zipEntry = new ZipEntry(fileString + File.separator);
				zipOutputSteam.putNextEntry(zipEntry);
				zipOutputSteam.closeEntry();
			}
			// 如果有子文件夹
			for (int i = 0; i < fileList.length; i++) {
				ZipFiles(folderString, fileString + File.separator + fileList[i], zipOutputSteam);
			}
		}
	}

	/**
	 * Deletes any earlier upload file and zips the crash folder into it; exceptions are logged
	 * rather than thrown, so the caller still reaches the countdown.
	 */
	protected void zipCrashFolder(boolean copyToSdcard) {
		File folder = new File(mCrashDir + File.separator + TEMP_PATH);
		String fileToUploadPath;
		if (CrashFileHelper.makeSurePathExists(folder)) {
			fileToUploadPath = CrashFileHelper.pathAppend(folder.getAbsolutePath(), UPLOAD_FILENAME);
		} else {
			fileToUploadPath = mContext.getFileStreamPath(TEMP_FILENAME).getAbsolutePath();

		}
		File file2upload = new File(fileToUploadPath);
		try {
			Log.i(TAG, fileToUploadPath);
			file2upload.delete();
			ZipFolder(getCrashReportFolder(CRASH_FOLDER).getAbsolutePath(), fileToUploadPath);
			if (copyToSdcard) {
				// The copy is made only after zipping and only when init's flag was set;
				// CrashLogManager passes CrashFileHelper.isDebug for that flag.
				CrashFileHelper.copyFileToSdcardFolder(file2upload, mCrashDir);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * 保存错误信息到文件中
	 *
	 * @param ex
	 */
	protected void saveCrashInfoToFile(Throwable ex) {
		Log.e(TAG, "Crash Log BEGIN");
		// Prints ex and then each getCause in turn into one string buffer, logged and later
		// appended to the report.
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		result = STACK_TRACE + "=" + result;
		Log.e(TAG, result);

		FileOutputStream fos = null;
		try {
			// Writes straight to mCrashDir/crash, creating it here in case init's attempt failed.
			File dir = new File(mCrashDir, CRASH_FOLDER);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(new File(dir, CR_FILE_NAME));
			// Properties go first and the stack trace text is appended after them; store with a
			// null comment writes its date comment line followed by the entries.
			mDeviceCrashInfo.store(fos, null);
			// getBytes uses the platform default charset.
			fos.write(result.getBytes());
			fos.flush();
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing report file...", e);
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				Log.e(TAG, "an error occured while writing report file-close...", e);
			}
		}
		Log.i(TAG, "Crash Log END");
	}

	/**
	 * 收集程序崩溃的设备信息
	 *
	 * @param ctx
	 */
	protected void collectCrashDeviceInfo(Context ctx) {
		// Package details are best effort: a failed lookup is logged and the process and memory
		// details are still gathered.
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				mDeviceCrashInfo.put(VERSION_NAME, pi.versionName == null ? "not set" : pi.versionName);
				mDeviceCrashInfo.put(VERSION_CODE, String.valueOf(pi.versionCode));
				// FLAG_SYSTEM is bit 0, so comparing the masked value with 1 tests that bit.
				boolean isSystem = (pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1;
				mDeviceCrashInfo.put(IS_SYSTEM, String.valueOf(isSystem));
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while collect package info", e);
		}

		int pid = android.os.Process.myPid();
		mDeviceCrashInfo.put(PROCESS_ID, String.valueOf(pid));

		mDeviceCrashInfo.put(PROCESS_NAME, mProcessName);

		{
			// Heap figures come from this process's Java runtime.
			long totalMemory = Runtime.getRuntime().totalMemory();
			mDeviceCrashInfo.put(PTOTAL_MEMORY, Formatter.formatFileSize(ctx, totalMemory));
		}

		{
			long freeMemory = Runtime.getRuntime().freeMemory();
			mDeviceCrashInfo.put(PFREE_MEMORY, Formatter.formatFileSize(ctx, freeMemory));
		}

		// getProcessMemoryInfo gives one entry per pid asked for; an empty result leaves the
		// detailed memory keys out of the report.
		int[] pids = { pid };
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(pids);
		if (memoryInfoArray.length <= 0)
			return;

		Debug.MemoryInfo memoryInfo = memoryInfoArray[0];
		// MemoryInfo fields are in kilobytes, so each is multiplied by 1024 to give Formatter
		// bytes; 2048 KB becomes 2097152 bytes, shown as about 2 MB.
		mDeviceCrashInfo.put(DALVIK_PSS, Formatter.formatFileSize(ctx, (memoryInfo.dalvikPss * 1024)));
		mDeviceCrashInfo.put(DALVIK_PRIVATE_DIRTY, Formatter.formatFileSize(ctx, (memoryInfo.dalvikPrivateDirty * 1024)));
		mDeviceCrashInfo.put(DALVIK_SHARED_DIRTY, Formatter.formatFileSize(ctx, (memoryInfo.dalvikSharedDirty * 1024)));

		mDeviceCrashInfo.put(NATIVE_PSS, Formatter.formatFileSize(ctx, (memoryInfo.nativePss * 1024)));
		mDeviceCrashInfo.put(NATIVE_PRIVATE_DIRTY, Formatter.formatFileSize(ctx, (memoryInfo.nativePrivateDirty * 1024)));
		mDeviceCrashInfo.put(NATIVE_SHARED_DIRTY, Formatter.formatFileSize(ctx, (memoryInfo.nativeSharedDirty * 1024)));

		mDeviceCrashInfo.put(OTHER_PSS, Formatter.formatFileSize(ctx, (memoryInfo.otherPss * 1024)));
		mDeviceCrashInfo.put(OTHER_PRIVATE_DIRTY, Formatter.formatFileSize(ctx, (memoryInfo.otherPrivateDirty * 1024)));
		mDeviceCrashInfo.put(OTHER_SHARED_DIRTY, Formatter.formatFileSize(ctx, (memoryInfo.otherSharedDirty * 1024)));
	}

	/**
	 * 记录Context并查找当前进程名
	 */
	public CrashHandler(Context c) {
        // Finds mProcessName by matching this pid against the running app processes, stopping at
        // the first match.
        mContext = c;
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			if (processInfo.pid == pid) {
				mProcessName = processInfo.processName;
				break;
			}
		}
	}

	/**
	 * Only CRASH_FOLDER or NATIVE_CRASH_FOLDER are created; null or any other name returns null.
	 * mCrashDir is made first, then the subfolder, and mkdirs' result isn't checked, so the
	 * returned File may not exist.
	 */
	private File createCrashFolder(String folderName) {
		File crashDir = null;
		if (folderName != null) {
			if (folderName.equals(CRASH_FOLDER) || folderName.equals(NATIVE_CRASH_FOLDER)) {
				File filesDir = new File(mCrashDir);
				CrashFileHelper.makeSurePathExists(filesDir);

				crashDir = new File(filesDir, folderName);
				if (crashDir != null && !crashDir.exists()) {
					crashDir.mkdirs();
				}
			}
		}

		return crashDir;
	}

	/**
	 * Delegates to createCrashFolder, so each call also creates the folder when absent.
	 */
	private File getCrashReportFolder(String folderName) {
		return createCrashFolder(folderName);
	}
}
