/*
 * Declares the lifecycle of a logging backend: initialising with or without a log service, opening
 * and closing output, a level range, starting the log service, saving and destroying. Next to
 * these it declares verbose, info, debug, warn and error methods in several overloads.
 * Log.instance calls setLogServicePackage, then init, then openLog on the backend it gets from
 * LogCat, so a new implementation must accept that order.
 */
package com.minonix.logcat;

import android.content.Context;

/**
 * Logging backend behind Log. Each level has overloads that add a Throwable, an isOutput flag and
 * a fileName: LogCat prints a line with isOutput set whatever its switches and level range say,
 * and appends a line with a fileName to that file under its log folder.
 */
public interface ILogCat {

    /**
     * Log calls this only after setLogServicePackage, so the package is already set when init
     * runs.
     */
    public void init(Context context);

    public void initNoLogService(Context context);

    public void setLogServicePackage(String logServicePkg);

    public void openLog();

    public void closeLog();

    public boolean isLogOpen();

    /**
     * Takes both ends of a level range as separate arguments, a minimum and a maximum.
     */
    public void setLogLevel(int minLevel, int maxLevel);

    public void startLogService(Context context);

    public void startSave(Context context);

    public void destroy();

    /**
     * Verbose through warn take the message only as an Object. A call with a String literal
     * therefore resolves to these Object overloads.
     */
    public void v(String tag, Object msg);

    public void v(String tag, Object msg, boolean isOutput);

    public void v(String tag, Object msg, Throwable tr);

    public void v(String tag, Object msg, Throwable tr, boolean isOutput);

    public void v(String tag, Object msg, boolean isOutput, String fileName);

    public void v(String tag, Object msg, Throwable tr, boolean isOutput, String fileName);

    public void i(String tag, Object msg);

    public void i(String tag, Object msg, boolean isOutput);

    public void i(String tag, Object msg, Throwable tr);

    public void i(String tag, Object msg, Throwable tr, boolean isOutput);

    public void i(String tag, Object msg, boolean isOutput, String fileName);

    public void i(String tag, Object msg, Throwable tr, boolean isOutput, String fileName);

    public void d(String tag, Object msg);

    public void d(String tag, Object msg, boolean isOutput);

    public void d(String tag, Object msg, Throwable tr);

    public void d(String tag, Object msg, Throwable tr, boolean isOutput);

    public void d(String tag, Object msg, boolean isOutput, String fileName);

    public void d(String tag, Object msg, Throwable tr, boolean isOutput, String fileName);

    public void w(String tag, Object msg);

    public void w(String tag, Object msg, boolean isOutput);

    public void w(String tag, Object msg, Throwable tr);

    public void w(String tag, Object msg, Throwable tr, boolean isOutput);

    public void w(String tag, Object msg, boolean isOutput, String fileName);

    public void w(String tag, Object msg, Throwable tr, boolean isOutput, String fileName);

    /**
     * Only the error level also has String-message overloads. Java picks them over the Object ones
     * when the argument's static type is String.
     */
    public void e(String tag, String msg);

    public void e(String tag, String msg, boolean isOutput);

    public void e(String tag, String msg, boolean isOutput, String fileName);

    /**
     * Only the error level accepts a Throwable with no message; the other levels need a message to
     * go with a Throwable.
     */
    public void e(String tag, Throwable tr);

    public void e(String tag, String msg, Throwable tr);

    public void e(String tag, String msg, Throwable tr, boolean isOutput);

    public void e(String tag, Throwable tr, boolean isOutput, String fileName);

    public void e(String tag, String msg, Throwable tr, boolean isOutput, String fileName);

    /**
     * With these three two-argument forms, e(tag, null) does not compile, because the String and
     * Throwable overloads are equally specific. Callers must cast the null to pick an overload.
     */
    public void e(String tag, Object msg);

    public void e(String tag, Object msg, boolean isOutput);

    public void e(String tag, Object msg, boolean isOutput, String fileName);

    public void e(String tag, Object msg, Throwable tr);

    public void e(String tag, Object msg, Throwable tr, boolean isOutput);

    public void e(String tag, Object msg, Throwable tr, boolean isOutput, String fileName);
}
