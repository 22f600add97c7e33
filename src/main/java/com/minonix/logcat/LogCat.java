/*
 * A singleton logger that sends messages to Android's Log and, when a file name is given, also
 * appends them to a file under a cache directory on a background pool. Every level overload
 * forwards to log, which turns the message object into a string, decides whether to drop it,
 * queues a file write through saveLog and prints through showLog. Printing depends on flags kept
 * across calls: isLog from openLog/closeLog, isDebug read from the app's BuildConfig during init,
 * and the per-call isOutput override, plus the minLevel..maxLevel range. init or initNoLogService
 * must run with a Context before the BuildConfig flag and the broadcast receiver take effect, and
 * destroy stops the pool so the next getInstance builds a fresh instance.
 */
package com.minonix.logcat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.minonix.logcat.util.Constants;
import com.minonix.logcat.util.FileUtil;
import com.minonix.logcat.util.LogBroadcastReceiver;
import com.minonix.logcat.util.ObjectToString;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 日志打印--核心类
 * Log.
 */

public class LogCat implements ILogCat {
    /**
     * Levels are ordered integers so showLog can filter them with a plain range check, VERBOSE
     * lowest and ERROR highest.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;

    /**
     * 日志等级
     */
    private int minLevel = VERBOSE;
    /**
     * Inclusive bounds checked in showLog; the defaults let every level from VERBOSE to ERROR
     * through.
     */
    private int maxLevel = ERROR;

    /**
     * 日志开关
     */
    boolean isLog = false;

    /**
     * Static so getInstance can test it without an instance; the constructor sets it, destroy
     * clears it, and isAlive() combines it with an identity check on mLogCat.
     */
    static boolean isAlive = false;//日志是否已经初始化
    /**
     * Filled by initLogEnabled from the host app's BuildConfig; stays false when neither field can
     * be read.
     */
    boolean isDebug = false;//debug版本才打日志
    /**
     * 默认的日志TAG
     */
    private static final String DEFAULT_LOG_TAG = "Minonix pudding";
    /**
     * Used by initLogEnabled and by the file-writer thread's own progress messages; showLog prints
     * under the caller's tag and falls back to DEFAULT_LOG_TAG, not to this field.
     */
    private String TAG = DEFAULT_LOG_TAG;
    /**
     * 线程池，为了日志写文件使用
     */
    private ScheduledExecutorService scheduledExecutorService = null;
    /**
     * 日期格式化
     */
    private SimpleDateFormat simpleDateFormat = null;
    /**
     * 上下文context
     */
    private Context context = null;
    /**
     * 广播监听器
     */
    private LogBroadcastReceiver receiver = null;
    /**
     * 文件工具类
     */
    private FileUtil fileUtil = null;

    /**
     * 只有一个LogCat,因为各个manager类可能有多个
     */
    private static LogCat mLogCat = null;

    /**
     * 处理日志生产的service 的包名
     */
    private String logServicePackageName = "com.minonix.logmanager";

    /**
     * 私有化构造函数
     */
    private LogCat() {
        fileUtil = FileUtil.getInstance();
        // Two threads keep file writes off the caller's thread; saveLog serializes the actual
        // writes with a lock on the singleton.
        scheduledExecutorService = Executors.newScheduledThreadPool(2);
        // SimpleDateFormat keeps internal state between calls, so it is only used inside the
        // synchronized block in saveLog.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Marking alive here is what lets getInstance stop rebuilding once a new instance exists
        // after destroy.
        isAlive = true;
    }

    /**
     * 创建单例
     * @param tag log TAG
     * @return LogCat 实例
     */
    public static ILogCat getInstance(String tag) {
        // The tag is applied only when the instance is created. Later calls return the same
        // instance and their tag is ignored, until destroy: then a new instance is created.
        if (mLogCat == null || !isAlive) {
            // Double-checked so concurrent first calls create only one instance; the outer check
            // skips the lock once an alive instance exists.
            synchronized (LogCat.class) {
                if (mLogCat == null || !isAlive) {
                    mLogCat = new LogCat();
                    mLogCat.setLogTag(tag);
                }
            }
        }
        return mLogCat;
    }

    @Override
    public void init(Context context) {
        // Drops the receiver registered through the previous context so repeated init calls leave
        // one registration; on the first call receiver is null and nothing happens.
        unregisterReceiver(this.context);
        this.context = context;
        initReceiver(context);
        // Asks the external service to start; it targets whatever logServicePackageName holds now,
        // so setLogServicePackage must come before init to take effect here.
        startLogService(context);
        initLogEnabled(context);
    }

    @Override
    public void initNoLogService(Context context) {
        // Same setup as init but without starting the external service.
        unregisterReceiver(this.context);
        this.context = context;
        initReceiver(context);
        initLogEnabled(context);
    }

    @Override
    public void setLogServicePackage(String packageName) {
        // Read when an intent is sent, so it changes only later startLogService and startSave
        // calls.
        this.logServicePackageName = packageName;
    }

    public String getLogServicePackageName() {
        return logServicePackageName;
    }

    private void initLogEnabled(Context context){
        try {
            // Finds the host app's generated BuildConfig by its package name through reflection;
            // if the class can't be loaded the outer catch prints the error and isDebug keeps its
            // value.
            Class clz =  Class.forName(context.getPackageName() + ".BuildConfig");
            try {
                Field log_enabled = clz.getField("LOG_ENABLED");
                // The field is static, so the object passed to getBoolean is ignored.
                isDebug = log_enabled.getBoolean(clz);
                Log.i(getLogTag(),"logCat 初始化 LogEnabled " + context.getPackageName() + " LOG_ENABLED = " + isDebug);
            }catch (NoSuchFieldException e){
                Log.i(getLogTag(),"logCat 初始化 NoSuchFieldException can not find Field LOG_ENABLED");
                // Falls back to DEBUG; if that field is missing too, the NoSuchFieldException
                // leaves the inner catch and is handled by the outer one.
                Field debug = clz.getField("DEBUG");
                isDebug = debug.getBoolean(clz);
                Log.i(getLogTag(),"logCat 初始化 LogEnabled " + context.getPackageName() + " DEBUG = " + isDebug);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openLog() {
        isLog = true;
        // Opening logs also resets the range to VERBOSE..ERROR, replacing any earlier setLogLevel
        // call.
        setLogLevel(VERBOSE,ERROR);
    }

    @Override
    public void closeLog() {
        // isDebug is untouched, so a build with the flag on keeps printing after closeLog.
        isLog = false;
    }

    @Override
    public boolean isLogOpen() {
        return isLog;
    }

    @Override
    public void setLogLevel(int minLevel, int maxLevel) {
        // No check is made: with min above max no level falls in range and only isOutput calls
        // print.
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    public void startLogService(Context context) {
        try {
            // The action plus setPackage aim the intent at the service in logServicePackageName;
            // the extra tells it which app is asking.
            Intent intent = new Intent("roo_bo_pudding_xb_log_manager_service").putExtra("service_package_name", context.getPackageName());
            intent.setPackage(logServicePackageName);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startSave(Context context) {
        try {
            // Same target as startLogService, with extras asking the service to begin saving under
            // the default task type.
            Intent intent = new Intent("roo_bo_pudding_xb_log_manager_service")
                    .putExtra("saveLogBegin", true)
                    .putExtra("log_task_type", "log_task_type_default")
                    .putExtra("service_package_name", context.getPackageName());
            intent.setPackage(logServicePackageName);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        // Clearing the static flag first sends later log calls down the print-only path and makes
        // the next getInstance build a new instance.
        isAlive = false;
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        // Uses the context from the last init; when init never ran, receiver is null and the
        // context is not touched.
        unregisterReceiver(context);
        context = null;
    }

    public boolean isAlive() {
        // An instance that destroy replaced is no longer alive, even once its successor is.
        return isAlive && mLogCat == this;
    }

    @Override
    public void v(String tag, Object msg) {
        // Each overload only picks a level and fills defaults: no throwable, no forced output, no
        // file.
        log(VERBOSE, tag, msg, null, false, null);
    }

    @Override
    public void v(String tag, Object msg, boolean isOutput) {
        log(VERBOSE, tag, msg, null, isOutput, null);
    }

    @Override
    public void v(String tag, Object msg, Throwable e) {
        log(VERBOSE, tag, msg, e, false, null);
    }

    @Override
    public void v(String tag, Object msg, Throwable e, boolean isOutput) {
        log(VERBOSE, tag, msg, e, isOutput, null);
    }

    @Override
    public void v(String tag, Object msg, boolean isOutput, String fileName) {
        log(VERBOSE, tag, msg, null, isOutput, fileName);
    }

    @Override
    public void v(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        log(VERBOSE, tag, msg, e, isOutput, fileName);
    }

    @Override
    public void i(String tag, Object obj) {
        log(INFO, tag, obj, null, false, null);
    }

    @Override
    public void i(String tag, Object obj, boolean isOutput) {
        log(INFO, tag, obj, null, isOutput, null);
    }

    @Override
    public void i(String tag, Object obj, Throwable e) {
        log(INFO, tag, obj, e, false, null);
    }

    @Override
    public void i(String tag, Object obj, Throwable e, boolean isOutput) {
        log(INFO, tag, obj, e, isOutput, null);
    }

    @Override
    public void i(String tag, Object obj, boolean isOutput, String fileName) {
        log(INFO, tag, obj, null, isOutput, fileName);
    }

    @Override
    public void i(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        log(INFO, tag, msg, e, isOutput, fileName);
    }

    @Override
    public void d(String tag, Object msg) {
        log(DEBUG, tag, msg, null, false, null);
    }

    @Override
    public void d(String tag, Object msg, boolean isOutput) {
        log(DEBUG, tag, msg, null, isOutput, null);

    }

    @Override
    public void d(String tag, Object msg, Throwable e) {
        log(DEBUG, tag, msg, e, false, null);
    }

    @Override
    public void d(String tag, Object msg, Throwable e, boolean isOutput) {
        log(DEBUG, tag, msg, e, isOutput, null);

    }

    @Override
    public void d(String tag, Object msg, boolean isOutput, String fileName) {
        log(DEBUG, tag, msg, null, isOutput, fileName);
    }

    @Override
    public void d(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        log(DEBUG, tag, msg, e, isOutput, fileName);
    }

    @Override
    public void w(String tag, Object msg) {
        log(WARN, tag, msg, null, false, null);
    }

    @Override
    public void w(String tag, Object msg, boolean isOutput) {
        log(WARN, tag, msg, null, isOutput, null);

    }

    @Override
    public void w(String tag, Object msg, Throwable e) {
        log(WARN, tag, msg, e, false, null);
    }

    @Override
    public void w(String tag, Object msg, Throwable e, boolean isOutput) {
        log(WARN, tag, msg, e, isOutput, null);

    }

    @Override
    public void w(String tag, Object msg, boolean isOutput, String fileName) {
        log(WARN, tag, msg, null, isOutput, fileName);
    }

    @Override
    public void w(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        log(WARN, tag, msg, e, isOutput, fileName);
    }

    @Override
    public void e(String tag, String msg) {
        // String and Object messages take the same path; ObjectToString converts both in log.
        log(ERROR, tag, msg, null, false, null);
    }

    @Override
    public void e(String tag, String msg, boolean isOutput) {
        log(ERROR, tag, msg, null, isOutput, null);
    }

    @Override
    public void e(String tag, String msg, boolean isOutput, String fileName) {
        log(ERROR, tag, msg, null, isOutput, fileName);
    }

    @Override
    public void e(String tag, Throwable e) {
        // The throwable's message becomes the text, so e must not be null here.
        log(ERROR, tag, e.getMessage(), e, false, null);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        log(ERROR, tag, msg, e, false, null);
    }

    @Override
    public void e(String tag, String msg, Throwable e, boolean isOutput) {
        log(ERROR, tag, msg, e, isOutput, null);
    }

    @Override
    public void e(String tag, Throwable throwable, boolean isOutput, String fileName) {
        // As above, throwable must be non-null because its message is read before log runs.
        log(ERROR, tag, throwable.getMessage(), throwable, isOutput, fileName);
    }

    @Override
    public void e(String tag, String msg, Throwable e, boolean isOutput, String fileName) {
        log(ERROR, tag, msg, e, isOutput, fileName);
    }

    @Override
    public void e(String tag, Object msg) {
        log(ERROR, tag, msg, null, false, null);
    }

    @Override
    public void e(String tag, Object msg, boolean isOutput) {
        log(ERROR, tag, msg, null, isOutput, null);
    }

    @Override
    public void e(String tag, Object msg, boolean isOutput, String fileName) {
        log(ERROR, tag, msg, null, isOutput, fileName);
    }

    @Override
    public void e(String tag, Object msg, Throwable e) {
        log(ERROR, tag, msg, e, false, null);
    }

    @Override
    public void e(String tag, Object msg, Throwable e, boolean isOutput) {
        log(ERROR, tag, msg, e, isOutput, null);
    }

    @Override
    public void e(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        log(ERROR, tag, msg, e, isOutput, fileName);
    }

    public String getLogTag() {
        // Changing it with setLogTag also changes the tag used by queued writer tasks that run
        // afterwards.
        return TAG;
    }

    public void setLogTag(String TAG) {
        this.TAG = TAG;
    }

    /**
     * 打印日志
     *
     * @param level    日志等级
     * @param tag      TAG
     * @param obj      打印内容
     * @param e        报错信息
     * @param isOutput 是否强行打印
     * @param fileName 日志保存的文件名称包含(反斜线/在内)：比如/minonix/下的log.txt文件  传入的是 /minonix/log.txt fileName=/minonix/log.txt 则是缓存目录下的该文件名称
     */
    private void log(int level, String tag, Object obj, Throwable e, boolean isOutput, String fileName) {
        // Conversion happens before any gating, so it runs even for messages that are then
        // dropped.
        String msg = logObjectToString(obj);
        // Before the first getInstance or after destroy only console printing happens, still gated
        // by showLog; no file is written.
        if (!isAlive()) {//未初始化的时候也剋以输出一些内容
            showLog(level, tag, msg, isOutput, e);
            return;
        }

        // A message is dropped only when all four conditions hold, so a file name alone reaches
        // saveLog. Example: isLog, isOutput and isDebug all false with fileName "/a/b.txt" writes
        // the file while showLog prints nothing.
        if (!isLog && !isOutput && !isDebug && TextUtils.isEmpty(fileName)) {
            return;
        }

        // saveLog only queues the write, so the console line usually appears before the file line.
        saveLog(tag, msg, fileName, e);

        showLog(level, tag, msg, isOutput, e);

    }

    /**
     * 格式化对象类型
     *
     * @param obj 要格式化的对象
     * @return 对象的字符串形式
     */
    private String logObjectToString(Object obj) {
        return ObjectToString.toString(obj);
    }

    /**
     * 保存到日志文件
     *
     * @param tag
     * @param msg
     * @param fileName
     */
    private void saveLog(String tag, String msg, String fileName, Throwable e) {
        // Entry layout is tag, a newline, " ->" and the message, then the stack trace on its own
        // lines when a throwable is given.
        final String tempMsg = tag + "\n ->" + msg + (e == null ? "" : "\n" + Log.getStackTraceString(e));
        File log = null;
        if (!TextUtils.isEmpty(fileName)) {
            // The directory is CACHE_LOG followed by everything up to the last '/', and the file
            // name is the rest. Example: "/minonix/log.txt" gives directory CACHE_LOG + "/minonix/"
            // and name "log.txt".
            String filePath = Constants.CACHE_LOG + fileName;
            fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            final String path = filePath.substring(0, filePath.lastIndexOf("/") + 1);
            // When createFile returns null the check below skips the write.
            log = fileUtil.createFile(path, fileName);
        }

        // Without a file name or a created file, nothing is queued.
        if (log != null) {
            final File templog = log;
            // Only reached while isAlive() is true. The executor is created together with the
            // instance and cleared only in destroy, which also clears isAlive.
            scheduledExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "日志写入开始");
                    // The pool has two threads, so locking on the singleton keeps appends to a
                    // file from interleaving and the shared date format to one thread.
                    synchronized (mLogCat) {
                        // The timestamp is taken when the task runs, not when log was called.
                        String str = simpleDateFormat.format(new Date()) + " :" + tempMsg + "\n";
                        // The true argument appends to the file instead of replacing it.
                        boolean result = fileUtil.write(templog, str, true);
                        Log.i(TAG, "日志写入结果 " + result);
                    }
                }
            });
        }
    }

    /**
     * 实际的打印操作
     *
     * @param level    级别
     * @param tag
     * @param msg
     * @param isOutput
     */
    private void showLog(int level, String tag, String msg, boolean isOutput, Throwable e) {
        // Same flag gate as log but without the file-name exception, so file-only messages are not
        // printed.
        if (!isLog && !isOutput && !isDebug) {
            return;
        }
        // isOutput bypasses the level range. Example: with range INFO..ERROR, d(tag, msg, true)
        // still prints at debug level.
        if ((minLevel <= level && maxLevel >= level) || isOutput) {
            // A null tag prints under DEFAULT_LOG_TAG instead of being passed to Log.
            final String TAG = tag == null ? DEFAULT_LOG_TAG : tag;
            switch (level) {
                case LogCat.VERBOSE:
                    if (e == null) {
                        Log.v(TAG, msg);
                    } else {
                        Log.v(TAG, msg, e);
                    }
                    break;
                case LogCat.DEBUG:
                    if (e == null) {
                        Log.d(TAG, msg);
                    } else {
                        Log.d(TAG, msg, e);
                    }
                    break;
                case LogCat.INFO:
                    if (e == null) {
                        Log.i(TAG, msg);
                    } else {
                        Log.i(TAG, msg, e);
                    }
                    break;
                case LogCat.WARN:
                    if (e == null) {
                        Log.w(TAG, msg);
                    } else {
                        Log.w(TAG, msg, e);
                    }
                    break;
                case LogCat.ERROR:
                    if (e == null) {
                        Log.e(TAG, msg);
                    } else {
                        Log.e(TAG, msg, e);
                    }
                    break;
                // Values outside 1..5 only get here through a forced call or a widened range, and
                // they print at info level.
                default:
                    if (e == null) {
                        Log.i(TAG, msg);
                    } else {
                        Log.i(TAG, msg, e);
                    }
                    break;
            }
        }
    }

    /**
     * 初始化广播接收器
     *
     * @param context
     */
    private void initReceiver(Context context) {
        try {
            // The receiver gets this instance so broadcasts can act on this logger.
            receiver = new LogBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("roo_bo_pudding_xb_log_manager_receiver");
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 移除广播接收器
     *
     * @param context
     */
    private void unregisterReceiver(Context context) {
        if (receiver != null) {
            try {
                // Errors such as the receiver not being registered with this context are printed,
                // and the field is cleared either way.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            receiver = null;
        }
    }

}
