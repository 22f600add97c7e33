package com.minonix.logcat;

import android.content.Context;

/**
 * Logging backend behind Log. Each level has overloads that add a Throwable, a save flag and a
 * type string. What save and type do is left to the implementation.
 */
public interface ILogCat {

    public void init(Context context);

    public void initNoLogService(Context context);

    /**
     * Log calls this before init, so the package is already set when init runs.
     */
    public void setLogServicePackage(String logServicePkg);

    public void openLog();

    public void closeLog();

    public boolean isLogOpen();

    public void setLogLevel(int level, int limit);

    public void startLogService(Context context);

    public void startSave(Context context);

    public void destroy();

    public void v(String tag, Object msg);

    public void v(String tag, Object msg, boolean save);

    public void v(String tag, Object msg, Throwable tr);

    public void v(String tag, Object msg, Throwable tr, boolean save);

    public void v(String tag, Object msg, boolean save, String type);

    public void v(String tag, Object msg, Throwable tr, boolean save, String type);

    public void i(String tag, Object msg);

    public void i(String tag, Object msg, boolean save);

    public void i(String tag, Object msg, Throwable tr);

    public void i(String tag, Object msg, Throwable tr, boolean save);

    public void i(String tag, Object msg, boolean save, String type);

    public void i(String tag, Object msg, Throwable tr, boolean save, String type);

    public void d(String tag, Object msg);

    public void d(String tag, Object msg, boolean save);

    public void d(String tag, Object msg, Throwable tr);

    public void d(String tag, Object msg, Throwable tr, boolean save);

    public void d(String tag, Object msg, boolean save, String type);

    public void d(String tag, Object msg, Throwable tr, boolean save, String type);

    public void w(String tag, Object msg);

    public void w(String tag, Object msg, boolean save);

    public void w(String tag, Object msg, Throwable tr);

    public void w(String tag, Object msg, Throwable tr, boolean save);

    public void w(String tag, Object msg, boolean save, String type);

    public void w(String tag, Object msg, Throwable tr, boolean save, String type);

    /**
     * Only the error level has String-message overloads beside the Object ones, plus variants that
     * take just a Throwable.
     */
    public void e(String tag, String msg);

    public void e(String tag, String msg, boolean save);

    public void e(String tag, String msg, boolean save, String type);

    public void e(String tag, Throwable tr);

    public void e(String tag, String msg, Throwable tr);

    public void e(String tag, String msg, Throwable tr, boolean save);

    public void e(String tag, Throwable tr, boolean save, String type);

    public void e(String tag, String msg, Throwable tr, boolean save, String type);

    public void e(String tag, Object msg);

    public void e(String tag, Object msg, boolean save);

    public void e(String tag, Object msg, boolean save, String type);

    public void e(String tag, Object msg, Throwable tr);

    public void e(String tag, Object msg, Throwable tr, boolean save);

    public void e(String tag, Object msg, Throwable tr, boolean save, String type);
}
