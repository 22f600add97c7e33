/*
 * Turns varargs messages into one line of text and writes it at a chosen level through Log, always
 * under the shared OS_DEBUG tag. Each public level method passes its arguments to expandAndLog.
 * That method puts the first argument in a bracketed prefix, joins the rest, and pulls out a
 * trailing Throwable as the exception. doLog then picks the Log call that matches the level. The
 * Intent and Bundle overloads turn extras into text and pass it on as one argument.
 */
package com.minonix.util;

import android.content.Intent;
import android.os.Bundle;

import com.minonix.logcat.Log;
import com.minonix.logcat.LogCat;

public class OSDebug {

    private static final boolean isDebug = false;

    /**
     * Same as debug(Object...): DEBUG level, first element used as the tag.
     */
    public static void log(Object... msgs) {
        debug(msgs);
    }

    public static void error(Object... msgs) {
        expandAndLog(LogCat.ERROR, msgs);
    }

    public static void warn(Object... msgs) {
        expandAndLog(LogCat.WARN, msgs);
    }

    public static void debug(Object... msgs) {
        expandAndLog(LogCat.DEBUG, msgs);
    }

    public static void info(Object... msgs) {
        expandAndLog(LogCat.INFO, msgs);
    }

    public static void verbose(Object... msgs) {
        expandAndLog(LogCat.VERBOSE, msgs);
    }

    /**
     * Builds "act=<action>" and then ",key:value" for each extra, writing null values as null. The
     * result goes to debug(Object...) as a single argument, so the whole text becomes the
     * bracketed tag, e.g. "[sent act=X,id:3] ".
     */
    public static void debug(String msg, Intent intent) {
        StringBuilder builder = new StringBuilder();
        builder.append("act=").append(intent.getAction());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object object = bundle.get(key);
                if (object == null) {
                    builder.append(',').append(key).append(':').append("null");
                } else {
                    builder.append(',').append(key).append(':').append(object.toString());
                }
            }
        }
        debug(msg + " " + builder.toString());
    }

    /**
     * Uses the same extras format as the Intent overload but has no action part. A null bundle
     * leaves only the msg= text.
     */
    public static void debug(String msg, Bundle intent) {
        StringBuilder builder = new StringBuilder();
        builder.append("msg=" + msg);
        if (intent != null) {
            for (String key : intent.keySet()) {
                Object object = intent.get(key);
                if (object == null) {
                    builder.append(',').append(key).append(':').append("null");
                } else {
                    builder.append(',').append(key).append(':').append(object.toString());
                }
            }
        }
        debug(msg + " " + builder.toString());
    }

    // The first element is the tag; a trailing Throwable is logged as the exception.
    private static void expandAndLog(int level, Object... msgs) {

        // A null or empty argument array logs nothing at all, not even the tag.
        if (msgs == null || msgs.length == 0) {
            return;
        }

        String TAG;
        if (msgs[0] == null) {
            TAG = "NULL";
        } else {
            TAG = msgs[0].toString();
        }

        StringBuilder builder = new StringBuilder("[");
        builder.append(TAG);
        builder.append("] ");
        // Middle elements are joined with no separator. The last element is handled below so it
        // can be taken as an exception. Example: warn("Net", "code=", 5, ex) logs "[Net] code=5"
        // with ex.
        for (int i = 1; i < msgs.length - 1; i++) {
            String part;
            if (msgs[i] == null) {
                part = "null";
            } else {
                part = msgs[i].toString();
            }
            builder.append(part);
        }

        Throwable throwableFromMsg = null;

        // With a single argument, only the "[tag] " prefix is logged.
        if (msgs.length > 1) {
            Object lastPart = msgs[msgs.length - 1];
            if (lastPart == null) {
                builder.append("null");
                doLog(level, builder.toString(), null);
            } else if (lastPart instanceof Throwable) {
                // A trailing Throwable is passed to the log call separately and is not added to
                // the text.
                throwableFromMsg = (Throwable) lastPart;
                doLog(level, builder.toString(), throwableFromMsg);
            } else {
                builder.append(lastPart.toString());
                doLog(level, builder.toString(), null);
            }
        } else {
            doLog(level, builder.toString(), null);
        }

    }

    /**
     * Levels VERBOSE to ERROR map to verbose through error; any other level is dropped silently. The
     * caller's tag shows only in the bracketed prefix.
     */
    private static void doLog(int level, String outputText, Throwable throwable) {
        switch (level) {
            case LogCat.VERBOSE:
                if (throwable == null) {
                    Log.v(Constants.OS_DEBUG, outputText);
                } else {
                    Log.v(Constants.OS_DEBUG, outputText, throwable);
                }
                break;
            case LogCat.DEBUG:
                if (throwable == null) {
                    Log.d(Constants.OS_DEBUG, outputText);
                } else {
                    Log.d(Constants.OS_DEBUG, outputText, throwable);
                }
                break;
            case LogCat.INFO:
                if (throwable == null) {
                    Log.i(Constants.OS_DEBUG, outputText);
                } else {
                    Log.i(Constants.OS_DEBUG, outputText, throwable);
                }
                break;
            case LogCat.WARN:
                if (throwable == null) {
                    Log.w(Constants.OS_DEBUG, outputText);
                } else {
                    Log.w(Constants.OS_DEBUG, outputText, throwable);
                }
                break;
            case LogCat.ERROR:
                if (throwable == null) {
                    Log.e(Constants.OS_DEBUG, outputText);
                } else {
                    Log.e(Constants.OS_DEBUG, outputText, throwable);
                }
                break;
            default:
                break;
        }
    }

}
