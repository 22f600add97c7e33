/*
 * A process-wide facade that holds the LogCat singleton and forwards every ILogCatManager call to
 * it unchanged, giving callers one entry point. Its only logic of its own is the startSave
 * overloads that take a level range and a duration and build the service intent directly. The
 * LogCat reference is fetched once in the constructor and kept for the life of the manager, so the
 * tag given to the first getInstance call is the one that counts if that call also creates the
 * LogCat instance.
 */
package com.minonix.logcat;

import android.content.Context;
import android.content.Intent;

public class LogCatManager implements ILogCatManager{
    /**
     * Created lazily on the first getInstance call and never reset, including after destroy.
     */
    private static LogCatManager logCatManager = null;
    /**
     * The cast relies on LogCat.getInstance returning its own LogCat type.
     */
    private LogCat logCat = null;

    private LogCatManager(String tag){
        // The tag is applied only if this call creates the LogCat instance; an existing alive
        // instance keeps its tag.
        logCat = (LogCat) LogCat.getInstance(tag);
    }

    public static LogCatManager getInstance(String tag){
        if (logCatManager == null) {
            synchronized (LogCatManager.class) {
                if (logCatManager == null) {
                    // Later calls return this same manager and ignore their tag argument.
                    logCatManager = new LogCatManager(tag);
                }
            }
        }

        return logCatManager;
    }

    @Override
    public void setLogLevel(int minLevel, int maxLevel) {
        // The range holds until openLog, which resets it to VERBOSE..ERROR.
        logCat.setLogLevel(minLevel, maxLevel);
    }

    @Override
    public void init(Context context) {
        // Registers the receiver, starts the external service and reads BuildConfig;
        // initNoLogService below does the same without starting the service.
        logCat.init(context);
    }

    @Override
    public void initNoLogService(Context context) {
        logCat.initNoLogService(context);
    }

    @Override
    public void setLogServicePackage(String packageName) {
        // Must be set before init or startSave to change where their intents go.
        logCat.setLogServicePackage(packageName);
    }

    @Override
    public void openLog() {
        logCat.openLog();
    }

    @Override
    public void closeLog() {
        logCat.closeLog();
    }

    @Override
    public boolean isLogOpen() {
        return logCat.isLogOpen();
    }

    @Override
    public void startLogService(Context context) {
        logCat.startLogService(context);
    }

    @Override
    public void startSave(Context context) {
        // This overload sends the default task type and the caller's package name, unlike the
        // range overloads below.
        logCat.startSave(context);
    }

    @Override
    public void destroy() {
        // The manager stays the same singleton and keeps pointing at the LogCat it was given.
        logCat.destroy();
    }

    @Override
    public void v(String tag, Object msg) {
        logCat.v(tag, msg);
    }

    @Override
    public void v(String tag, Object msg, boolean isOutput) {
        logCat.v(tag, msg, isOutput);
    }

    @Override
    public void v(String tag, Object msg, Throwable e) {
        logCat.v(tag, msg, e);
    }

    @Override
    public void v(String tag, Object msg, Throwable e, boolean isOutput) {
        logCat.v(tag, msg ,e, isOutput);
    }

    @Override
    public void v(String tag, Object msg, boolean isOutput, String fileName) {
        logCat.v(tag, msg, isOutput, fileName);
    }

    @Override
    public void v(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        logCat.v(tag, msg, e, isOutput, fileName);
    }

    @Override
    public void i(String tag, Object msg) {
        logCat.i(tag, msg);
    }

    @Override
    public void i(String tag, Object msg, boolean isOutput) {
        logCat.i(tag, msg, isOutput);
    }

    @Override
    public void i(String tag, Object msg, Throwable e) {
        logCat.i(tag, msg, e);
    }

    @Override
    public void i(String tag, Object msg, Throwable e, boolean isOutput) {
        logCat.i(tag, msg, e, isOutput);
    }

    @Override
    public void i(String tag, Object msg, boolean isOutput, String fileName) {
        logCat.i(tag, msg, isOutput, fileName);
    }

    @Override
    public void i(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        logCat.i(tag, msg, e, isOutput, fileName);
    }

    @Override
    public void d(String tag, Object msg) {
        logCat.d(tag, msg);
    }

    @Override
    public void d(String tag, Object msg, boolean isOutput) {
        logCat.d(tag, msg, isOutput);
    }

    @Override
    public void d(String tag, Object msg, Throwable e) {
        logCat.d(tag, msg, e);
    }

    @Override
    public void d(String tag, Object msg, Throwable e, boolean isOutput) {
        logCat.d(tag, msg, e, isOutput);
    }

    @Override
    public void d(String tag, Object msg, boolean isOutput, String fileName) {
        logCat.d(tag, msg, isOutput, fileName);
    }

    @Override
    public void d(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        logCat.d(tag, msg, e, isOutput, fileName);
    }

    @Override
    public void w(String tag, Object msg) {
        logCat.w(tag, msg);
    }

    @Override
    public void w(String tag, Object msg, boolean isOutput) {
        logCat.w(tag, msg, isOutput);
    }

    @Override
    public void w(String tag, Object msg, Throwable e) {
        logCat.w(tag, msg, e);
    }

    @Override
    public void w(String tag, Object msg, Throwable e, boolean isOutput) {
        logCat.w(tag, msg, e, isOutput);
    }

    @Override
    public void w(String tag, Object msg, boolean isOutput, String fileName) {
        logCat.w(tag, msg, isOutput, fileName);
    }

    @Override
    public void w(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        logCat.w(tag, msg, e, isOutput, fileName);
    }

    @Override
    public void e(String tag, String msg) {
        logCat.e(tag, msg);
    }

    @Override
    public void e(String tag, String msg, boolean isOutput) {
        logCat.e(tag, msg, isOutput);
    }

    @Override
    public void e(String tag, String msg, boolean isOutput, String fileName) {
        logCat.e(tag, msg, isOutput, fileName);
    }

    @Override
    public void e(String tag, Throwable e) {
        // The throwable must be non-null because LogCat reads its message.
        logCat.e(tag, e);
    }

    @Override
    public void e(String tag, String msg, Throwable e) {
        logCat.e(tag, msg, e);
    }

    @Override
    public void e(String tag, String msg, Throwable e, boolean isOutput) {
        logCat.e(tag, msg, e, isOutput);
    }

    @Override
    public void e(String tag, Throwable throwable, boolean isOutput, String fileName) {
        logCat.e(tag, throwable, isOutput, fileName);
    }

    @Override
    public void e(String tag, String msg, Throwable e, boolean isOutput, String fileName) {
        logCat.e(tag, msg, e , isOutput, fileName);
    }

    @Override
    public void e(String tag, Object msg) {
        logCat.e(tag, msg);
    }

    @Override
    public void e(String tag, Object msg, boolean isOutput) {
        logCat.e(tag, msg, isOutput);
    }

    @Override
    public void e(String tag, Object msg, boolean isOutput, String fileName) {
        logCat.e(tag, msg, isOutput, fileName);
    }

    @Override
    public void e(String tag, Object msg, Throwable e) {
        logCat.e(tag, msg, e);
    }

    @Override
    public void e(String tag, Object msg, Throwable e, boolean isOutput) {
        logCat.e(tag, msg, e, isOutput);
    }

    @Override
    public void e(String tag, Object msg, Throwable e, boolean isOutput, String fileName) {
        logCat.e(tag, msg, e, isOutput, fileName);
    }

    @Override
    public void startSave(Context context, int minLevel, int maxLevel) {
        // A duration of 0 is sent as save_time_sec 0.
        startSave(context, minLevel, maxLevel, 0);
    }

    @Override
    public void startSave(Context context, int minLevel, int maxLevel, int minute) {
        try {
            // Unlike LogCat.startSave, this intent carries level bounds and a duration but no task
            // type or caller package name.
            Intent intent = new Intent("roo_bo_pudding_xb_log_manager_service")
                    .putExtra("saveLogBegin", true)
                    .putExtra("min_level",minLevel)
                    .putExtra("max_level",maxLevel)
                    .putExtra("save_time_sec", minute * 60);
            // Read at send time, so setLogServicePackage changes the target of later calls.
            intent.setPackage(logCat.getLogServicePackageName());
            context.startService(intent);
        } catch (Exception e) {
            // Failures to start the service are printed and not rethrown, so the caller gets no
            // signal.
            e.printStackTrace();
        }
    }
}
